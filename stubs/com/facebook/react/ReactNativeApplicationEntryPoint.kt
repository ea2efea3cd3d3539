/* Stand-in for React Native's entry point: there is no native code to load here. */
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
  fun loadReactNative(context: Context) {}
}
