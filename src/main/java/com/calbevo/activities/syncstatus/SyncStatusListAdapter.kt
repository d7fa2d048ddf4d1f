/*
 * Binds each SyncStatusItem to a row with its date, a status text and coloured dot, and bin and
 * resend buttons. An enabled item gets dark text and click handlers that grey the row and pass the
 * item to the presenter's deleteDay or resendDay; a disabled item is drawn greyed with no
 * handlers. Rows reach the adapter's context through the inner ViewHolder, and a nested Unbinder
 * fills and clears the holder's view fields.
 */
package com.calbevo.activities.syncstatus

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import butterknife.internal.Utils
import com.aidmed.R
import java.text.SimpleDateFormat

class SyncStatusListAdapter(
        private val days: List<SyncStatusStore.SyncStatusItem>,
        private val presenter: SyncStatusPresenter?,
        val context: Context) : RecyclerView.Adapter<SyncStatusListAdapter.ViewHolder>() {

    /**
     * The store's loadDays yields only Unsynchronized and Error; all four values are handled when
     * a row is drawn.
     */
    enum class SyncStatus {
        Unsynchronized,
        Synchronized,
        Problem,
        Error
    }

    override fun getItemCount() = days.size

    @SuppressLint("SimpleDateFormat")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = days[position]
        val date = item.date
        // Built on every bind with the default locale: two-digit day, short month name, a comma,
        // then the four-digit year.
        val dateFormat = SimpleDateFormat("dd MMM, yyyy")
        holder.dateTextView?.text = dateFormat.format(date)

        // Synchronized shares the grey dot with Unsynchronized; only Problem and Error get the red
        // dot.
        when (item.syncStatus) {
            SyncStatus.Unsynchronized -> {
                holder.statusInfoTextView?.text = context.getString(R.string.unsynchronized)
                holder.syncStatusDot?.setImageDrawable(context.getDrawable(R.drawable.ic_dot_grey_40dp))
            }
            SyncStatus.Synchronized -> {
                holder.statusInfoTextView?.text = context.getString(R.string.force_sync_success)
                holder.syncStatusDot?.setImageDrawable(context.getDrawable(R.drawable.ic_dot_grey_40dp))
            }
            SyncStatus.Problem -> {
                holder.statusInfoTextView?.text = context.getString(R.string.force_sync_problem)
                holder.syncStatusDot?.setImageDrawable(context.getDrawable(R.drawable.ic_dot_red_40dp))
            }
            SyncStatus.Error -> {
                holder.statusInfoTextView?.text = context.getString(R.string.force_sync_failed)
                holder.syncStatusDot?.setImageDrawable(context.getDrawable(R.drawable.ic_dot_red_40dp))
            }
        }

        when {
            // Holders are recycled, so the enabled branch must set fresh listeners on every bind
            // and the disabled branch must clear them through greyOut; otherwise a recycled row
            // could act on the item it showed before.
            item.isEnabled -> {
                holder.dateTextView?.setTextColor(context.getColor(R.color.dark_grey_text_color))
                holder.resendButton?.setImageDrawable(context.getDrawable(R.drawable.ic_refresh_black_24dp))
                holder.binButton?.setImageDrawable(context.getDrawable(R.drawable.ic_delete_black_24dp))

                holder.binButton?.setOnClickListener {
                    // The presenter disables the item as it starts the delete, so a rebind keeps
                    // the row greyed and a second tap cannot repeat the request.
                    holder.greyOut()
                    presenter?.deleteDay(item)
                }
                holder.resendButton?.setOnClickListener {
                    // Marking the item first means any later rebind of this position takes the
                    // greyed branch.
                    item.isEnabled = false
                    holder.greyOut()
                    presenter?.resendDay(item)
                }
            }
            else -> {
                holder.greyOut()
            }
        }

        // Applied after both branches, so the resend button stays hidden whatever the item's
        // state.
        holder.resendButton?.visibility = View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.sync_status_list_item, parent, false)
        // The row layout's root must be a FrameLayout or this cast throws.
        return ViewHolder(view as FrameLayout)
    }

    inner class ViewHolder(container: FrameLayout) : RecyclerView.ViewHolder(container) {
        @BindView(R.id.syncStatusDot) @JvmField var syncStatusDot: ImageView? = null
        @BindView(R.id.dateTextView) @JvmField var dateTextView: TextView? = null
        @BindView(R.id.statusInfoTextView) @JvmField var statusInfoTextView: TextView? = null
        @BindView(R.id.resendButton) @JvmField var resendButton: ImageView? = null
        @BindView(R.id.binButton) @JvmField var binButton: ImageView? = null

        init {
            ButterKnife.bind(this, container)
        }

        /**
         * Removes both click handlers as well as greying, so a greyed row ignores taps until it is
         * bound again as enabled.
         */
        fun greyOut() {
            dateTextView?.setTextColor(context.getColor(R.color.light_grey_text_color))
            resendButton?.setImageDrawable(context.getDrawable(R.drawable.ic_refresh_grey_24dp))
            binButton?.setImageDrawable(context.getDrawable(R.drawable.ic_delete_grey_24dp))

            binButton?.setOnClickListener(null)
            resendButton?.setOnClickListener(null)
        }
    }

    /**
     * The row's view binding, which ButterKnife.bind finds by the holder's class name.
     */
    class ViewHolder_ViewBinding(private var target: ViewHolder?, source: View) : Unbinder {
        init {
            // A null target throws here; each lookup throws if its view is missing or has another
            // type.
            val holder = target!!
            holder.syncStatusDot = Utils.findRequiredViewAsType(source, R.id.syncStatusDot, "field 'syncStatusDot'", ImageView::class.java)
            holder.dateTextView = Utils.findRequiredViewAsType(source, R.id.dateTextView, "field 'dateTextView'", TextView::class.java)
            holder.statusInfoTextView = Utils.findRequiredViewAsType(source, R.id.statusInfoTextView, "field 'statusInfoTextView'", TextView::class.java)
            holder.resendButton = Utils.findRequiredViewAsType(source, R.id.resendButton, "field 'resendButton'", ImageView::class.java)
            holder.binButton = Utils.findRequiredViewAsType(source, R.id.binButton, "field 'binButton'", ImageView::class.java)
        }

        override fun unbind() {
            // A second unbind throws because target is cleared by the first.
            val holder = target ?: throw IllegalStateException("Bindings already cleared.")
            target = null
            holder.syncStatusDot = null
            holder.dateTextView = null
            holder.statusInfoTextView = null
            holder.resendButton = null
            holder.binButton = null
        }
    }

    companion object {
        /** The presenter the rows report to; SyncStatusClickListener reads it from Java. */
        @JvmStatic
        fun getPresenter(adapter: SyncStatusListAdapter): SyncStatusPresenter? = adapter.presenter
    }

}
