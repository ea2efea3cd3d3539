/* Stand-in for React Native's ReactHost: the engine that runs the app's JavaScript. */
package com.facebook.react

interface ReactHost
