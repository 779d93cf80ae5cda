/*
 * A tutorial pager. setup connects a fragment-based pager adapter, a dots indicator, a page-change
 * listener, and the Next and Skip buttons. After that, setPages loads the pages once. Each page
 * selection disables Next and relabels Skip as Got it on the last page, then reports the page to
 * the caller's PageListener. The page list and current position are written into a SavedState and
 * fed back through setPages on restore. setup has to run before setPages, currentPage, saving or
 * restoring, because these read the lateinit adapter and listener.
 */
package com.quanoto.glucichek.core.ui.tutorialview

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.quanoto.glucichek.core.ui.R
import com.quanoto.glucichek.core.ui.dotsindicatorview.DotsIndicatorView
import com.quanoto.glucichek.core.ui.tutorial.PageListener
import com.quanoto.glucichek.core.ui.tutorial.TutorialPage
import com.quanoto.glucichek.core.ui.tutorial.TutorialPagerAdapter

class TutorialView(context: Context, attrs: AttributeSet?):
        ConstraintLayout(context, attrs, 0) {

    private val viewPager: ViewPager
    private val dotsIndicator: DotsIndicatorView
    private val nextButton: ImageButton
    private val skipButton: Button

    /**
     * Reading this before setup throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: TutorialPagerAdapter
    lateinit var pageListener: PageChangeListener

    init {
        // Passing this as root attaches the inflated views to this layout.
        LayoutInflater.from(context).inflate(R.layout.tutorial_view, this)

        viewPager = findViewById(R.id.tutorial_vp)
        dotsIndicator = findViewById(R.id.tutorial_dots_indicator)
        nextButton = findViewById(R.id.tutorial_next_btn)
        skipButton = findViewById(R.id.tutorial_skip_btn)
    }

    /**
     * This indexes the adapter's list directly, so it throws while the list is empty.
     */
    private val currentPage
        get() = adapter.pages[viewPager.currentItem]

    /**
     * Gives the view its pages' adapter and the listener of its progress: Next shows the
     * following page, Skip (Got it on the last page) is handed to the listener.
     */
    fun setup(fragmentManager: FragmentManager, listener: PageListener) {
        adapter = TutorialPagerAdapter(fragmentManager)
        viewPager.adapter = adapter
        dotsIndicator.setupWithViewPager(viewPager)
        pageListener = PageChangeListener(listener)
        viewPager.addOnPageChangeListener(pageListener)
        nextButton.setOnClickListener { viewPager.currentItem = viewPager.currentItem + 1 }
        // The flag is true only on the last page. For example, with 3 pages it is true at position
        // 2 and false at 0 and 1.
        skipButton.setOnClickListener { listener.onSkipClicked(currentPage, viewPager.currentItem == adapter.pages.size - 1) }
    }

    inner class PageChangeListener(val listener: PageListener)
        : ViewPager.SimpleOnPageChangeListener() {

        /**
         * Example: with 4 pages, position 3 disables Next and shows Got it, while position 2
         * enables Next and shows Skip.
         */
        override fun onPageSelected(position: Int) {
            val currentPage = adapter.pages[position]
            val isLastPage = position == adapter.pages.size - 1

            nextButton.isEnabled = !isLastPage
            skipButton.setText(if (isLastPage) R.string.got_it else R.string.skip)

            listener.onPageChanged(currentPage)
        }

    }

    // Pages are only taken while the adapter has none yet.
    fun setPages(pages: List<TutorialPage>, initialPage: Int = 0) {
        // The list may be null or empty before the first load. A later call finds it filled and is
        // ignored, so a restore after pages were already set changes nothing.
        if (adapter.pages.isNullOrEmpty()) {
            adapter.pages = pages
            adapter.notifyDataSetChanged()

            if (pages.isNotEmpty()) {
                // The listener is called by hand because ViewPager dispatches no selection event
                // when the position does not change, such as initialPage 0 on a fresh pager. For
                // another initial page the listener may therefore run twice.
                pageListener.onPageSelected(initialPage)
                viewPager.currentItem = initialPage
            }
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // A state that is not a SavedState is passed to the superclass unchanged, and no pages are
        // restored.
        val ss = state as? SavedState
        super.onRestoreInstanceState(ss?.parentState ?: state)
        ss?.run {
            // This relies on setup having run already, since setPages reads the adapter and the
            // page listener.
            setPages(pages, currentItem)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        return SavedState(superState, adapter.pages, viewPager.currentItem)
    }

    /**
     * The parcel holds, in order, the parent state, the page count, each page, and the current
     * index. createFromParcel reads them back in that same order.
     */
    internal class SavedState: View.BaseSavedState, Parcelable {
        constructor(parentState: Parcelable?, pages: List<TutorialPage>, currentItem: Int):
                super(parentState) {
            this.parentState = parentState
            this.pages = pages
            this.currentItem = currentItem
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.run {
                writeParcelable(parentState, flags)
                writeInt(pages.size)
                // Pages are written inline, without a class name. Reading them back depends on
                // them being TutorialPage, read through TutorialPage.CREATOR.
                pages.forEach { it.writeToParcel(parcel, 0) }
                writeInt(currentItem)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        val parentState: Parcelable?
        val pages: List<TutorialPage>
        val currentItem: Int

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> =
                    object: Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel): SavedState {
                    // SavedState's own class loader is used to resolve the parent state's class.
                    val parentState = source.readParcelable<Parcelable>(
                            SavedState::class.java.classLoader)

                    val pagesSize = source.readInt()
                    // The list is pre-sized to the stored count. The loop then reads exactly that
                    // many pages before the index.
                    val pages = ArrayList<TutorialPage>(pagesSize)
                    for (index in 0 until pagesSize) {
                        pages.add(TutorialPage.CREATOR.createFromParcel(source))
                    }

                    val currentItem = source.readInt()

                    return SavedState(parentState, pages, currentItem)
                }
                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }

}
