/*
 * Launches whatever activity the manifest declares as launcher against the exam server and prints
 * what it shows. That output is its class, title and every visible TextView, with an empty field
 * shown as its hint in brackets. It asserts nothing beyond the launch succeeding.
 */
package milalor.jepara

import android.app.Activity
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The app's start in its host (see README): the launcher activity of the manifest, started by
// Robolectric against the exam-server stand-in, and what its screen shows
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        ExamServer.start()
        val app = RuntimeEnvironment.getApplication()
        // The !! makes the run fail at once if the package has no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        println("${activity.javaClass.simpleName} (${activity.title}):")
        // isShown drops views hidden by themselves or by any ancestor, so only what is on screen
        // is printed.
        for (view in views(activity.window.decorView).filterIsInstance<TextView>().filter { it.isShown }) {
            println("  ${view.javaClass.simpleName}: ${view.text.ifEmpty { "[${view.hint ?: ""}]" }}")
        }
    }
}
