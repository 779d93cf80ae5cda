/*
 * Registers the device layer's objects over the shared user database. Everything except the
 * scanner and the view models is a single instance.
 */
package common.app.core.di

import app.shared.base.core.data.provider.DatabaseProvider
import app.shared.base.core.util.ble.BleAdapterFacade
import com.mobile.app.common.data.device.sync.InsulinSyncRepository
import com.peripheralsdk.ble.PeripheralCentral
import com.quanoto.glucichek.core.bleuiframework.documentation.DeviceDocumentationSubject
import com.quanoto.glucichek.core.bleuiframework.viewmodel.BLEViewModel
import com.quanoto.glucichek.core.bleuiframework.viewmodels.DeviceTutorialViewModel
import com.quanoto.glucichek.core.connectivity.DeviceEventBus
import com.quanoto.glucichek.core.connectivity.scan.PeripheralScanner
import com.quanoto.glucichek.core.data.bluetooth.BluetoothDeviceJsonAdapter
import com.quanoto.glucichek.core.data.model.DeviceModel
import common.app.core.service.bluetooth.BluetoothConfigurator
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Devices and pairing: the peripheral SDK, the pairing scan, the pens' sync and the paired devices.
 */
val devicesModule = module {
    // Reuses the configurator's BluetoothSupport, so this module and the start module share one
    // object.
    single { get<BluetoothConfigurator>().support }
    single { PeripheralCentral(androidContext()) }
    // A factory, so each request gets its own PeripheralScanner over the single PeripheralCentral.
    factory { PeripheralScanner(get()) }
    single { DeviceEventBus() }
    single { BluetoothDeviceJsonAdapter(BleAdapterFacade(androidContext())) }
    // A single instance, which the start module's BluetoothScanner also receives, so sync is
    // started and stopped on the same repository.
    single { InsulinSyncRepository(get(), get<DatabaseProvider>().userDatabase, get(), get()) }
    viewModel { BLEViewModel(get<DatabaseProvider>().userDatabase.deviceDao()) }
    // The model and the subject come from the caller's parameters, in this order.
    viewModel { (model: DeviceModel, subject: DeviceDocumentationSubject) -> DeviceTutorialViewModel(androidApplication(), model, subject) }
}
