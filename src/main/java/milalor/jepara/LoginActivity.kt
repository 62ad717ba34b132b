/*
 * Login screen that refuses empty fields locally and posts the credentials from a background
 * thread. On a "success" status it stores name and enroll_id in the "UserSession" preferences,
 * starts the quiz list and finishes itself. postForm is the blocking form-POST helper this screen
 * shares with the token screen. Every caller runs it off the main thread and goes back to the UI
 * with runOnUiThread.
 */
package milalor.jepara

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    private lateinit var etUsername: EditText
    private lateinit var etPassword: EditText
    private lateinit var btnLogin: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        etUsername = findViewById(R.id.etUsername)
        etPassword = findViewById(R.id.etPassword)
        btnLogin = findViewById(R.id.btnLogin)

        btnLogin.setOnClickListener {
            // The username is trimmed but the password is taken exactly as typed, so leading or
            // trailing spaces count as part of it.
            val username = etUsername.text.toString().trim()
            val password = etPassword.text.toString()
            if (username.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Username dan password wajib diisi", Toast.LENGTH_SHORT).show()
            } else {
                login(username, password)
            }
        }
    }

    private fun login(username: String, password: String) {
        // HttpURLConnection blocks and Android forbids network calls on the main thread, so the
        // request runs on a plain thread. Every UI change is then posted back with runOnUiThread.
        thread {
            try {
                val json = postForm("https://cbt.example/QuizImport/login",
                    mapOf("username" to username, "password" to password))
                runOnUiThread {
                    // optString returns "" when status is missing, so any reply without exactly
                    // "success" is reported as wrong credentials.
                    if (json.optString("status") == "success") {
                        // Sesi disimpan di UserSession yang dibaca oleh setiap layar
                        getSharedPreferences("UserSession", Context.MODE_PRIVATE).edit()
                            .putString("name", json.optString("name"))
                            .putString("enroll_id", json.optString("enroll_id"))
                            .apply()
                        // Finishing after starting the list removes the login screen from the back
                        // stack, so back from the list does not return here.
                        startActivity(Intent(this, QuizListActivity::class.java))
                        finish()
                    } else {
                        Toast.makeText(this, "Username atau password salah", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Timeouts, refused connections, HTTP error statuses (getInputStream throws on
                // them) and bodies that are not JSON all end here. They get the connection message
                // rather than the wrong-password one.
                runOnUiThread {
                    Toast.makeText(this, "Gagal terhubung ke server", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}

// Mengirim form (application/x-www-form-urlencoded) dan membaca jawaban JSON dari server
internal fun postForm(address: String, params: Map<String, String>): JSONObject {
    // openConnection only prepares the request; nothing is sent until the output stream is opened
    // below.
    val conn = URL(address).openConnection() as HttpURLConnection
    try {
        conn.requestMethod = "POST"
        conn.doOutput = true
        // Connect and read each get 15 s. Going over either throws SocketTimeoutException, which
        // reaches the caller's catch.
        conn.connectTimeout = 15000
        conn.readTimeout = 15000
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
        // Only values are percent-encoded with Uri.encode, so the value "a b&c" becomes
        // "a%20b%26c". Keys are written as they are and must already be URL-safe.
        val postData = params.entries.joinToString("&") { "${it.key}=${Uri.encode(it.value)}" }
        conn.outputStream.use { it.write(postData.toByteArray(Charsets.UTF_8)) }
        // The whole body is read as UTF-8 and parsed as one JSON object; a body that is not an
        // object throws JSONException.
        return JSONObject(conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
    } finally {
        // disconnect runs in finally, so the connection is released whether the request returned
        // or threw.
        conn.disconnect()
    }
}
