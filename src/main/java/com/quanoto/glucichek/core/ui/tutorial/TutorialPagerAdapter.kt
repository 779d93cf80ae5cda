/*
 * Feeds a TutorialView's pager one fragment per TutorialPage. Each fragment gets its page as a
 * Parcelable argument, so a fragment that the system rebuilds from saved state can still draw
 * itself. Only the visible fragment is resumed.
 */
package com.quanoto.glucichek.core.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.quanoto.glucichek.core.ui.R

/**
 * A fragment for each page of a TutorialView.
 */
class TutorialPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Assigning pages does not notify the pager; the caller must call notifyDataSetChanged.
     */
    var pages: List<TutorialPage> = emptyList()

    override fun getCount() = pages.size

    override fun getItem(position: Int): Fragment =
        TutorialPageFragment().apply { arguments = bundleOf(TutorialPageFragment.PAGE to pages[position]) }

    class TutorialPageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            // getItem always sets this argument, so !! holds for fragments created by this
            // adapter.
            val page = requireArguments().getParcelable<TutorialPage>(PAGE)!!
            return inflater.inflate(R.layout.tutorial_page, container, false).apply {
                findViewById<TextView>(R.id.tutorial_page_title).text = page.title
                findViewById<TextView>(R.id.tutorial_page_text).text = page.text
                // With image 0, the layout's own illustration is kept.
                if (page.image != 0) findViewById<ImageView>(R.id.icv_illustration_img).setImageResource(page.image)
            }
        }

        companion object {
            const val PAGE = "page"
        }
    }
}
