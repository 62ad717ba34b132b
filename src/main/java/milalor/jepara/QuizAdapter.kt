/*
 * Binds Quiz rows to item_quiz views and reports a click only for a quiz that is opened and not
 * yet submitted. The button label and the click guard read the same two flags. submitted is
 * checked first, so a submitted quiz reads "Sudah dikerjakan" even while it is still opened.
 */
package milalor.jepara

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class QuizAdapter(
    private val context: Context,
    private val list: List<Quiz>,
    private val onClick: (Quiz) -> Unit
) : RecyclerView.Adapter<QuizAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtQuizName: TextView = view.findViewById(R.id.txtQuizName)
        val txtQuizNumber: TextView = view.findViewById(R.id.txtQuizNumber)
        val txtQuizTime: TextView = view.findViewById(R.id.txtQuizTime)
        val btnStartQuiz: Button = view.findViewById(R.id.btnStartQuiz)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_quiz, parent, false))

    /**
     * The list is kept as passed. A reload shows new data by installing a new adapter, which is
     * what the refresh test checks by identity.
     */
    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val quiz = list[position]
        holder.txtQuizName.text = quiz.name
        // jumlahSoal 4 shows as "4 soal"; duration is shown unchanged, for example "30 menit".
        holder.txtQuizNumber.text = "${quiz.jumlahSoal} soal"
        holder.txtQuizTime.text = quiz.duration
        // Hanya kuis yang sudah dibuka dan belum dikerjakan yang bisa dimulai
        holder.btnStartQuiz.text = when {
            quiz.submitted -> "Sudah dikerjakan"
            !quiz.opened -> "Belum dibuka"
            else -> "Mulai"
        }
        // The listener is set again on every bind because a recycled holder still carries the
        // previous row's listener. The guard repeats the label rule, so buttons for closed or
        // submitted quizzes stay clickable but do nothing.
        holder.btnStartQuiz.setOnClickListener {
            if (quiz.opened && !quiz.submitted) onClick(quiz)
        }
    }
}
