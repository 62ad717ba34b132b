/*
 * Robolectric tests for login and the quiz list, run against the local exam server started before
 * each test. One test logs in through the real button. The others seed the session with loggedIn
 * and open QuizListActivity directly, waiting until its background load has installed an adapter.
 * The expected names, counts and states are those the server returns for the known student with
 * enroll id 1001: two quizzes today, the first open and the second not yet.
 */
package milalor.jepara

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginAndQuizListTest {

    /**
     * After the first launch ExamServer.start returns at once, so calling it before every test is
     * cheap.
     */
    @Before
    fun startServer() = ExamServer.start()

    /**
     * Returns right after the click while the request may still be running; callers must waitFor
     * its effect, except for the locally refused empty case.
     */
    private fun login(username: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etUsername).setText(username)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        return activity
    }

    private fun openList(): QuizListActivity {
        val activity = Robolectric.buildActivity(QuizListActivity::class.java).setup().get()
        // A non-null adapter is taken as the sign that the background load has finished.
        waitFor { activity.findViewById<RecyclerView>(R.id.recyclerQuiz).adapter != null }
        return activity
    }

    /**
     * Goes through rows(), which lays the RecyclerView out first; an unmeasured RecyclerView has
     * no child views to read.
     */
    private fun names(activity: QuizListActivity) = rows(activity.findViewById(R.id.recyclerQuiz))
        .map { it.findViewById<TextView>(R.id.txtQuizName).text.toString() }

    @Test
    fun loginWritesSessionAndShowsTodaysQuizzes() {
        val login = login("siti", "siti123")
        // isFinishing turns true only in the success branch, which stores the session first, so
        // the preferences can be read right after.
        waitFor { login.isFinishing }
        val prefs = login.getSharedPreferences("UserSession", Context.MODE_PRIVATE)
        assertEquals("Siti Aminah", prefs.getString("name", null))
        assertEquals("1001", prefs.getString("enroll_id", null))
        // nextStartedActivity takes the intent that the activity's Robolectric shadow recorded
        // from startActivity.
        assertEquals(QuizListActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)

        val list = openList()
        assertEquals("Siti Aminah", list.findViewById<TextView>(R.id.eusername).text.toString())
        // the quiz dated another day is left out
        assertEquals(listOf("Matematika", "Bahasa Indonesia"), names(list))
        val row = rows(list.findViewById(R.id.recyclerQuiz))[0]
        assertEquals("4 soal", row.findViewById<TextView>(R.id.txtQuizNumber).text.toString())
        assertEquals("30 menit", row.findViewById<TextView>(R.id.txtQuizTime).text.toString())
    }

    @Test
    fun refusedLoginStaysOnLoginScreen() {
        // An empty password is refused before any request, so the toast is already there without
        // waiting.
        val empty = login("siti", "")
        assertEquals("Username dan password wajib diisi", ShadowToast.getTextOfLatestToast())
        assertFalse(empty.isFinishing)

        val wrong = login("siti", "salah")
        // A wrong password needs a server round trip, hence waiting for the toast text.
        waitFor { ShadowToast.getTextOfLatestToast() == "Username atau password salah" }
        assertFalse(wrong.isFinishing)
        assertNull(shadowOf(wrong).nextStartedActivity)
    }

    @Test
    fun refreshReloadsTheList() {
        loggedIn("Siti Aminah", "1001")
        val list = openList()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerQuiz)
        // The first adapter is kept so that the reload can be detected by identity.
        val first = recycler.adapter
        list.findViewById<Button>(R.id.btnRefresh).performClick()
        assertEquals("Memuat ulang...", ShadowToast.getTextOfLatestToast())
        waitFor { recycler.adapter !== first }
        assertNotSame(first, recycler.adapter)
        assertEquals(2, rows(recycler).size)
    }

    @Test
    fun onlyAnOpenQuizOpensTheTokenScreen() {
        loggedIn("Siti Aminah", "1001")
        val list = openList()
        // Destructuring takes the first two rows and throws if fewer than two were laid out.
        val (open, closed) = rows(list.findViewById(R.id.recyclerQuiz))
        val closedButton = closed.findViewById<Button>(R.id.btnStartQuiz)
        assertEquals("Belum dibuka", closedButton.text.toString())
        // The adapter's guard swallows the click on the quiz that is not yet open, so nothing is
        // started.
        closedButton.performClick()
        assertNull(shadowOf(list).nextStartedActivity)

        open.findViewById<Button>(R.id.btnStartQuiz).performClick()
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(TokenActivity::class.java.name, intent.component?.className)
        assertEquals("Matematika", intent.getStringExtra("quiz_name"))
        assertEquals(1, intent.getIntExtra("quiz_id", -1))
        assertEquals("Siti Aminah", intent.getStringExtra("userName"))
    }

    @Test
    fun nameShowsLogoutWhichEndsTheSession() {
        loggedIn("Siti Aminah", "1001")
        val list = openList()
        val logout = list.findViewById<Button>(R.id.btnLogout)
        // Logout stays hidden until the name is tapped.
        assertEquals(View.GONE, logout.visibility)
        list.findViewById<TextView>(R.id.eusername).performClick()
        assertEquals(View.VISIBLE, logout.visibility)
        logout.performClick()
        // Logout must empty the whole UserSession file, not only the two keys login wrote.
        assertTrue(list.getSharedPreferences("UserSession", Context.MODE_PRIVATE).all.isEmpty())
        assertEquals(LoginActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
        assertTrue(list.isFinishing)
    }

    @Test
    fun unknownStudentHasNoQuizToday() {
        // An enroll id the server does not know gets no quizzes, and the screen reports that with
        // a toast instead of a list.
        loggedIn("Tamu", "9999")
        Robolectric.buildActivity(QuizListActivity::class.java).setup()
        waitFor { ShadowToast.getTextOfLatestToast() == "Tidak ada quiz hari ini" }
    }
}
