/*
 * Fragment extensions finding the blood glucose screen's chart and two labels by id, on every
 * read.
 */
package kotlinx.android.synthetic.main.fragment_blood_glucose

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.CombinedChart
import com.quanoto.glucichek.R

/**
 * Throws while the fragment has no view.
 */
val Fragment.viewChartGraph: CombinedChart get() = requireView().findViewById(R.id.viewChartGraph)
val Fragment.timeUnits: TextView get() = requireView().findViewById(R.id.timeUnits)
val Fragment.bgGraphEmptyTv: TextView get() = requireView().findViewById(R.id.bgGraphEmptyTv)
