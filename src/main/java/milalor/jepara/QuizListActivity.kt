/*
 * Shows the signed-in user's quizzes for today and lets them open one. onCreate reads the name and
 * enrollment id saved in the "UserSession" preferences, wires the buttons, and calls loadQuizList.
 * loadQuizList fetches JSON on a background thread and hands the parsed list to the UI thread,
 * which builds a fresh QuizAdapter. Tapping a quiz starts TokenActivity with its name, id and the
 * user name. The refresh button repeats the fetch, and logout clears the session and returns to
 * LoginActivity.
 */
package milalor.jepara

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONObject

class QuizListActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: QuizAdapter
    private lateinit var userName: String
    /**
     * Defaults to "0" and is replaced from the session in onCreate; inside this class it takes
     * precedence over the package-level enrollId declared alongside ResultActivity.
     */
    private var enrollId: String = "0"
    private lateinit var refreshBtn: Button
    private lateinit var usernameText:TextView
    private lateinit var logoutBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_list)

        // Ambil data pengguna dari SharedPreferences
        val sharedPref = getSharedPreferences("UserSession", Context.MODE_PRIVATE)
        // Missing keys fall back to "nama" and "0", so with no stored enrollment id the fetch
        // still runs with id "0".
        userName = sharedPref.getString("name", "nama") ?: "nama"
        enrollId = sharedPref.getString("enroll_id", "0") ?: "0"

        // Inisialisasi view
        refreshBtn = findViewById(R.id.btnRefresh)
        refreshBtn.setOnClickListener {
            // loadQuizList returns at once, so the toast appears before the reload finishes, and
            // the list is swapped only when the response arrives.
            loadQuizList(enrollId)
            Toast.makeText(this, "Memuat ulang...", Toast.LENGTH_SHORT).show()
        }
        usernameText = findViewById(R.id.eusername)
        logoutBtn = findViewById(R.id.btnLogout)
        recyclerView = findViewById(R.id.recyclerQuiz)
        usernameText.text= userName
        recyclerView.layoutManager = LinearLayoutManager(this)

        // Toggle logout button saat username diklik
        usernameText.setOnClickListener {
            // Each click on the user name flips the logout button between shown and gone.
            logoutBtn.visibility = if (logoutBtn.visibility == View.GONE) View.VISIBLE else View.GONE
        }

        logoutBtn.setOnClickListener {
            logout()
        }

        loadQuizList(enrollId)
    }

    private fun logout() {
        val sharedPref = getSharedPreferences("UserSession", Context.MODE_PRIVATE)
        // Clearing all keys removes name and enroll_id, so a later QuizListActivity would fall
        // back to "nama" and id "0".
        sharedPref.edit().clear().apply()
        Toast.makeText(this, "Logout berhasil", Toast.LENGTH_SHORT).show()
        val intent = Intent(this, LoginActivity::class.java)
        // Leaves lock task mode before LoginActivity opens; finish then closes this screen so Back
        // does not return to the list.
        stopLockTask()
        startActivity(intent)
        finish()
    }

    private fun loadQuizList(id: String) {
        // Network access runs on a plain background thread; every view or toast update is posted
        // back with runOnUiThread.
        thread {
            try {
                // The enrollment id is appended as the last path segment, so id "12" requests
                // get_today_quiz_json/12.
                val url = URL("https://cbt.example/QuizImport/get_today_quiz_json/$id")
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.connectTimeout = 5000
                conn.readTimeout = 5000

                val responseCode = conn.responseCode
                // Reading inputStream throws for status codes of 400 and above, so those reach the
                // outer catch; only other non-200 codes reach the connection-failure toast below.
                val responseText = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }

                runOnUiThread {
                    try {
                        if (responseCode == 200) {
                            // Parsing runs on the UI thread inside its own try, so malformed JSON
                            // or a missing key shows an error toast instead of escaping.
                            val json = JSONObject(responseText)
                            // Any status other than "success" is reported as no quiz today, and
                            // any adapter from an earlier load stays shown.
                            if (json.getString("status") == "success") {
                                val data = json.getJSONArray("data")
                                val quizList = mutableListOf<Quiz>()

                                for (i in 0 until data.length()) {
                                    val obj = data.getJSONObject(i)
                                    // Each entry needs id, nama, duration, jumlahsoal, opened and
                                    // submitted; duration gets the unit appended, so "60" is shown
                                    // as "60 menit".
                                    quizList.add(
                                        Quiz(
                                            id = obj.getInt("id"),
                                            name = obj.getString("nama"),
                                            duration = obj.getString("duration") + " menit",
                                            jumlahSoal = obj.getInt("jumlahsoal"),
                                            opened = obj.getBoolean("opened"),
                                            submitted = obj.getBoolean("submitted")
                                        )
                                    )
                                }

                                // A new adapter replaces the old one on every successful load; the
                                // click handler reads userName at the moment of the tap.
                                adapter = QuizAdapter(this, quizList) { quiz ->
                                    val intent = Intent(this, TokenActivity::class.java)
                                    intent.putExtra("quiz_name", quiz.name)
                                    intent.putExtra("quiz_id", quiz.id)
                                    intent.putExtra("userName", userName)
                                    startActivity(intent)
                                }
                                recyclerView.adapter = adapter
                            } else {
                                Toast.makeText(this, "Tidak ada quiz hari ini", Toast.LENGTH_LONG).show()
                            }
                        } else {
                            Toast.makeText(this, "Gagal koneksi ($responseCode)", Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                }

            } catch (e: Exception) {
                // Connection failures, timeouts (5 s each for connect and read) and read errors
                // land here and are reported with the exception message on the UI thread.
                runOnUiThread {
                    Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
