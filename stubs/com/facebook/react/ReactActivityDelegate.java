/*
 * Stand-in for React Native's ReactActivityDelegate: its onCreate takes the application's React
 * host, which builds it. Drawing the JavaScript component is left out.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {

  private final Activity activity;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
  }

  public void onCreate(Bundle savedInstanceState) {
    ((ReactApplication) activity.getApplication()).getReactHost();
  }
}
