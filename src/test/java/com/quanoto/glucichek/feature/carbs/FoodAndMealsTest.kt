/*
 * Robolectric tests that walk the food search, food detail, meal editor and custom food screens
 * from end to end, then check what landed in the meal repository and the food table. Every test
 * starts from the imported food library. Meals are usually built directly through MealRepository.
 * Each next screen is launched from the intent the previous one started, so control passes from
 * screen to screen through nextStartedActivity. The repository and the food DAO are shared through
 * Koin. Views whose text is filled in after the screen opens are read only after waitUntil sees
 * the expected value.
 */
package com.quanoto.glucichek.feature.carbs

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.shared.base.core.data.provider.DatabaseProvider
import com.glucose.app.feature.foodsearch.detail.FoodDetailViewModel
import com.quanoto.glucichek.R
import com.quanoto.glucichek.alertDialog
import com.quanoto.glucichek.core.data.meal.MealRepository
import com.quanoto.glucichek.core.navigation.Navigation
import com.quanoto.glucichek.core.ui.foodsearchview.FoodSearchView
import com.quanoto.glucichek.core.uicomponents.dialog.AlertDialogFragment
import com.quanoto.glucichek.feature.foodsearch.customfood.CustomFoodActivity
import com.quanoto.glucichek.feature.foodsearch.fooddetail.FoodDetailActivity
import com.quanoto.glucichek.feature.home.mealdetail.MealDetailActivity
import com.quanoto.glucichek.feature.meal.MealActivity
import com.quanoto.glucichek.host
import com.quanoto.glucichek.importFoodLibrary
import com.quanoto.glucichek.koin
import com.quanoto.glucichek.nextStartedActivity
import com.quanoto.glucichek.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import org.koin.androidx.viewmodel.ext.android.getViewModel

@RunWith(RobolectricTestRunner::class)
class FoodAndMealsTest {

    /**
     * Lazy, so Koin is first asked for the repository inside a running test rather than when the
     * test class is constructed.
     */
    private val meals by lazy { koin<MealRepository>() }
    private val foods by lazy { koin<DatabaseProvider>().foodDatabase.foodItemDao() }

    @Before
    fun setUp() {
        // The tests rely on library refs such as apple, banana and rice_cooked being present;
        // foodId fails with a NullPointerException through !! when a ref is missing.
        importFoodLibrary()
    }

    /**
     * Narrows the Long row id to Int because the food detail intent carries food_id as an Int
     * extra, as the search test reads it with getIntExtra.
     */
    private fun foodId(ref: String) = foods.getByRef(ref)!!.id.toInt()

    /**
     * Saves a meal dated now and adds each ref at 100 g, then returns the new meal id. Repeating a
     * ref is allowed, which the limit test uses to fill a meal with one food. The vararg shadows
     * the foods DAO property inside this function.
     */
    private fun mealWith(vararg foods: String) =
        meals.save(-1, System.currentTimeMillis(), null).also { id -> foods.forEach { meals.addFood(id, it, 100) } }

    /**
     * setup() drives the activity through create, start and resume, so its views are laid out and
     * its listeners are set before the test touches them.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * performClick returns false when no click listener ran, so a button that silently ignores the
     * tap fails the test here.
     */
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    /**
     * Casts the fragment's dialog to the appcompat AlertDialog, so press only works for fragments
     * that built that dialog type.
     */
    private fun AlertDialogFragment.press(which: Int) = (dialog as AlertDialog).getButton(which).performClick()

    /**
     * A non-empty title marks the food as loaded; the portion and carbs views that tests read next
     * are filled from the same data.
     */
    private fun foodDetail(intent: Intent) = launch(FoodDetailActivity::class.java, intent).also { activity ->
        waitUntil { activity.text(R.id.foodTitle).isNotEmpty() }
    }

    /**
     * Hosts CarbsFragment in an activity and returns that activity together with the fragment's
     * homeParentView root, under which the meal buttons are looked up.
     */
    private fun carbsTab(): Pair<AppCompatActivity, View> = host(CarbsFragment()).let { it to it.findViewById(R.id.homeParentView) }

    /**
     * Depth-first, in child order, collects the text of every TextView, which includes buttons and
     * edit fields, and returns nothing for other leaf views. For example, a row holding a title
     * and a subtitle yields both, title first.
     */
    private fun ViewGroup.texts(): List<String> = (0 until childCount).flatMap {
        when (val child = getChildAt(it)) {
            is ViewGroup -> child.texts()
            is TextView -> listOf(child.text.toString())
            else -> emptyList()
        }
    }

    @Test
    fun searchFindsAFoodAndOpensItsDetailForTheMealItIsAddedTo() {
        // An empty meal gives the carbs tab a meal to show an add button for, and gives the detail
        // screen a target for the new food.
        val meal = mealWith()
        val (_, tab) = carbsTab()
        // The add button appears only after the tab has loaded the meal, so the test waits before
        // clicking it.
        waitUntil { tab.findViewById<View>(R.id.mealAddFood) != null }
        tab.findViewById<View>(R.id.mealAddFood).performClick()
        val add = launch(AddFoodActivity::class.java, nextStartedActivity())
        val search = add.findViewById<FoodSearchView>(R.id.foodSearchView)
        (search.getChildAt(0) as EditText).setText("fruit")
        // The search view's first child is the query field and its second child is the result
        // list. The list ends with the entry for adding one's own food, so index 1 is Banana.
        val results = search.getChildAt(1) as LinearLayout
        assertEquals(listOf("Apple", "Banana", "+ Add a food of my own"), results.texts())
        results.getChildAt(1).performClick()
        val intent = nextStartedActivity()
        assertEquals("com.quanoto.glucichek.action.food_detail", intent.action)
        assertEquals(foodId("banana"), intent.getIntExtra("com.quanoto.glucichek.param.food_id", 0))

        val detail = foodDetail(intent)
        assertEquals("Banana", detail.text(R.id.foodTitle))
        // The default portion is 100 g, and portion2 is hidden for this food.
        assertEquals("100 g", detail.text(R.id.portion0))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.portion2).visibility)
        // 20.0 g is the carbs for the selected 100 g of banana.
        assertEquals("20.0 g of carbs", detail.text(R.id.carbsLabel))
        // When the screen is opened for a given meal, only the add-to-this-meal action is offered.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.addToNewMealButton).visibility)
        detail.click(R.id.addToMealButton)
        waitUntil { detail.isFinishing }
        // Adding finishes the screen and stores exactly one banana entry of 100 g in the meal that
        // was opened.
        assertEquals(listOf("banana" to 100), meals.meal(meal)!!.foods.map { it.ref to it.quantity })
    }

    @Test
    fun aMealIsCreatedWithAFoodDeletedAfterConfirmingAndItsCarbsShowInTheCarbsTab() {
        // The food_to_add extras pre-fill one row: 120 g of apple shows 14.4 g of carbs, which is
        // 12 g per 100 g × 1.2.
        val create = launch(
            MealActivity::class.java, Intent("com.quanoto.glucichek.action.edit_meal")
                .putExtra("com.quanoto.glucichek.param.food_to_add_ref", "apple")
                .putExtra("com.quanoto.glucichek.param.food_to_add_quantity", 120)
        )
        assertEquals(listOf("Apple, 120 g: 14.4 g of carbs"), create.findViewById<ViewGroup>(R.id.mealFoods).texts())
        // A meal that has not been saved yet cannot be deleted, so the delete button is gone.
        assertEquals(View.GONE, create.findViewById<View>(R.id.deleteButton).visibility)
        // Selecting opens a date picker and then a time picker. The date is accepted as shown
        // (today), and the time is set to 00:05. The looper must idle after each dialog closes
        // before the next dialog can be read.
        create.click(R.id.selectButton)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(0, 5) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(create.findViewById<View>(R.id.selectButton).isSelected)
        create.click(R.id.saveButton)
        val detailIntent = nextStartedActivity()
        assertEquals("com.quanoto.glucichek.action.meal_detail", detailIntent.action)
        val meal = detailIntent.getIntExtra("com.quanoto.glucichek.param.meal_event_id", 0)
        // The expected time is today at 00:05:00. Milliseconds are left as they are, so both sides
        // are compared in whole seconds.
        val date = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 5); set(Calendar.SECOND, 0) }
        assertEquals(date.timeInMillis / 1000, meals.meal(meal)!!.date / 1000)
        // Saving starts the meal detail screen for the new id and finishes the editor.
        assertTrue(create.isFinishing)
        val detail = launch(MealDetailActivity::class.java, detailIntent)
        assertTrue(detail.findViewById<ViewGroup>(R.id.container).texts().contains("Apple, 120 g: 14.4 g of carbs"))
        assertEquals(detail.getString(R.string.meal_screenTitle), detail.supportActionBar!!.title)

        val (_, tab) = carbsTab()
        // The day's total in the carbs tab equals this single meal: 14.4 g.
        waitUntil { tab.findViewById<TextView>(R.id.carbsTotal).text == "14.4 g of carbs this day" }
        // Editing an existing meal opens the same MealActivity, now with the delete button
        // visible.
        tab.findViewById<View>(R.id.mealEdit).performClick()
        val edit = launch(MealActivity::class.java, nextStartedActivity())
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.deleteButton).visibility)
        edit.click(R.id.deleteButton)
        // Deletion happens only after the confirmation dialog's positive button; the row is then
        // gone and the day's total falls to 0.0.
        edit.alertDialog().press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { edit.isFinishing }
        assertNull(meals.meal(meal))
        waitUntil { tab.findViewById<TextView>(R.id.carbsTotal).text == "0.0 g of carbs this day" }
    }

    @Test
    fun theEleventhFoodOfAMealIsRefusedWithTheLimitDialog() {
        // Fills the meal to MAX_FOODS entries of one ref, so duplicate foods count toward the
        // limit; the repository then refuses an extra food by returning false.
        val meal = mealWith(*Array(MealRepository.MAX_FOODS) { "rice_cooked" })
        assertFalse(meals.addFood(meal, "apple", 100))
        val (activity, tab) = carbsTab()
        waitUntil { tab.findViewById<View>(R.id.mealAddFood) != null }
        tab.findViewById<View>(R.id.mealAddFood).performClick()
        // A full meal makes the tab's add button show the "This meal is full" dialog.
        assertEquals("This meal is full", activity.alertDialog().config!!.title)

        // meal_food_is_create marks the detail screen as adding a new entry to this meal. The add
        // is refused with the same dialog, the screen stays open, and the food count is unchanged.
        val detail = foodDetail(Navigation.foodDetail(foodId("apple"), meal).putExtra("com.quanoto.glucichek.param.meal_food_is_create", true))
        detail.click(R.id.addToMealButton)
        assertEquals("This meal is full", detail.alertDialog().config!!.title)
        assertFalse(detail.isFinishing)
        assertEquals(MealRepository.MAX_FOODS, meals.meal(meal)!!.foods.size)
    }

    @Test
    fun aFoodIsAddedToTheLastMealOrToANewMeal() {
        // mealWith stamps each meal with the current time, so the empty meal saved second is the
        // one the add-to-last-meal button targets, not the banana meal.
        mealWith("banana")
        val last = mealWith()
        // Opened without a meal, the detail screen offers both the new-meal and the last-meal
        // actions.
        val detail = foodDetail(Navigation.foodDetail(foodId("apple")))
        // For apple, portion1 is 180 g; tapping it writes "180 g" into the portion field.
        detail.findViewById<View>(R.id.portion1).performClick()
        assertEquals("180 g", detail.findViewById<EditText>(R.id.portionEditText).text.toString())
        // A new meal is not created here. The detail screen starts the meal editor with the food
        // ref and quantity as extras, the same extras the create-meal test uses to pre-fill a row.
        detail.click(R.id.addToNewMealButton)
        val newMeal = nextStartedActivity()
        assertEquals("com.quanoto.glucichek.action.edit_meal", newMeal.action)
        assertEquals("apple", newMeal.getStringExtra("com.quanoto.glucichek.param.food_to_add_ref"))
        assertEquals(180, newMeal.getIntExtra("com.quanoto.glucichek.param.food_to_add_quantity", 0))
        detail.click(R.id.addToLastMealButton)
        waitUntil { detail.isFinishing }
        assertEquals(listOf("apple" to 180), meals.meal(last)!!.foods.map { it.ref to it.quantity })
    }

    @Test
    fun aCustomFoodIsCreatedEditedIntoACopyWithANewIdAndDeleted() {
        // The action alone, with no food id, opens an empty custom food form.
        val create = launch(CustomFoodActivity::class.java, Intent("com.quanoto.glucichek.action.custom_food"))
        create.findViewById<EditText>(R.id.customFoodName).setText("Cake")
        create.findViewById<EditText>(R.id.customFoodPortion).setText("80")
        // 120 g of carbs with an 80 g portion is refused with an error on the carbs field; 45 is
        // accepted on the next save.
        create.findViewById<EditText>(R.id.customFoodCarbs).setText("120")
        create.click(R.id.customFoodSave)
        assertEquals("Please enter a valid value", create.findViewById<EditText>(R.id.customFoodCarbs).error)
        create.findViewById<EditText>(R.id.customFoodCarbs).setText("45")
        // Lets delayed main-looper work of up to two seconds run before the second save.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        create.click(R.id.customFoodSave)
        val detail = foodDetail(nextStartedActivity())
        // 36.0 matches 45 × 80 / 100, the carbs value scaled to the 80 g portion. After the edit
        // below, 40.0 matches 50 × 80 / 100.
        assertEquals("36.0 g of carbs", detail.text(R.id.carbsLabel))

        detail.click(R.id.editButton)
        // Editing is started for a result, and the request intent carries the current food id.
        val forResult = shadowOf(detail).nextStartedActivityForResult
        val editIntent = forResult.intent
        val oldId = editIntent.getIntExtra("com.quanoto.glucichek.param.food_id", 0)
        val edit = launch(CustomFoodActivity::class.java, editIntent)
        assertEquals("80", edit.findViewById<EditText>(R.id.customFoodPortion).text.toString())
        edit.findViewById<EditText>(R.id.customFoodCarbs).setText("50")
        edit.click(R.id.customFoodSave)
        // Saving an edit returns RESULT_OK with a new_food_id that differs from the old id. A
        // search for "cake" then finds only the new id, so the edited food is stored as a new row
        // and the old one no longer shows.
        val newId = shadowOf(edit).resultIntent.getIntExtra("com.quanoto.glucichek.param.new_food_id", 0)
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertNotEquals(oldId, newId)
        assertEquals(listOf(newId), foods.search("cake").map { it.id.toInt() })

        // onActivityResult is not public, so it is invoked by reflection with the editor's result.
        // The detail screen then finishes and starts a detail screen for the copy.
        FoodDetailActivity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(detail, forResult.requestCode, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        assertTrue(detail.isFinishing)
        val copy = foodDetail(nextStartedActivity())
        assertEquals("40.0 g of carbs", copy.text(R.id.carbsLabel))
        copy.click(R.id.deleteButton)
        // The delete takes effect only after confirmation, and afterwards the new id is no longer
        // found.
        copy.alertDialog().press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { copy.isFinishing }
        assertNull(foods.getById(newId.toLong()))
    }

    @Test
    fun quantityRulesPortionSwitchAndMissingExtras() {
        // These arguments open apple for a meal that already holds apple at 100 g. The screen
        // starts on the custom tab with 150 g.
        val screen = Robolectric.buildActivity(FoodDetailActivity::class.java, Navigation.foodDetail(foodId("apple"), mealWith("apple"), 1, 150)).setup()
        val detail = screen.get().also { waitUntil { it.text(R.id.foodTitle).isNotEmpty() } }
        val viewModel = detail.getViewModel<FoodDetailViewModel>()
        // parseQuantity reads the number in the text and gives null when there are no digits.
        // validQuantity gives null for 0 and caps 123456 at MAX_QUANTITY.
        assertEquals(120, viewModel.parseQuantity("120 g"))
        assertNull(viewModel.parseQuantity(" g"))
        assertNull(viewModel.validQuantity(0))
        assertEquals(FoodDetailViewModel.MAX_QUANTITY, viewModel.validQuantity(123456))
        assertEquals(FoodDetailViewModel.CUSTOM_TAB, viewModel.portionTab.value)
        val field = detail.findViewById<EditText>(R.id.portionEditText)
        assertEquals("150 g", field.text.toString())
        // Back from the background, an edit still runs the portion rule once
        screen.pause().stop().restart().resume()
        field.setText("150 ")
        assertEquals("15 g", field.text.toString())
        // After that edit, no preset portion is selected.
        assertNull(viewModel.selectedPortion.value)
        field.setText("")
        // An empty quantity disables adding.
        assertFalse(detail.findViewById<View>(R.id.addToMealButton).isEnabled)
        detail.findViewById<View>(R.id.portion0).performClick()
        assertEquals(0, viewModel.selectedPortion.value)
        detail.click(R.id.addToMealButton)
        waitUntil { detail.isFinishing }
        // The meal built with apple at 100 g still holds a single entry, now 120 g, so this screen
        // replaced that entry instead of adding a second one; single() would fail on two.
        assertEquals(120, meals.meal(meals.lastMealId()!!)!!.foods.single().quantity)

        // With no food id extra, the detail screen finishes on its own.
        assertTrue(launch(FoodDetailActivity::class.java, Intent("com.quanoto.glucichek.action.food_detail")).let { a -> waitUntil { a.isFinishing }; a.isFinishing })
        // The plain meal action opens an editor with no foods. Saving it still creates a meal,
        // whose food list is empty.
        val empty = launch(MealActivity::class.java, Intent("com.quanoto.glucichek.action.meal"))
        assertEquals(0, empty.findViewById<ViewGroup>(R.id.mealFoods).childCount)
        empty.click(R.id.saveButton)
        val id = nextStartedActivity().getIntExtra("com.quanoto.glucichek.param.meal_event_id", 0)
        assertEquals(emptyList<Any>(), meals.meal(id)!!.foods)
    }
}
