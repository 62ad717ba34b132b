/*
 * Token check between the quiz list and the quiz. It reads quiz_id, quiz_name and userName from
 * its intent and sends the typed token to the server on a background thread. On a true status it
 * forwards quiz_id and userName to QuizActivity and finishes. The answer is kept as a Boolean?, so
 * a wrong token and an unreachable server show different messages.
 */
package milalor.jepara

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlin.concurrent.thread

class TokenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_token)

        // A missing extra gives -1, which is still sent to the server as "-1".
        val quizId = intent.getIntExtra("quiz_id", -1)
        val userName = intent.getStringExtra("userName") ?: ""
        findViewById<TextView>(R.id.tvQuizName).text = intent.getStringExtra("quiz_name") ?: ""
        val etToken = findViewById<EditText>(R.id.etToken)

        findViewById<Button>(R.id.btnMulai).setOnClickListener {
            val token = etToken.text.toString().trim()
            if (token.isEmpty()) {
                Toast.makeText(this, "Token wajib diisi", Toast.LENGTH_SHORT).show()
                // Returns from the click lambda only; no thread is started for an empty token.
                return@setOnClickListener
            }
            thread {
                // null: server tidak dapat dihubungi
                val valid = try {
                    postForm("https://cbt.example/QuizImport/check_token",
                        mapOf("idquiz" to quizId.toString(), "token" to token)).optBoolean("status", false)
                } catch (e: Exception) {
                    null
                }
                runOnUiThread {
                    // A when over Boolean? with true, false and null is exhaustive, so no else
                    // branch is needed.
                    when (valid) {
                        true -> {
                            val intent = Intent(this, QuizActivity::class.java)
                            intent.putExtra("quiz_id", quizId)
                            intent.putExtra("userName", userName)
                            startActivity(intent)
                            // Finishing keeps the back button from returning to the token screen
                            // once the quiz has started.
                            finish()
                        }
                        false -> Toast.makeText(this, "Token salah", Toast.LENGTH_SHORT).show()
                        null -> Toast.makeText(this, "Gagal terhubung ke server", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
}
