/*
 * Holds one payload key string that can be read anywhere but reassigned only inside this object.
 */
package com.solmero.filecompress.extract.compress.utils

object Payload {
    var changeSelectedState = "changeSelectedState"
        private set
}
