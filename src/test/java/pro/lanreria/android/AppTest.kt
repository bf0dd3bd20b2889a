/*
 * Checks what App sets up at process start under Robolectric. The application is kept as
 * App.appContext, App.fetchInstance can be read, and the regular typeface is the monospace one.
 * The crash library's init provider installs its uncaught-exception handler and declares its error
 * activity.
 */
package pro.lanreria.android

import android.content.Intent
import android.graphics.Typeface
import cat.ereza.customactivityoncrash.activity.DefaultErrorActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun startSetsContextFetchAndMonospaceFont() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, App.appContext)
        // The value is only read, so the test fails if getting the instance throws.
        App.fetchInstance
        assertSame(App.typeFaceRegular, Typeface.MONOSPACE)
    }

    @Test
    fun startInstallsTheCrashScreen() {
        val app = RuntimeEnvironment.getApplication()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // Android creates the declared provider at process start; Robolectric when it is asked for.
        app.contentResolver.acquireContentProviderClient("pro.lanreria.android.customactivityoncrashinitprovider")
        try {
            // The library's handler (not run here: it ends the process) and its error activity.
            assertTrue(Thread.getDefaultUncaughtExceptionHandler()!!.javaClass.name.startsWith("cat.ereza.customactivityoncrash"))
            assertNotNull(app.packageManager.resolveActivity(Intent(app, DefaultErrorActivity::class.java), 0))
        } finally {
            // The default handler is global to the JVM, so the earlier one is put back for the
            // tests that follow.
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
