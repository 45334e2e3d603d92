package app.ui

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment

import app.ui.util.ToastUtils

import com.nordeza.fbigviddown.R

import java.io.File
import java.io.IOException
import java.net.URL

/**
 * The Download tab: its paste button puts the copied link in the field, and the video behind the
 * link is saved into Downloads/<app name>.
 */
class DownloadFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_download, container, false)
        view.findViewById<View>(R.id.btnPaste).setOnClickListener(PasteClickListener(this))
        return view
    }

    /**
     * Downloads off the main thread; the user is told when it starts and how it ended.
     */
    fun onPasted(url: String?) {
        val context = requireContext().applicationContext
        if (url == null || !webLink.matches(url)) {
            ToastUtils.show(context, "Not a link: ${url.orEmpty()}")
            return
        }
        ToastUtils.show(context, "Download started")
        Thread {
            val message = try {
                download(URL(url), folder(context))
            } catch (ex: IOException) {
                "Download failed: $ex"
            }
            Handler(Looper.getMainLooper()).post { ToastUtils.show(context, message) }
        }.start()
    }

    /**
     * Saves the video that the link answers with, or else the one that its page names in an
     * og:video meta tag, and returns the message for the user.
     */
    private fun download(link: URL, folder: File): String {
        var connection = link.openConnection()
        if (connection.contentType?.startsWith("video/") != true) {
            val page = connection.getInputStream().bufferedReader().use { it.readText() }
            val video = metaTag.findAll(page).map { it.value }.filter { ogVideo.containsMatchIn(it) }
                .mapNotNull { content.find(it)?.groupValues?.get(1) }.firstOrNull()
                ?: return "No video found at $link"
            connection = URL(link, HtmlCompat.fromHtml(video, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()).openConnection()
        }
        connection.getInputStream().use { input ->
            val file = File(folder.apply { mkdirs() }, File(connection.url.path).name)
            file.outputStream().use { input.copyTo(it) }
            return "Saved ${file.name}"
        }
    }

    companion object {
        private val webLink = Regex("https?://\\S+", RegexOption.IGNORE_CASE)
        private val metaTag = Regex("<meta\\s[^>]*>", RegexOption.IGNORE_CASE)
        private val ogVideo = Regex("(property|name)=[\"']og:video(:url|:secure_url)?[\"']", RegexOption.IGNORE_CASE)
        private val content = Regex("content=[\"']([^\"']+)", RegexOption.IGNORE_CASE)

        /**
         * Downloads/<app name>: the videos are saved here, and the Gallery tab lists them.
         */
        fun folder(context: Context) =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), context.getString(R.string.app_name))
    }
}
