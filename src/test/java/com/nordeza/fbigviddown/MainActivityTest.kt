/*
 * Checks how MainActivity starts around the storage permission. With the permission held, it shows
 * the title, two labelled tabs with icons, and a banner as wide as the screen. Without it, the
 * activity asks and builds the tabs only after a grant. A denial, or cancelling the rationale
 * dialog, shows a toast and finishes. Each test sets the permission and rationale state on the
 * shadows before building a fresh activity.
 */
package com.nordeza.fbigviddown

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.FrameLayout

import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE

    private fun tabs(activity: MainActivity) = activity.findViewById<TabLayout>(R.id.tabs)

    private fun assertTabs(activity: MainActivity) {
        val tabs = tabs(activity)
        assertEquals(listOf("Download", "Gallery"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        assertNotNull(tabs.getTabAt(0)!!.icon)
        assertNotNull(tabs.getTabAt(1)!!.icon)
    }

    @Test
    fun opensWithTitleTabsAndAdWhenPermissionHeld() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission)
        val activity = Robolectric.setupActivity(MainActivity::class.java)

        assertEquals(activity.getString(R.string.app_name), activity.supportActionBar!!.title)
        assertTabs(activity)
        val ad = activity.findViewById<FrameLayout>(R.id.ad_view_container).getChildAt(0) as AdView
        val metrics = activity.resources.displayMetrics
        // The banner width is the screen width in dp, truncated. For example, 1080 px at density
        // 2.625 gives 411.43, so 411.
        assertEquals((metrics.widthPixels / metrics.density).toInt(), ad.adSize.width)
    }

    @Test
    fun requestsPermissionAndBuildsTabsOnlyWhenGranted() {
        // No permission is granted here, so setup ends with a pending request and no tabs.
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(permission), request.requestedPermissions.toList())
        assertEquals(0, tabs(activity).tabCount)

        // This calls the result callback as the system would, reusing the captured request code.
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTabs(activity)
    }

    @Test
    fun deniedPermissionShowsMessageAndFinishes() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_DENIED))

        assertEquals(activity.getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertEquals(0, tabs(activity).tabCount)
    }

    @Test
    fun rationaleDialogGrantSendsRequest() {
        val app = RuntimeEnvironment.getApplication()
        // With the rationale flag set, the dialog appears first and no request is sent until its
        // neutral button is pressed.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission, true)
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Permission Required!", shadowOf(dialog).title)
        assertEquals(app.getString(R.string.format_request_permision, app.getString(R.string.app_name)), shadowOf(dialog).message)
        assertEquals(null, shadowOf(activity).lastRequestedPermission)

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // Dialog buttons deliver their listener through a message on the main looper. The request,
        // toast and finish appear only after idling.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(permission), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun rationaleDialogCancelShowsMessageAndFinishes() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setShouldShowRequestPermissionRationale(permission, true)
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
