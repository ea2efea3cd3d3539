/* Stand-in for Expo's package: the Expo modules that autolinking found. */
package expo.modules

import com.facebook.react.ReactPackage
import expo.modules.kotlin.modules.Module

class ExpoModulesPackage(val modulos: List<Class<out Module>>) : ReactPackage
