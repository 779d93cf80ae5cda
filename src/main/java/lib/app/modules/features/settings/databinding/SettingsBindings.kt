package lib.app.modules.features.settings.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.quanoto.glucichek.core.ui.binding.LayoutBinding

/** Binding of fragment_auth; the screen looks its views up itself. */
class FragmentAuthBinding(component: DataBindingComponent?, root: View) : LayoutBinding.Plain(component, root)

/** Binding of fragment_auth_success; the screen looks its views up itself. */
class FragmentAuthSuccessBinding(component: DataBindingComponent?, root: View) : LayoutBinding.Plain(component, root)
