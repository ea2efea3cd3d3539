/*
 * Stand-in for Expo's module definition: the Name by which the JavaScript finds a module and its
 * Functions by name, each called with the JavaScript's arguments in order.
 */
@file:Suppress("FunctionName", "UNCHECKED_CAST")

package expo.modules.kotlin.modules

class ModuleDefinition(bloco: ModuleDefinition.() -> Unit) {
  var nome = ""
  val funcoes = mutableMapOf<String, (List<Any?>) -> Any?>()

  init {
    bloco()
  }

  fun Name(name: String) {
    nome = name
  }

  // As de um ou mais parametros sao extensoes: assim um bloco sem parametros fica com esta.
  fun <R> Function(name: String, body: () -> R) {
    funcoes[name] = { body() }
  }

  fun <P0, R> ModuleDefinition.Function(name: String, body: (P0) -> R) {
    funcoes[name] = { a -> body(a[0] as P0) }
  }

  fun <P0, P1, R> ModuleDefinition.Function(name: String, body: (P0, P1) -> R) {
    funcoes[name] = { a -> body(a[0] as P0, a[1] as P1) }
  }

  fun <P0, P1, P2, P3, R> ModuleDefinition.Function(name: String, body: (P0, P1, P2, P3) -> R) {
    funcoes[name] = { a -> body(a[0] as P0, a[1] as P1, a[2] as P2, a[3] as P3) }
  }
}
