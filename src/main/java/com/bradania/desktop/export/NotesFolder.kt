/*
 * Keeps a chosen notes folder in preferences and rewrites one Markdown file for each document that
 * has notes whenever write is called, recording the outcome in status for the UI. write also
 * stores the list it was given, so choose can fill a newly picked folder at once. Note HTML
 * becomes Markdown by regex replacement, with &amp; decoded last so an escaped entity such as
 * &amp;lt; ends up as the text &lt;.
 */
package com.bradania.desktop.export

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.bradania.desktop.appContext
import com.bradania.zotero.zotero.ZoteroClient.RemoteDocument
import java.io.File
import java.io.IOException

/** Writes each document's Zotero notes as Markdown, one file a document, into the chosen folder. */
object NotesFolder {
    sealed interface Status {
        data class Written(val name: String) : Status
        data object Unavailable : Status
        data object Failed : Status
    }

    private val prefs get() = appContext.getSharedPreferences("notes", Context.MODE_PRIVATE)

    /**
     * Restored from preferences when the object is first used.
     */
    var folder by mutableStateOf(prefs.getString("folder", null)?.let(::File))
        private set
    var status by mutableStateOf<Status?>(null)
        private set
    private var documents = emptyList<RemoteDocument>()

    fun choose(folder: File) {
        this.folder = folder
        prefs.edit().putString("folder", folder.path).apply()
        write(documents)
    }

    fun stop() {
        folder = null
        status = null
        prefs.edit().remove("folder").apply()
    }

    /** Called after each sync with the library's documents. */
    fun write(documents: List<RemoteDocument>) {
        this.documents = documents
        // With no folder the list is still kept for a later choose.
        val dir = folder ?: return
        if (!dir.isDirectory) {
            status = Status.Unavailable
            return
        }
        try {
            documents.filter { it.notes.isNotEmpty() }.forEach {
                // Reserved characters become underscores, so the title A/B: C gives A_B_ C.md; a
                // blank title falls back to the document id.
                val file = File(dir, it.title.replace(Regex("[\\\\/:*?\"<>|]"), "_").ifBlank { it.id } + ".md")
                file.writeText("# ${it.title}\n\n" + it.notes.joinToString("\n\n---\n\n", transform = ::markdown) + "\n")
                // Status names the last file written; an IOException stops the loop and leaves the
                // files already written in place.
                status = Status.Written(file.name)
            }
        } catch (e: IOException) {
            status = Status.Failed
        }
    }

    /** A note's HTML as Markdown: paragraphs and line breaks kept, bold and italics marked, other tags dropped. */
    private fun markdown(html: String) = html
        .replace(Regex("</p>\\s*|<br\\s*/?>"), "\n").replace(Regex("</?(b|strong)>"), "**").replace(Regex("</?(i|em)>"), "*")
        .replace(Regex("<[^>]+>"), "").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
        .replace("&nbsp;", " ").replace("&amp;", "&").trim()
}
