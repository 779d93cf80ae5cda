/*
 * Shows a blood glucose chart and a horizontal list of the latest readings, all fed from
 * BloodGlucoseViewModel LiveData. onCreateView inflates the data-bound layout, seeds the locale
 * and the selected date (today) and wires the date picker; onActivityCreated builds and styles the
 * chart, then registers the observers. Each graphData emission becomes one scatter dataset per
 * valid entry, an x axis sized to the time range, a y axis rounded to steps of 20, and a shaded
 * target band with limit lines. onResume copies the target limits from PreferenceStore into the
 * view model and calls observeViewModel again.
 */
package com.quanoto.glucichek.feature.bloodglucose

import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.ScatterData
import com.quanoto.glucichek.common.extensions.daysInMonth
import com.quanoto.glucichek.core.ui.extensions.setLightStatusBar
import com.quanoto.glucichek.core.ui.extensions.setStatusBarColor
import com.quanoto.glucichek.common.extensions.toAxisValue
import com.quanoto.glucichek.core.analytics.AnalyticsTracker
import com.quanoto.glucichek.core.preferences.PreferenceStore
import com.quanoto.glucichek.core.ui.datepicker.DatePickerDialogFactory
import com.quanoto.glucichek.core.ui.extensions.hide
import com.quanoto.glucichek.core.ui.extensions.show
import com.quanoto.glucichek.feature.bloodglucose.adapter.ReadingsAdapter
import com.quanoto.glucichek.feature.bloodglucose.databinding.BloodGlucoseBinding
import com.quanoto.glucichek.feature.bloodglucose.graph.GraphEntry
import com.quanoto.glucichek.feature.bloodglucose.graph.GraphUtil

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_blood_glucose.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Displays the blood glucose graph and the latest readings. */
class BloodGlucoseFragment : Fragment(), DatePickerDialogFactory.PopupItemClickListener {

  /**
   * Assigned in onActivityCreated before observeViewModel runs, because every observer lambda
   * reads it.
   */
  lateinit var graphUtil: GraphUtil

  private val viewModel: BloodGlucoseViewModel by viewModel()
  private val analyticsTracker: AnalyticsTracker by inject()
  private val preferenceStore: PreferenceStore by inject()
  private val readingsAdapter: ReadingsAdapter by inject()

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    setStatusBarColor(R.color.white)
    setLightStatusBar(true)

    // viewChartGraph already exists here because onCreateView has returned the inflated root.
    graphUtil = GraphUtil(requireContext(), viewChartGraph)
    graphUtil.apply {
      chart.setBackgroundColor(ContextCompat.getColor(chart.context, R.color.white))
      chart.setDrawGridBackground(true)
      chart.setDrawBorders(false)
      chart.setNoDataText(null)
      chart.setTouchEnabled(true)
      chart.setScaleXEnabled(false)
      chart.setDoubleTapToZoomEnabled(false)
      chart.legend.isEnabled = false
      chart.description.isEnabled = false
      chart.axisRight.isEnabled = false

      val xAxis = chart.xAxis
      xAxis.position = XAxis.XAxisPosition.BOTTOM
      xAxis.textColor = chart.context.getColor(R.color.darkViolet)
      xAxis.setDrawGridLines(true)
      xAxis.gridColor = chart.context.getColor(R.color.lightGray)
      xAxis.typeface = Typeface.DEFAULT_BOLD
      xAxis.textSize = 11f
      xAxis.gridLineWidth = 1f
      xAxis.enableGridDashedLine(8f, 8f, 0f)

      val leftAxis = chart.axisLeft
      leftAxis.textColor = chart.context.getColor(R.color.darkViolet)
      leftAxis.typeface = Typeface.DEFAULT_BOLD
      chart.extraRightOffset = 10f
      leftAxis.setDrawGridLines(false)
      leftAxis.setDrawAxisLine(false)
      leftAxis.isGranularityEnabled = true
      leftAxis.granularity = 1f
      leftAxis.textSize = 11f
      leftAxis.axisMinimum = 0f
      leftAxis.minWidth = 20f
      leftAxis.setDrawTopYLabelEntry(true)
    }

    observeViewModel()
  }

  /**
   * Only year, month and day are set, so the time of day stays at the current time; month goes
   * straight into Calendar.MONTH, so it must be zero-based.
   */
  override fun onDateSelected(year: Int, month: Int, dayOfMonth: Int) {
    val date = Calendar.getInstance()
      .apply {
        set(Calendar.YEAR, year)
        set(Calendar.MONTH, month)
        set(Calendar.DAY_OF_MONTH, dayOfMonth)
      }
      .time
    // A picked date is always shown as a single day
    viewModel.timeRange.value = BloodGlucoseViewModel.TimeRange.DAY
    viewModel.selectedDate.value = date
  }

  /** To observe viewModel values. */
  private fun observeViewModel() {
    // Time Range used for graph
    viewModel.timeRange.observe(viewLifecycleOwner, Observer { graphUtil.timeRange = it })
    // Locale used for graph
    viewModel.locale.observe(viewLifecycleOwner, Observer { graphUtil.locale = it })
    // Graph data which supports different time ranges
    viewModel.graphData.observe(viewLifecycleOwner, Observer { graphData ->
      with(graphData) {
        // Invalid entries are dropped. Each status picks a shape, a colour and the last flag, for
        // example High gives a dark violet triangle with true and None gives a gray circle with
        // false.
        val dataSets = entries.mapNotNull { entry ->
          if (entry.isValid) {
            when (entry.status) {
              GraphEntry.Status.None ->
                graphUtil.createDataSet(
                  entry,
                  this,
                  ScatterChart.ScatterShape.CIRCLE,
                  ContextCompat.getColor(graphUtil.context, R.color.gray),
                  false
                )
              GraphEntry.Status.InRange ->
                graphUtil.createDataSet(
                  entry,
                  this,
                  ScatterChart.ScatterShape.CIRCLE,
                  ContextCompat.getColor(graphUtil.context, R.color.darkViolet),
                  true
                )
              GraphEntry.Status.Alarm ->
                graphUtil.createDataSet(
                  entry,
                  this,
                  ScatterChart.ScatterShape.CIRCLE,
                  ContextCompat.getColor(graphUtil.context, R.color.darkViolet),
                  false
                )
              GraphEntry.Status.High ->
                graphUtil.createDataSet(
                  entry,
                  this,
                  ScatterChart.ScatterShape.TRIANGLE,
                  ContextCompat.getColor(graphUtil.context, R.color.darkViolet),
                  true
                )
              GraphEntry.Status.Low ->
                graphUtil.createDataSet(
                  entry,
                  this,
                  ScatterChart.ScatterShape.TRIANGLE,
                  ContextCompat.getColor(graphUtil.context, R.color.darkViolet),
                  false
                )
            }
          } else
            null
        }

        val scatterData = ScatterData(dataSets)
        val data = CombinedData()
        // The title is set before the null time range check, so it updates even when no chart is
        // drawn.
        timeUnits.text = graphUtil.context.resources.getText(titleRes)

        // Limit lines are cleared on every emission so they do not pile up; they are added again
        // below only when there is data.
        graphUtil.chart.axisLeft.removeAllLimitLines()

        // With no time range yet, the observer stops and the chart keeps whatever it showed
        // before.
        val timeRange = graphUtil.timeRange ?: return@Observer

        when (timeRange) {
          // Hours of one day: 5 forced labels fall at 0, 6, 12, 18 and 24.
          BloodGlucoseViewModel.TimeRange.DAY -> {
            graphUtil.chart.xAxis.apply {
              axisMaximum = 24f
              axisMinimum = 0f
              setLabelCount(5, true)
              setCenterAxisLabels(false)
            }
          }
          // 168 hours is 7 x 24; 8 forced labels fall at 0, 24, ..., 168, one per day boundary,
          // with labels centred between them.
          BloodGlucoseViewModel.TimeRange.WEEK -> {
            graphUtil.chart.xAxis.apply {
              axisMaximum = 168f
              axisMinimum = 0f
              granularity = 24f
              isGranularityEnabled = true
              setCenterAxisLabels(true)
              setLabelCount(8, true)
            }
          }
          // The month length comes from the graph data's timeMillis, not from today, so a past
          // month gets its own number of days; the axis starts at day 1.
          BloodGlucoseViewModel.TimeRange.MONTH -> {
            val calendar = Calendar.getInstance()
            calendar.time = Date(timeMillis)
            graphUtil.chart.xAxis.apply {
              axisMaximum = calendar.daysInMonth().toAxisValue()
              axisMinimum = 1f
              granularity = 7f
              isGranularityEnabled = true
              setLabelCount(5, true)
              setCenterAxisLabels(false)
            }
          }
          else -> {}
        }

        // Display reading dataSlots + Data Axis Scale
        if (dataSets.isNotEmpty()) {
          bgGraphEmptyTv.hide()
          // Highest y value across all datasets; the 99 fallback applies only if every dataset has
          // no values.
          val maxValue = dataSets
            .flatMap { it.values.map { v -> v.y } }
            .maxOrNull()
          // Axis maximum is rounded up to the next multiple of 20
          val labelSteps = ((maxValue ?: 99f) / 20f).toInt()

          // Example: a maximum of 135 gives labelSteps 6, an axis top of 140 and 8 labels (0, 20,
          // ..., 140); an exact 140 gives 7 steps and a top of 160.
          graphUtil.chart.axisLeft.apply {
            axisMaximum = (labelSteps + 1) * 20f
            setLabelCount(labelSteps + 2, true)
          }

          // Shaded recommended range, filled from the bottom limit up to the top limit
          if (bottomLimit > 0) {
            // This runs after the when block, so the band spans the x range that was just set for
            // the current time range.
            val xAxis = graphUtil.chart.xAxis
            val rangeDataSet = LineDataSet(
              listOf(
                Entry(xAxis.axisMinimum, bottomLimit.toFloat()),
                Entry(xAxis.axisMaximum, bottomLimit.toFloat())
              ),
              null
            ).apply {
              // A zero line width and no circles or values leave only the filled area visible.
              lineWidth = 0f
              setDrawValues(false)
              setDrawCircles(false)
              setDrawFilled(true)
              fillAlpha = 65
              fillColor = graphUtil.context.resources.getColor(R.color.graph_recommended_range_bg, null)
              fillFormatter = BgLimitFormatter(topLimit)
            }
            // CombinedData keeps one LineData and one ScatterData, so the band and the readings
            // are drawn together.
            data.setData(LineData(rangeDataSet))
          }

          // Top and bottom lines are drawn only for positive limits; a zero or negative limit
          // draws no line.
          if (topLimit > 0) {
            graphUtil.chart.axisLeft.addLimitLine(
              LimitLine(topLimit.toFloat()).apply {
                lineColor =
                  graphUtil.context.resources
                    .getColor(R.color.graph_recommended_range_top_line, null)
              }
            )
          }

          if (bottomLimit > 0) {
            graphUtil.chart.axisLeft.addLimitLine(
              LimitLine(bottomLimit.toFloat()).apply {
                lineColor =
                  graphUtil.context.resources
                    .getColor(R.color.graph_recommended_range_bottom_line, null)
              }
            )
          }
        } else { // Display reading empty state + Data Axis Scale
          // With no readings, the axis maximum goes back to automatic; no band or limit lines are
          // added.
          bgGraphEmptyTv.show()
          graphUtil.chart.axisLeft.resetAxisMaximum()
        }

        data.setData(scatterData)

        // Zoom and scroll are reset, then the x labels are formatted from the current time range,
        // locale and data before the chart is assigned and redrawn.
        graphUtil.chart.fitScreen()
        graphUtil.chart.xAxis.valueFormatter = TimeAxisFormatter(timeRange, graphUtil.locale, graphData)
        graphUtil.chart.data = data
        graphUtil.chart.invalidate()
      }
    })

    // A null list is ignored, so the adapter keeps its previous items.
    viewModel.latestReadings.observe(viewLifecycleOwner, Observer { list ->
      list?.apply { readingsAdapter.submitList(this) }
    })

    viewModel.isGraphVisible.observe(viewLifecycleOwner, Observer<Boolean> { })
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val binding = DataBindingUtil.inflate<BloodGlucoseBinding>(
      inflater,
      R.layout.fragment_blood_glucose,
      container,
      false
    ).apply {
      // The locale is taken from the first configured locale; onConfigurationChanged keeps it
      // updated later.
      viewModel.locale.value = resources.configuration.locales[0]
      lifecycleOwner = this@BloodGlucoseFragment
      vm = viewModel
      graphDatePickerImg.setOnClickListener { openDatePicker() }

      // View model events go to onEventReceived with the fragment as lifecycle owner.
      viewModel.events.observe(this@BloodGlucoseFragment, this@BloodGlucoseFragment::onEventReceived)

      // Each time the view is created, the selected date is set to now.
      viewModel.selectedDate.value = Date()

      // Recycle view for latest blood glucose readings
      readingsLayout.readingList.apply {
        // Readings scroll horizontally in layout order.
        layoutManager =
          LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
          )
        adapter = readingsAdapter
      }
    }
    return binding.root
  }

  /**
   * Sets the visible flag on the current graphData object in place, without assigning a new value
   * to graphData; if there is no graph data yet, nothing changes.
   */
  private fun onEventReceived(event: BloodGlucoseViewModel.Event) {
    val graphData = viewModel.graphData.value
    when (event) {
      is BloodGlucoseViewModel.Event.Show -> graphData?.visible = true
      is BloodGlucoseViewModel.Event.Hide -> graphData?.visible = false
    }
  }

  private fun openDatePicker() {
    // Falls back to today when no date is selected; the dialog only opens while the fragment has a
    // context.
    val selectedDate = viewModel.selectedDate.value ?: Date()
    context?.let {
      // The fragment itself is the delegate, so a picked date comes back through onDateSelected.
      DatePickerDialogFactory(
        context = it,
        selectedDate = selectedDate,
        currentDate = Date(),
        delegate = this
      )
        .dialog
        .show()
    }
  }

  override fun onResume() {
    super.onResume()
    observeViewModel()
    // The screen is reported to analytics on every resume, not only on the first display.
    analyticsTracker.trackScreen(this, "bg_home")

    /**
     * To observe thresholds changes from settings screen and refresh view models
     */
    preferenceStore.run {
      // Lower and upper target limits go to the low and high thresholds each time the screen
      // resumes, so values changed elsewhere take effect on return.
      viewModel.lowThreshold.value = lowerTargetLimit
      viewModel.highThreshold.value = upperTargetLimit
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // The new locale reaches graphUtil through the locale observer; the axis formatter takes it
    // only when graphData next emits.
    viewModel.locale.value = newConfig.locales[0]
  }
}
