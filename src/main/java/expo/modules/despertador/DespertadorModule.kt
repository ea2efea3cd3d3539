package expo.modules.despertador

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

// Ponte para o JS: deixa o app agendar, cancelar e silenciar um alarme.
// No Android, alarmes exatos passam pelo "AlarmManager". Esta ponte expõe o
// mínimo que precisamos desse mecanismo.
class DespertadorModule : Module() {

  // "FLAG_IMMUTABLE" impede que outro app altere a intenção do nosso alarme.
  private val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

  private val contexto: Context
    get() = requireNotNull(appContext.reactContext) { "Sem contexto do app" }

  private val gerente: AlarmManager
    get() = contexto.getSystemService(Context.ALARM_SERVICE) as AlarmManager

  // Monta a intenção que o alarme dispara (entregue ao AlarmeReceiver).
  private fun disparo(id: Int, titulo: String, corpo: String): PendingIntent {
    val intencao = Intent(contexto, AlarmeReceiver::class.java).apply {
      action = AlarmeReceiver.ACAO_TOCAR
      putExtra(AlarmeReceiver.EXTRA_ID, id)
      putExtra(AlarmeReceiver.EXTRA_TITULO, titulo)
      putExtra(AlarmeReceiver.EXTRA_CORPO, corpo)
    }
    // The id is the request code, and extras do not count when Android matches intents, so
    // cancelling with empty texts still finds this alarm. Scheduling the same id again replaces
    // the extras.
    return PendingIntent.getBroadcast(contexto, id, intencao, flags)
  }

  override fun definition() = ModuleDefinition {
    // Nome pelo qual o JS encontra este módulo.
    Name("Despertador")

    // Só posso agendar alarmes exatos com esta permissão (exigência do Android 12+).
    Function("podeAgendarExatos") {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        gerente.canScheduleExactAlarms()
      } else {
        // Before Android 12 exact alarms need no user grant.
        true
      }
    }

    // No Android 12+ o usuário precisa autorizar manualmente. Esta função abre a
    // tela de sistema correspondente.
    Function("abrirPermissaoDeAlarme") {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
          data = Uri.parse("package:" + contexto.packageName)
          // Required because this starts an activity from a non-activity context.
          addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        contexto.startActivity(intent)
      }
      // Also returns true before Android 12, when no screen opens.
      true
    }

    // Agenda um alarme exato para disparar em "tempo" milissegundos (época Unix).
    Function("agendar") { id: Int, tempo: Double, titulo: String, corpo: String ->
      val disparoEm = tempo.toLong()
      // A time equal to now or already past returns false and schedules nothing. Fractions of a
      // millisecond are dropped.
      if (disparoEm <= System.currentTimeMillis()) {
        false // já passou da hora: não agenda
      } else {
        // Intenção que abre a tela cheia do app quando o alarme dispara.
        val intentTela = PendingIntent.getActivity(
          contexto,
          id,
          Intent(contexto, AlarmeActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          },
          flags
        )
        // This fires exactly even while the device idles. The system uses intentTela when the user
        // taps the alarm shown in its UI.
        val info = AlarmManager.AlarmClockInfo(disparoEm, intentTela)
        gerente.setAlarmClock(info, disparo(id, titulo, corpo))
        true
      }
    }

    // Cancela um alarme já agendado.
    Function("cancelar") { id: Int ->
      gerente.cancel(disparo(id, "", ""))
      true
    }

    // Para o som do alarme tocando agora.
    Function("silenciar") {
      contexto.startService(Intent(contexto, AlarmeService::class.java).apply {
        action = AlarmeService.ACAO_PARAR
      })
      true
    }

    // Toca o alarme na hora (sem agendar).
    Function("tocarAgora") { titulo: String, corpo: String ->
      AlarmeService.acordar(contexto, 0, titulo, corpo)
      true
    }
  }
}
