/*
 * Shows the journal for a chosen date inside a JournalFragment, with a floating action menu for
 * adding entries. onCreate binds the Koin-provided JournalViewModel to the layout and builds a
 * FabMenuController from the add button, three section buttons and a screen cover. It also
 * observes the view model's date and event streams, then starts the fragment with the date taken
 * from the intent. onResume relies on the menu that onCreate created.
 */
package com.quanoto.glucichek.feature.home.journaldetail

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.fab.FabMenuController
import com.quanoto.glucichek.feature.home.R
import com.quanoto.glucichek.feature.home.databinding.JournalDetailBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Date

class JournalDetailActivity : BaseActivity() {

    /**
     * This is assigned in onCreate. onResume reads it, so it must not be read before onCreate
     * runs.
     */
    lateinit var menu: FabMenuController

    val viewModel: JournalViewModel by viewModel()
    private val viewCache = HashMap<Int, View>()

    override fun onNavigateBack() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<JournalDetailBinding>(this, R.layout.activity_journal_detail)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        setSupportActionBar(binding.root.findViewById<View>(R.id.navigationHeader) as Toolbar)

        // These lookups need the content view, so they must come after setContentView.
        val parent = findCachedView(R.id.fabMenu)
        val fabAdd = parent.findViewById<View>(R.id.fabAdd)
        val sections = listOf<View>(
            parent.findViewById(R.id.fabInsulin),
            parent.findViewById(R.id.fabBg),
            parent.findViewById(R.id.fabFood)
        )
        val fabMockInsulin = parent.findViewById<View>(R.id.fabMockedInsulin)
        // The mocked insulin button is hidden, so only the three buttons in sections belong to the
        // menu.
        fabMockInsulin.visibility = View.GONE
        val screenCover = findViewById<View>(R.id.screen_cover)
        menu = FabMenuController(fabAdd, sections, screenCover)
        // Observers are tied to this activity's lifecycle, so they stop with it and are not added
        // twice across instances.
        viewModel.date.observe(this, JournalDateObserver(this))
        viewModel.event.observe(this, JournalEventObserver(this))

        val transaction = supportFragmentManager.beginTransaction()
        // If the extra is absent, getSerializableExtra gives null, and the fragment receives a
        // null date.
        val date = intent.getSerializableExtra("com.quanoto.glucichek.param.journal_selected_date") as Date?
        val fragment = JournalFragment()
        fragment.arguments = bundleOf("selected_date_argument" to date)
        transaction.replace(R.id.container, fragment)
        transaction.commit()
    }

    override fun onResume() {
        super.onResume()
        // The menu is closed without animation on every resume, so it never reappears open when
        // the user returns.
        menu.setMenuState(show = false, animate = false)
    }

    /**
     * Each id is looked up once per activity instance. Later calls return the stored view, and the
     * map is lost with the instance.
     */
    fun findCachedView(id: Int): View = viewCache.getOrPut(id) { findViewById(id) }
}
