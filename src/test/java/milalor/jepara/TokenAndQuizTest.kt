/*
 * Tests the token screen and the quiz screen. Token tests go through TokenActivity. Quiz tests
 * open QuizActivity for quiz 1 directly and wait until its options appear. Together they cover
 * moving while keeping answers, the question-list dialog's colours and jumps, the timer running
 * out, the refused back key, the alarm and freeze on focus loss, and an unknown quiz id.
 */
package milalor.jepara

import android.app.AppOpsManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TokenAndQuizTest {

    @Before
    fun startServer() = ExamServer.start()

    /**
     * Always asks for quiz 1. The click only starts the request, so callers wait on its effect
     * except for the empty token.
     */
    private fun enterToken(token: String): TokenActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), TokenActivity::class.java)
            .putExtra("quiz_name", "Matematika").putExtra("quiz_id", 1).putExtra("userName", "Siti Aminah")
        val activity = Robolectric.buildActivity(TokenActivity::class.java, intent).setup().get()
        assertEquals("Matematika", activity.findViewById<TextView>(R.id.tvQuizName).text.toString())
        activity.findViewById<EditText>(R.id.etToken).setText(token)
        activity.findViewById<Button>(R.id.btnMulai).performClick()
        return activity
    }

    /**
     * Overload with a default id; calls with two arguments still reach the shared helper.
     */
    private fun startQuiz(quizId: Int = 1) = startQuiz(quizId, "Siti Aminah")

    private fun loaded(activity: QuizActivity): QuizActivity {
        // Options being present is taken as the sign that the questions have loaded.
        waitFor { activity.findViewById<RadioGroup>(R.id.optionGroup).childCount > 0 }
        return activity
    }

    private fun QuizActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun QuizActivity.option(index: Int) =
        findViewById<RadioGroup>(R.id.optionGroup).getChildAt(index) as RadioButton

    @Test
    fun rightTokenOpensTheQuiz() {
        val activity = enterToken("MTK123")
        // Finishing happens only in the true branch, after QuizActivity was started.
        waitFor { activity.isFinishing }
        val intent = started(activity, QuizActivity::class.java)!!
        assertEquals(1, intent.getIntExtra("quiz_id", -1))
        assertEquals("Siti Aminah", intent.getStringExtra("userName"))
    }

    @Test
    fun emptyOrWrongTokenStays() {
        val empty = enterToken("")
        assertEquals("Token wajib diisi", ShadowToast.getTextOfLatestToast())
        assertFalse(empty.isFinishing)

        val wrong = enterToken("SALAH")
        waitFor { ShadowToast.getTextOfLatestToast() == "Token salah" }
        assertFalse(wrong.isFinishing)
        // started returns null because no QuizActivity intent was ever recorded.
        assertNull(started(wrong, QuizActivity::class.java))
    }

    @Test
    fun quizLoadsAndKeepsAnswersWhileMoving() {
        val quiz = loaded(startQuiz())
        assertEquals("Mapel: Matematika", quiz.text(R.id.quizTitle))
        assertEquals("Siti Aminah", quiz.text(R.id.nama))
        // Either 30:00 or 29:59 is accepted because the first tick may already have run.
        assertTrue(quiz.text(R.id.timerText).matches(Regex("Waktu: (30:00|29:59)")))
        assertEquals("Pertanyaan 1 dari 4", quiz.text(R.id.progressText))
        // The question text is shown in a WebView; the shadow keeps the data of the last
        // loadDataWithBaseURL call.
        assertTrue(shadowOf(quiz.findViewById<WebView>(R.id.questionWebView)).lastLoadDataWithBaseURL.data.contains("2 + 3"))
        assertEquals(4, quiz.findViewById<RadioGroup>(R.id.optionGroup).childCount)

        quiz.option(1).isChecked = true
        val next = quiz.findViewById<Button>(R.id.btnNext)
        next.performClick()
        assertEquals("Pertanyaan 2 dari 4", quiz.text(R.id.progressText))
        // the option with a base64 image shows it as a drawable
        val image = (quiz.option(2).text as Spanned).getSpans(0, quiz.option(2).text.length, ImageSpan::class.java).single()
        assertEquals(8, image.drawable.bounds.width())

        quiz.findViewById<Button>(R.id.btnPrev).performClick()
        // Going back must restore the option checked on question 1.
        assertTrue(quiz.option(1).isChecked)

        // From question 1, three moves forward reach question 4, the last one.
        repeat(3) { next.performClick() }
        assertEquals("Pertanyaan 4 dari 4", quiz.text(R.id.progressText))
        // On the last question the next button becomes the finish button.
        assertEquals("Selesai", next.text.toString())
        next.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Apakah kamu yakin ingin menyelesaikan kuis sekarang?",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The negative button cancels, and the quiz stays open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertFalse(quiz.isFinishing)
    }

    @Test
    fun questionListShowsStatesAndJumps() {
        val quiz = loaded(startQuiz())
        quiz.option(0).isChecked = true
        quiz.findViewById<Button>(R.id.btnNext).performClick()
        quiz.findViewById<Button>(R.id.btnDaftarSoal).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's buttons are found by label across its whole view tree; their labels are the
        // question numbers.
        val buttons = views(dialog.window!!.decorView).filterIsInstance<Button>().associateBy { it.text.toString() }
        fun color(label: String) = (buttons.getValue(label).background as ColorDrawable).color
        // Question 1 was answered, question 2 is the current one and question 3 is untouched, so
        // each shows a different colour.
        assertEquals(ContextCompat.getColor(quiz, R.color.answeredColor), color("1"))
        assertEquals(ContextCompat.getColor(quiz, R.color.primaryColor), color("2"))
        assertEquals(ContextCompat.getColor(quiz, R.color.unansweredColor), color("3"))

        // Jumping to question 3 moves the quiz there and closes the dialog.
        buttons.getValue("3").performClick()
        assertEquals("Pertanyaan 3 dari 4", quiz.text(R.id.progressText))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun timerEndEndsTheQuizEvenWhenTheScoreIsRefused() {
        // no session: the server refuses the score of student "0"
        val quiz = loaded(startQuiz())
        // idleFor advances the paused looper's clock by 30 minutes, running every countdown tick
        // down to zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        assertEquals("Waktu habis!", quiz.text(R.id.timerText))
        waitFor { quiz.isFinishing }
        // The save failed, but the quiz still finishes and passes the result screen its 4
        // questions.
        assertEquals("Gagal menyimpan nilai", ShadowToast.getTextOfLatestToast())
        assertEquals(4, started(quiz, ResultActivity::class.java)!!.getIntExtra("totalQuestions", 0))
    }

    @Test
    fun backIsRefused() {
        val quiz = loaded(startQuiz())
        // Sends both key events of one back press; the screen answers with a toast instead of
        // closing.
        quiz.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        quiz.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals("Tidak bisa kembali", ShadowToast.getTextOfLatestToast())
        assertFalse(quiz.isFinishing)
    }

    @Test
    fun leavingThePinnedQuizSoundsTheAlarmAndComingBackFreezesIt() {
        // Giving the shadow MediaPlayer media info for any source lets the alarm sound be prepared
        // without real audio.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val app = RuntimeEnvironment.getApplication()
        // WRITE_SETTINGS is denied through AppOps, so the quiz screen starts
        // ACTION_MANAGE_WRITE_SETTINGS, as asserted just below.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_WRITE_SETTINGS, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ERRORED)
        val quiz = loaded(startQuiz())
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(quiz).nextStartedActivity.action)
        val vibrator = shadowOf(quiz.getSystemService(android.os.Vibrator::class.java))

        // Losing focus starts vibration with the pattern 0, 700, 400: no delay, then 700 ms on and
        // 400 ms off.
        quiz.onWindowFocusChanged(false)
        assertTrue(vibrator.isVibrating)
        assertArrayEquals(longArrayOf(0, 700, 400), vibrator.pattern)

        // Regaining focus stops the vibration but freezes the quiz: an overlay covers it and the
        // next button is disabled.
        quiz.onWindowFocusChanged(true)
        assertFalse(vibrator.isVibrating)
        val next = quiz.findViewById<Button>(R.id.btnNext)
        // The overlay is taken to be the last view in the content tree, so it has to stay the last
        // view added there.
        val overlay = views(quiz.findViewById(android.R.id.content)).last()
        assertEquals(View.VISIBLE, overlay.visibility)
        assertFalse(next.isEnabled)

        // After 15 s on the looper clock the overlay hides and the next button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertEquals(View.GONE, overlay.visibility)
        assertTrue(next.isEnabled)
    }

    @Test
    fun unknownQuizFailsToLoad() {
        // Quiz 99 is unknown to the server, so loading fails with a toast.
        val quiz = startQuiz(99)
        waitFor { ShadowToast.getTextOfLatestToast() == "Gagal memuat soal dari server!" }
        // With no questions loaded the next button must not open the finish dialog.
        quiz.findViewById<Button>(R.id.btnNext).performClick()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
