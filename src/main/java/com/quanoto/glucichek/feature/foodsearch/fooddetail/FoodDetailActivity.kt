/*
 * Shows one food's details and lets the user add it to a meal, edit it or delete it. The launching
 * Intent supplies the food id and the meal context, and these build a FoodDetailViewModel through
 * Koin. onCreate binds the layout and observes the view model's live data, which reloads the
 * header image, hides the keyboard, runs actions and closes the screen. onStart wires the buttons
 * and the custom portion watcher, then starts loadFood. Editing goes through
 * startActivityForResult; a result carrying a new food id relaunches this screen for that id and
 * finishes this one.
 */
package com.quanoto.glucichek.feature.foodsearch.fooddetail

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer

import com.quanoto.glucichek.BR
import com.quanoto.glucichek.core.ui.extensions.hideKeyboard
import com.glucose.app.core.meal.model.AddFoodFrom
import com.quanoto.glucichek.core.ui.base.BaseActivity
import com.quanoto.glucichek.core.ui.dialog.config.AlertDialogConfig
import com.glucose.app.core.ui.glide.GlideApp
import com.glucose.app.core.ui.state.SaveState
import com.glucose.app.core.ui.util.ImageRequestListener
import com.quanoto.glucichek.core.ui.extensions.setSafeOnClickListener
import com.glucose.app.feature.foodsearch.R
import com.glucose.app.feature.foodsearch.detail.FoodDetailViewModel
import com.glucose.app.feature.foodsearch.detail.image.FoodImageProvider
import com.glucose.app.core.ui.R as UiR

import com.quanoto.glucichek.core.uicomponents.dialog.showAlertDialog
import kotlinx.coroutines.launch

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel as koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Screen where the food detail information is displayed, like its images and
 * the portion size selector.
 *
 * It also allows editing a custom food.
 *
 * The food id is received by parameters of the Intent launcher.
 * */
class FoodDetailActivity : BaseActivity() {

	companion object {
		/**
		 * Only the starting value; onCreate replaces it with 0 when the Intent has no food id
		 * extra.
		 */
		private const val defaultFoodId = -1
		/**
		 * Compared in onActivityResult to recognise the result of the edit screen started from
		 * handleAction.
		 */
		private const val editFoodRequestCode = 2158
	}

	private lateinit var rootView: ViewGroup
	private lateinit var binding: ViewDataBinding
	private lateinit var viewModel: FoodDetailViewModel
	/**
	 * Resolved on first use, so it must not be read before onCreate has assigned rootView.
	 */
	private val headerImageView by lazy { rootView.findViewById<View>(R.id.headerImageView) as ImageView }
	/**
	 * Created on the first findCachedViewById call and filled one id at a time.
	 */
	private var viewCache: HashMap<Int, View?>? = null
	private var foodId: Int = defaultFoodId

	private lateinit var customPortionEditText: AppCompatEditText
	/**
	 * Kept so the next onStart can remove this watcher before adding a new one.
	 */
	private var customPortionWatcher: TextWatcher? = null


	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Request code matching our edit_food request
		if (requestCode == editFoodRequestCode && resultCode == RESULT_OK && data != null) {
			// Defaults to -1, so a missing extra fails the newFoodId > 0 check below and the
			// screen stays as it is.
			val newFoodId = data.getIntExtra("com.quanoto.glucichek.param.new_food_id", -1)
			// As long as the edit food action took place and finished properly we replace this
			// activity's food with the new id to display
			if (newFoodId > 0) {
				analytics.logEvent("custom_food_duplicated")
				val mealEventId = getMealEventId()
				val mealId = intent.getIntExtra("com.quanoto.glucichek.param.food_meal_id", -1)
				val quantity = intent.getIntExtra("com.quanoto.glucichek.param.food_quantity", -1)
				val isMealFoodCreate = isMealFoodCreate()
				// The extra holds an enum ordinal; when it is absent, index 0 picks the first
				// AddFoodFrom constant.
				val addFoodFrom = AddFoodFrom.values()[intent.getIntExtra("com.quanoto.glucichek.param.add_food_from", 0)]

				// The new screen gets the new food id but the same meal, quantity and origin
				// extras, so the meal context carries over to the duplicated food.
				Intent("com.quanoto.glucichek.action.food_detail").apply {
					putExtra("com.quanoto.glucichek.param.food_id", newFoodId)
					putExtra("com.quanoto.glucichek.param.meal_event_id", mealEventId)
					putExtra("com.quanoto.glucichek.param.meal_food_is_create", isMealFoodCreate)
					putExtra("com.quanoto.glucichek.param.food_meal_id", mealId)
					putExtra("com.quanoto.glucichek.param.food_quantity", quantity)
					putExtra("com.quanoto.glucichek.param.add_food_from", addFoodFrom.ordinal)
				}.run { startActivity(this) }
				// Finishing removes the screen for the old food id, so going back skips it.
				finish()
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// 0 is used when no food id was passed.
		foodId = when {
			intent != null && intent.hasExtra("com.quanoto.glucichek.param.food_id") -> {
				intent.getIntExtra("com.quanoto.glucichek.param.food_id", 0)
			}
			else -> {
				0
			}
		}

		// Koin passes these five values by position, so their order must match what
		// FoodDetailViewModel's definition expects.
		viewModel = koinViewModel<FoodDetailViewModel> {
			parametersOf(foodId, getMealEventId(), intent.getIntExtra("com.quanoto.glucichek.param.food_meal_id", -1), intent.getIntExtra("com.quanoto.glucichek.param.food_quantity", -1), isMealFoodCreate())
		}.value

		// The content view must be set before any findViewById call below, and rootView before
		// headerImageView is first read.
		binding = DataBindingUtil.setContentView(this, R.layout.activity_food_detail)
		binding.lifecycleOwner = this
		rootView = binding.root as ViewGroup

		(rootView.findViewById<View>(R.id.navigationHeader) as Toolbar).let {
			setToolbar(it)
		}
		customPortionEditText =
			rootView.findViewById<View>(R.id.portionLayoutCustom).findViewById<View>(R.id.portionEditText) as AppCompatEditText

		viewModel.isCustom().observe(this, Observer { trackDisplayMode(it) })
		viewModel.selectedPortion.observe(this, Observer { if (it != null) hideKeyboard() })
		viewModel.carbsLabel.observe(this, Observer { })
		viewModel.portionLabel.observe(this, Observer { })
		viewModel.customPortionLabel.observe(this, Observer { })
		// Both observers call loadHeaderImage, which needs hasPortionImages, portionTab and food
		// all present, so the image loads once the last of these arrives.
		viewModel.hasPortionImages.observe(this, Observer { loadHeaderImage() })
		viewModel.portionTab.observe(this, Observer { loadHeaderImage() })
		viewModel.actions.observe(this, Observer { handleAction(it) })
		viewModel.saveState.observe(this, Observer { hideKeyboard() })
		viewModel.closeEvent.observe(this, Observer { finish() })
	}

	override fun onStart() {
		super.onStart()

		(findCachedViewById(R.id.deleteButton) as AppCompatButton).setOnClickListener { showDeleteConfirmation() }

		(findCachedViewById(R.id.addToMealButton) as Button).setSafeOnClickListener {
			// Set before the coroutine starts; the saveState observer then hides the keyboard.
			viewModel.saveState.value = SaveState.SAVING
			viewModel.analytics.logFoodEvent("add_to_existing_meal", viewModel.isFoodCustom())
			viewModel.scope.launch { viewModel.addFoodToMeal() }
		}
		(findCachedViewById(R.id.addToLastMealButton) as Button).setSafeOnClickListener {
			viewModel.scope.launch { viewModel.addFoodToLastMeal() }
		}

		(findCachedViewById(R.id.addToNewMealButton) as AppCompatButton).setSafeOnClickListener {
			// Does nothing while the food has not loaded.
			viewModel.food.value?.run {
				val foodRef = ref
				val isFoodCustom = isCustom

				analytics.logFoodEvent("add_to_new_meal", isFoodCustom)
				val mealEventId = getMealEventId()
				val servingSize = viewModel.quantity()

				Intent("com.quanoto.glucichek.action.edit_meal").apply {
					putExtra("com.quanoto.glucichek.param.meal_event_id", mealEventId)
					putExtra("com.quanoto.glucichek.param.food_to_add_ref", foodRef)
					putExtra("com.quanoto.glucichek.param.food_to_add_quantity", servingSize)
					putExtra("com.quanoto.glucichek.param.is_food_to_add_custom", isFoodCustom)
				}.run {
					startActivity(this)
				}
			}
		}
		// Touches on the toolbar are forwarded to the container ScrollView, so dragging over the
		// header scrolls the content; returning true consumes the event.
		toolbar.setOnTouchListener { _, ev ->
			dispatchScrollTouch(ev)
			true
		}
		toolbar.run {
			findViewById<View>(UiR.id.closeButtonRoundedBg).visibility = View.VISIBLE
		}

		customPortionEditText.setOnFocusChangeListener { _, hasFocus ->

			if (hasFocus) {
				// Focusing the custom field selects the custom portion tab. The portionTab observer then
				// reloads the header image.
				viewModel.portionTab.value = FoodDetailViewModel.CUSTOM_TAB
				positionCursorAfterNumber(customPortionEditText)
			}
		}
		// The watcher of an earlier start is replaced, so each keystroke runs the portion logic once.
		customPortionEditText.removeTextChangedListener(customPortionWatcher)
		// Reacts to each edit of the custom portion field and writes the result to customPortion.
		customPortionWatcher = object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {}
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				val input = s ?: ""

				val currentText = viewModel.customPortionText.value
				val currentCustomPortion = viewModel.customPortion.value

				// This branch runs when the new text differs from the stored text but parses to
				// the same quantity. If the text got shorter, the edit counts as removing a digit,
				// so a quantity of 150 becomes validQuantity(15). Otherwise the parsed value is
				// kept.
				if (currentCustomPortion != null && currentText != null &&
					viewModel.parseQuantity(input) == currentCustomPortion &&
					input.toString() != currentText
				) {
					if (currentText.length > input.length) {
						viewModel.customPortion.value = viewModel.validQuantity(viewModel.parseQuantity(input)?.div(10))
					} else {
						viewModel.customPortion.value = viewModel.validQuantity(viewModel.parseQuantity(input))
					}
					// Clearing selectedPortion unselects any predefined portion after a custom
					// edit.
					viewModel.selectedPortion.value = null
				} else {
					// In every other case, the parsed input passed through validQuantity becomes
					// the custom portion.
					viewModel.customPortion.value = viewModel.validQuantity(viewModel.parseQuantity(input))
				}
			}
		}
		customPortionEditText.addTextChangedListener(customPortionWatcher)


		// Runs on every start, so the food is reloaded after returning from another screen.
		viewModel.scope.launch { viewModel.loadFood() }

	}

	/**
	 * -1 when the Intent carries no meal event id.
	 */
	private fun getMealEventId() =
		intent.getIntExtra("com.quanoto.glucichek.param.meal_event_id", -1)

	/**
	 * false when the extra is absent.
	 */
	private fun isMealFoodCreate() =
		intent.getBooleanExtra("com.quanoto.glucichek.param.meal_food_is_create", false)

	// Loads the image of the selected portion into the header, from the app files for custom foods
	// or from the bundled assets otherwise
	private fun loadHeaderImage() {
		if (viewModel.hasPortionImages.value == true) {
			val portion = viewModel.portionTab.value
			if (portion != null) {
				val food = viewModel.food.value
				if (food != null) {
					// The value of portionTab is used as an index into the food's portions.
					var path = food.portions[portion].imagePath
					if (path != null) {
						val imageProvider = get<FoodImageProvider>()
						val isCustom = food.isCustom
						if (!path.startsWith("/")) {
							path = "/$path"
						}
						// Custom food images come from the app's files directory; all other images
						// come from the assets folder.
						val uri = if (isCustom) {
							Uri.parse("file://${imageProvider.context.filesDir.path}$path")
						} else {
							Uri.parse("file:///android_asset$path")
						}
						// Allows up to 5000 ms for the load and shows white until the image
						// arrives.
						GlideApp.with(this)
							.load(uri)
							.centerCrop()
							.timeout(5000)
							.placeholder(UiR.color.white)
							.listener(ImageRequestListener { })
							.into(headerImageView)
					}
				}
			}
		}
	}

	private fun dispatchScrollTouch(event: MotionEvent): Boolean {
		(findCachedViewById(R.id.container) as ScrollView).dispatchTouchEvent(event)
		// Always reports the event as handled.
		return true
	}

	/**
	 * Shows an error dialog for ShowAddError and opens the edit screen for EditFood; other actions
	 * do nothing here.
	 */
	private fun handleAction(action: FoodDetailViewModel.Action) {
		if (action is FoodDetailViewModel.Action.ShowAddError) {
			showAlertDialog(
				AlertDialogConfig(
					getString(R.string.mealDetail_addFood_cta_errorTitle),
					getString(R.string.mealDetail_addFood_cta_errorText),
					getString(R.string.mealDetail_addFood_cta_errorButton)
				),
				{ },
				null
			)
		} else if (action is FoodDetailViewModel.Action.EditFood) {
			val editIntent = Intent("com.quanoto.glucichek.action.edit_food")
			editIntent.putExtra("com.quanoto.glucichek.param.food_id", action.foodId)
			// The result comes back in onActivityResult under editFoodRequestCode.
			startActivityForResult(editIntent, editFoodRequestCode)
		}
	}

	private fun trackDisplayMode(isCustom: Boolean) {
		// Logs the screen under one of two names, depending on whether the food is custom.
		analytics.trackScreen(this, if (isCustom) "food_display_custom" else "food_display_library")
	}

	// Places the cursor before the unit that follows the number
	private fun positionCursorAfterNumber(editText: AppCompatEditText) {
		// For "120 g" the space is at 3, so the cursor goes between the number and the unit; with
		// no space or no text it goes to 0.
		var position: Int? = editText.text?.indexOf(" ")
		if (position == null || position < 0) {
			position = 0
		}
		// Posted so the selection is applied after the focus change has finished.
		editText.post { editText.setSelection(position ?: 0) }
	}

	private fun showDeleteConfirmation() {
		// Confirming calls deleteFood; cancelling does nothing.
		showAlertDialog(
			AlertDialogConfig(
				resources.getString(R.string.mealAddFood_deleteDialogTitle),
				resources.getString(R.string.mealAddFood_deleteDialogDescription),
				resources.getString(R.string.insulin_delete),
				resources.getString(R.string.button_cancel),
				null
			),
			{ viewModel.deleteFood() },
			{ }
		)
	}

	/**
	 * Found views are kept by id; a null result is stored too, but get still returns null, so that
	 * id is looked up again on the next call.
	 */
	private fun findCachedViewById(id: Int): View? {
		if (viewCache == null) {
			viewCache = hashMapOf()
		}
		var cacheValue = viewCache?.get(id)
		if (cacheValue == null) {
			cacheValue = findViewById(id)
			viewCache?.set(id, cacheValue)
		}
		return cacheValue
	}

	override fun onPause() {
		super.onPause()
		// Hides the keyboard whenever the screen leaves the foreground.
		hideKeyboard()
	}

	override fun onResume() {
		super.onResume()

		// Logs the display mode again on each resume, but only once isCustom has a value.
		viewModel.isCustom().value?.run {
			trackDisplayMode(this)
		}
		// Gives the layout's data binding the current view model on each resume.
		binding.setVariable(BR.viewModel, viewModel)
	}
}
