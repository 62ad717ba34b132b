/*
 * Shows the score of a finished quiz from the totalCorrect and totalQuestions extras, along with
 * the quiz name from the extras and the user name from the "UserSession" preferences. The
 * percentage picks one of three feedback messages. The two buttons either return to the quiz list
 * or close the whole task, both after leaving lock task mode.
 */
package milalor.jepara

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/**
 * Package-level, so code in milalor.jepara outside a class shares it; onCreate here overwrites it
 * with the stored enrollment id each time.
 */
var enrollId: String = ""

class ResultActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        val prefs = getSharedPreferences("UserSession", Context.MODE_PRIVATE)
        enrollId = prefs.getString("enroll_id", "0") ?: "0"
        val username = prefs.getString("name","0") ?: "0"
        val quizName = intent.getStringExtra("quizName")
        // A missing quizName extra is null, which string concatenation renders as "null".
        findViewById<TextView>(R.id.mapel).text = quizName + "\n" + username

        val scoreText = findViewById<TextView>(R.id.scoreText)
        val percentageText = findViewById<TextView>(R.id.percentageText)
        val feedbackText = findViewById<TextView>(R.id.feedbackText)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val resultIcon = findViewById<ImageView>(R.id.resultIcon)
        val btnRetry = findViewById<Button>(R.id.btnRetry)
        val btnClose = findViewById<Button>(R.id.btnClose)

        // Ambil data dari Intent
        val correct = intent.getIntExtra("totalCorrect", 0)
        val total = intent.getIntExtra("totalQuestions", 0)

        // Logika interpretasi hasil
        val percentage = if (total > 0) (correct * 100 / total) else 0
        scoreText.text = "Total Benar: $correct / $total"
        percentageText.text = "Nilai Anda: $percentage"
        progressBar.progress = percentage

        // The bands are 80 and above, 50 to 79, and below 50, so 77 lands in the middle one; all
        // three set the same image, and only the text differs.
        when {
            percentage >= 80 -> {
                feedbackText.text = "\uD83C\uDF89 Luar biasa! Pertahankan!"
                resultIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.logosmkbaru))
            }
            percentage >= 50 -> {
                feedbackText.text = "\uD83D\uDC4D Cukup baik! Ayo tingkatkan lagi!"
                resultIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.logosmkbaru))
            }
            else -> {
                feedbackText.text = "\uD83D\uDE22 Jangan menyerah, belajar lagi ya!"
                resultIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.logosmkbaru))
            }
        }

        btnRetry.setOnClickListener {
            val intent = Intent(this, QuizListActivity::class.java)
            // Leaves lock task mode before returning to QuizListActivity; finish drops this result
            // screen from the back stack.
            stopLockTask()
            startActivity(intent)
            finish()
        }

        btnClose.setOnClickListener {
            stopLockTask()
            // finishAffinity closes this activity and every activity below it in the same task.
            finishAffinity() // Close the app
        }
    }
}
