/*
 * A lista que o autolinking do React Native gera para este app: o pacote do Expo com o unico
 * modulo nativo, o Despertador.
 */
package com.facebook.react

import android.app.Application
import expo.modules.ExpoModulesPackage
import expo.modules.despertador.DespertadorModule

class PackageList(application: Application) {
  val packages: MutableList<ReactPackage>
    get() = mutableListOf(ExpoModulesPackage(listOf(DespertadorModule::class.java)))
}
