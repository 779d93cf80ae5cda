/*
 * Runs the main dashboard: a bottom navigation bar switches between four tabs, each with its own
 * NavHostFragment, and the screen also hosts a floating action menu and prompts driven by
 * DashboardViewModel. onCreate first restores the bar's selection from any fragment that survived
 * recreation, then finds or creates one host per graph, attaching the selected host and detaching
 * the others. Switching tabs is a fragment transaction put on the back stack under the first tab's
 * tag, so Back returns to the first tab, and a back stack listener keeps the bar in step. onResume
 * acts on a "navigate" intent extra, while onStart and onStop limit the insulin-change popup
 * observer to the time the screen is visible.
 */
package com.quanoto.glucichek.feature.dashboard

import android.os.Bundle
import android.text.Html
import android.util.SparseArray
import android.view.View

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mobile.app.common.data.device.sync.InsulinSyncRepository
import com.mobile.app.common.model.device.Device
import com.mobile.app.common.navigation.R as NavigationR
import com.quanoto.glucichek.BR
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.dialog.config.AlertDialogConfig
import com.quanoto.glucichek.core.ui.fab.FabMenuController
import com.mobile.app.main.core.DashboardViewModel
import com.mobile.app.main.core.R
import com.quanoto.glucichek.core.uicomponents.dialog.showAlertDialog
import com.quanoto.glucichek.feature.bloodglucose.BloodGlucoseFragment
import com.quanoto.glucichek.feature.carbs.CarbsFragment
import com.quanoto.glucichek.feature.home.HomeFragment
import com.quanoto.glucichek.feature.settings.view.SettingsFragment

import kotlinx.android.synthetic.main.activity_dashboard.*

import org.koin.android.ext.android.inject

class DashboardActivity : BaseActivity() {

    lateinit var menu: FabMenuController
    lateinit var binding: ViewDataBinding

    val viewModel: DashboardViewModel by inject()

    /**
     * Setting selectedItemId to the item that is already selected would fire the reselected
     * listener and pop the settings tab back to its start destination, so the id is only set when
     * it differs.
     */
    override fun selectSettingsTab() {
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        if (bottomNavigationView.selectedItemId != R.id.menu_settings) {
            bottomNavigationView.selectedItemId = R.id.menu_settings
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_dashboard)
        binding.lifecycleOwner = this

        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)

        // After recreation the fragment manager has restored the hosts, and the first host's first
        // child is used to pick the bar item; on a fresh start both values are null and the bar
        // keeps its default selection.
        val defaultNavHost = if (supportFragmentManager.fragments.isNotEmpty()) {
            supportFragmentManager.fragments[0]
        } else {
            null
        }
        val defaultSelectedNavViewFragment = if (defaultNavHost != null && defaultNavHost.childFragmentManager.fragments.isNotEmpty()) {
            defaultNavHost.childFragmentManager.fragments[0]
        } else {
            null
        }

        if (defaultSelectedNavViewFragment != null) {
            // A child fragment of any other type leaves the current selection unchanged.
            when (defaultSelectedNavViewFragment) {
                is HomeFragment -> bottomNavigationView.selectedItemId = R.id.menu_home
                is CarbsFragment -> bottomNavigationView.selectedItemId = R.id.menu_carbs
                is BloodGlucoseFragment -> bottomNavigationView.selectedItemId = R.id.menu_blood_glucose
                is SettingsFragment -> bottomNavigationView.selectedItemId = R.id.menu_settings
            }
        }

        // A null tint list keeps the menu icons in their own colours instead of tinting them by
        // state.
        bottomNavigationView.itemIconTintList = null

        // One NavHostFragment per tab; only the selected one stays attached
        val navGraphIds = listOf(
            NavigationR.navigation.home,
            NavigationR.navigation.carbs,
            NavigationR.navigation.blood_glucose,
            NavigationR.navigation.settings
        )
        val fragmentManager = supportFragmentManager
        val graphIdToTagMap = SparseArray<String>()
        val selectedNavController = MutableLiveData<NavController>()
        var firstFragmentGraphId = 0

        navGraphIds.forEachIndexed { index, navGraphId ->
            val fragmentTag = "bottomNavigation#$index"
            // Looking the host up by tag reuses hosts restored after recreation, so a second copy
            // is never added for the same tab.
            var navHostFragment = fragmentManager.findFragmentByTag(fragmentTag) as NavHostFragment?
            if (navHostFragment == null) {
                navHostFragment = NavHostFragment.create(navGraphId)
                // commitNow is needed so the host's navController and graph can be read on the
                // next lines.
                fragmentManager.beginTransaction()
                    .add(R.id.nav_host_container, navHostFragment, fragmentTag)
                    .commitNow()
            }
            val graphId = navHostFragment.navController.graph.id
            if (index == 0) {
                firstFragmentGraphId = graphId
            }
            graphIdToTagMap.put(graphId, fragmentTag)
            if (bottomNavigationView.selectedItemId == graphId) {
                selectedNavController.value = navHostFragment.navController
                // Only the first tab's host is made the primary navigation fragment here; a
                // detached host keeps its state in the manager but loses its views.
                val isPrimaryNavFragment = index == 0
                fragmentManager.beginTransaction()
                    .attach(navHostFragment)
                    .apply {
                        if (isPrimaryNavFragment) {
                            setPrimaryNavigationFragment(navHostFragment)
                        }
                    }
                    .commitNow()
            } else {
                fragmentManager.beginTransaction()
                    .detach(navHostFragment)
                    .commitNow()
            }
        }

        var selectedItemTag = graphIdToTagMap[bottomNavigationView.selectedItemId]
        val firstFragmentTag = graphIdToTagMap[firstFragmentGraphId]
        var isOnFirstFragment = selectedItemTag == firstFragmentTag

        // While the activity's state is saved no transaction may be committed, so the selection is
        // rejected by returning false; returning true lets the bar show the new item.
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            if (fragmentManager.isStateSaved) {
                false
            } else {
                val newlySelectedItemTag = graphIdToTagMap[item.itemId]
                if (selectedItemTag != newlySelectedItemTag) {
                    // Popping inclusively undoes any earlier tab switch, so the back stack holds
                    // at most one switch entry. Example: home to carbs pushes an entry that
                    // detaches home and attaches carbs; carbs to settings first pops it,
                    // reattaching home, then pushes a new entry that detaches home and attaches
                    // settings. Going back to home needs only the pop.
                    fragmentManager.popBackStack(firstFragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    // The cast is non-null, so an item id with no mapped tag throws here.
                    val selectedFragment = fragmentManager.findFragmentByTag(newlySelectedItemTag) as NavHostFragment
                    if (firstFragmentTag != newlySelectedItemTag) {
                        fragmentManager.beginTransaction()
                            .attach(selectedFragment)
                            .setPrimaryNavigationFragment(selectedFragment)
                            .apply {
                                fragmentManager.findFragmentByTag(firstFragmentTag)?.let { detach(it) }
                            }
                            .addToBackStack(firstFragmentTag)
                            .setReorderingAllowed(true)
                            .commit()
                    }
                    // These variables are captured by the listeners and hold the current tab
                    // between callbacks.
                    selectedItemTag = newlySelectedItemTag
                    isOnFirstFragment = selectedItemTag == firstFragmentTag
                    selectedNavController.value = selectedFragment.navController
                    true
                } else {
                    false
                }
            }
        }

        bottomNavigationView.setOnNavigationItemReselectedListener { item ->
            val selectedFragment = fragmentManager.findFragmentByTag(graphIdToTagMap[item.itemId]) as NavHostFragment
            val navController = selectedFragment.navController
            // Reselecting a tab pops its own stack back to the graph's start destination, keeping
            // that destination.
            navController.popBackStack(navController.graph.startDestination, false)
        }

        fragmentManager.addOnBackStackChangedListener {
            // When Back pops the switch entry, the first tab is reattached but the bar still shows
            // the old item; selecting the first graph id here runs the selection listener, which
            // updates selectedItemTag and isOnFirstFragment.
            val firstFragmentOnBackStack = (0 until fragmentManager.backStackEntryCount).any {
                fragmentManager.getBackStackEntryAt(it).name == firstFragmentTag
            }
            if (!isOnFirstFragment && !firstFragmentOnBackStack) {
                bottomNavigationView.selectedItemId = firstFragmentGraphId
            }
            selectedNavController.value?.let { controller ->
                if (controller.currentDestination == null) {
                    controller.navigate(controller.graph.id)
                }
            }
        }

        val fabAdd = fabMenu.findViewById<View>(R.id.fabAdd)

        val fabIcons = if (viewModel.isMallyaMode) {
            listOf(
                fabMenu.findViewById<View>(R.id.fabMockedInsulin),
                fabMenu.findViewById<View>(R.id.fabInsulin),
                fabMenu.findViewById<View>(R.id.fabBg),
                fabMenu.findViewById<View>(R.id.fabFood)
            )
        } else {
            listOf(
                fabMenu.findViewById<View>(R.id.fabInsulin),
                fabMenu.findViewById<View>(R.id.fabBg),
                fabMenu.findViewById<View>(R.id.fabFood)
            )
        }

        fabMenu.findViewById<View>(R.id.fabMockedInsulin).visibility = if (viewModel.isMallyaMode) {
            View.VISIBLE
        } else {
            View.GONE
        }

        val screenCover = findViewById<View>(R.id.screen_cover)

        menu = FabMenuController(
            fabAdd,
            fabIcons,
            screenCover
        )

        // The tab switches to home only when consume() returns non-null; a null event or a null
        // result changes nothing.
        viewModel.navigateTo.observe(this, {
            if (it?.consume() != null) {
                findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.menu_home
            }
        })
        viewModel.showNoBloodGlucoseHint.observe(this) {
            // The view model is told the hint was shown only once handleNoBloodGlucoseHint runs
            // its onFinish callback.
            handleNoBloodGlucoseHint(it, onFinish = {
                viewModel.isNoBloodGlucoseHintShown = true
            })
        }

        // When the tab content gains focus, an open menu closes at once but leaves the screen
        // cover shown.
        nav_host_container.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && menu.isOpen) {
                menu.close(
                    animate = false,
                    showScreenCover = true
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The binding variable is set on every resume rather than once in onCreate.
        binding.setVariable(BR.viewModel, viewModel)

        // Each navigate extra acts once: the settings tab clears the ones it leads on to, and the
        // two it does not read are cleared here. Missing or unknown values do nothing.
        when(intent?.extras?.getString("navigate")) {
            "connect_your_meter" ->
                selectSettingsTab()
            "change_device_insulin" -> {
                val penAddress = intent.getStringExtra("com.quanoto.glucichek.param.pen_address_id")
                // Both values are needed to delete anything; -1 marks a missing mounting id, while
                // 0 is accepted.
                val mountingId = intent.getIntExtra("com.quanoto.glucichek.param.device_mounting_id", -1)
                if (penAddress != null && mountingId >= 0) {
                    viewModel.deletePenAndMounting(penAddress, mountingId)
                }
                // Removing the extra here keeps a later resume from repeating the deletion.
                intent.removeExtra("navigate")
            }
            "pair_your_device" ->
                selectSettingsTab()
            "measurement_settings" ->
                selectSettingsTab()
            "settings" -> {
                selectSettingsTab()
                intent.removeExtra("navigate")
            }
            "share_your_data" ->
                selectSettingsTab()
            "settings-guides" ->
                selectSettingsTab()
            "settings-mallya-guides" ->
                selectSettingsTab()
        }

        // Every resume starts with the menu closed without animation and with the cover hidden,
        // whatever state the screen was left in.
        menu.close(
            animate = false,
            showScreenCover = false
        )
    }
    override fun onStart() {
        super.onStart()
        // Observing from onStart and removing in onStop means the popup is only shown while the
        // activity is visible, and each start adds one observer.
        viewModel.insulinChangeDetectedCommand.observe(this, Observer { event ->
            if (event != null) {
                showInsulinChangePopup(event)
            }
        })
    }

    override fun onStop() {
        viewModel.insulinChangeDetectedCommand.removeObservers(this)
        super.onStop()
    }

    private fun showInsulinChangePopup(event: InsulinSyncRepository.InsulinChangeDetected) {
        val device = event.device
        val serialNumber = Device.serialNumberOf(device)
        // An empty serial number gives just the device name; otherwise name and serial are
        // formatted together through the device-name string.
        val nick = if (serialNumber.isEmpty()) {
            device.name
        } else {
            getString(R.string.bleConnection_device_name, device.name, serialNumber)
        }
        // "[NOT SET]" is shown when the device has no mounting, the mounting has no insulin, or
        // the insulin has no name.
        val insulinName = event.device.mounting?.insulin?.name ?: "[NOT SET]"
        // The three button texts map in order to the three callbacks: continue with the insulin,
        // change it, or pause sync, each passed the same event.
        showAlertDialog(AlertDialogConfig(
            getString(R.string.home_mallya_insulinChangeDetectedPopup_title),
            Html.fromHtml(getString(R.string.home_mallya_insulinChangeDetectedPopup_text, nick, insulinName), Html.FROM_HTML_MODE_COMPACT),
            getString(R.string.home_mallya_insulinChangeDetectedPopup_cta_continue),
            getString(R.string.home_mallya_insulinChangeDetectedPopup_cta_changeInsulin),
            getString(R.string.home_mallya_insulinChangeDetectedPopup_cta_pauseSync)
        ), { viewModel.continueWithInsulin(event) },
            { viewModel.changeInsulin(event) },
            { viewModel.pauseSync(event) })
    }
}
