/*
 * Adapts a per-item content-type function to an index lookup over items.
 */
package com.bradania.desktop.ai

internal class BlocksItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
