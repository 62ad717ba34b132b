/*
 * Runs a timed multiple-choice quiz. Questions are fetched once on a background thread, then shown
 * one at a time in a WebView, with HTML radio options beneath. Answers are kept by option index
 * until the timer runs out or the user confirms finishing. Ending the quiz computes a percentage,
 * posts it, then opens ResultActivity with the raw counts and finishes. While the screen is
 * pinned, losing window focus starts a looping alarm and vibration and unpins the screen;
 * regaining focus stops the alarm and freezes all input for 15 seconds. Several flags suppress
 * that focus reaction while the activity's own dialogs or navigation move focus.
 */
package milalor.jepara

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import org.json.JSONObject

class QuizActivity : AppCompatActivity() {
    /**
     * Parallel to questionsList and correctList: entry i holds the option texts of question i. All
     * three are replaced together once loading succeeds.
     */
    private var optionsList = listOf<List<String>>()
    private lateinit var questionWebView: WebView
    private lateinit var optionGroup: RadioGroup
    private lateinit var btnPrev: Button
    private lateinit var btnNext: Button
    private lateinit var btnDaftarSoal: Button
    private lateinit var progressText: TextView
    internal lateinit var timerText: TextView
    private lateinit var titleText: TextView
    private lateinit var tvusername: TextView
    private var timer: CountDownTimer? = null
    private var quizName: String? = null
    private var quizDuration: Long = 0
    private var currentQuestion = 0
    /**
     * Indices of questions where a radio was ever checked. It only colours the question-list
     * dialog, and nothing ever removes an entry.
     */
    private val answeredQuestions = mutableSetOf<Int>()
    /**
     * Chosen option index per question, with -1 meaning unanswered. It is empty until loading
     * sizes it to the question count, which is why reads go through getOrNull.
     */
    private var answers = mutableListOf<Int>()
    private var correctList = listOf<Int>()
    private var username = ""
    private var uid = ""
    private var idQuiz = 1
    private var freezeOverlay: ImageView? = null
    private var isFreezed = false
    private var freezeTimer: CountDownTimer? = null
    private var questionsList = listOf<Map<String, Any>>()
    /**
     * True for 300 ms after a jump from the question list, so the focus that comes back when that
     * dialog closes does not freeze the quiz.
     */
    private var isNavigatingQuestion = false
    /**
     * True for 400 ms after a dialog is cancelled or closed with its negative button, so
     * onWindowFocusChanged ignores the focus returning to the activity.
     */
    private var ignoreNextFocus = false
    /**
     * True only when this activity itself started lock task. While it stays false, focus changes
     * never trigger the alarm or the freeze.
     */
    private var isPinnedMode = false
    private var vibrator: Vibrator? = null
    private var isInternalDialogShowing = false
    private var isEndingQuiz = false
    /**
     * Set by the first loadQuestion, so focus changes before any question is shown, or after a
     * failed load, are ignored.
     */
    private var hasStartedQuiz = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and screen capture of this window.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        enableEdgeToEdge()
        setContentView(R.layout.activity_quiz)

        freezeOverlay = ImageView(this).apply {
            setImageResource(R.drawable.mencontek)
            alpha = 0.95f
            visibility = View.GONE
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // Added after setContentView, so the overlay sits above the inflated layout and covers it
        // completely when made visible.
        addContentView(freezeOverlay, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        val prefs = getSharedPreferences("UserSession", MODE_PRIVATE)
        // Falls back to "0" when no enroll_id is stored; this value is sent as uid with the score.
        uid = prefs.getString("enroll_id", "0") ?: "0"

        questionWebView = findViewById(R.id.questionWebView)
        optionGroup = findViewById(R.id.optionGroup)
        btnNext = findViewById(R.id.btnNext)
        btnPrev = findViewById(R.id.btnPrev)
        btnDaftarSoal = findViewById(R.id.btnDaftarSoal)
        progressText = findViewById(R.id.progressText)
        timerText = findViewById(R.id.timerText)
        titleText = findViewById(R.id.quizTitle)
        tvusername = findViewById(R.id.nama)
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // Becomes -1 when the extra is missing, and that value is still used for the fetch and the
        // score post.
        idQuiz = intent.getIntExtra("quiz_id", -1)
        username = intent.getStringExtra("userName") ?: ""
        tvusername.text = username

        // The fetch is asynchronous, so the listeners below can run while questionsList is still
        // empty. Next then compares 0 with lastIndex -1 and calls showFinishDialog, which returns
        // at once.
        loadQuestionsFromServer(idQuiz.toString())

        ensureWriteSettingsPermission()

        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Only pins when no lock task is active. If startLockTask throws, isPinnedMode stays false
        // and focus monitoring stays off.
        if (activityManager.lockTaskModeState == ActivityManager.LOCK_TASK_MODE_NONE) {
            try {
                startLockTask()
                isPinnedMode = true
            } catch (e: Exception) {
                isPinnedMode = false
            }
        }

        btnDaftarSoal.setOnClickListener { showQuestionListDialog() }
        // With 10 questions, lastIndex is 9: Next advances through index 8 to 9, and on 9 it asks
        // for confirmation instead of advancing.
        btnNext.setOnClickListener {
            if (currentQuestion < questionsList.lastIndex) {
                currentQuestion++
                loadQuestion()
            } else {
                showFinishDialog()
            }
        }
        btnPrev.setOnClickListener {
            if (currentQuestion > 0) {
                currentQuestion--
                loadQuestion()
            }
        }
    }

    /**
     * Fetches and parses the quiz on a new thread, then switches to the UI thread to start the
     * timer and show the first question. Any exception, such as a network error, a non-2xx status
     * or a missing "questions", "question" or "options" key, only shows a toast. The quiz then
     * stays empty with no timer running.
     */
    private fun loadQuestionsFromServer(idQuiz: String) {
        Thread {
            try {
                val url = java.net.URL("https://exam.example/question.php?idquiz=$idQuiz")
                val conn = url.openConnection() as java.net.HttpURLConnection
                conn.requestMethod = "GET"
                conn.connectTimeout = 10000
                conn.readTimeout = 10000
                // Reads the whole body as one string; the connection is disconnected only after a
                // successful read.
                val jsonText = conn.inputStream.bufferedReader().use { it.readText() }
                conn.disconnect()

                val json = JSONObject(jsonText)
                quizName = json.optString("quiz_name", "Kuis")
                // Duration is in minutes, defaulting to 30 when absent; startTimer later converts
                // it to milliseconds.
                quizDuration = json.optInt("duration", 30).toLong()

                val qArray = json.getJSONArray("questions")
                val qList = mutableListOf<Map<String, Any>>()
                val oList = mutableListOf<List<String>>()
                val cList = mutableListOf<Int>()

                for (i in 0 until qArray.length()) {
                    val item = qArray.getJSONObject(i)
                    qList.add(mapOf("question" to item.getString("question")))
                    val opts = mutableListOf<String>()
                    val optArray = item.getJSONArray("options")
                    for (j in 0 until optArray.length()) opts.add(optArray.getString(j))
                    oList.add(opts)
                    // A missing "correct" becomes -1, and calculateScore never counts that
                    // question.
                    cList.add(item.optInt("correct", -1))
                }
                questionsList = qList
                optionsList = oList
                correctList = cList
                // Every question starts unanswered, so a reload would discard earlier choices.
                answers = MutableList(questionsList.size) { -1 }

                // The views may only be touched on the main thread. A duration of 30 becomes 30 *
                // 60 * 1000 = 1,800,000 ms.
                runOnUiThread {
                    titleText.text = "Mapel: $quizName"
                    startTimer(quizDuration * 60 * 1000)
                    loadQuestion()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread { Toast.makeText(this, "Gagal memuat soal dari server!", Toast.LENGTH_LONG).show() }
            }
        }.start()
    }

    /**
     * Renders currentQuestion: the HTML stem goes into the WebView, and new radio buttons are
     * built for its options. The saved choice is restored, then the answer listener is reattached.
     * It does nothing while questionsList is empty, and callers must keep currentQuestion within
     * its indices.
     */
    private fun loadQuestion() {
        if (questionsList.isEmpty()) return
        val question = questionsList[currentQuestion]["question"].toString()
        // A null base URL means the question HTML is rendered exactly as received, with no base
        // for relative links.
        questionWebView.loadDataWithBaseURL(null, question, "text/html", "UTF-8", null)
        progressText.text = "Pertanyaan ${currentQuestion + 1} dari ${questionsList.size}"

        // The listener is detached first, so clearing the group and re-checking the saved option
        // do not run the answer listener.
        optionGroup.setOnCheckedChangeListener(null)
        optionGroup.removeAllViews()

        val imageGetter = Base64ImageGetter(this)
        val options = optionsList.getOrNull(currentQuestion) ?: emptyList()
        for (option in options) {
            val radioButton = RadioButton(this)
            // Option text is parsed as legacy-mode HTML, and any img tags are resolved through
            // Base64ImageGetter.
            val spanned = HtmlCompat.fromHtml(option, HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, null)
            radioButton.text = spanned
            radioButton.setTextColor(ContextCompat.getColor(this, R.color.textColor))
            optionGroup.addView(radioButton)
        }

        val saved = answers.getOrNull(currentQuestion) ?: -1
        // Guards against a saved index beyond the built options; for example, a saved 3 needs at
        // least 4 radio buttons.
        if (saved != -1 && optionGroup.childCount > saved) {
            (optionGroup.getChildAt(saved) as RadioButton).isChecked = true
        }

        optionGroup.setOnCheckedChangeListener { _, checkedId ->
            val selectedIndex = optionGroup.indexOfChild(findViewById(checkedId))
            if (selectedIndex != -1) {
                if (currentQuestion < answers.size) answers[currentQuestion] = selectedIndex
                answeredQuestions.add(currentQuestion)
            }
        }

        // Di soal terakhir tombol "Selanjutnya" berubah menjadi "Selesai"
        if (currentQuestion == questionsList.lastIndex) {
            btnNext.text = "Selesai"
            btnNext.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        } else {
            btnNext.text = "Selanjutnya"
            btnNext.setBackgroundColor(ContextCompat.getColor(this, R.color.primaryColor))
        }

        // Marks that a question has been shown, which enables the focus checks in
        // onWindowFocusChanged.
        hasStartedQuiz = true
    }

    /**
     * Cancels any earlier countdown before starting a new one that ticks every second. For
     * example, 95,000 ms left shows "Waktu: 01:35". Once 30,000 ms or less remain the text turns
     * red and stays red, and finishing calls endQuiz.
     */
    private fun startTimer(timeInMillis: Long) {
        timer?.cancel()
        timer = object : CountDownTimer(timeInMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val minutes = (millisUntilFinished / 1000) / 60
                val seconds = (millisUntilFinished / 1000) % 60
                timerText.text = String.format("Waktu: %02d:%02d", minutes, seconds)
                if (millisUntilFinished <= 30_000) timerText.setTextColor(resources.getColor(android.R.color.holo_red_dark))
            }
            override fun onFinish() {
                timerText.text = "Waktu habis!"
                endQuiz()
            }
        }.start()
    }

    /**
     * Counts positions where the chosen index equals the correct index. Unanswered (-1) choices
     * and questions without a key never score. It walks optionsList indices, and getOrNull covers
     * shorter parallel lists.
     */
    private fun calculateScore(): Int {
        var count = 0
        for (i in optionsList.indices) {
            val chosen = answers.getOrNull(i) ?: -1
            val correct = correctList.getOrNull(i) ?: -1
            if (chosen != -1 && correct != -1 && chosen == correct) count++
        }
        return count
    }

    // Menampilkan dialog tunggu yang tidak bisa dibatalkan selama nilai dikirim
    internal fun endQuiz() {
        // Shown before any work starts and not cancelable, so the user cannot act while the score
        // is being sent.
        val progressDialog = AlertDialog.Builder(this)
            .setMessage("Menyimpan nilai, mohon tunggu...")
            .setCancelable(false)
            .create()
        progressDialog.show()

        // From here on, onWindowFocusChanged ignores focus changes, so the progress dialog and the
        // switch to ResultActivity do not trigger the alarm.
        isEndingQuiz = true
        timer?.cancel()

        val totalCorrect = calculateScore()
        val totalQuestions = questionsList.size
        // For example, 7 correct out of 10 gives 70.0. With zero questions the result is 0.0,
        // avoiding a division by zero.
        val scorePercentage = if (totalQuestions > 0) (totalCorrect.toDouble() / totalQuestions) * 100 else 0.0

        sendScoreToServer(uid, idQuiz.toString(), scorePercentage) { success ->
            runOnUiThread {
                progressDialog.dismiss()

                if (!success) Toast.makeText(this, "Gagal menyimpan nilai", Toast.LENGTH_SHORT).show()

                // ResultActivity opens whether or not the post succeeded. It receives the raw
                // counts, not the percentage that was sent.
                val intent = Intent(this, ResultActivity::class.java).apply {
                    putExtra("userName", username)
                    putExtra("quizName", quizName)
                    putExtra("totalCorrect", totalCorrect)
                    putExtra("totalQuestions", totalQuestions)
                }
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Posts the score as a form on a new thread. It reports success only for a 2xx status whose
     * JSON body has "status" set to true. The callback runs exactly once on the UI thread,
     * including after exceptions.
     */
    private fun sendScoreToServer(uid: String, idquiz: String, nilai: Double, callback: (Boolean) -> Unit) {
        Thread {
            var conn: java.net.HttpURLConnection? = null
            var isSuccess = false
            try {
                val url = java.net.URL("https://scores.example/QuizImport/process_score")
                conn = (url.openConnection() as java.net.HttpURLConnection).apply {
                    requestMethod = "POST"
                    doOutput = true
                    connectTimeout = 15000
                    readTimeout = 15000
                    instanceFollowRedirects = true
                    setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    setRequestProperty("Accept", "application/json")
                }

                // Each value is URL-encoded. nilai is the Double's toString, so 70% is sent as
                // 70.0.
                val postData = "uid=${Uri.encode(uid)}" +
                        "&idquiz=${Uri.encode(idquiz)}" +
                        "&nilai=${Uri.encode(nilai.toString())}"

                conn.outputStream.use { os ->
                    os.write(postData.toByteArray(Charsets.UTF_8))
                    os.flush()
                }

                val code = conn.responseCode
                // A failing status with no error stream yields an empty response, which is logged
                // and then treated as failure.
                val response = if (code in 200..299) conn.inputStream.bufferedReader().use { it.readText() } else conn.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
                Log.d("QuizScore", "HTTP $code | Response: $response")
                // A 2xx body that is not JSON throws here, and the catch leaves isSuccess false.
                if (code in 200..299 && response.isNotBlank()) isSuccess = JSONObject(response).optBoolean("status", false)
            } catch (e: Exception) {
                Log.e("QuizScore", "Failed to send score", e)
            } finally {
                conn?.disconnect()
            }
            runOnUiThread { callback(isSuccess) }
        }.start()
    }

    /**
     * Asks for confirmation before ending the quiz. isInternalDialogShowing is set before the
     * dialog shows, so the focus the dialog takes is ignored. Cancelling, or choosing Batal, sets
     * ignoreNextFocus for 400 ms, so the returning focus does not freeze the quiz.
     */
    private fun showFinishDialog() {
        if (questionsList.isEmpty()) return
        isInternalDialogShowing = true
        val dialog = AlertDialog.Builder(this)
            .setTitle("Selesaikan Kuis")
            .setMessage("Apakah kamu yakin ingin menyelesaikan kuis sekarang?")
            .setPositiveButton("Ya, Selesai") { _, _ ->
                isInternalDialogShowing = false
                endQuiz()
            }
            .setNegativeButton("Batal") { d, _ ->
                d.dismiss()
                ignoreNextFocus = true
                Handler(Looper.getMainLooper()).postDelayed({ ignoreNextFocus = false }, 400)
            }
            .create()

        dialog.setOnCancelListener {
            isInternalDialogShowing = false
            ignoreNextFocus = true
            Handler(Looper.getMainLooper()).postDelayed({ ignoreNextFocus = false }, 400)
        }

        // Runs after every close, including after Ya, Selesai, so the flag never stays set.
        dialog.setOnDismissListener {
            isInternalDialogShowing = false
        }

        dialog.show()
    }

    /**
     * Shows every question number as a button in an 8-column grid with equal-weight columns; 20
     * questions give rows of 8, 8 and 4. Answered questions get one colour and unanswered another,
     * and the current question's colour overrides both. Tapping a number jumps to that question
     * and closes the dialog.
     */
    private fun showQuestionListDialog() {
        if (questionsList.isEmpty()) return
        isInternalDialogShowing = true

        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Daftar Soal")

        val linearLayout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val scrollView = ScrollView(this)
        val gridLayout = android.widget.GridLayout(this).apply { columnCount = 8 }

        // Declared before the buttons because their click handlers close this dialog. It is
        // assigned before show, so every click finds it set.
        lateinit var dialog: AlertDialog

        for (i in questionsList.indices) {
            val button = Button(this).apply {
                text = (i + 1).toString()
                layoutParams = android.widget.GridLayout.LayoutParams().apply {
                    width = 0
                    height = android.widget.GridLayout.LayoutParams.WRAP_CONTENT
                    columnSpec = android.widget.GridLayout.spec(android.widget.GridLayout.UNDEFINED, 1f)
                    setMargins(8, 8, 8, 8)
                }

                if (answeredQuestions.contains(i)) {
                    setBackgroundColor(ContextCompat.getColor(context, R.color.answeredColor))
                    setTextColor(ContextCompat.getColor(context, R.color.white))
                } else {
                    setBackgroundColor(ContextCompat.getColor(context, R.color.unansweredColor))
                    setTextColor(ContextCompat.getColor(context, R.color.black))
                }

                if (i == currentQuestion) {
                    setBackgroundColor(ContextCompat.getColor(context, R.color.primaryColor))
                    setTextColor(ContextCompat.getColor(context, R.color.white))
                }

                setOnClickListener {
                    // Set before the jump and cleared 300 ms after the dialog closes, covering the
                    // focus that returns to the activity.
                    isNavigatingQuestion = true
                    currentQuestion = i
                    loadQuestion()
                    dialog.dismiss()
                    Handler(Looper.getMainLooper()).postDelayed({ isNavigatingQuestion = false }, 300)
                }
            }
            gridLayout.addView(button)
        }

        scrollView.addView(gridLayout)
        linearLayout.addView(scrollView)
        alertDialog.setView(linearLayout)

        // Clears the dialog flag and sets ignoreNextFocus before dismissing, so the focus
        // returning to the activity is not treated as a return from leaving.
        alertDialog.setNegativeButton("Tutup") { d, _ ->
            isInternalDialogShowing = false
            ignoreNextFocus = true
            d.dismiss()
            Handler(Looper.getMainLooper()).postDelayed({ ignoreNextFocus = false }, 400)
        }

        dialog = alertDialog.create()

        dialog.setOnCancelListener {
            isInternalDialogShowing = false
            ignoreNextFocus = true
            Handler(Looper.getMainLooper()).postDelayed({ ignoreNextFocus = false }, 400)
        }

        dialog.setOnDismissListener {
            isInternalDialogShowing = false
        }

        dialog.show()
    }

    /**
     * Opens the system write-settings page for this package when the permission is missing.
     * Without it, triggerFocusLostAlarm skips raising the alarm volume.
     */
    private fun ensureWriteSettingsPermission() {
        if (!android.provider.Settings.System.canWrite(this)) {
            val intent = Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
                data = Uri.parse("package:$packageName")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
            Toast.makeText(this, "Izinkan aplikasi mengubah pengaturan sistem.", Toast.LENGTH_LONG).show()
        }
    }

    private var alarmPlayer: MediaPlayer? = null

    /**
     * Does nothing if the alarm is already playing. When allowed, it raises the alarm stream to
     * maximum, then loops R.raw.contek on that stream. If building the player fails, it falls back
     * to MediaPlayer.create, whose player does not have the alarm stream set, and still loops the
     * sound.
     */
    private fun triggerFocusLostAlarm() {
        try {
            if (alarmPlayer?.isPlaying == true) return

            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

            try {
                val maxAlarmVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
                if (android.provider.Settings.System.canWrite(this)) {
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxAlarmVolume, 0)
                }
            } catch (e: Exception) {}

            alarmPlayer = MediaPlayer().apply {

                setAudioStreamType(AudioManager.STREAM_ALARM)

                val afd = resources.openRawResourceFd(R.raw.contek)
                setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                afd.close()

                isLooping = true
                prepare()
            }

            alarmPlayer?.start()

            // Memicu getaran ketika fokus hilang
            vibrator?.vibrate(longArrayOf(0, 700, 400), 0)

        } catch (e: Exception) {
            e.printStackTrace()
            try {
                alarmPlayer?.release()
                alarmPlayer = MediaPlayer.create(this, R.raw.contek)?.apply {
                    isLooping = true
                }
                alarmPlayer?.start()
            } catch (ex: Exception) {}
        }
    }

    /**
     * Stops and releases the player, then nulls it, so the next trigger builds a fresh one. It
     * also cancels the looping vibration; it is harmless when nothing is playing.
     */
    private fun stopFocusLostAlarm() {
        try {
            if (alarmPlayer?.isPlaying == true) {
                alarmPlayer?.stop()
            }
            alarmPlayer?.release()
        } catch (e: Exception) { }
        alarmPlayer = null

        vibrator?.cancel()
    }

    /**
     * Repeated calls while frozen are ignored. The overlay shows and the whole view tree is
     * disabled for a fixed 15,000 ms, after which everything is re-enabled; onTick does nothing.
     */
    private fun freezeQuizForCheating() {
        if (isFreezed) return
        isFreezed = true
        freezeOverlay?.visibility = View.VISIBLE
        disableQuizInputs(true)

        freezeTimer?.cancel()
        freezeTimer = object : CountDownTimer(15000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                freezeOverlay?.visibility = View.GONE
                disableQuizInputs(false)
                isFreezed = false
            }
        }.start()
    }

    private fun disableQuizInputs(disable: Boolean) {
        // Walks the whole content tree, which includes the overlay added in onCreate.
        val rootView = findViewById<ViewGroup>(android.R.id.content)
        rootView?.let { toggleEnableRecursive(it, !disable) }
    }

    private fun toggleEnableRecursive(view: View, enable: Boolean) {
        // Enabling also enables views that were disabled before the freeze, because no earlier
        // state is kept.
        view.isEnabled = enable
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                toggleEnableRecursive(view.getChildAt(i), enable)
            }
        }
    }

    // Keluar dari aplikasi saat kuis berjalan membunyikan alarm; saat kembali, kuis dibekukan sementara
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Any one of these conditions makes the focus change count as expected.
        if (isInternalDialogShowing || ignoreNextFocus || isEndingQuiz || !isPinnedMode || !hasStartedQuiz) return

        if (!hasFocus) {
            // Losing focus starts the alarm and unpins the screen; isPinnedMode stays true, so
            // later focus changes still react.
            triggerFocusLostAlarm()
            try { stopLockTask() } catch (e: Exception) {}
        } else {
            stopFocusLostAlarm()
            // Regaining focus always stops the alarm, but a question-list jump in progress skips
            // the freeze.
            if (!isNavigatingQuestion) {
                freezeQuizForCheating()
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed with a toast, so it never leaves the quiz.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(this, "Tidak bisa kembali", Toast.LENGTH_SHORT).show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown and the alarm and vibration, so neither outlives the activity.
        timer?.cancel()
        stopFocusLostAlarm()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
