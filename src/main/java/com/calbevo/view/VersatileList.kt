/*
 * Compound view that inflates fragment_versatile_list into itself, binds its parts, sets the
 * no-data label from the noDataLabel attribute and gives the recycler a vertical linear layout
 * manager. Callers fill recyclerView; showNoData hides the progress bar and list and shows the
 * container and label.
 */
package com.calbevo.view

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.aidmed.R.styleable
import com.aidmed.R

class VersatileList(context: Context?, attrs: AttributeSet?) : RelativeLayout(
    context, attrs, 0, 0
) {
    @BindView(R.id.vitalsListLinearLayout)
    @JvmField
    var vitalsListLinearLayout: View? = null

    @BindView(R.id.recyclerView)
    @JvmField
    var recyclerView: RecyclerView? = null

    @BindView(R.id.progressBar)
    @JvmField
    var progressBar: ProgressBar? = null

    /**
     * Bound to recentLabelTextView and used as the no-data label.
     */
    @BindView(R.id.recentLabelTextView)
    @JvmField
    var noDataTextView: TextView? = null

    fun showNoData() {
        progressBar?.visibility = GONE
        vitalsListLinearLayout?.visibility = VISIBLE
        recyclerView?.visibility = GONE
        noDataTextView?.visibility = VISIBLE
    }

    init {
        // With attachToRoot true the inflated children are added to this layout, and the returned
        // view is this layout itself.
        val view =
            LayoutInflater.from(context).inflate(R.layout.fragment_versatile_list, this, true)
        // With no theme the array stays null, so the label falls back to "No Data", as it also
        // does when the attribute is unset.
        var typedArray: TypedArray? = null
        val theme: Resources.Theme? = context?.theme
        if (theme != null) {
            typedArray = theme.obtainStyledAttributes(attrs, styleable.VersatileList, 0, 0)
        }

        val labelString = typedArray?.getString(styleable.VersatileList_noDataLabel) ?: "No Data"

        // Bind to the fragment_versatile_list layout
        ButterKnife.bind(this, view)

        // Set the label and the recycler view's layout manager
        noDataTextView?.text = labelString
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }
}
