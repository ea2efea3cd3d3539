/*
 * Shows the full-screen alarm over the lock screen. It reads the title and body from the launching
 * intent, turns the screen on and asks to dismiss the keyguard, then builds its views in code. The
 * only way out is the Dispensar button, which sends the stop action to AlarmeService and finishes
 * the activity.
 */
package expo.modules.despertador

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// A tela que acorda. Aparece por cima da tela bloqueada e nao instancia nada
// do React Native.
//
// Sem layout XML nem tema: a hora, o titulo, o corpo e o botao "Dispensar"
// sao desenhados na mao.
class AlarmeActivity : Activity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    mostrarMesmoBloqueado()

    // Missing extras fall back to a default title and an empty body, and an empty body leaves the
    // body view off the screen.
    val titulo = intent?.getStringExtra(AlarmeReceiver.EXTRA_TITULO) ?: "Compromisso"
    val corpo = intent?.getStringExtra(AlarmeReceiver.EXTRA_CORPO) ?: ""

    setContentView(montarTela(titulo, corpo))
  }

  // Abaixo da API 27 estes nao existiam: quem decidia se a tela acendia com a
  // bloqueada era a janela. Acima, sao flags da Activity.
  private fun mostrarMesmoBloqueado() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      setShowWhenLocked(true)
      setTurnScreenOn(true)
      val chaves = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
      // With a null callback the request is made without learning whether the keyguard was
      // actually dismissed.
      chaves.requestDismissKeyguard(this, null)
    } else {
      @Suppress("DEPRECATION")
      window.addFlags(
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
          WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
          WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
      )
    }
    // Added on every API level so the screen stays on while the alarm is showing instead of timing
    // out.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }

  /**
   * Converts density-independent pixels to pixels and truncates the result: dp(32f) gives 64 on a
   * screen with density 2.0 and 48 on density 1.5.
   */
  private fun dp(valor: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valor, resources.displayMetrics).toInt()

  private fun montarTela(titulo: String, corpo: String): View {
    val raiz = LinearLayout(this).apply {
      orientation = LinearLayout.VERTICAL
      gravity = Gravity.CENTER
      setBackgroundColor(Color.parseColor("#1A1A2E"))
      setPadding(dp(32f), dp(48f), dp(32f), dp(48f))
    }

    val hora = TextView(this).apply {
      // The clock is formatted once, when the screen is built, and is not refreshed afterwards.
      text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
      setTextColor(Color.WHITE)
      textSize = 64f
      gravity = Gravity.CENTER
    }
    raiz.addView(hora)

    val tituloView = TextView(this).apply {
      text = titulo
      setTextColor(Color.parseColor("#D4AF37"))
      textSize = 26f
      gravity = Gravity.CENTER
      setPadding(0, dp(24f), 0, 0)
    }
    raiz.addView(tituloView)

    if (corpo.isNotEmpty()) {
      val corpoView = TextView(this).apply {
        text = corpo
        setTextColor(Color.parseColor("#BBBBBB"))
        textSize = 17f
        gravity = Gravity.CENTER
        setPadding(0, dp(12f), 0, 0)
      }
      raiz.addView(corpoView)
    }

    val dispensar = Button(this).apply {
      text = "Dispensar"
      textSize = 19f
      setPadding(dp(48f), dp(18f), dp(48f), dp(18f))
      setOnClickListener { dispensar() }
    }
    // The button spans the full width of the column, with a 56 dp gap above it.
    val posicao = LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.WRAP_CONTENT
    ).apply { topMargin = dp(56f) }
    raiz.addView(dispensar, posicao)

    return raiz
  }

  private fun dispensar() {
    val parar = Intent(this, AlarmeService::class.java).apply {
      action = AlarmeService.ACAO_PARAR
    }
    // The service is told to stop before finish(), so the sound, vibration, wake lock and
    // notification end even though the activity itself goes away.
    startService(parar)
    finish()
  }

  // Voltar nao desliga o alarme — so o botao.
  @Deprecated("A alternativa nova nao cobre as versoes que o app ainda atende")
  override fun onBackPressed() {
    // engolido de proposito
  }
}
