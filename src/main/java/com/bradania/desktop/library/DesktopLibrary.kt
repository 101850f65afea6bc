/*
 * Holds the synced library as Compose state and applies edits through the client. sync refreshes
 * the folders, the documents and the set of local PDFs, then passes the documents to NotesFolder.
 * Every edit goes through change, which updates the in-memory list only after the server call
 * returns a version. error holds the last failure text from either path, and a success clears it.
 * Citation keys and BibTeX are built from the document's fields and placed on the system
 * clipboard.
 */
package com.bradania.desktop.library

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.bradania.desktop.export.NotesFolder
import com.bradania.zotero.ui.AppPrefs
import com.bradania.zotero.zotero.ZoteroClient
import com.bradania.zotero.zotero.ZoteroClient.RemoteDocument
import com.bradania.zotero.zotero.ZoteroClient.RemoteFolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.io.File
import java.text.Normalizer
import java.time.Instant

/** The Zotero library as the window shows it; a document's PDF is local when [pdfDir] holds KEY.pdf. */
class DesktopLibrary(private val client: ZoteroClient, private val pdfDir: File) {
    var documents by mutableStateOf(emptyList<RemoteDocument>())
        private set
    var folders by mutableStateOf(emptyList<RemoteFolder>())
        private set
    /** Null shows all documents. */
    var currentFolder by mutableStateOf<RemoteFolder?>(null)
    var loading by mutableStateOf(false)
        private set
    var lastSyncedIso by mutableStateOf<String?>(null)
        private set
    /** The last failure, until a sync or change succeeds. */
    var error by mutableStateOf<String?>(null)
        private set
    var localPdfs by mutableStateOf(emptySet<String>())
        private set

    /**
     * A folder's documents are those whose collections list its key; the window applies its search
     * filter on top of this.
     */
    val shown: List<RemoteDocument>
        get() = currentFolder?.let { f -> documents.filter { f.key in it.collections } } ?: documents

    suspend fun sync() = withContext(Dispatchers.IO) {
        // loading is cleared in finally, so a failed sync still re-enables the Sync button.
        loading = true
        try {
            folders = client.folders()
            documents = client.documents()
            // Local means the file exists at sync time; PDFs added or deleted elsewhere show up
            // only at the next sync.
            localPdfs = documents.filter { pdfFile(it).isFile }.map { it.id }.toSet()
            lastSyncedIso = Instant.now().toString()
            error = null
            // Reached only when both fetches succeed, so a failed sync leaves the notes files as
            // they were.
            NotesFolder.write(documents)
        } catch (e: Exception) {
            error = e.toString()
        } finally {
            loading = false
        }
    }

    fun pdfFile(document: RemoteDocument) = File(pdfDir, "${document.id}.pdf")

    fun copyBibTeX(document: RemoteDocument) = clipboard(bibTeX(document))
    fun copyCitationKey(document: RemoteDocument) = clipboard(citationKey(document))

    fun moveToTrash(document: RemoteDocument) {
        // Preferences forget the document only when the trash call succeeded.
        if (change(document, null) { client.trash(document) }) AppPrefs.forgetDocuments(listOf(document.id))
    }

    /** The document leaves the current folder. */
    fun removeFromCollection(document: RemoteDocument) {
        val folder = currentFolder ?: return
        setCollections(document, document.collections - folder.key)
    }

    fun addToCollection(document: RemoteDocument, folder: RemoteFolder) {
        // Adding a folder the document is already in sends nothing.
        if (folder.key !in document.collections) setCollections(document, document.collections + folder.key)
    }

    fun setRead(document: RemoteDocument, read: Boolean) = setTag(document, READ, read)

    fun toggleStar(id: String) {
        val document = documents.firstOrNull { it.id == id } ?: return
        setTag(document, STARRED, STARRED !in document.tags)
    }

    fun removeLocalPdf(document: RemoteDocument) {
        pdfFile(document).delete()
        localPdfs = localPdfs - document.id
        AppPrefs.forgetDocuments(listOf(document.id))
    }

    private fun setCollections(document: RemoteDocument, keys: List<String>) =
        change(document, document.copy(collections = keys)) { client.setCollections(document, keys) }

    private fun setTag(document: RemoteDocument, tag: String, on: Boolean) {
        // The tag is removed and then added back only when on, so turning read on for [read, x]
        // gives [x, read], and turning it off gives [x].
        val tags = document.tags - tag + listOfNotNull(tag.takeIf { on })
        change(document, document.copy(tags = tags)) { client.setTags(document, tags) }
    }

    /** Sends a change; on success the list holds [changed] (null: the document leaves it) at its new version. */
    private fun change(document: RemoteDocument, changed: RemoteDocument?, send: () -> Int): Boolean = try {
        // send returns the new version; the list changes only after it returns, so a failed call
        // leaves documents untouched.
        val version = send()
        // mapNotNull drops the document when changed is null, which is how trashing removes it.
        documents = documents.mapNotNull { if (it.id == document.id) changed?.copy(version = version) else it }
        error = null
        true
    } catch (e: Exception) {
        error = e.toString()
        false
    }

    private fun clipboard(text: String) = Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null)

    companion object {
        const val READ = "read"
        const val STARRED = "starred"

        // NFD splits accented letters into a base letter and a mark, so Müller keeps Muller once
        // non-alphanumerics are stripped.
        private fun ascii(text: String) = Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("[^A-Za-z0-9]"), "")
        // The first run of four digits in the date, or empty when there is none.
        private fun year(document: RemoteDocument) = Regex("\\d{4}").find(document.date)?.value.orEmpty()

        /** First author's last name, year, first title word of four letters or more: silva2021sparse. */
        fun citationKey(document: RemoteDocument): String {
            val last = document.creators.firstOrNull()?.substringBefore(',').orEmpty()
            val word = document.title.split(Regex("\\W+")).firstOrNull { it.length > 3 }.orEmpty()
            // Creators [Silva, Ana], a date holding 2021 and the title Sparse models of text give
            // silva2021sparse; an empty result falls back to the document id.
            return (ascii(last) + year(document) + ascii(word)).lowercase().ifEmpty { document.id }
        }

        fun bibTeX(document: RemoteDocument): String {
            // Item types outside this table become misc.
            val type = mapOf(
                "journalArticle" to "article", "book" to "book", "bookSection" to "incollection",
                "conferencePaper" to "inproceedings", "thesis" to "phdthesis", "report" to "techreport",
            )[document.itemType] ?: "misc"
            val f = document.fields
            // Pages get BibTeX's range dash, so 12-19 becomes 12--19; conference papers put
            // publicationTitle in booktitle and others put it in journal.
            val entries = listOf(
                "title" to document.title, "author" to document.creators.joinToString(" and "), "year" to year(document),
                (if (type == "inproceedings") "booktitle" else "journal") to f["publicationTitle"],
                "volume" to f["volume"], "number" to f["issue"], "pages" to f["pages"]?.replace("-", "--"),
                "publisher" to f["publisher"], "doi" to f["DOI"], "url" to f["url"],
            )
            // Null or empty values are left out, and the rest become lines such as title = {…},
            // joined by commas inside @article{key, … }.
            return entries.filter { !it.second.isNullOrEmpty() }
                .joinToString(",\n", "@$type{${citationKey(document)},\n", "\n}\n") { "  ${it.first} = {${it.second}}" }
        }
    }
}
