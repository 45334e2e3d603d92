/*
 * Opens the rate dialog through the action bar menu of MainActivity. It checks the dialog's title,
 * message and that it can't be cancelled. The negative button closes it and starts nothing. The
 * positive button starts a VIEW intent for the market URI of the package, or the web listing when
 * no app handles that URI.
 */
package com.nordeza.fbigviddown

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RateTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity = Robolectric.setupActivity(MainActivity::class.java)
    }

    /**
     * Chooses the rate item in the action bar's menu and returns the dialog it shows.
     */
    private fun openRateDialog(): AlertDialog {
        val toolbar = activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar)
        // True means the menu handled R.id.action_rate. The dialog it shows is then the latest
        // one.
        assertTrue(toolbar.menu.performIdentifierAction(R.id.action_rate, 0))
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun click(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        // Button listeners run from a message on the main looper, so idling makes their effects
        // visible.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun rateOpensStoreListingAndLaterCloses() {
        val later = openRateDialog()
        assertEquals(activity.getString(R.string.RateAppTitle), later.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertEquals(activity.getString(R.string.RateApp), later.findViewById<TextView>(android.R.id.message)!!.text)
        // Not cancelable, so back or a touch outside leaves it open. Only its buttons close it.
        assertFalse(shadowOf(later).isCancelable)
        click(later, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(later.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)

        click(openRateDialog(), DialogInterface.BUTTON_POSITIVE)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("market://details?id=com.nordeza.fbigviddown"), intent.data)
    }

    @Test
    fun rateOpensWebPageWithoutStoreApp() {
        // startActivity now throws ActivityNotFoundException for intents no activity resolves.
        // Only the web intent is registered, so the market intent fails and RateListener falls
        // back to the web listing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.nordeza.fbigviddown"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, ResolveInfo())
        click(openRateDialog(), DialogInterface.BUTTON_POSITIVE)
        assertEquals(web.data, shadowOf(activity).nextStartedActivity.data)
    }
}
