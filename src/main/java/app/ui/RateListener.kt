package app.ui

import android.app.Activity
import android.content.DialogInterface

class RateListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
