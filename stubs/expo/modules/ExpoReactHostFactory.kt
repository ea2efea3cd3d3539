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
import expo.modules.kotlin.modules.ModuleDefinition

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packages: List<ReactPackage>): ReactHost =
    ExpoReactHost(context, packages)
}

class ExpoReactHost(contexto: Context, pacotes: List<ReactPackage>) : ReactHost {

  // Cada modulo com a sua definicao, montada uma vez so.
  private val definicoes: Map<Module, ModuleDefinition> = pacotes.filterIsInstance<ExpoModulesPackage>()
    .flatMap { it.modulos }
    .map { classe -> classe.getDeclaredConstructor().newInstance().apply { appContext = AppContext(contexto) } }
    .associateWith { it.definition() }

  val modulos: Map<String, Module> = definicoes.entries.associate { (modulo, definicao) -> definicao.nome to modulo }

  fun chamar(modulo: String, funcao: String, vararg argumentos: Any?): Any? =
    definicoes.getValue(modulos.getValue(modulo)).funcoes.getValue(funcao)(argumentos.toList())
}
