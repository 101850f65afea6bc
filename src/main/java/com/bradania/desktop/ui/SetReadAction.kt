/*
 * Binds one library and one document into a callback whose Boolean argument is passed straight to
 * setRead as the read flag.
 */
package com.bradania.desktop.ui

import com.bradania.desktop.library.DesktopLibrary
import com.bradania.zotero.zotero.ZoteroClient.RemoteDocument

internal class SetReadAction(
    private val library: DesktopLibrary,
    private val document: RemoteDocument,
) : (Boolean) -> Unit {
    override fun invoke(read: Boolean) {
        library.setRead(document, read)
    }
}
