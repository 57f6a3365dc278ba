/*
 * Base for pages that show one layout: a subclass gives the layout id, onCreateView inflates it
 * and keeps the view, and onAttach and onDetach track the host activity.
 */
package app.magnifier.base.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * A page that shows the layout of [getLayoutId].
 */
abstract class BaseFragment : Fragment() {

    /** The host activity while attached, else null. */
    var lifecycleActivity: FragmentActivity? = null

    private var contentView: View? = null

    abstract fun getLayoutId(): Int

    /**
     * Throws if called before onCreateView has run, because of the non-null assertion.
     */
    fun getContentView(): View = contentView!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        lifecycleActivity = activity
    }

    override fun onDetach() {
        super.onDetach()
        lifecycleActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // False leaves attaching to the fragment manager, which adds the returned view to the
        // container itself.
        contentView = inflater.inflate(getLayoutId(), container, false)
        return contentView!!
    }
}
