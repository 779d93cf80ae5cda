/*
 * Runs a Bluetooth device flow in one container: the saved-device list, picking a model, pairing
 * or unpairing guides, scanning, connecting and the setup after pairing. Each step replaces the
 * fragment in R.id.container and adds it to the back stack. The shared SelectedDevice object holds
 * the chosen model, which comes from intent extras or a documentation type. That model picks the
 * glucometer path (loader dialog, DeviceSetupFragment) or the insulin-injector path
 * (PairingProgressFragment, MallyaSetupFragment). Scanner callbacks arrive in
 * DeviceScanListenerImpl, which updates both the activity view model and the current
 * PairingFragment's view model, while settings, tutorial and permission results return through
 * onActivityResult and onRequestPermissionsResult.
 */
package com.quanoto.glucichek.core.bleuiframework.view.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieDrawable
import com.peripheralsdk.ble.ConnectionFailure
import com.peripheralsdk.ble.device.Peripheral
import com.peripheralsdk.ble.device.PeripheralType
import com.peripheralsdk.ble.manager.mallya.MallyaPeripheralManager
import com.quanoto.glucichek.BR
import com.quanoto.glucichek.core.bleuiframework.R
import com.quanoto.glucichek.core.bleuiframework.data.DocumentationLoader
import com.quanoto.glucichek.core.bleuiframework.databinding.ActivityBleuiFrameworkBinding
import com.quanoto.glucichek.core.bleuiframework.model.DeviceError
import com.quanoto.glucichek.core.bleuiframework.model.DeviceGuide
import com.quanoto.glucichek.core.bleuiframework.model.DocumentationType
import com.quanoto.glucichek.core.bleuiframework.model.MallyaSettingsMode
import com.quanoto.glucichek.core.bleuiframework.model.SelectedDevice
import com.quanoto.glucichek.core.bleuiframework.documentation.DeviceDocumentationSubject as TutorialSubject
import com.quanoto.glucichek.core.bleuiframework.permissions.OpenSettingsAction
import com.quanoto.glucichek.core.bleuiframework.permissions.PermissionsManager
import com.quanoto.glucichek.core.bleuiframework.permissions.RequestPermissionsAction
import com.quanoto.glucichek.core.bleuiframework.permissions.hasPermissions
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.ARG_DEVICE_ADDRESS
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.DeviceConnectedFragment
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.DeviceDetailsFragment
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.DeviceDocumentationFragment
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.DeviceErrorFragment
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.DevicePickerFragment
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.DeviceSetupFragment
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.MallyaSettingsFragment
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.MallyaSetupFragment
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.ManageDevicesFragment
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.PairingFragment
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.PairingProgressFragment
import com.quanoto.glucichek.core.bleuiframework.view.ui.fragments.SetupCompleteFragment
import com.quanoto.glucichek.core.bleuiframework.viewmodel.BLEViewModel
import common.app.core.service.bluetooth.BluetoothSupport
import com.quanoto.glucichek.core.connectivity.DeviceEventBus
import com.quanoto.glucichek.core.connectivity.PeripheralAddedEvent
import com.quanoto.glucichek.core.connectivity.PeripheralRemovedEvent
import com.quanoto.glucichek.core.connectivity.error.PairingError
import com.quanoto.glucichek.core.connectivity.extensions.address
import com.quanoto.glucichek.core.connectivity.extensions.isSameDevice
import com.quanoto.glucichek.core.connectivity.extensions.modelName
import com.quanoto.glucichek.core.connectivity.scan.PeripheralScanner
import com.quanoto.glucichek.core.connectivity.scan.ScanListener
import com.quanoto.glucichek.core.data.model.DeviceModel
import com.quanoto.glucichek.core.devices.DeviceType
import com.mobile.app.common.model.device.Device as SavedDevice
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.dialog.config.AlertDialogConfig
import com.quanoto.glucichek.core.uicomponents.dialog.AlertDialogFragment
import com.quanoto.glucichek.core.uicomponents.dialog.listener.DialogNegativeListener
import com.quanoto.glucichek.core.uicomponents.dialog.listener.DialogPositiveListener
import com.quanoto.glucichek.core.uicomponents.dialog.showAlertDialog
import com.quanoto.glucichek.core.ui.extensions.updateVisibility
import com.quanoto.glucichek.core.uicomponents.loader.LoaderDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import com.quanoto.glucichek.core.uicomponents.R as UiR

/**
 * Serves as the listener for the eight fragment listener interfaces below, so those fragments
 * navigate by calling these overrides instead of touching the fragment manager themselves.
 */
class BLEUiFrameworkActivity : BaseActivity(),
                               DevicePickerFragment.Listener,
                               DeviceDocumentationFragment.Listener,
                               PairingFragment.Listener,
                               DeviceSetupFragment.Listener,
                               ManageDevicesFragment.Listener,
                               MallyaSetupFragment.Listener,
                               MallyaSettingsFragment.Listener,
                               DeviceDetailsFragment.Listener {

  /**
   * Checked in onBackPressed after an error or glucometer pairing screen has been popped; when
   * true it consumes that back press before the dispatcher runs and is reset to false.
   */
  private var skipNextBack = false

  /**
   * Set when the permission check for request code 99 fails. While true, pairingFragmentOnResume
   * stops scanning instead of starting it, and it is cleared there once the permissions are
   * granted.
   */
  private var permissionDenied = false

  /**
   * Also bound to the layout as BR.viewModel, so its title and visibility LiveData drive the views
   * directly.
   */
  val viewModel: BLEViewModel by viewModel()

  /**
   * Built at field initialisation with this activity, so its context and preferences belong to
   * this screen.
   */
  private val permissionsManager = PermissionsManager(this)

  private val bluetoothStatus: BluetoothSupport by inject()

  private val scanner: PeripheralScanner by inject()

  /**
   * A single listener instance, registered with the scanner just before each scan starts.
   */
  private val scanListener: ScanListener = DeviceScanListenerImpl()

  private val deviceEvents: DeviceEventBus by inject()

  /**
   * Created on first use, either by the isPairing observer or by onDestroy, which reads it even if
   * it was never shown.
   */
  private val loaderDialog by lazy { LoaderDialog(this) }

  /**
   * Null whenever the container holds any other fragment, so scan callbacks that arrive after
   * navigating away only update the activity view model.
   */
  private val pairingFragment: PairingFragment?
    get() = supportFragmentManager.findFragmentById(R.id.container) as? PairingFragment

  /**
   * Inner class, so the scanner callbacks can reach the activity's view model, fragment manager,
   * analytics and lifecycleScope.
   */
  inner class DeviceScanListenerImpl : ScanListener {

    override fun onScanStarted() {
      // devicesFound is reset only when the paired list is loaded and empty; a null list leaves it
      // unchanged. The progress indicator stays hidden until the first discovery shows it again.
      with(viewModel) {
        val devices = pairedDevices.value
        if (devices != null && devices.isEmpty()) {
          devicesFound.value = false
        }
        scanProgressVisibility.value = View.GONE
      }
      // The animation loops frames 0 to 29 without end while the scan runs, and the subtitle
      // switches to the checking text.
      runOnUiThread {
        val fragment = pairingFragment
        if (fragment != null) {
          fragment.binding.pairingAnimation.apply {
            repeatCount = LottieDrawable.INFINITE
            setMinAndMaxFrame(0, 29)
            playAnimation()
          }
          fragment.binding.pairingSubtitle.setText(R.string.bleConnection_checking_subtitle_pairing)
        }
      }
    }

    override fun onScanFailed(connectionFailure: ConnectionFailure) {
      Timber.e("onScanFailed: %s", connectionFailure.description)
      // The infinite loop is replaced by a single play up to frame 60. The adapter is refreshed
      // with the current Mallya flag, and the subtitle changes to the found text only if
      // peripherals were discovered.
      runOnUiThread {
        val scanFragment = pairingFragment
        if (scanFragment != null) {
          scanFragment.binding.pairingAnimation.apply {
            repeatCount = 1
            setMaxFrame(60)
          }
          val pairingViewModel = scanFragment.viewModel
          val isMallya = SelectedDevice.model == DeviceModel.MALLYA
          pairingViewModel.adapter.isMallya = isMallya
          pairingViewModel.adapter.notifyDataSetChanged()
          if (pairingViewModel.hasDiscoveredPeripherals) {
            scanFragment.binding.pairingSubtitle.setText(R.string.bleConnection_checking_subtitle_found)
          }
        }

        // If the pairing screen shows discovered peripherals, the failure is only logged and the
        // list stays. Otherwise an error screen is pushed, picked first by Bluetooth being
        // disabled and then by the model; for example, a non-Bluetooth failure with model MALLYA
        // gives MallyaNotFound, and a null model gives DeviceNotFound.
        val currentFragment = pairingFragment
        if (currentFragment != null && currentFragment.viewModel.hasDiscoveredPeripherals) {
          Timber.d("Some peripherals were discovered")
        }
        else {
          val deviceModel = SelectedDevice.model
          val deviceError =
              when {
                connectionFailure is ConnectionFailure.BluetoothDisabled -> DeviceError.BluetoothDisabled
                deviceModel == DeviceModel.MALLYA -> DeviceError.MallyaNotFound
                deviceModel == DeviceModel.ACCUCHEK_GUIDE -> DeviceError.GuideNotFound
                deviceModel == DeviceModel.ACCUCHEK_MOBILE -> DeviceError.MobileNotFound
                else -> DeviceError.DeviceNotFound
              }
          showErrorFragment(DeviceErrorFragment.newInstance(deviceError))
        }
      }
    }

    override fun onPeripheralDiscovered(peripheral: Peripheral) {
      // A peripheral matching any paired device through isSameDevice is dropped before any list is
      // touched; a null or empty paired list lets every peripheral through.
      val isOneOfPaired = with(viewModel.pairedDevices.value) {
        !isNullOrEmpty() && any { peripheral.isSameDevice(it) }
      }
      if (isOneOfPaired) {
        Timber.d("Peripheral is already paired with the application -> ignored %s", peripheral)
        return
      }

      val scanFragment = pairingFragment
      if (scanFragment != null) {
        val pairingViewModel = scanFragment.viewModel
        val address = peripheral.address()
        val isListed = with(pairingViewModel.pairedDevices.value) {
          !isNullOrEmpty() && any { it.address == address }
        }
        val peripherals = pairingViewModel.peripherals
        val isDiscovered = with(peripherals.discovered.value) {
          !isNullOrEmpty() && any { it.address() == peripheral.address() }
        }
        // A row is added only when the address is neither listed as paired in the pairing view
        // model nor already discovered, so repeated advertisements of one device give one row.
        // Both the discovered LiveData and the adapter receive fresh list copies.
        if (!isListed && !isDiscovered) {
          peripherals.items.add(peripheral)
          peripherals.discovered.value = peripherals.items.toMutableList()

          val adapter = pairingViewModel.adapter
          val adapterItems = adapter.items.toMutableList()
          adapterItems.add(peripheral)
          adapter.items = adapterItems.toList()
          pairingViewModel.adapter.notifyDataSetChanged()
          pairingViewModel.hasDiscoveredPeripherals = true
        }
      }

      // Runs for every peripheral that is not already paired, even a duplicate or one seen when no
      // pairing screen is shown, so devicesFound and the visibilities still switch on.
      viewModel.apply {
        scanProgressVisibility.value = View.VISIBLE
        titleVisibility.value = View.VISIBLE
        devicesFound.value = true
      }
    }

    override fun onGlucometerConnected(peripheral: Peripheral) {
      // Only the peripheral chosen in onPairButtonPressed, whose identifier is stored in
      // SelectedDevice, continues; connections reported for any other identifier are logged and
      // ignored.
      if (peripheral.identifier != SelectedDevice.identifier) {
        Timber.w(
          "The connecting Glucometer id %s does not match SelectedDevice.identifier %s",
          peripheral.identifier,
          SelectedDevice.identifier,
        )
        return
      }
      onPeripheralConnected(peripheral)
      launchUserDataSetupFragment(peripheral.address())
    }

    override fun onConnectionFailed(peripheral: Peripheral, connectionFailure: ConnectionFailure) {
      Timber.e("onConnectionFailed: %s, %s", peripheral, connectionFailure.description)
      // Setting isPairing to false first lets the observer in onCreate dismiss the loader or pop
      // PairingProgressFragment before the error screen is pushed. The error code and model name
      // go to analytics under "pairing".
      viewModel.isPairing.value = false
      val errorCode = PairingError.Connection(connectionFailure).code()
      val modelName = peripheral.modelName()
      analytics.trackError("pairing", errorCode, modelName)
      val deviceType = peripheral.deviceType
      showErrorFragment(
        DeviceErrorFragment.newInstance(
          when {
            // A disabled Bluetooth adapter takes priority over the peripheral type; Mallya
            // peripherals map to their own error, and every other type falls back to the
            // glucometer error.
            connectionFailure is ConnectionFailure.BluetoothDisabled -> DeviceError.BluetoothDisabled
            deviceType == PeripheralType.Glucometer -> DeviceError.GlucometerConnectionFailed
            deviceType == PeripheralType.Mallya -> DeviceError.MallyaConnectionFailed
            else -> DeviceError.GlucometerConnectionFailed
          },
        ),
      )
    }

    fun showErrorFragment(fragment: DeviceErrorFragment) {
      // The title visibility is posted and applies on a later main-thread pass. The error fragment
      // goes on the back stack under its class name, and onBackPressed pops it from there.
      viewModel.titleVisibility.postValue(View.VISIBLE)
      supportFragmentManager.beginTransaction()
          .replace(R.id.container, fragment, null)
          .addToBackStack(fragment.javaClass.simpleName)
          .commit()
    }

    override fun onMallyaConnected(peripheralManager: MallyaPeripheralManager) {
      Timber.d("onMallyaConnected: %s", peripheralManager.peripheral)
      val device = peripheralManager.peripheral
      // Same identity gate as for glucometers: a Mallya connection is accepted only for the
      // identifier stored when the pair button was pressed.
      if (device.identifier != SelectedDevice.identifier) {
        Timber.w(
          "The connecting Mallya id %s does not match SelectedDevice.identifier %s",
          device.identifier,
          SelectedDevice.identifier,
        )
        return
      }
      onPeripheralConnected(device)
      launchUserDataSetupFragment(device.address())
    }

    fun launchUserDataSetupFragment(deviceAddress: String) {
      // A Mallya model gets MallyaSetupFragment with the address in its arguments; every other
      // model gets DeviceSetupFragment built with the activity. Hiding the toolbar also blocks
      // onBackPressed, which requires a visible toolbar.
      val fragment: Fragment =
          if (SelectedDevice.model == DeviceModel.MALLYA) {
            MallyaSetupFragment().apply {
              arguments = bundleOf(ARG_DEVICE_ADDRESS to deviceAddress)
            }
          }
          else {
            DeviceSetupFragment(this@BLEUiFrameworkActivity)
          }
      viewModel.toolbarVisibility.value = View.GONE
      viewModel.titleVisibility.value = View.VISIBLE
      supportFragmentManager.beginTransaction()
          .replace(R.id.container, fragment, null)
          .addToBackStack(fragment.javaClass.simpleName)
          .commit()
    }

    fun onPeripheralConnected(peripheral: Peripheral) {
      // Steps in order: end the pairing UI, record analytics only when a model name resolves, save
      // the peripheral through the view model, then send PeripheralAddedEvent on the device bus
      // from lifecycleScope. That send is cancelled if the activity is destroyed first.
      viewModel.isPairing.value = false

      val modelName = peripheral.modelName()
      if (modelName != null) {
        analytics.trackPairingSuccess(modelName)
      }
      viewModel.savePeripheral(peripheral)

      lifecycleScope.launch {
        Timber.d("New peripheral added: %s", peripheral)
        deviceEvents.send(PeripheralAddedEvent(peripheral))
      }
    }
  }

  // Launched when scanning is paused or the activity stops
  private fun stopScanning(): Job = lifecycleScope.launch {
    // The launched Job is returned so callers such as onStop can join it.
    scanner.stopScan()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // 1004 is the tutorial started in openDeviceDocumentation, 1002 the Bluetooth settings opened
    // in onUnpairRequested, and 99 the code given to the permission actions in startScanning. For
    // 1001, RESULT_OK resumes scanning only when a model is selected; any other outcome closes the
    // activity.
    if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
      if (SelectedDevice.model != null) {
        startScanning()
      }
      else {
        finish()
      }
    }
    else if (requestCode == 1001 && resultCode != Activity.RESULT_OK) {
      finish()
    }
    else if (requestCode == 1002 && resultCode != Activity.RESULT_OK) {
      resetToRoot()
    }
    else if (requestCode == 1004) {
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          // The tutorial reports whether pairing should start. The model is read from the returned
          // intent only when SelectedDevice has none, and a cancelled tutorial goes back to the
          // start screen.
          val startPairing = data.getBooleanExtra(DeviceTutorialActivity.RESULT_PAIRING_SHOULD_BE_STARTED_EXTRA, false)
          if (SelectedDevice.model == null) {
            data.setSelectedDeviceModelFromIntent()
          }
          if (startPairing) {
            launchPairingFragment()
          }
        }
      }
      else
        resetToRoot()
    }
    else if (requestCode == 99) {
      // The permissions are checked again here and resultCode is ignored; a repeated refusal opens
      // the permission settings and marks permissionDenied.
      if (permissionsManager.arePermissionsGranted()) {
        startScanning()
      }
      else {
        permissionDenied = true
        navigator.openPermissionSettings(this)
      }
    }
  }

  override fun onBackPressed() {
    // Back is ignored while pairing, when isBackEnabled is not true, or while the toolbar is
    // hidden, as on the setup and setup-complete screens.
    val canNavigateBack = viewModel.isPairing.value != true &&
        viewModel.isBackEnabled.value == true &&
        viewModel.toolbarVisibility.value == View.VISIBLE
    if (!canNavigateBack) {
      return
    }
    val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
    // With one entry left, the start fragment or a settings screen opened directly from the
    // intent, the activity closes instead of leaving an empty container.
    if (supportFragmentManager.backStackEntryCount == 1) {
      finish()
    }
    else {
      val isDeviceErrorFragment = currentFragment is DeviceErrorFragment
      val isPairingFragment = currentFragment is PairingFragment
      // Only the two glucometer models count here, so a Mallya pairing screen is not popped in
      // this branch.
      val isGlucometerPairingFragment = isPairingFragment &&
          when (SelectedDevice.model) {
            DeviceModel.ACCUCHEK_GUIDE  -> DeviceType.GLUCOMETER
            DeviceModel.ACCUCHEK_MOBILE -> DeviceType.GLUCOMETER
            DeviceModel.MALLYA          -> DeviceType.INSULIN_INJECTOR
            else                        -> null
          } == DeviceType.GLUCOMETER
      // Error screens and glucometer pairing screens are popped with an asynchronous popBackStack
      // before the dispatcher handles the same press, unless skipNextBack ends the press here.
      if (isDeviceErrorFragment || isGlucometerPairingFragment) {
        supportFragmentManager.popBackStack()
        if (skipNextBack) {
          skipNextBack = false
          return
        }
      }
      if (isPairingFragment || isDeviceErrorFragment) {
        // Restore the title of the selected device
        when (SelectedDevice.model) {
          DeviceModel.ACCUCHEK_MOBILE -> setToolbarTitle(DeviceModel.MODEL_NAME_ACCUCHEK_MOBILE)
          DeviceModel.ACCUCHEK_GUIDE  -> setToolbarTitle(DeviceModel.MODEL_NAME_ACCUCHEK_GUIDE)
          else                        -> { }
        }
      }
      else if (currentFragment is DeviceDetailsFragment) {
        // Back from Mallya device details reopens that device's settings through
        // openMallyaSettings, which first resets to the root, and the dispatcher is skipped.
        openMallyaSettings(currentFragment.deviceAddress)
        return
      }
      // The dispatcher lets the fragment manager and any registered back callbacks handle the
      // press.
      onBackPressedDispatcher.onBackPressed()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The layout is bound with this activity as lifecycle owner, so the bound LiveData values
    // update the views only while the activity is active.
    val activityBinding = ActivityBleuiFrameworkBinding.inflate(layoutInflater)
    activityBinding.lifecycleOwner = this
    activityBinding.setVariable(BR.viewModel, viewModel)
    setContentView(activityBinding.root)

    val navigationToolbar = activityBinding.navigationHeader.toolbar
    setToolbar(navigationToolbar)

    // The start screen is pushed before SelectedDevice is read from the intent, so it lies beneath
    // the pairing fragment that may be pushed at the end of onCreate.
    showStartScreen()

    viewModel.let { vm ->
      vm.toolbarVisibility.observe(this, Observer { visibility -> toolbar.updateVisibility(visibility) })

      // Each isPairing change drives the progress UI: glucometers get a modal loader dialog,
      // Mallya gets PairingProgressFragment pushed and later popped, and with no model selected
      // nothing changes.
      vm.isPairing.observe(this, Observer { isPairing ->
        val deviceType =
            when (SelectedDevice.model) {
              DeviceModel.ACCUCHEK_GUIDE  -> DeviceType.GLUCOMETER
              DeviceModel.ACCUCHEK_MOBILE -> DeviceType.GLUCOMETER
              DeviceModel.MALLYA          -> DeviceType.INSULIN_INJECTOR
              else                        -> null
            }

        when (deviceType) {
          DeviceType.GLUCOMETER       -> {
            if (isPairing) {
              val loader = loaderDialog
              val loaderContext = loader.context
              // Showing is skipped when the loader's context is an activity that is already
              // finishing. Dismissing before show leaves a single visible dialog when true is set
              // again.
              if (loaderContext !is AppCompatActivity || !loaderContext.isFinishing) {
                // The loader window is as big as the spinner plus its padding on both sides
                val size = loaderContext.resources.getDimensionPixelSize(UiR.dimen.custom_loader_padding) * 2 +
                    loaderContext.resources.getDimensionPixelSize(UiR.dimen.custom_loader_size)
                if (loader.dialog != null) {
                  if (loader.dialog!!.isShowing) {
                    loader.dialog!!.dismiss()
                  }
                  loader.dialog!!.show()
                  // The window size is set after show() to the square computed above; for example,
                  // padding 16 px and spinner 48 px give 16 × 2 + 48 = 80 px per side.
                  loader.dialog?.window?.setLayout(size, size)
                }
              }
            }
            else {
              val loader = loaderDialog
              if (loader.dialog != null && loader.dialog!!.isShowing) {
                loader.dialog!!.dismiss()
              }
            }
          }
          DeviceType.INSULIN_INJECTOR -> {
            if (isPairing) {
              val fragment = PairingProgressFragment()
              supportFragmentManager.beginTransaction()
                  .replace(
                      R.id.container,
                      fragment,
                      null,
                  )
                  .addToBackStack(PairingProgressFragment::class.java.simpleName)
                  .commit()
            }
            else {
              // Pending transactions are flushed first, so a PairingProgressFragment committed
              // just before is found in the container; any other fragment on top is left in place.
              supportFragmentManager.executePendingTransactions()
              val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
              if (currentFragment is PairingProgressFragment) {
                supportFragmentManager.popBackStack()
              }
            }
          }
          else                        -> {}
        }
      })
    }

    // Model and identifier are overwritten from the launching intent each time onCreate runs. If
    // the extra is missing, the model stays null and no pairing screen opens.
    intent.setSelectedDeviceModelFromIntent()

    val deviceType =
        when (SelectedDevice.model) {
          DeviceModel.ACCUCHEK_GUIDE  -> DeviceType.GLUCOMETER
          DeviceModel.ACCUCHEK_MOBILE -> DeviceType.GLUCOMETER
          DeviceModel.MALLYA          -> DeviceType.INSULIN_INJECTOR
          else                        -> null
        }
    if (deviceType != null) {
      launchPairingFragment()
    }

  }

  /**
   * DeviceModel.valueOf throws IllegalArgumentException for a string that names no constant. The
   * identifier is cleared on every call, so an earlier pair-button choice no longer matches
   * connection callbacks.
   */
  private fun Intent.setSelectedDeviceModelFromIntent() {
    val paramValue = extras?.getString("com.quanoto.glucichek.param.device_model")
    var deviceModel: DeviceModel? = null
    paramValue?.let {
      deviceModel = DeviceModel.valueOf(it)
    }
    SelectedDevice.identifier = null
    SelectedDevice.model = deviceModel
  }

  override fun onDestroy() {
    val loader = loaderDialog
    // The loader is dismissed before super.onDestroy so its window is not left attached to a
    // destroyed activity.
    if (loader.dialog != null && loader.dialog!!.isShowing) {
      loader.dialog!!.dismiss()
    }
    super.onDestroy()
  }

  fun startScanning() {
    // Checks run in order: a selected model, Bluetooth enabled, then permissions, and each failure
    // returns without scanning. Discovered devices are cleared first, even when a later check
    // stops the scan.
    val deviceType =
        when (SelectedDevice.model) {
          DeviceModel.ACCUCHEK_GUIDE  -> DeviceType.GLUCOMETER
          DeviceModel.ACCUCHEK_MOBILE -> DeviceType.GLUCOMETER
          DeviceModel.MALLYA          -> DeviceType.INSULIN_INJECTOR
          else                        -> null
        }
    if (deviceType == null) {
      Timber.e("deviceType is null, ignored call to startScanning()")
      return
    }
    Timber.d("StartScanning for deviceType: $deviceType")
    viewModel.clearDiscoveredDevices()

    // From this dialog, the settings button opens the system Bluetooth settings and keeps the
    // activity open; the other button closes it.
    if (!bluetoothStatus.isEnabled()) {
      showAlertDialog(
        AlertDialogConfig(
          getString(R.string.bleConnection_error_title_bluetoothDisconnected),
          getString(R.string.bleConnection_error_description_bluetoothDisconnected),
          getString(R.string.bleConnection_error_button_goSettings),
          getString(R.string.bleConnection_error_button_understand),
        ),
        object : DialogPositiveListener {
          override fun onClick(dialog: AlertDialogFragment) {
            dialog.dismiss()
            startActivity(Intent("android.settings.BLUETOOTH_SETTINGS"))
          }
        },
        object : DialogNegativeListener {
          override fun onClick(dialog: AlertDialogFragment) {
            dialog.dismiss()
            finish()
          }
        },
      )
      return
    }

    val permissions = permissionsManager.requiredPermissions()
    val permissionsGranted = hasPermissions(permissionsManager.context, permissions)
    if (!permissionsGranted) {
      // The "blocked" preference chooses the rationale action: open settings when set, otherwise
      // request the permissions again. Both carry code 99, which both result handlers check.
      if (permissionsManager.preferences.getBoolean("blocked", false)) {
        permissionsManager.showRationale(OpenSettingsAction(permissionsManager, 99))
      }
      else {
        permissionsManager.showRationale(RequestPermissionsAction(permissionsManager, permissions, 99))
      }
      return
    }

    lifecycleScope.launch {
      // The listener is set in the same coroutine just before startScan, so the callbacks of this
      // scan go to scanListener.
      scanner.setListener(scanListener)
      scanner.startScan(deviceType)
    }
  }

  override fun pairingFragmentOnResume() {
    // Permissions granted in the system settings since the denial let scanning start again.
    if (permissionDenied && permissionsManager.arePermissionsGranted()) permissionDenied = false
    // Scanning restarts on every resume unless no model is selected or the permissions are still
    // denied.
    if (SelectedDevice.model == null || permissionDenied) {
      lifecycleScope.launch { stopScanning() }
    }
    else {
      startScanning()
    }
  }

  override fun onPairButtonPressed(peripheral: Peripheral) {
    // The identifier is stored before connecting so the connected callbacks can match it. Setting
    // isPairing to true shows the loader or the progress fragment and blocks back navigation.
    SelectedDevice.identifier = peripheral.identifier
    viewModel.isPairing.value = true
    lifecycleScope.launch {
      scanner.connect(peripheral)
    }
  }

  override fun pairingFragmentOnPause() {
    // Any scan stops while the pairing screen is paused; the next resume starts it again.
    lifecycleScope.launch {
      stopScanning()
    }
  }

  override fun navigateToDevicePicker() {
    // The picker is pushed above whatever is showing, with its own title.
    setToolbarTitle(R.string.bleConnection_manageDevices_header_label_pick)
    val fragment = DevicePickerFragment()
    supportFragmentManager.beginTransaction()
        .replace(R.id.container, fragment, null)
        .addToBackStack(fragment.javaClass.simpleName)
        .commit()
  }

  override fun onDeviceSettingsRequested(device: SavedDevice) {
    // No mounting id is passed here, unlike the settings shortcut in showStartScreen.
    openSettings(device.address, null, MallyaSettingsMode.Default)
  }

  override fun navigateToAddDevice() {
    // The stack is cleared to the start screen first, so the picker sits directly above the root.
    resetToRoot()
    navigateToDevicePicker()
  }

  override fun onExitRequested() {
    finish()
  }

  override fun onCloseRequested() {
    finish()
  }

  override fun onBackRequested() {
    onBackPressed()
  }

  override fun openMallyaSettings(deviceAddress: String) {
    // Resetting to the root first means back from these settings returns to the device list, not
    // to the details screen.
    resetToRoot()
    setToolbarTitle(R.string.bleConnection_mallyaSettings_title)

    val fragment = MallyaSettingsFragment.newInstance(deviceAddress, MallyaSettingsMode.Default, null)
    supportFragmentManager.beginTransaction()
        .replace(
            R.id.container,
            fragment,
            null,
        )
        .addToBackStack(MallyaSettingsFragment::class.java.simpleName)
        .commit()
  }

  override fun onMallyaPaired(deviceAddress: String) {
    setToolbarTitle(R.string.bleConnection_mallyaSettings_title)
    // Creation mode follows a fresh Mallya pairing. The stack is not reset, and the toolbar that
    // setup hid is shown again.
    val fragment = MallyaSettingsFragment.newInstance(deviceAddress, MallyaSettingsMode.Creation, null)
    viewModel.toolbarVisibility.value = View.VISIBLE
    supportFragmentManager.beginTransaction()
        .replace(
            R.id.container,
            fragment,
            null,
        )
        .addToBackStack(MallyaSettingsFragment::class.java.simpleName)
        .commit()
  }

  fun openSettings(deviceAddress: String, mountingId: Int?, mode: MallyaSettingsMode) {
    setToolbarTitle(R.string.bleConnection_mallyaSettings_title)
    // mountingId passes through unchanged; showStartScreen sends -1 when the intent has no
    // mounting extra, because getIntExtra returns that default.
    val fragment = MallyaSettingsFragment.newInstance(deviceAddress, mode, mountingId)
    supportFragmentManager.beginTransaction()
        .replace(R.id.container, fragment, null)
        .addToBackStack(fragment.javaClass.simpleName)
        .commit()
  }

  fun resetToRoot() {
    // popBackStackImmediate returns false once nothing more can be popped, so the loop empties the
    // stack synchronously, root entry included, and showStartScreen then adds the root again.
    while (supportFragmentManager.popBackStackImmediate()) {
    }
    viewModel.toolbarVisibility.value = View.VISIBLE
    viewModel.titleVisibility.value = View.VISIBLE
    showStartScreen()
  }

  fun showStartScreen() {
    val extras = intent.extras
    // With navigate set to settings-mallya-settings, the settings screen opens directly and
    // checkNotNull throws IllegalStateException if the pen address is missing. Removing "navigate"
    // makes a later resetToRoot show the device list instead of reopening settings.
    if (extras?.getString("navigate") == "settings-mallya-settings") {
      val penAddress = checkNotNull(intent.getStringExtra("com.quanoto.glucichek.param.pen_address_id")) {
        "Parameter com.quanoto.glucichek.param.pen_address_id is mandatory for action settings-mallya-settings"
      }
      openSettings(
        penAddress,
        intent.getIntExtra("com.quanoto.glucichek.param.device_mounting_id", -1),
        MallyaSettingsMode.fromValue(intent.getStringExtra("com.quanoto.glucichek.param.mallya_settings_mode")),
      )
      intent.removeExtra("navigate")
      return
    }
    // On the root screen the title is set but hidden. The fragment is added only when no attached
    // ManageDevicesFragment is found by its tag, so repeated calls do not stack copies.
    viewModel.toolbarVisibility.value = View.VISIBLE
    viewModel.title.value = resources.getString(R.string.bleConnection_manageDevices_header_label_pick)
    viewModel.titleVisibility.value = View.GONE
    val fragment = supportFragmentManager.findFragmentByTag("ManageDevicesFragment")
    if (fragment == null || !fragment.isAdded) {
      supportFragmentManager.beginTransaction()
          .replace(R.id.container, ManageDevicesFragment(), "ManageDevicesFragment")
          .addToBackStack(null)
          .commit()
    }
  }

  override fun launchPairingFragment() {
    // The PairingFragment already in the container is reused when present; otherwise a new one is
    // created.
    val fragment = pairingFragment ?: PairingFragment()
    viewModel.titleVisibility.postValue(View.VISIBLE)
    supportFragmentManager.beginTransaction()
        .replace(R.id.container, fragment, null)
        .addToBackStack(PairingFragment::class.java.simpleName)
        .commit()
  }

  fun setToolbarTitle(titleRes: Int) {
    // The resource is resolved here; the String overload then posts both values.
    val title = resources.getString(titleRes)
    setToolbarTitle(title)
  }

  fun setToolbarTitle(title: String) {
    // Both values are posted, so the new title appears on a later main-thread pass, not at once.
    viewModel.titleVisibility.postValue(View.VISIBLE)
    viewModel.title.postValue(title)
  }

  override fun onSettingsDone(closeActivity: Boolean) {
    // The caller decides between closing the activity and returning to the start screen.
    if (closeActivity) {
      finish()
    }
    else {
      resetToRoot()
    }
  }

  override fun onGoToDashboard() {
    navigateToDashboard()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
    Timber.d("on request")
    // The permissions manager's own check is used instead of grantResults; any other request code
    // does nothing.
    if (requestCode == 99) {
      if (permissionsManager.arePermissionsGranted()) {
        startScanning()
      }
      else {
        permissionDenied = true
        navigator.openPermissionSettings(this)
      }
      return
    }
  }

  override fun navigateToDashboard() {
    // Return to Dashboard
    val intent = Intent("com.quanoto.glucichek.action.dashboard")
    // NEW_TASK together with CLEAR_TASK clears the current task, so this activity goes with it.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(intent)
  }

  override fun onFinishSetup() {
    navigateToDashboard()
  }

  override fun onUnpairRequested(deviceAddress: String?) {
    // Bluetooth settings open with code 1002, while the device is removed from the view model and
    // PeripheralRemovedEvent is sent without waiting for that result.
    if (deviceAddress == null) {
      Timber.e("Something went wrong..")
      return
    }
    val intent = Intent()
    intent.action = "android.settings.BLUETOOTH_SETTINGS"
    startActivityForResult(intent, 1002)
    viewModel.removeDevice(deviceAddress)
    lifecycleScope.launch {
      Timber.d("Peripheral removed: (address) %s", deviceAddress)
      deviceEvents.send(PeripheralRemovedEvent(deviceAddress))
    }
  }

  override fun onDeviceSaved(deviceAddress: String, inPairingProcess: Boolean, isSaved: Boolean) {
    // Three outcomes: saved while pairing shows SetupCompleteFragment with the toolbar hidden;
    // saved outside pairing returns to the start screen; not saved shows DeviceConnectedFragment
    // with the address and the pairing flag.
    if (isSaved && inPairingProcess) {
      viewModel.toolbarVisibility.value = View.GONE
      val fragment = SetupCompleteFragment().apply {
        arguments = bundleOf(ARG_DEVICE_ADDRESS to deviceAddress)
      }
      supportFragmentManager.beginTransaction()
          .replace(R.id.container, fragment, null)
          .addToBackStack(SetupCompleteFragment::class.java.simpleName)
          .commit()
    }
    else if (isSaved && !inPairingProcess) {
      resetToRoot()
    }
    else {
      viewModel.toolbarVisibility.value = View.GONE
      val fragment = DeviceConnectedFragment().apply {
        arguments = bundleOf(
          ARG_DEVICE_ADDRESS to deviceAddress,
          "ARG_IN_PAIRING_PROCESS" to inPairingProcess,
        )
      }
      supportFragmentManager.beginTransaction()
          .replace(R.id.container, fragment, null)
          .addToBackStack(DeviceConnectedFragment::class.java.simpleName)
          .commit()
    }
  }

  override fun onDeviceSelected(device: SavedDevice) {
    val loader = DocumentationLoader(this)
    // runBlocking loads the documentation types on the calling thread. The first type whose model
    // equals the device's model opens its unpairing guide, and a NullPointerException is thrown
    // when none matches.
    val documentationTypes = runBlocking { loader.loadDocumentationTypes() }
    val documentationType = documentationTypes.firstOrNull { it.model == device.model }
        ?: throw NullPointerException("No deviceType found for $device")
    openDeviceDocumentation(documentationType, false, device.address)
  }

  override fun openDeviceDocumentation(
    documentationType: DocumentationType,
    isPairingNewDevice: Boolean,
    deviceAddress: String,
  ) {
    // SelectedDevice is set to this model with no identifier before the pairing or the unpairing
    // guide is chosen.
    val selectedGuide = documentationType.let {
      SelectedDevice.identifier = null
      SelectedDevice.model = it.model
      if (isPairingNewDevice) it.pairingGuide() else it.unpairingGuide()
    }

    // Documentation guides stay in this activity as a fragment whose continue button is shown only
    // for pairing. Tutorials start DeviceTutorialActivity for result 1004, and onActivityResult
    // may then launch pairing.
    when (selectedGuide) {
      is DeviceGuide.Documentation -> {
        val bundle = Bundle().apply {
          putParcelable("DEVICE_TYPE_EXTRA", documentationType)
          putBoolean("CONTINUE_BUTTON_EXTRA", isPairingNewDevice)
          putString("DEVICE_ADDRESS_EXTRA", deviceAddress)
        }
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.container,
                DeviceDocumentationFragment().apply {
                  arguments = bundle
                },
                null,
            )
            .addToBackStack(DeviceDocumentationFragment::class.java.simpleName)
            .commit()
        if (isPairingNewDevice) {
          // The pairing title is formatted with the documentation type's name; unpairing uses a
          // fixed title.
          setToolbarTitle(getString(R.string.bleConnection_steps_title, documentationType.name))
        }
        else {
          setToolbarTitle(R.string.bleConnection_disconnect_title)
        }
      }

      is DeviceGuide.Tutorial      -> {
        val subject = if (isPairingNewDevice) TutorialSubject.PAIRING else TutorialSubject.UNPAIRING
        val intent = Intent(this, DeviceTutorialActivity::class.java).apply {
          putExtras(
              bundleOf(
                DeviceTutorialActivity.EXTRA_DEVICE_TYPE_ENUM to documentationType.model,
                DeviceTutorialActivity.EXTRA_DEVICE_TUTORIAL_SUBJECT to subject,
                "EXTRA_DEVICE_ADDRESS" to deviceAddress,
                DeviceTutorialActivity.EXTRA_START_PAIRING_ON_GOT_IT to isPairingNewDevice,
              ),
          )
        }
        startActivityForResult(intent, 1004)
      }
    }
  }

  override fun onStop() {
    // The join runs in its own coroutine, so onStop returns without waiting for stopScan to
    // finish.
    lifecycleScope.launch {
      stopScanning().join()
    }
    super.onStop()
  }

}
