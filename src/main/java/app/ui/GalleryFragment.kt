package app.ui

import androidx.fragment.app.Fragment

class GalleryFragment : Fragment()
