/*
 * Opens AlarmeActivity over a locked screen and checks what it shows: the current time, title,
 * body and a Dispensar button, all children of one root layout. Only that button closes the
 * activity, and it stops AlarmeService.
 */
package expo.modules.despertador

import android.app.KeyguardManager
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

// A tela aparece por cima do bloqueio.
internal fun abrirTela(intent: Intent): AlarmeActivity {
  val app = RuntimeEnvironment.getApplication()
  // Locks the keyguard first, so the activity is created with the lock on.
  shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
  return Robolectric.buildActivity(AlarmeActivity::class.java, intent).setup().get()
}

internal fun raiz(tela: AlarmeActivity) =
  tela.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup

internal fun textos(tela: AlarmeActivity): List<String> =
  raiz(tela).let { raiz -> (0 until raiz.childCount).map { (raiz.getChildAt(it) as TextView).text.toString() } }

@RunWith(RobolectricTestRunner::class)
class AlarmeActivityTest {

  private fun abrir(vararg extras: Pair<String, String>) =
    abrirTela(Intent().apply { extras.forEach { (chave, valor) -> putExtra(chave, valor) } })

  @Test
  fun mostraHoraTituloECorpoPorCimaDoBloqueio() {
    val tela = abrir(AlarmeReceiver.EXTRA_TITULO to "Reuniao", AlarmeReceiver.EXTRA_CORPO to "Sala 2")
    val hora = SimpleDateFormat("HH:mm").format(Date())
    // Example: extras Reuniao and Sala 2 must give the current HH:mm, then Reuniao, Sala 2 and
    // Dispensar.
    assertEquals(listOf(hora, "Reuniao", "Sala 2", "Dispensar"), textos(tela))
    assertTrue(shadowOf(tela).showWhenLocked)
    assertTrue(shadowOf(tela).turnScreenOn)
  }

  @Test
  fun semTextosMostraCompromissoESemCorpo() {
    // drop(1) skips the time; with no extras the title falls back to Compromisso and no body view
    // is added, so only two entries remain.
    assertEquals(listOf("Compromisso", "Dispensar"), textos(abrir()).drop(1))
  }

  @Test
  @Suppress("DEPRECATION")
  fun soDispensarFechaEParaOServico() {
    val tela = abrir()
    tela.onBackPressed()
    assertFalse(tela.isFinishing)

    val raiz = raiz(tela)
    (raiz.getChildAt(raiz.childCount - 1) as Button).performClick()
    // The click must have started AlarmeService with the stop action.
    assertEquals(AlarmeService.ACAO_PARAR, shadowOf(tela).nextStartedService.action)
    assertTrue(tela.isFinishing)
  }
}
