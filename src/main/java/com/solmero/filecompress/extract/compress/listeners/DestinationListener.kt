/*
 * Declares two callbacks: one takes a destination directory string, and the other takes no
 * arguments.
 */
package com.solmero.filecompress.extract.compress.listeners

interface DestinationListener {
    fun onOKClicked(destinationDir: String)
    fun goToDestination()
}
