/*
 * Shows archive file paths as selectable rows and records which paths the user has ticked. Row
 * toggles and the public addSelected/removeSelected all write to one shared set of selected paths.
 * A toggle change made by the user calls the listener's onSelectFileHandler. Changes made through
 * code notify with a "checkedChange" payload, so the partial bind refreshes only the toggle, and
 * updateData swaps in a new list through a DiffUtil diff.
 */
package com.solmero.filecompress.extract.compress.adapters

import android.content.Context
import android.os.Environment
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ToggleButton
import com.bumptech.glide.Glide
import com.solmero.filecompress.extract.compress.R
import com.solmero.filecompress.extract.compress.listeners.UnzipAdapterListener
import com.dravaren.sms.popupmessage.widgets.SquareImageView
import com.dravaren.sms.popupmessage.widgets.TVCustom
import com.alrerel.explorer.manager.utils.Utils
import java.io.File

class UnzipFileAdapter(private val mContext: Context, private val mLst: ArrayList<String>, private val mListener:UnzipAdapterListener) : RecyclerView.Adapter<UnzipFileAdapter.ViewHolder>() {

    /**
     * Keyed by path string, not position, so a selection stays with its file when updateData
     * reorders or inserts rows.
     */
    private var mSelectedLst = HashSet<String>()

    fun getSelectedList(): HashSet<String> = mSelectedLst

    fun clearSelectedList() = mSelectedLst.clear()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val im_file: SquareImageView = itemView.findViewById(R.id.im_file)
        val tv_name: TVCustom = itemView.findViewById(R.id.tv_name)
        val tv_size: TVCustom = itemView.findViewById(R.id.tv_size)
        val tv_path: TVCustom = itemView.findViewById(R.id.tv_path)
        val toggle_select: ToggleButton = itemView.findViewById(R.id.toggle_select_all)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_unzip, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mLst.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val file = File(mLst[position])
        if (file.absolutePath.toLowerCase().endsWith(".zip")) {
            initImageView(R.drawable.ic_zip, holder.im_file)
        } else if (file.absolutePath.toLowerCase().endsWith(".rar")) {
            initImageView(R.drawable.ic_rar, holder.im_file)
        }
        holder.tv_name.text = file.name
        holder.tv_size.text = Utils.convertSize(file.length())
        // Replaces the storage root with the R.string.storage text, then every "/" with " > ", so
        // root/Download/a.zip shows as that text followed by " > Download > a.zip".
        holder.tv_path.text = mLst[position].replace(Environment.getExternalStorageDirectory().absolutePath, mContext.getString(R.string.storage)).replace("/", " > ")

        // Detaching the listener first stops the isChecked assignment below from firing a recycled
        // row's old listener, which would edit the selection or call the listener.
        holder.toggle_select.setOnCheckedChangeListener(null)
        holder.toggle_select.isChecked = mSelectedLst.contains(mLst[position])
        holder.toggle_select.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Reads adapterPosition at click time because the position captured at bind can be
                // stale after later inserts or removals.
                mSelectedLst.add(mLst[holder.adapterPosition])
                mListener.onSelectFileHandler()
            } else {
                mSelectedLst.remove(mLst[holder.adapterPosition])
                mListener.onSelectFileHandler()
            }
        }
        holder.itemView.setOnClickListener {
            // Flipping the toggle fires its change listener, so tapping the row works the same as
            // tapping the toggle.
            holder.toggle_select.isChecked = !holder.toggle_select.isChecked
        }
    }

    // A "checkedChange" payload only refreshes the selection toggle
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list falls through to the full bind, and a non-empty list without
        // "checkedChange" changes nothing.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else if (payloads.contains("checkedChange")) {
            holder.toggle_select.setOnCheckedChangeListener(null)
            holder.toggle_select.isChecked = mSelectedLst.contains(mLst[position])
            holder.toggle_select.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    mSelectedLst.add(mLst[holder.adapterPosition])
                    mListener.onSelectFileHandler()
                } else {
                    mSelectedLst.remove(mLst[holder.adapterPosition])
                    mListener.onSelectFileHandler()
                }
            }
        }
    }

    private fun initImageView(resID: Int, iv: ImageView) {
        Glide.with(mContext).load(resID)
                .thumbnail(0.4f)
                .into(iv)
    }

    /**
     * A path that is already selected is ignored with no notify. The payload rebind sets the
     * toggle with its listener detached, so onSelectFileHandler is not called.
     */
    fun addSelected(pos: Int) {
        if (!mSelectedLst.contains(mLst[pos])) {
            mSelectedLst.add(mLst[pos])
            notifyItemChanged(pos, "checkedChange")
        }
    }

    fun removeSelected(pos: Int) {
        if (mSelectedLst.contains(mLst[pos])) {
            mSelectedLst.remove(mLst[pos])
            notifyItemChanged(pos, "checkedChange")
        }
    }

    /**
     * The diff must run before mLst is cleared, because the callback holds this same list object
     * and would otherwise compare the new list with itself.
     */
    fun updateData(newLst: ArrayList<String>) {
        val result = DiffUtil.calculateDiff(UnzipFileCallbacks(mLst, newLst))
        mLst.clear()
        mLst.addAll(newLst)
        result.dispatchUpdatesTo(this)
    }

}
