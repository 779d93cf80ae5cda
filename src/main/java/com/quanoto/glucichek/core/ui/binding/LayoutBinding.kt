/*
 * Hand-written bindings on ViewDataBinding. The view model arrives through setVariable or
 * variable, and the lifecycle owner through setLifecycleOwner. Whichever of the two comes second
 * triggers the subclass's bind(), which wires views to LiveData with observe() and bindText().
 * Data-binding field tracking is switched off, so all updates flow through LiveData observers tied
 * to the owner.
 */
package com.quanoto.glucichek.core.ui.binding

import android.view.View
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quanoto.glucichek.BR

/**
 * Base of the hand-written binding classes (there is no data-binding compiler in this build). A
 * subclass binds its view model in bind(), once both the view model and the lifecycle owner are
 * known; observe() follows a LiveData for the owner's lifetime.
 */
abstract class LayoutBinding<VM : Any>(component: DataBindingComponent?, root: View) :
    ViewDataBinding(component, root, 0) {

    /**
     * The layout's variable (BR.viewModel). Not named after it, so that inside a binding's
     * apply { } the screen's own viewModel is not hidden; a subclass exposes it under the
     * layout's variable name where the code reads or sets it. Set again, the same one is not
     * bound twice.
     */
    var variable: VM? = null
        set(value) {
            // This is an identity check, so assigning the instance already held does not run
            // bind() a second time.
            if (value === field) return
            field = value
            // Binds now if the owner is already known; otherwise setLifecycleOwner does it later.
            bindIfReady()
        }
    private var owner: LifecycleOwner? = null

    init {
        root.tag = null
        // setRootTag records this binding on the root view, after the root's plain tag has been
        // cleared.
        setRootTag(root)
    }

    protected abstract fun bind(viewModel: VM, owner: LifecycleOwner)

    /**
     * Callers must be inside bind(), which runs only after bindIfReady found a non-null owner.
     */
    protected fun <T> observe(data: LiveData<T>, onValue: (T?) -> Unit) = data.observe(owner!!) { onValue(it) }

    /** A two-way text binding (@={}): the view shows data and writes what is typed back. */
    protected fun bindText(view: TextView, data: MutableLiveData<String>) {
        // The equality test ends an echo: setting the text fires doAfterTextChanged, which writes
        // the same string back, and that value is then skipped here.
        observe(data) { if (it != view.text.toString()) view.text = it }
        view.doAfterTextChanged { data.value = it.toString() }
    }

    @Suppress("UNCHECKED_CAST")
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        // Any other id returns false, telling the caller that this layout has no such variable.
        if (variableId != BR.viewModel) return false
        this.variable = variable as VM?
        return true
    }

    override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        super.setLifecycleOwner(lifecycleOwner)
        owner = lifecycleOwner
        bindIfReady()
    }

    private fun bindIfReady() {
        // If either value is still null, this returns without binding. For example, with the owner
        // set first, the bind happens when the variable is assigned.
        bind(variable ?: return, owner ?: return)
    }

    /**
     * The constructor declares no observable fields (count 0), so nothing here triggers a rebind
     * and no bindings are ever pending.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false

    /**
     * A layout whose views the screen looks up itself: the binding only holds the view model.
     */
    open class Plain(component: DataBindingComponent?, root: View) : LayoutBinding<Any>(component, root) {
        override fun bind(viewModel: Any, owner: LifecycleOwner) {}
    }
}
