/*
 * Unlike the other actions, binds only the library; each call supplies a document, and toggleStar
 * receives just its id.
 */
package com.bradania.desktop.ui

import com.bradania.desktop.library.DesktopLibrary
import com.bradania.zotero.zotero.ZoteroClient.RemoteDocument

internal class ToggleStarAction(
    private val library: DesktopLibrary,
) : (RemoteDocument) -> Unit {
    override fun invoke(document: RemoteDocument) {
        library.toggleStar(document.id)
    }
}
