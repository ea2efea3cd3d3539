/*
 * Runs the alarm itself as a foreground service. A start request creates the notification channel
 * if needed, goes foreground with a full-screen notification that opens AlarmeActivity, takes a
 * partial wake lock, and starts looping sound and repeating vibration. The stop action, sent by
 * the activity or the notification button, releases all of this and stops the service. parar()
 * nulls each held field, so running it again from onDestroy only repeats the stop calls.
 */
package expo.modules.despertador

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log

// Mostrar a tela, vibrar e tocar ficam na MESMA classe, num servico em
// primeiro plano.
class AlarmeService : Service() {

  private var player: MediaPlayer? = null
  private var vibrador: Vibrator? = null
  private var trava: PowerManager.WakeLock? = null

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // A null intent, as after a sticky restart, is not a stop request, so it rings again with the
    // default title and an empty body.
    if (intent?.action == ACAO_PARAR) {
      parar()
      // Parado a pedido: o servico nao deve ser recriado.
      return START_NOT_STICKY
    }

    val titulo = intent?.getStringExtra(AlarmeReceiver.EXTRA_TITULO) ?: "Compromisso"
    val corpo = intent?.getStringExtra(AlarmeReceiver.EXTRA_CORPO) ?: ""

    // Order matters here. The channel must exist before the notification that names it, and
    // startForeground follows at once so the foreground promise made by startForegroundService is
    // kept early.
    criarCanal()
    subirEmPrimeiroPlano(titulo, corpo)
    segurarProcessador()
    tocar()
    vibrar()

    // STICKY: se o aparelho matar o servico, o Android tenta reergue-lo com
    // intent null.
    return START_STICKY
  }

  private fun criarCanal() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

    val gerenciador = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // An existing channel is left untouched, so changes to these settings do not reach devices
    // where the channel was already created.
    if (gerenciador.getNotificationChannel(CANAL) != null) return

    val canal = NotificationChannel(CANAL, "Despertador", NotificationManager.IMPORTANCE_HIGH).apply {
      description = "A tela do despertador quando um compromisso chega"
      setSound(null, null) // quem faz barulho e o MediaPlayer, nao o canal
      enableVibration(false)
      lockscreenVisibility = Notification.VISIBILITY_PUBLIC
      setBypassDnd(true) // alarme fura o "nao perturbe"
    }
    gerenciador.createNotificationChannel(canal)
  }

  private fun subirEmPrimeiroPlano(titulo: String, corpo: String) {
    val abrir = Intent(this, AlarmeActivity::class.java).apply {
      putExtra(AlarmeReceiver.EXTRA_TITULO, titulo)
      putExtra(AlarmeReceiver.EXTRA_CORPO, corpo)
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
    // Request codes 0 and 1 keep the open and stop PendingIntents distinct. With
    // FLAG_UPDATE_CURRENT, a later alarm replaces the extras of the existing open intent, so the
    // screen shows the latest title and body.
    val aberta = PendingIntent.getActivity(
      this, 0, abrir,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
    )

    // "Dispensar" existe na notificacao TAMBEM, para quando a Activity nao
    // aparece.
    val parar = Intent(this, AlarmeService::class.java).apply { action = ACAO_PARAR }
    val pararPendente = PendingIntent.getService(
      this, 1, parar,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
    )

    // Before API 26 the builder takes no channel id. 0xFFC8962E is too large for Int, so Kotlin
    // reads it as a Long, and toInt() keeps its 32 bits as an ARGB color. The full-screen intent
    // is what brings AlarmeActivity up over the lock screen.
    val notificacao = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      Notification.Builder(this, CANAL) else Notification.Builder(this))
      .setContentTitle(titulo)
      .setContentText(if (corpo.isEmpty()) "Toque para dispensar" else corpo)
      .setSmallIcon(iconePequeno())
      .setColor(0xFFC8962E.toInt())
      .setCategory(Notification.CATEGORY_ALARM)
      .setOngoing(true)
      .setAutoCancel(false)
      .setFullScreenIntent(aberta, true)
      .setContentIntent(aberta)
      .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Dispensar", pararPendente)
      .build()

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      // No Android 14 o tipo do servico em primeiro plano e passado aqui:
      // reproducao de midia.
      startForeground(NOTIFICACAO, notificacao, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
    } else {
      startForeground(NOTIFICACAO, notificacao)
    }
  }

  // Usa o icone de notificacao do app. Cai no despertador do sistema em vez
  // de quebrar se o recurso nao existir.
  private fun iconePequeno(): Int {
    // getIdentifier returns 0 when no drawable with that name exists in the app package.
    val id = resources.getIdentifier("notification_icon", "drawable", packageName)
    return if (id != 0) id else android.R.drawable.ic_lock_idle_alarm
  }

  private fun segurarProcessador() {
    val energia = getSystemService(Context.POWER_SERVICE) as PowerManager
    // Um segundo pedido de toque solta a trava anterior antes de pegar outra.
    if (trava?.isHeld == true) trava?.release()
    // PARTIAL: mantem o processador mas nao a tela — a tela acende pela Activity.
    trava = energia.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FenneRa:despertador").apply {
      // Without reference counting, a single release frees the lock however many times it was
      // acquired. The timeout of 10 * 60 * 1000 = 600000 ms releases it on its own if no stop
      // arrives.
      setReferenceCounted(false)
      // Teto de 10 min: um servico que nao para nunca e bateria para o ralo.
      acquire(10 * 60 * 1000L)
    }
  }

  private fun tocar() {
    val atributos = AudioAttributes.Builder()
      .setUsage(AudioAttributes.USAGE_ALARM) // alarme toca fora do silencioso de midia
      .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
      .build()

    // Um segundo pedido de toque solta o player anterior, senao ele segue tocando.
    player?.release()
    try {
      val recurso = resources.getIdentifier("alarme", "raw", packageName)
      // MediaPlayer.create returns null if the resource cannot be prepared, and the safe calls
      // below then do nothing.
      player = if (recurso != 0) {
        val sessao = (getSystemService(Context.AUDIO_SERVICE) as AudioManager).generateAudioSessionId()
        MediaPlayer.create(this, recurso, atributos, sessao)
      } else {
        // Sem arquivo proprio cai no toque de alarme padrao do sistema.
        MediaPlayer().apply {
          setAudioAttributes(atributos)
          setDataSource(this@AlarmeService, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
          // prepare() is synchronous, so the player is ready to start when this block ends; a URI
          // that cannot be read throws and lands in the catch.
          prepare()
        }
      }
      player?.isLooping = true
      player?.start()
    } catch (e: Exception) {
      // A sound failure is only logged, and vibration and the notification still go ahead.
      Log.e("Despertador", "Falha ao tocar: ${e.message}")
    }
  }

  private fun vibrar() {
    vibrador = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      (getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
    } else {
      @Suppress("DEPRECATION")
      getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    // espera, ligado, pausa... em milissegundos. Repete do inicio (indice 0).
    val padrao = longArrayOf(0, 800, 400, 800, 400)

    // One cycle of the pattern lasts 0 + 800 + 400 + 800 + 400 = 2400 ms, with two 800 ms buzzes,
    // and it repeats until cancel() is called.
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrador?.vibrate(VibrationEffect.createWaveform(padrao, 0))
      } else {
        @Suppress("DEPRECATION")
        vibrador?.vibrate(padrao, 0)
      }
    } catch (e: Exception) {
      // Aparelho sem vibrador: o aviso visual continua valendo.
      Log.e("Despertador", "Falha ao vibrar: ${e.message}")
    }
  }

  private fun parar() {
    // stop() can throw if the player never reached a prepared or started state. The error is
    // ignored so that release still runs.
    try { player?.stop() } catch (e: Exception) { }
    player?.release()
    player = null

    // Com loop de vibracao, alguem tem de mandar parar, ou o celular segue
    // vibrando.
    try { vibrador?.cancel() } catch (e: Exception) { }
    vibrador = null

    if (trava?.isHeld == true) trava?.release()
    trava = null

    // STOP_FOREGROUND_REMOVE also takes away the ongoing notification, which setOngoing kept the
    // user from swiping.
    stopForeground(STOP_FOREGROUND_REMOVE)
    stopSelf()
  }

  override fun onDestroy() {
    parar()
    super.onDestroy()
  }

  companion object {
    private const val CANAL = "despertador-nativo"
    private const val NOTIFICACAO = 4801
    const val ACAO_TOCAR = "com.fennera.despertador.SERVICO_TOCAR"
    const val ACAO_PARAR = "com.fennera.despertador.SERVICO_PARAR"

    /**
     * From API 26 the service must be started with startForegroundService and must then call
     * startForeground promptly, which onStartCommand does through subirEmPrimeiroPlano.
     */
    fun acordar(contexto: Context, id: Int, titulo: String, corpo: String) {
      val intent = Intent(contexto, AlarmeService::class.java).apply {
        action = ACAO_TOCAR
        putExtra(AlarmeReceiver.EXTRA_ID, id)
        putExtra(AlarmeReceiver.EXTRA_TITULO, titulo)
        putExtra(AlarmeReceiver.EXTRA_CORPO, corpo)
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) contexto.startForegroundService(intent)
      else contexto.startService(intent)
    }
  }
}
