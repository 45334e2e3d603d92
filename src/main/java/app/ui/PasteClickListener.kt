/*
 * Copies the first clipboard item's text into the fragment's URL field, then passes that same
 * text, possibly null, to the fragment's onPasted.
 */
package app.ui

import android.content.ClipboardManager
import android.content.Context
import android.text.Editable
import android.view.View
import android.widget.EditText

import com.nordeza.fbigviddown.R

class PasteClickListener internal constructor(private val fragment: DownloadFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val context = fragment.context!!
        val clipBoard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Null when there is no clip or its first item has no text; the field then gets an empty
        // string.
        val url: String? = clipBoard.primaryClip?.getItemAt(0)?.text?.toString()
        val et = fragment.requireView().findViewById<EditText>(R.id.etURL)
        et.text = Editable.Factory.getInstance().newEditable(url.orEmpty())
        fragment.onPasted(url)
    }

}
