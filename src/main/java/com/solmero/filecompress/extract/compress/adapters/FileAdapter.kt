/*
 * Shows files and folders as selectable cards in a RecyclerView, with an icon chosen by extension
 * and a Glide preview loaded over it. The selection is kept as a set of absolute paths. Taps and
 * long presses toggle it, repaint only the touched card through a payload rebind, and report the
 * change to the listener. A tap on an unselected folder is passed on for navigation instead.
 * updateData swaps in a new list and lets DiffUtil dispatch the row changes.
 */
package com.solmero.filecompress.extract.compress.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solmero.filecompress.extract.compress.R
import com.solmero.filecompress.extract.compress.listeners.FileAdapterListener
import com.solmero.filecompress.extract.compress.utils.Payload
import com.dravaren.sms.popupmessage.widgets.SquareCardView
import com.dravaren.sms.popupmessage.widgets.SquareImageView
import com.dravaren.sms.popupmessage.widgets.TVCustom

import java.io.File

/**
 * When showFile is false, no item can be selected: taps only open folders and long presses do
 * nothing. mLst is held by reference, and updateData changes it in place.
 */
class FileAdapter(private val mContext: Context, private var mLst: ArrayList<File>, private val showFile: Boolean,
private val mListener: FileAdapterListener) : RecyclerView.Adapter<FileAdapter.ViewHolder>() {
    /**
     * Items are matched by absolute path, so a selection still applies when a reload creates new
     * File objects for the same paths.
     */
    private val fileSelectedSet by lazy {
        HashSet<String>()
    }

    /**
     * Adds to the current selection without clearing it. It does not notify the adapter, so only
     * rows bound afterwards show the change.
     */
    fun setFileSelectedSet(lst: ArrayList<String>) {
        for (s in lst) {
            fileSelectedSet.add(s)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_file, parent, false))
    }

    override fun getItemCount(): Int {
        return mLst.size
    }

    override fun onBindViewHolder(holder: FileAdapter.ViewHolder, position: Int) {
        val file = mLst[position]
        holder.tvName.text = file.name
        // Only regular files get extension icons. Folders, and paths that no longer exist, take
        // the else branch, where listFiles returns null and the empty-folder icon is shown.
        if (file.isFile) {
            when {
                // Each check needs the full suffix, so "a.docx" does not match ".doc" and reaches
                // the .docx case.
                checkType(file, ".rar") -> bindImageView(holder.imFile, R.drawable.ic_rar, Uri.fromFile
                (file))
                checkType(file, ".zip") -> bindImageView(holder.imFile, R.drawable.ic_zip, Uri.fromFile
                (file))
                checkType(file, ".aac") -> bindImageView(holder.imFile, R.drawable.ic_aac, Uri.fromFile
                (file))
                checkType(file, ".apk") -> bindImageView(holder.imFile, R.drawable.ic_apk, Uri.fromFile
                (file))
                checkType(file, ".doc") -> bindImageView(holder.imFile, R.drawable.ic_doc, Uri.fromFile
                (file))
                checkType(file, ".docx") -> bindImageView(holder.imFile, R.drawable.ic_docx, Uri.fromFile
                (file))
                checkType(file, ".flac") -> bindImageView(holder.imFile, R.drawable.ic_flac, Uri.fromFile
                (file))
                checkType(file, ".mp3") -> bindImageView(holder.imFile, R.drawable.ic_mp3, Uri.fromFile
                (file))
                checkType(file, ".mp4") -> bindImageView(holder.imFile, R.drawable.ic_mp4, Uri.fromFile
                (file))
                checkType(file, ".pdf") -> bindImageView(holder.imFile, R.drawable.ic_pdf, Uri.fromFile
                (file))
                checkType(file, ".txt") -> bindImageView(holder.imFile, R.drawable.ic_txt, Uri.fromFile
                (file))
                checkType(file, ".xls") -> bindImageView(holder.imFile, R.drawable.ic_xls, Uri.fromFile
                (file))
                else -> bindImageView(holder.imFile, R.drawable.ic_file, Uri.fromFile(file))
            }
        } else {
            // An unreadable directory lists as null; show it as empty
            if (file.listFiles()?.isEmpty() ?: true) {
                bindImageView(holder.imFile, R.drawable.ic_empty_folder, Uri.fromFile(file))
            } else {
                bindImageView(holder.imFile, R.drawable.ic_folder, Uri.fromFile(file))
            }
        }
        // The same selection styling is repeated in the payload bind, so both paths must be
        // changed together.
        if (fileSelectedSet.contains(file.absolutePath)) {
            holder.imItemSelected.visibility = View.VISIBLE
            (holder.itemView as SquareCardView).setCardBackgroundColor(ContextCompat.getColor(mContext, R.color
                    .colorCardViewSelected))
        } else {
            holder.imItemSelected.visibility = View.INVISIBLE
            (holder.itemView as SquareCardView).setCardBackgroundColor(ContextCompat.getColor(mContext, R.color
                    .colorCardViewNormal))
        }
        // The listener is replaced on every bind, so it always captures the current row's file.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // An unselected folder opens. An unselected file toggles only when showFile is
                // set. An already selected item, folder or file, can only be unselected.
                if (!fileSelectedSet.contains(file.absolutePath)) {
                    if (file.isDirectory)
                        mListener.onFileClicked(file)
                    else if(showFile)
                        // adapterPosition is used instead of the captured position, because diff
                        // updates may have moved the row since it was bound.
                        addOrRemoveFileSelected(file, holder.adapterPosition)
                } else {
                    if(showFile)
                        addOrRemoveFileSelected(file, holder.adapterPosition)
                }
            }
        })
        // A long press toggles folders too, which lets folders be selected. Returning true
        // consumes the event, so no click follows.
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                if(showFile)
                    addOrRemoveFileSelected(file, holder.adapterPosition)
                return true
            }
        })
    }

    // Partial rebind: only the selection state is refreshed
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payload, this falls back to the full bind above.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        val file = mLst[position]
        // Repaints only the selection state and skips the Glide reload, so the preview does not
        // flicker.
        if (payloads.contains(Payload.changeSelectedState)) {
            if (fileSelectedSet.contains(file.absolutePath)) {
                holder.imItemSelected.visibility = View.VISIBLE
                (holder.itemView as SquareCardView).setCardBackgroundColor(ContextCompat.getColor(mContext, R.color
                        .colorCardViewSelected))
            } else {
                holder.imItemSelected.visibility = View.INVISIBLE
                (holder.itemView as SquareCardView).setCardBackgroundColor(ContextCompat.getColor(mContext, R.color
                        .colorCardViewNormal))
            }
        }
    }

    /**
     * The set is changed before notifyItemChanged, so the payload rebind reads the new state. The
     * listener is called only when add or remove actually changed the set.
     */
    private fun addOrRemoveFileSelected(f: File, pos: Int) {
        if (fileSelectedSet.contains(f.absolutePath)) {
            if (fileSelectedSet.remove(f.absolutePath)) {
                notifyItemChanged(pos, Payload.changeSelectedState)
                mListener.onFileUnselected(f)
            }
        } else {
            if (fileSelectedSet.add(f.absolutePath)) {
                notifyItemChanged(pos, Payload.changeSelectedState)
                mListener.onFileSelected(f)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imFile = itemView.findViewById<SquareImageView>(R.id.im_file)
        val tvName = itemView.findViewById<TVCustom>(R.id.tv_name)
        val imItemSelected = itemView.findViewById<ImageView>(R.id.im_item_selected)

    }

    @SuppressLint("CheckResult")
    fun bindImageView(iv: SquareImageView, defIcon: Int, mUri: Uri) {
        val options = RequestOptions()
        // Placeholder and error use the same icon, so a file that Glide cannot decode keeps its
        // type icon.
        options.placeholder(defIcon)
        options.error(defIcon)
        // thumbnail(0.4f) shows a 40%-size load first, while the full image finishes.
        Glide.with(mContext).setDefaultRequestOptions(options).load(mUri).thumbnail(0.4f).into(iv)
    }

    fun updateData(newLst: ArrayList<File>) {
        // The diff is computed before mLst is cleared, because the callback reads the old
        // contents.
        val diffResult = DiffUtil.calculateDiff(FileCallbacks(mLst, newLst))
        mLst.clear()
        mLst.addAll(newLst)
        diffResult.dispatchUpdatesTo(this)
    }

    private fun checkType(mFile: File, mType: String): Boolean {
        if (mFile.isFile) {
            // The whole path is lowercased, so "/sdcard/Song.MP3" matches ".mp3". Folders always
            // return false.
            return mFile.absolutePath.toLowerCase().endsWith(mType)
        }
        return false
    }
}
