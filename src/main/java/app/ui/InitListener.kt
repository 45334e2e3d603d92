package app.ui

import android.util.Log

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/**
 * Handed to the ads initializer by MainActivity; it is told when initialization completes.
 */
object InitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
        Log.d("InitListener", "Ads initialized")
    }
}
