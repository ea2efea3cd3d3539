/*
 * Calls the Despertador module's Functions by name through ExpoReactHost, as JavaScript would, and
 * checks the Android side through Robolectric shadows. The checks cover exact-alarm permission and
 * its settings screen, and AlarmManager entries keyed by id. They also cover delivery of those
 * alarms through AlarmeReceiver to AlarmeService, and play and stop commands sent straight to the
 * service.
 */
package expo.modules.despertador

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import com.fennera.mobile.MainApplication
import expo.modules.ExpoReactHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

// O JS chama o modulo pelo host que o MainApplication monta.
@RunWith(RobolectricTestRunner::class)
class DespertadorModuleTest {

  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val alarmes = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
  /**
   * One hour ahead in milliseconds, as a Double; alarm times are compared after toLong().
   */
  private val daquiAUmaHora = System.currentTimeMillis() + 3_600_000.0

  private fun chamar(funcao: String, vararg argumentos: Any?) =
    (app.reactHost as ExpoReactHost).chamar("Despertador", funcao, *argumentos)

  private fun textos(alarme: ShadowAlarmManager.ScheduledAlarm) =
    shadowOf(alarme.operation).savedIntent.let { it.getIntExtra("id", -1) to it.getStringExtra("titulo") }

  @Test
  fun podeAgendarExatosRespondeOQueOAlarmManagerDiz() {
    ShadowAlarmManager.setCanScheduleExactAlarms(false)
    assertEquals(false, chamar("podeAgendarExatos"))
    ShadowAlarmManager.setCanScheduleExactAlarms(true)
    assertEquals(true, chamar("podeAgendarExatos"))
  }

  @Test
  fun abrirPermissaoDeAlarmeAbreATelaDoSistema() {
    assertEquals(true, chamar("abrirPermissaoDeAlarme"))
    val aberta = shadowOf(app).nextStartedActivity
    assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, aberta.action)
    // The data URI names the app's own package, so the settings screen opens on this app's
    // exact-alarm setting.
    assertEquals(Uri.parse("package:com.fennera.mobile"), aberta.data)
  }

  @Test
  fun agendarDisparaNaHoraEORecebedorAcordaOServico() {
    assertEquals(true, chamar("agendar", 7, daquiAUmaHora, "Reuniao", "Sala 2"))
    val alarme = alarmes.nextScheduledAlarm!!
    assertEquals(daquiAUmaHora.toLong(), alarme.triggerAtTime)
    // A non-null alarmClockInfo with the same time shows the alarm was set as an alarm clock, not
    // only as a plain trigger.
    assertEquals(daquiAUmaHora.toLong(), alarme.alarmClockInfo!!.triggerTime)

    alarme.operation!!.send()
    // Sending the PendingIntent posts the broadcast; idling the main looper delivers it to
    // AlarmeReceiver, which then starts the service.
    shadowOf(Looper.getMainLooper()).idle()
    val servico = shadowOf(app).nextStartedService
    assertEquals(AlarmeService::class.java.name, servico.component?.className)
    assertEquals(7, servico.getIntExtra("id", -1))
    assertEquals("Reuniao", servico.getStringExtra("titulo"))
    assertEquals("Sala 2", servico.getStringExtra("corpo"))
  }

  @Test
  fun agendarNoPassadoNaoAgendaEOMesmoIdSubstitui() {
    // One millisecond in the past gives false and leaves AlarmManager empty.
    assertEquals(false, chamar("agendar", 1, System.currentTimeMillis() - 1.0, "Velho", ""))
    assertNull(alarmes.peekNextScheduledAlarm())

    chamar("agendar", 1, daquiAUmaHora, "Antes", "")
    chamar("agendar", 1, daquiAUmaHora + 60_000, "Depois", "")
    // Example: id 1 set for Antes and then for Depois a minute later leaves one alarm, (1,
    // Depois).
    assertEquals(listOf(1 to "Depois"), alarmes.scheduledAlarms.map(::textos))
  }

  @Test
  fun cancelarTiraSoOAlarmeDaqueleId() {
    chamar("agendar", 1, daquiAUmaHora, "Um", "")
    chamar("agendar", 2, daquiAUmaHora, "Dois", "")
    assertEquals(true, chamar("cancelar", 1))
    assertEquals(listOf(2 to "Dois"), alarmes.scheduledAlarms.map(::textos))
  }

  @Test
  fun tocarAgoraESilenciarMandamNoServico() {
    assertEquals(true, chamar("tocarAgora", "Ja", "Agora"))
    val tocar = shadowOf(app).nextStartedService
    assertEquals(AlarmeService.ACAO_TOCAR, tocar.action)
    assertEquals("Ja", tocar.getStringExtra("titulo"))

    assertEquals(true, chamar("silenciar"))
    // Each nextStartedService read takes one intent off the queue, so this one is the stop command
    // sent after the play.
    assertEquals(AlarmeService.ACAO_PARAR, shadowOf(app).nextStartedService.action)
  }

  @Test
  fun oRecebedorUsaOsTextosPadraoQuandoFaltam() {
    // A broadcast with no extras at all, so the receiver must supply the title Compromisso and an
    // empty body.
    app.sendBroadcast(Intent(app, AlarmeReceiver::class.java))
    shadowOf(Looper.getMainLooper()).idle()
    val servico = shadowOf(app).nextStartedService
    assertEquals("Compromisso", servico.getStringExtra("titulo"))
    assertEquals("", servico.getStringExtra("corpo"))
  }
}
