/*
 * Stand-in for Expo's ExpoReactHostFactory and the React host it builds, which run the app's
 * JavaScript. The host creates each Expo module of the packages with the application's context and
 * does what the JavaScript does: finds a module by its Name and calls one of its Functions by name.
 */
package expo.modules

import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packages: List<ReactPackage>): ReactHost =
    ExpoReactHost(context, packages)
}

class ExpoReactHost(contexto: Context, pacotes: List<ReactPackage>) : ReactHost {

  val modulos: Map<String, Module> = pacotes.filterIsInstance<ExpoModulesPackage>()
    .flatMap { it.modulos }
    .map { classe -> classe.getDeclaredConstructor().newInstance().apply { appContext = AppContext(contexto) } }
    .associateBy { it.definition().nome }

  fun chamar(modulo: String, funcao: String, vararg argumentos: Any?): Any? =
    modulos.getValue(modulo).definition().funcoes.getValue(funcao)(argumentos.toList())
}
