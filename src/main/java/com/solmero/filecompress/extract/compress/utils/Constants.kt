/*
 * Holds action name strings in one shared object. Callers can read them, but only this object can
 * reassign them.
 */
package com.solmero.filecompress.extract.compress.utils

object Constants {
    var actionGoDirectory = "com.action.goDirectory"
        private set
    var actionGoDirectorySelected = "com.action.actionGoDirectorySelected"
        private set
    var actionSelected = "com.action.actionSelected"
        private set
    var actionUnselected = "com.action.actionUnselected"
        private set
}
