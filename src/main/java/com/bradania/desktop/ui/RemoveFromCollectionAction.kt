/*
 * Binds one library and one document into a no-argument callback that calls removeFromCollection
 * for that document, with no other logic.
 */
package com.bradania.desktop.ui

import com.bradania.desktop.library.DesktopLibrary
import com.bradania.zotero.zotero.ZoteroClient.RemoteDocument

internal class RemoveFromCollectionAction(
    private val library: DesktopLibrary,
    private val document: RemoteDocument,
) : () -> Unit {
    override fun invoke() {
        library.removeFromCollection(document)
    }
}
