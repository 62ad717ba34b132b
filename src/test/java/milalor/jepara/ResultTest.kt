/*
 * Tests the result screen, reached both through a full quiz run and opened directly with chosen
 * counts. The full run answers four questions, confirms the finish dialog, and passes the intent
 * the quiz started into ResultActivity. It then follows the retry button back to a list in which
 * that quiz shows as submitted. The direct tests pin the feedback bands and the zero-question
 * case.
 */
package milalor.jepara

import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
class ResultTest {

    @Before
    fun startServer() = ExamServer.start()

    /**
     * Builds the same extras ResultActivity reads: quizName, totalCorrect and totalQuestions.
     */
    private fun result(correct: Int, total: Int): ResultActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ResultActivity::class.java)
            .putExtra("quizName", "Matematika").putExtra("totalCorrect", correct).putExtra("totalQuestions", total)
        return Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
    }

    private fun ResultActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun finishedQuizSendsItsScoreAndShowsTheResult() {
        loggedIn("Budi Santoso", "1002")
        val quiz = startQuiz(1, "Budi Santoso")
        val options = quiz.findViewById<RadioGroup>(R.id.optionGroup)
        // Options appear only after the questions have loaded from the server.
        waitFor { options.childCount > 0 }
        // questions 1 and 3 right, 2 and 4 wrong: 50
        for (answer in listOf(1, 0, 1, 0)) {
            (options.getChildAt(answer) as RadioButton).isChecked = true
            // Each answer is checked before moving on. On the fourth question the button finishes
            // the quiz and opens the confirm dialog instead of advancing.
            quiz.findViewById<Button>(R.id.btnNext).performClick()
        }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { quiz.isFinishing }

        // started() skips any other intent the quiz launched and returns the one for
        // ResultActivity.
        val result = Robolectric.buildActivity(ResultActivity::class.java, started(quiz, ResultActivity::class.java)).setup().get()
        assertEquals("Matematika\nBudi Santoso", result.text(R.id.mapel))
        assertEquals("Total Benar: 2 / 4", result.text(R.id.scoreText))
        // 2 correct of 4 gives 50, and the progress bar below must carry the same value.
        assertEquals("Nilai Anda: 50", result.text(R.id.percentageText))
        assertTrue(result.text(R.id.feedbackText).contains("Cukup baik"))
        assertEquals(50, result.findViewById<ProgressBar>(R.id.progressBar).progress)

        // Ulangi: back to the list, where the stand-in now lists the quiz as submitted
        result.findViewById<Button>(R.id.btnRetry).performClick()
        val listIntent = started(result, QuizListActivity::class.java)
        val list = Robolectric.buildActivity(QuizListActivity::class.java, listIntent).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerQuiz)
        waitFor { recycler.adapter != null }
        // Row 0 is the quiz just taken; after the score was saved, the server reports it as
        // submitted.
        val start = rows(recycler)[0].findViewById<Button>(R.id.btnStartQuiz)
        assertEquals("Sudah dikerjakan", start.text.toString())
        start.performClick()
        // The adapter ignores clicks on a submitted quiz, so no token screen is started.
        assertNull(shadowOf(list).nextStartedActivity)
    }

    @Test
    fun feedbackFollowsTheThresholds() {
        // 4 of 5 (80) must land in the top feedback band and 1 of 3 (about 33) in the bottom one.
        assertTrue(result(4, 5).text(R.id.feedbackText).contains("Luar biasa"))
        assertTrue(result(1, 3).text(R.id.feedbackText).contains("Jangan menyerah"))
        // With zero questions the screen must show 0 rather than dividing by zero.
        assertEquals("Nilai Anda: 0", result(0, 0).text(R.id.percentageText))
    }

    @Test
    fun closeFinishesTheTask() {
        val result = result(1, 1)
        result.findViewById<Button>(R.id.btnClose).performClick()
        assertTrue(result.isFinishing)
    }
}
