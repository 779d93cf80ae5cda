/*
 * Builds a settings list screen from subclass-supplied content in onCreateView: a title, an
 * optional introduction and footer, and one inflated row per item appended in order to the list
 * container. The content is kept so onResume can report the screen name to analytics each time the
 * screen shows.
 */
package app.main.modules.features.settings.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.main.modules.features.settings.model.SettingsListContent
import com.quanoto.glucichek.R
import lib.app.modules.core.ui.base.BaseFragment

/**
 * A settings screen listing entries, built from buildContent(): a tap on a row or on its button
 * calls onItemClick with the row's position.
 */
abstract class SettingsListFragment : BaseFragment() {

    /**
     * Set in onCreateView, which the fragment lifecycle runs before onResume reads it.
     */
    private lateinit var content: SettingsListContent

    abstract fun buildContent(): SettingsListContent

    abstract fun onItemClick(position: Int)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        content = buildContent()
        val view = inflater.inflate(R.layout.fragment_settings_list, container, false)
        setToolbar(view.findViewById(R.id.navigationHeader))
        view.findViewById<TextView>(R.id.settings_list_title).text = content.title
        view.findViewById<TextView>(R.id.settings_list_introduction).showText(content.introduction)
        view.findViewById<TextView>(R.id.settings_list_footer).showText(content.footer)
        val list = view.findViewById<ViewGroup>(R.id.settings_list)
        content.items.forEachIndexed { position, item ->
            val row = inflater.inflate(content.itemLayout, list, false)
            row.findViewById<TextView>(content.itemTitleId).text = item.title
            // The button view is optional in a row layout; when it is present and the item has no
            // button text, it is hidden.
            row.findViewById<TextView?>(R.id.item_settings_button)?.let {
                it.showText(item.button)
                it.setOnClickListener { onItemClick(position) }
            }
            // Row and button both report the same index, so a subclass cannot tell them apart.
            row.setOnClickListener { onItemClick(position) }
            list.addView(row)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    override fun onResume() {
        super.onResume()
        analyticsTracker.trackScreen(this, content.screenName)
    }

    private fun TextView.showText(value: String?) {
        text = value
        // Only null hides the view; an empty string leaves it shown and blank.
        visibility = if (value == null) View.GONE else View.VISIBLE
    }
}
