/*
 * Fragment extension properties for the home screen's views. Each read calls requireView and
 * findViewById again, so nothing is cached. Reading one before onCreateView has run, or after the
 * view is destroyed, throws. The declared types are casts from findViewById's generic return, so a
 * layout whose view has another class fails at the read, not here.
 */
package kotlinx.android.synthetic.main.fragment_home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.quanoto.glucichek.R
import com.quanoto.glucichek.core.ui.foodsearchview.FoodSearchView

val Fragment.homeParentView: View get() = requireView().findViewById(R.id.homeParentView)
/**
 * FoodSearchView is the app's own view class; the layout must declare this id with it.
 */
val Fragment.foodSearchView: FoodSearchView get() = requireView().findViewById(R.id.foodSearchView)
val Fragment.my_journal_items_rv: RecyclerView get() = requireView().findViewById(R.id.my_journal_items_rv)
val Fragment.my_journal_date_ib: View get() = requireView().findViewById(R.id.my_journal_date_ib)
val Fragment.my_journal_detailed_button: View get() = requireView().findViewById(R.id.my_journal_detailed_button)
val Fragment.averageCircle: View get() = requireView().findViewById(R.id.averageCircle)
val Fragment.averageCircleText: TextView get() = requireView().findViewById(R.id.averageCircleText)
val Fragment.boodIcon: ImageView get() = requireView().findViewById(R.id.boodIcon)
val Fragment.belowRangeTExt: TextView get() = requireView().findViewById(R.id.belowRangeTExt)
val Fragment.inRangeText: TextView get() = requireView().findViewById(R.id.inRangeText)
val Fragment.aboveRangeText: TextView get() = requireView().findViewById(R.id.aboveRangeText)
val Fragment.recommendedCircle: View get() = requireView().findViewById(R.id.recommendedCircle)
val Fragment.recommendedCircleText: TextView get() = requireView().findViewById(R.id.recommendedCircleText)
val Fragment.recommendedTests: TextView get() = requireView().findViewById(R.id.recommendedTests)
