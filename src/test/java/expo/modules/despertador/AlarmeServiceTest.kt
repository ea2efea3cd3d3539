/*
 * Drives AlarmeService with play and stop intents and checks its effects: a high-importance alarm
 * notification with a Dispensar action and a full-screen AlarmeActivity, a held wake lock,
 * vibration and a looping player. A second play releases the first player, and Dispensar undoes
 * all of it. The init block runs before any service starts, so each created player is caught.
 */
package expo.modules.despertador

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.VibratorManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AlarmeServiceTest {

  private val app = RuntimeEnvironment.getApplication()
  private val vibrador = (app.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
  /**
   * The create listener sets this to the most recently created MediaPlayer, so after a second play
   * it points to the new one.
   */
  private var player: MediaPlayer? = null

  init {
    val somDoSistema = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
    // Registers the default alarm sound with a 1000 ms duration and no preparation delay;
    // ShadowMediaPlayer rejects a data source it has no info for, so playing that sound would fail
    // without this.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, somDoSistema), MediaInfo(1000, 0))
    ShadowMediaPlayer.setCreateListener { criado, _ -> player = criado }
  }

  private fun tocar(titulo: String?, corpo: String?) =
    Robolectric.buildService(AlarmeService::class.java, Intent(AlarmeService.ACAO_TOCAR).apply {
      putExtra(AlarmeReceiver.EXTRA_TITULO, titulo)
      putExtra(AlarmeReceiver.EXTRA_CORPO, corpo)
    }).create().startCommand(0, 1)

  @Test
  fun tocaEmPrimeiroPlanoComSomVibracaoETelaCheia() {
    val servico = tocar("Reuniao", "Sala 2").get()

    val aviso = shadowOf(servico).lastForegroundNotification
    assertEquals("Reuniao", aviso.extras.getString(Notification.EXTRA_TITLE))
    assertEquals("Sala 2", aviso.extras.getString(Notification.EXTRA_TEXT))
    assertEquals("Dispensar", aviso.actions[0].title)
    assertEquals(Notification.CATEGORY_ALARM, aviso.category)
    val canal = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotificationChannel(aviso.channelId)
    assertEquals(NotificationManager.IMPORTANCE_HIGH, canal.importance)

    // The full-screen PendingIntent's intent opens AlarmeActivity; subList(1, 3) skips the time
    // and keeps title and body.
    val tela = abrirTela(shadowOf(aviso.fullScreenIntent).savedIntent)
    assertEquals(listOf("Reuniao", "Sala 2"), textos(tela).subList(1, 3))

    val trava = ShadowPowerManager.getLatestWakeLock()
    assertTrue(trava.isHeld)
    assertTrue(shadowOf(vibrador).isVibrating)
    assertTrue(player!!.isPlaying)
    assertTrue(player!!.isLooping)
  }

  @Test
  fun umSegundoToqueSoltaOSomAnterior() {
    val controle = tocar("Reuniao", "")
    val primeiro = player!!

    // Start id 2 reaches the same service; the first player must end up released (state END) while
    // the new one plays.
    controle.startCommand(0, 2)

    assertEquals(ShadowMediaPlayer.State.END, shadowOf(primeiro).state)
    assertTrue(player!!.isPlaying)
  }

  @Test
  fun semCorpoPedeToqueParaDispensar() {
    val aviso = shadowOf(tocar("Reuniao", null).get()).lastForegroundNotification
    assertEquals("Toque para dispensar", aviso.extras.getString(Notification.EXTRA_TEXT))
  }

  @Test
  fun aAcaoDispensarDaNotificacaoParaTudo() {
    val controle = tocar("Reuniao", "")
    val servico = controle.get()
    val dispensar = shadowOf(shadowOf(servico).lastForegroundNotification.actions[0].actionIntent).savedIntent

    // Delivers the notification action's own intent as a new command, the way tapping Dispensar
    // would.
    controle.withIntent(dispensar).startCommand(0, 2)

    assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    assertFalse(shadowOf(vibrador).isVibrating)
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    assertTrue(shadowOf(servico).isForegroundStopped)
    assertTrue(shadowOf(servico).notificationShouldRemoved)
    assertTrue(shadowOf(servico).isStoppedBySelf)
  }
}
