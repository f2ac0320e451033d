/*
 * Tells DiffUtil how the old and new path lists differ, matching rows by exact path string.
 */
package com.solmero.filecompress.extract.compress.adapters

import android.support.v7.util.DiffUtil

class UnzipFileCallbacks(private val mOldList: ArrayList<String>, private val mNewList: ArrayList<String>) : DiffUtil.Callback() {
    /**
     * Contents use the same test, so shared paths only stay or move, never change.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = mOldList[oldItemPosition] == mNewList[newItemPosition]

    override fun getOldListSize(): Int = mOldList.size

    override fun getNewListSize(): Int = mNewList.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = mOldList[oldItemPosition] == mNewList[newItemPosition]

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? = super.getChangePayload(oldItemPosition, newItemPosition)
}
