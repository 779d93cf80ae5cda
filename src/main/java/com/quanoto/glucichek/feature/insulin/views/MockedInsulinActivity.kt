/*
 * Runs the mocked insulin screen. It binds a MockedInsulinViewModel created with the fixed
 * parameter 0 to its layout and sends save clicks to that view model. It shows the generic error
 * dialog on each error event and closes the activity once the saved event arrives.
 */
package com.quanoto.glucichek.feature.insulin.views

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.quanoto.glucichek.BR
import com.quanoto.glucichek.core.uicomponents.dialog.showAlertDialog
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.dialog.config.AlertDialogConfig
import com.quanoto.glucichek.core.ui.extensions.setSafeOnClickListener
import com.quanoto.glucichek.feature.insulin.R
import com.quanoto.glucichek.feature.insulin.viewmodels.MockedInsulinViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Activity showing a mocked insulin screen.
 */
class MockedInsulinActivity : BaseActivity() {

    private val viewModel: MockedInsulinViewModel by viewModel { parametersOf(0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ViewDataBinding =
                DataBindingUtil.setContentView(this, R.layout.activity_mocked_insulin)

        // Bind activity
        binding.lifecycleOwner = this
        binding.setVariable(BR.viewModel, viewModel)
        // The navigationHeader view is cast to Toolbar, so the layout must give that id to a
        // Toolbar or onCreate throws here.
        setSupportActionBar(binding.root.findViewById<View>(R.id.navigationHeader) as Toolbar)

        viewModel.errorEvent.observe(this, Observer {
            showGenericError()
        })

        // Looked up by id rather than through the binding, because the binding is typed only as
        // ViewDataBinding here.
        findViewById<AppCompatButton>(R.id.saveButton).setSafeOnClickListener {
            viewModel.save()
        }

        // Finishing on the saved event returns the user to the previous screen without any
        // confirmation.
        viewModel.savedEvent.observe(this, Observer {
            finish()
        })
    }

    private fun showGenericError() {
        // Same dialog as the generic error elsewhere: title, subtitle and OK label with two null
        // config values, closed on dismiss.
        with(AlertDialogConfig(getString(R.string.generic_error_title), getString(R.string.generic_error_subtitle), getString(R.string.ok), null, null)) {
            showAlertDialog(this@with, onDismiss = { d -> d.dismiss() })
        }
    }

}
