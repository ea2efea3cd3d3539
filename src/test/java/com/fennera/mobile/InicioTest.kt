/*
 * Boots the app under Robolectric and checks that opening MainActivity yields a React host holding
 * the Despertador module bound to the application, and that Back finishes the activity.
 */
package com.fennera.mobile

import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import expo.modules.ExpoReactHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InicioTest {

  @Test
  fun oAppSobeComOModuloDespertadorNoHost() {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    // Reading the lateinit level throws unless startup has already set it.
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)

    // The delegate's onCreate asks the application for its host, and building the host creates its
    // modules.
    Robolectric.buildActivity(MainActivity::class.java).setup()

    // getValue throws if no module declares this Name.
    val modulo = (app.reactHost as ExpoReactHost).modulos.getValue("Despertador")
    assertSame(app, modulo.appContext.reactContext)
  }

  @Test
  @Suppress("DEPRECATION")
  fun voltarNoAndroid12OuMaisFazOPadrao() {
    val tela = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    tela.onBackPressed()
    assertTrue(tela.isFinishing)
  }
}
