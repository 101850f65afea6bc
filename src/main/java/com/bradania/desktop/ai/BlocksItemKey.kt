/*
 * Adapts a per-item key function to an index lookup over items, returning non-null keys.
 */
package com.bradania.desktop.ai

internal class BlocksItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
