/*
 * Writes small files with chosen modification times into Downloads/<app name>, then starts
 * MainActivity with the storage permission. It moves the ViewPager to the Gallery tab at position
 * 1 and reads the list's adapter. The tests check newest-first order, that a file saved while
 * another tab is shown appears on return, the intent a tap sends, and the empty view when nothing
 * was saved.
 */
package com.nordeza.fbigviddown

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ListView

import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class GalleryFragmentTest {
    private lateinit var folder: File

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // As on a device, Downloads lies in external storage, where the FileProvider's path starts.
        ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.toPath())
        folder = File(downloads, app.getString(R.string.app_name))
    }

    /**
     * mkdirs runs on every call, so the first save creates the folder. setLastModified comes after
     * writeBytes, because writing would reset the time.
     */
    private fun save(name: String, modified: Long) = File(folder.apply { mkdirs() }, name).apply {
        writeBytes(byteArrayOf(1, 2, 3))
        setLastModified(modified)
    }

    private fun showTab(activity: MainActivity, position: Int) {
        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = position
    }

    /**
     * The adapter holds file names as strings, so toString yields each row's text.
     */
    private fun names(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }

    @Test
    fun listsVideosNewestFirstAndOpensTappedOne() {
        save("old.mp4", 1_000_000)
        val newer = save("new.mp4", 2_000_000)
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        showTab(activity, 1)
        val list = activity.findViewById<ListView>(R.id.list)
        assertEquals(listOf("new.mp4", "old.mp4"), names(list))

        showTab(activity, 0)
        save("latest.mp4", 3_000_000)
        // Coming back to the tab runs refresh through setUserVisibleHint without any onResume, so
        // latest.mp4 (3,000,000) tops the list.
        showTab(activity, 1)
        assertEquals(listOf("latest.mp4", "new.mp4", "old.mp4"), names(list))

        // Row 1 of latest, new, old is new.mp4, the file held in `newer`.
        list.performItemClick(null, 1, 1)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("video/*", intent.type)
        assertEquals(FileProvider.getUriForFile(activity, "com.nordeza.fbigviddown.fileprovider", newer), intent.data)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun emptyFolderShowsNoneLine() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        showTab(activity, 1)
        // No save ran, so the folder is missing and listFiles gives null, leaving zero rows.
        assertEquals(0, activity.findViewById<ListView>(R.id.list).adapter.count)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty).visibility)
    }
}
