/*
 * Binds one library and one document into a no-argument callback that calls copyBibTeX for that
 * document.
 */
package com.bradania.desktop.ui

import com.bradania.desktop.library.DesktopLibrary
import com.bradania.zotero.zotero.ZoteroClient.RemoteDocument

internal class CopyBibTeXAction(
    private val library: DesktopLibrary,
    private val document: RemoteDocument,
) : () -> Unit {
    override fun invoke() {
        library.copyBibTeX(document)
    }
}
