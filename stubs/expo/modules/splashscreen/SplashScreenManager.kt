/* Stand-in for Expo's splash screen: nothing is drawn here. */
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  fun registerOnActivity(activity: Activity) {}
}
