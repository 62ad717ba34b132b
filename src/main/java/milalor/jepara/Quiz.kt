/*
 * One row of the quiz list; opened and submitted together decide whether it can be started.
 */
package milalor.jepara

data class Quiz(
    val id: Int,
    val name: String,
    val duration: String,
    val jumlahSoal: Int,
    val opened: Boolean,
    val submitted: Boolean
)
