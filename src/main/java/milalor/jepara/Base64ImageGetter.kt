/*
 * Turns the sources of inline images found by Html.fromHtml into drawables. Only a data:image URI
 * containing "base64," is decoded into a bitmap. Anything else, or bytes that don't decode, gives
 * null.
 */
package milalor.jepara

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Base64

// Mengubah gambar <img src="data:image/...;base64,..."> pada opsi jawaban menjadi Drawable
class Base64ImageGetter(private val context: Context) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable? {
        if (source == null || !source.startsWith("data:image/") || !source.contains("base64,")) return null
        return try {
            // Everything after the first "base64," is decoded. Base64.decode throws
            // IllegalArgumentException on malformed input, and the catch below turns that into
            // null.
            val bytes = Base64.decode(source.substringAfter("base64,"), Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
            BitmapDrawable(context.resources, bitmap).apply {
                // Bounds are set to the bitmap's own size because a new drawable has empty bounds,
                // and an ImageSpan would then draw nothing; an 8-pixel-wide image gets bounds 8
                // wide.
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            }
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
