/*
 * Lists the files in DownloadFragment.folder in a ListView, newest first, and hands a tapped one
 * to a video player through an ACTION_VIEW intent. refresh rebuilds both `videos` and the adapter
 * on every onResume, and again when the pager shows the tab after the view exists. The click
 * listener indexes `videos` by row position, so the two must always be replaced together.
 */
package app.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.nordeza.fbigviddown.R

import java.io.File

/**
 * The Gallery tab: lists the downloaded videos, newest first, and opens a tapped one in a player.
 */
class GalleryFragment : Fragment() {
    /**
     * Backs the rows in the same order. Stays empty until the first refresh.
     */
    private var videos = emptyList<File>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_gallery, container, false)
        val list = view.findViewById<ListView>(R.id.list)
        list.emptyView = view.findViewById(R.id.empty)
        list.setOnItemClickListener { _, _, position, _ -> play(videos[position]) }
        return view
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    /**
     * The pager calls this when the tab is shown, so a video saved meanwhile is listed.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The pager can call this before onCreateView. refresh calls requireView, which would
        // throw then.
        if (isVisibleToUser && view != null) refresh()
    }

    private fun refresh() {
        val context = requireContext()
        // listFiles gives null when the folder doesn't exist yet, and then the empty view shows.
        // For example, files modified at 1,000,000 and 2,000,000 ms list the 2,000,000 one first.
        videos = DownloadFragment.folder(context).listFiles()?.sortedByDescending { it.lastModified() } ?: emptyList()
        requireView().findViewById<ListView>(R.id.list).adapter =
            ArrayAdapter(context, android.R.layout.simple_list_item_1, videos.map { it.name })
    }

    private fun play(video: File) {
        // The authority must match a provider declared for this package. A file outside the paths
        // that provider exposes makes getUriForFile throw IllegalArgumentException.
        val uri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".fileprovider", video)
        startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}
