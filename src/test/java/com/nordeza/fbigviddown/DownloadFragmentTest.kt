/*
 * Drives the Download tab of a real MainActivity against a local HttpServer. Each test copies text
 * to the clipboard and clicks the paste button. paste then waits for the toast that ends the
 * download. The tests check that message, the URL field and the bytes saved under Downloads/<app
 * name>.
 */
package com.nordeza.fbigviddown

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText

import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The Download tab against pages and videos served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadFragmentTest {
    /**
     * Port 0 lets the system pick a free port. base reads the port back, so served pages can link
     * to this same server.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base = "http://127.0.0.1:${server.address.port}"
    /**
     * Eight fixed bytes served as the video body and compared against the saved file.
     */
    private val video = byteArrayOf(0, 0, 0, 24, 102, 116, 121, 112)
    private lateinit var activity: MainActivity
    private lateinit var folder: File

    @Before
    fun setUp() {
        // The /watch page puts content before property and escapes & as &amp;. That checks
        // attribute order and HTML decoding: the follow-up request must arrive as exactly
        // "/v/clip.mp4?a=1&b=2".
        server.createContext("/") { exchange ->
            val (type, body) = when (exchange.requestURI.toString()) {
                "/watch" -> "text/html" to "<meta content=\"$base/v/clip.mp4?a=1&amp;b=2\" property=\"og:video\">".toByteArray()
                "/v/clip.mp4?a=1&b=2", "/direct.mp4" -> "video/mp4" to video
                "/novideo" -> "text/html" to "<meta property=\"og:title\" content=\"A title\">".toByteArray()
                else -> "text/plain" to ByteArray(0)
            }
            exchange.responseHeaders.add("Content-Type", type)
            // Every path not listed gets an empty body and so a 404. For "/gone.mp4", reading the
            // response then throws IOException, and the tab shows "Download failed".
            exchange.sendResponseHeaders(if (body.isEmpty()) 404 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // The permission is granted before setup, so MainActivity builds its tabs without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity = Robolectric.setupActivity(MainActivity::class.java)
        folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), activity.getString(R.string.app_name))
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * Clicks the paste button with the text on the clipboard and returns the message that ends it.
     */
    private fun paste(text: String?): String {
        // With null nothing is copied, so the field stays empty and the message is "Not a link: ".
        if (text != null) activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("link", text))
        activity.findViewById<View>(R.id.btnPaste).performClick()
        // The download runs on its own thread and posts its result to the main looper. Each round
        // sleeps and then idles the looper to deliver that toast. After 500 rounds of 20 ms, about
        // 10 s, the latest toast is returned as it stands. An invalid link never shows "Download
        // started", so it returns at once.
        repeat(500) {
            if (ShadowToast.getTextOfLatestToast() != "Download started") return ShadowToast.getTextOfLatestToast()
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun pastedPageLinkSavesItsVideo() {
        assertEquals("Saved clip.mp4", paste("$base/watch"))
        assertEquals("$base/watch", activity.findViewById<EditText>(R.id.etURL).text.toString())
        assertArrayEquals(video, File(folder, "clip.mp4").readBytes())
    }

    @Test
    fun directVideoLinkIsSaved() {
        assertEquals("Saved direct.mp4", paste("$base/direct.mp4"))
        assertArrayEquals(video, File(folder, "direct.mp4").readBytes())
    }

    @Test
    fun mistakesShowMessageAndSaveNothing() {
        assertEquals("Not a link: ", paste(null))
        assertEquals("", activity.findViewById<EditText>(R.id.etURL).text.toString())
        assertEquals("No video found at $base/novideo", paste("$base/novideo"))
        assertTrue(paste("$base/gone.mp4").startsWith("Download failed"))
        // download calls mkdirs only after the video stream has opened. The rejected link, the
        // page without a video and the 404 all stop before that.
        assertFalse(folder.exists())
    }
}
