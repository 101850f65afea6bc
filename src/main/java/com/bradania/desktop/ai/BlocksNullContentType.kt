/*
 * Content-type function that ignores its item and always returns null.
 */
package com.bradania.desktop.ai

internal object BlocksNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
