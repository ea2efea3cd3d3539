/*
 * Reads the id, title and body from the incoming broadcast, using default values for missing ones.
 * It hands them straight to AlarmeService.acordar, which starts the foreground service that rings.
 */
package expo.modules.despertador

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

// Recebe o aviso de tocar e nao faz mais nada: so repassa para o servico.
// Receiver tem um prazo de alguns segundos para terminar o onReceive.
class AlarmeReceiver : BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent) {
    // An intent without the id extra yields 0.
    val id = intent.getIntExtra(EXTRA_ID, 0)
    val titulo = intent.getStringExtra(EXTRA_TITULO) ?: "Compromisso"
    val corpo = intent.getStringExtra(EXTRA_CORPO) ?: ""

    AlarmeService.acordar(context, id, titulo, corpo)
  }

  companion object {
    const val ACAO_TOCAR = "com.fennera.despertador.TOCAR"
    const val EXTRA_ID = "id"
    const val EXTRA_TITULO = "titulo"
    const val EXTRA_CORPO = "corpo"
  }
}
