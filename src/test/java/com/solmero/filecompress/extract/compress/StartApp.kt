package com.solmero.filecompress.extract.compress

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solmero.filecompress.extract.compress.ui.activities.MainActivity
import org.junit.Test
import java.io.File

/**
 * The README's start command: launches MainActivity under Robolectric with storage permission
 * granted, as a new user would, and prints what the screen shows.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        grantStorage()
        val activity = start(MainActivity::class.java).get()
        println("MainActivity started; storage is $storage")
        print(activity.window.decorView, "")
        println("App folder with .temp: " + File(storage, "ZipFileExtractor/.temp").isDirectory)
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) " #" + view.resources.getResourceEntryName(view.id) else ""
        val text = if (view is TextView) " \"" + view.text + "\"" else ""
        println(indent + view.javaClass.simpleName + id + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
