/*
 * One Fragment extension that finds the feedback list by id on each read.
 */
package kotlinx.android.synthetic.main.fragment_feedback

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.quanoto.glucichek.R

val Fragment.feedbackRV: RecyclerView get() = requireView().findViewById(R.id.feedbackRV)
