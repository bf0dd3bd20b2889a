package pro.lanreria.android

import android.graphics.Typeface
import org.junit.Assert.assertSame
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
        App.fetchInstance
        assertSame(App.typeFaceRegular, Typeface.MONOSPACE)
    }
}
