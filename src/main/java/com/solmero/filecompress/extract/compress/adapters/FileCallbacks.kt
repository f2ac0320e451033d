/*
 * Tells DiffUtil how the old and new file lists line up, treating two entries as the same item,
 * and as unchanged, when their absolute paths are equal.
 */
package com.solmero.filecompress.extract.compress.adapters

import android.support.v7.util.DiffUtil

import java.io.File

class FileCallbacks(private val mOldList: ArrayList<File>, private val mNewList: ArrayList<File>) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return mOldList[oldItemPosition].absolutePath == mNewList[newItemPosition].absolutePath
    }

    override fun getOldListSize(): Int {
        return mOldList.size
    }

    override fun getNewListSize(): Int {
        return mNewList.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Compares paths again, so a matched file never counts as changed. Only inserts, removals
        // and moves are dispatched, and a row whose file changed on disk is not rebound.
        return mOldList[oldItemPosition].absolutePath == mNewList[newItemPosition].absolutePath
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        // Returns the base default, so no payload comes with change events.
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}
