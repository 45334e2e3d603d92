/*
 * Shows an adaptive banner ad and a two-tab pager holding a Download and a Gallery fragment, but
 * builds the pager only after the storage write permission question is settled. onCreate sizes and
 * loads the ad. It then either asks for the permission, directly or after a rationale dialog, or
 * builds the pager at once when no request is made. A grant reported to onRequestPermissionsResult
 * builds the pager. A denial, a declined rationale or an exception in that handler shows a toast
 * and finishes the activity. The options menu opens a rate dialog.
 */
package com.nordeza.fbigviddown

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import app.ui.DownloadFragment
import app.ui.GalleryFragment
import app.ui.InitListener
import app.ui.RateListener
import app.ui.util.PermissionUtils
import app.ui.util.ToastUtils

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.tabs.TabLayout

class MainActivity : AppCompatActivity() {
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private lateinit var adView: AdView
    /**
     * onRequestPermissionsResult compares against this value, so results for other requests
     * neither build the pager nor close the activity.
     */
    private val requestCode = 1001
    private val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        MobileAds.initialize(this, InitListener)

        // Create an ad.
        adView = AdView(this)

        val adContainer: FrameLayout = findViewById(R.id.ad_view_container)
        adContainer.addView(adView)
        // Taken from the companion field, so that field must hold the right unit before this
        // activity is created.
        adView.adUnitId = adUnitId

        // Determine the screen width (less decorations) to use for the ad width.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val density = displayMetrics.density

        var adWidthPixels: Float = adContainer.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) adWidthPixels = displayMetrics.widthPixels.toFloat()
        // Adaptive sizes are given in density-independent pixels. For example, 1080 px at density
        // 2.625 gives 411.43, which truncates to 411 dp.
        val adWidth = (adWidthPixels / density).toInt()
        val adSize: AdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        adView.adSize = adSize

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        // This stays false when no check is needed, when the permission is already held, or when
        // the check throws. In those cases the pager is built straight away.
        var permissionRequested = false
        try {
            //Check Permission
            if ((PermissionUtils.shouldCheckPermission()) && (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)) {

                //If permission is not granted show UI
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    //Explain why the permission is needed
                    val requestLabel = getString(R.string.format_request_permision)
                    // The permission explanation string takes the app name as its format argument.
                    val formattedLabel = String.format(requestLabel, getString(R.string.app_name))
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Permission Required!")
                    builder.setMessage(formattedLabel)
                        .setNeutralButton("Grant") { _, _ ->
                            ActivityCompat.requestPermissions(this, arrayOf(getPermission()), getRequestCode())
                        }
                        .setNegativeButton("Cancel") { dialog, _ ->
                            dialog.dismiss()
                            // Declining here is a denial too, as in onRequestPermissionsResult.
                            ToastUtils.show(this, getString(R.string.info_permission_denied))
                            finish()
                        }
                    // Not cancelable, so the dialog closes only through Grant or Cancel.
                    builder.setCancelable(false)
                    builder.show()

                } else {
                    //Request for the permission
                    ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
                }
                // Whether the dialog or the direct request was used, the pager now waits for
                // onRequestPermissionsResult, or the dialog's Cancel ends the activity.
                permissionRequested = true
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        if (!permissionRequested) setupViewPager()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_rate -> {
                //show popup dialog
                val builder = androidx.appcompat.app.AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.RateAppTitle))
                builder.setMessage(getString(R.string.RateApp))
                // The dialog is not cancelable, so only RATE or LATER closes it. LATER has no
                // listener, so pressing it only dismisses the dialog.
                builder.setCancelable(false)
                builder.setPositiveButton(
                    "RATE",
                    RateListener(this)
                )
                builder.setNegativeButton("LATER", null)
                builder.show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
            if (requestCode == this.requestCode) {
                // An empty result array, which is returned when the request is interrupted, is
                // treated as a denial.
                if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setupViewPager()
                } else {
                    //finish app
                    ToastUtils.show(this, getString(R.string.info_permission_denied))
                    finish()
                }
            }
        } catch (ex: Exception) {
            // Any failure while handling the result is treated like a denial, so the activity
            // never stays open without its pager.
            ex.printStackTrace()
            ToastUtils.show(this, getString(R.string.info_permission_denied))
            finish()
        }
    }

    /**
     * The order in which fragments are added sets the tab positions: 0 is Download and 1 is
     * Gallery. setupTabIcons relies on these positions.
     */
    fun setupViewPager() {
        viewPager = findViewById(R.id.viewpager)
        val adapter = TabPagerAdapter(supportFragmentManager)
        adapter.addFragment(DownloadFragment(), "Download")
        adapter.addFragment(GalleryFragment(), "Gallery")
        (viewPager as ViewPager).adapter = adapter
        tabLayout = findViewById(R.id.tabs)
        (tabLayout as TabLayout).setupWithViewPager(viewPager)
        setupTabIcons()
    }

    /**
     * Used by the rationale dialog's Grant button, so that it requests the same permission and
     * code that onRequestPermissionsResult checks.
     */
    fun getPermission(): String {
        return permission
    }

    fun getRequestCode(): Int {
        return requestCode
    }

    private fun setupTabIcons() {
        // The safe calls make this do nothing if the tabs are not set up or have fewer tabs than
        // expected.
        tabLayout?.getTabAt(0)?.setIcon(R.drawable.ic_download_color_24dp)
        tabLayout?.getTabAt(1)?.setIcon(R.drawable.ic_gallery_color_24dp)
    }

    /**
     * Fragments and titles are kept in two parallel lists that addFragment fills together, so one
     * position indexes both lists. getCount follows fragmentList.
     */
    inner class TabPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val fragmentList = ArrayList<Fragment>()
        private val fragmentTitleList = ArrayList<String>()

        override fun getCount() = fragmentList.size

        override fun getItem(position:Int) = fragmentList[position]

        override fun getPageTitle(position: Int) = fragmentTitleList[position]

        fun addFragment(fragment: Fragment, title: String) {
            fragmentList.add(fragment)
            fragmentTitleList.add(title)
        }
    }

    companion object {
        @JvmField
        var adUnitId:String = "YOUR_AD_UNIT_ID";
    }
}
