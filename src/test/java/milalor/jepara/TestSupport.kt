/*
 * Helpers shared by the Robolectric tests. ExamServer keeps a single python exam server per JVM.
 * waitFor runs the paused main looper while the app's real background thread finishes its request.
 * The rest lay lists out, walk view trees, seed the session and pick intents out of those an
 * activity started.
 */
package milalor.jepara

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Starts stubs/exam_server.py once for the test JVM (unless one already listens) and stops it at exit
object ExamServer {
    /**
     * Set only when this JVM launched the server; a server that was already listening is never
     * owned or stopped.
     */
    private var process: Process? = null

    @Synchronized
    fun start() {
        // @Synchronized ensures that concurrent callers launch at most one process.
        if (process != null || listening()) return
        process = ProcessBuilder("python3", "stubs/exam_server.py")
            .redirectErrorStream(true).redirectOutput(File("target/exam_server.log")).start()
        // The shutdown hook stops the child process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        val deadline = System.currentTimeMillis() + 30_000
        while (!listening()) {
            // Fails if the process has died or 30 s pass before the port accepts connections;
            // otherwise it polls every 100 ms.
            check(process!!.isAlive && System.currentTimeMillis() < deadline) { "exam server did not start" }
            Thread.sleep(100)
        }
    }

    private fun listening() = try {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", 443), 500) }
        true
    } catch (e: Exception) {
        false
    }
}

// Runs the main looper until the background request has answered and [done] holds
fun waitFor(done: () -> Boolean) {
    // The budget is 15 s. Each round runs the main-looper tasks that are due, such as
    // runOnUiThread posts, then tests the condition and sleeps 20 ms so the background thread can
    // progress.
    val deadline = System.currentTimeMillis() + 15_000
    while (true) {
        // Robolectric's main looper runs posted tasks only when told to; idle() runs every task
        // that is due now.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
    }
}

// Lays the list out as the screen would and returns its rows
fun rows(recycler: RecyclerView): List<View> {
    // An exact 1080 by 1920 measure and layout make the RecyclerView create its visible children.
    // Rows that would fall below that height are not returned.
    recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    recycler.layout(0, 0, 1080, 1920)
    return (0 until recycler.childCount).map { recycler.getChildAt(it) }
}

fun loggedIn(name: String, enrollId: String) {
    // commit writes synchronously, so the session is in place before the activity under test reads
    // it.
    RuntimeEnvironment.getApplication().getSharedPreferences("UserSession", Context.MODE_PRIVATE).edit()
        .putString("name", name).putString("enroll_id", enrollId).commit()
}

// Every view under [root]
fun views(root: View): List<View> =
    listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

// The first activity that [activity] started for [target]
fun started(activity: Activity, target: Class<*>): Intent? =
    generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == target.name }

// Opens the quiz screen as TokenActivity does after a right token
fun startQuiz(quizId: Int, userName: String): QuizActivity {
    // The same two extras TokenActivity puts before opening the quiz.
    val intent = Intent(RuntimeEnvironment.getApplication(), QuizActivity::class.java)
        .putExtra("quiz_id", quizId).putExtra("userName", userName)
    return Robolectric.buildActivity(QuizActivity::class.java, intent).setup().get()
}
