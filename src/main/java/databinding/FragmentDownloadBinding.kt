/*
 * Inflates fragment_download and finds its RecyclerView once; the private constructor leaves
 * inflate as the only way to get one.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pro.lanreria.android.R

/** Views of fragment_download. */
class FragmentDownloadBinding private constructor(val root: View, val rvDownloads: RecyclerView) {

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentDownloadBinding {
            // With attachToParent true, inflate returns parent rather than the layout's root, so
            // root and the lookup then refer to parent.
            val root = inflater.inflate(R.layout.fragment_download, parent, attachToParent)
            return FragmentDownloadBinding(root, root.findViewById(R.id.rvDownloads))
        }
    }
}
