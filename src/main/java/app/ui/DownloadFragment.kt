package app.ui

import androidx.fragment.app.Fragment

class DownloadFragment : Fragment() {
    fun onPasted(url: String?) {
    }
}
