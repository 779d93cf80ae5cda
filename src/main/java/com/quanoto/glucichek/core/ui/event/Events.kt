/*
 * Small helpers for view models: one-shot LiveData events, a wrapped screen action, a background
 * write reporting success, and conversions between stored numbers and typed text.
 */
package com.quanoto.glucichek.core.ui.event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import common.core.app.shared.coroutines.dispatcher.AppDispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

/** A one-off event: each value reaches an observer once; call() sends one without a value. */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    /**
     * A single flag is shared by all observers, so only the first observer to see a value receives
     * it.
     */
    private val pending = AtomicBoolean()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) =
        super.observe(owner) { if (pending.compareAndSet(true, false)) observer.onChanged(it) }

    override fun setValue(value: T?) {
        // The flag is raised before super dispatches the value, so the observers see it set.
        pending.set(true)
        super.setValue(value)
    }

    fun call() {
        // This goes through setValue, so the flag is raised and observers get null.
        value = null
    }
}

/** A request a screen makes of its view model. */
class Action(private val run: () -> Unit) {
    fun call() = run()
}

/** Runs a write in the background; done (on that thread) tells whether it went through. */
fun ViewModel.write(block: () -> Unit, done: (Boolean) -> Unit) = viewModelScope.launch(AppDispatchers.io()) {
    // runCatching turns any exception from block into done(false) after logging it; a normal
    // return gives done(true).
    done(runCatching(block).onFailure { Timber.e(it, "not stored") }.isSuccess)
}

/** A stored number as typed: 120.0 as 120, 4.50 as 4.5. */
fun Double.asInput(): String = toBigDecimal().stripTrailingZeros().toPlainString()

/** A typed amount (a decimal point or comma); null unless a number above 0. */
fun String?.asAmount() = this?.replace(',', '.')?.toDoubleOrNull()?.takeIf { it > 0 }
