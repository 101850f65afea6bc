/*
 * Exercises DesktopLibrary against a ZoteroStubServer loaded from a JSON fixture. Each library()
 * call builds a new DesktopLibrary over a real ZoteroClient and syncs it, so a second call shows
 * what the stub kept after a change. Prefs live in a temp folder named by bradania.data, which
 * must be set before AppPrefs.init.
 */
package com.bradania.desktop.library

import com.bradania.desktop.appContext
import com.bradania.desktop.ui.help.HintCenter
import com.bradania.zotero.help.HintId
import com.bradania.zotero.ui.AppPrefs
import com.bradania.zotero.zotero.ZoteroClient
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import zoterostub.ZoteroStubServer
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class DesktopLibraryTest {
    private val dir = Files.createTempDirectory("library").toFile().also {
        System.setProperty("bradania.data", it.path)
        AppPrefs.init(appContext)
    }
    private val server = ZoteroStubServer(JSONObject(File("stubs/zotero-library.json").readText()))
    /**
     * Port 0 lets the system choose a free port; the returned port goes into the client URL.
     */
    private val port = server.start(0)

    private fun library() = DesktopLibrary(ZoteroClient("http://127.0.0.1:$port", "1", "key"), File(dir, "pdfs")).also { runBlocking { it.sync() } }
    /**
     * Throws when the id is missing, which fails the test.
     */
    private fun DesktopLibrary.doc(id: String) = documents.first { it.id == id }

    @AfterTest
    fun stop() = server.stop()

    @Test
    fun syncListsDocumentsAndFolders() {
        val library = library()
        assertEquals(listOf("ITEM0001", "ITEM0002", "ITEM0003"), library.documents.map { it.id })
        assertEquals(listOf("Deep Learning", "Reading Group"), library.folders.map { it.name })
        // The fixture gives ITEM0001 one child note.
        assertEquals(1, library.doc("ITEM0001").notes.size)
        assertNotNull(library.lastSyncedIso)
    }

    @Test
    fun bibTeXAndCitationKey() {
        val doc = library().doc("ITEM0001")
        assertEquals("silva2021sparse", DesktopLibrary.citationKey(doc))
        val entry = DesktopLibrary.bibTeX(doc)
        assertTrue(entry.startsWith("@article{silva2021sparse,\n"))
        assertTrue("  author = {Silva, Ana and Okafor, Ben},\n" in entry)
        assertTrue("  pages = {101--130},\n" in entry)
    }

    @Test
    fun trashLeavesTheList() {
        // A resume page is stored first so the test can see that trashing clears it.
        AppPrefs.updateReadingResumePage("ITEM0002", 3)
        val library = library()
        library.moveToTrash(library.doc("ITEM0002"))
        assertFalse(library.documents.any { it.id == "ITEM0002" })
        assertNull(AppPrefs.readingResumePage("ITEM0002"))
        // A fresh sync returns 2 items, so the trash reached the stub.
        assertEquals(2, library().documents.size)
    }

    @Test
    fun addToAndRemoveFromCollection() {
        val library = library()
        val group = library.folders.first { it.name == "Reading Group" }
        library.addToCollection(library.doc("ITEM0003"), group)
        val again = library()
        // Setting currentFolder narrows shown to the items in that collection.
        again.currentFolder = group
        assertEquals(listOf("ITEM0002", "ITEM0003"), again.shown.map { it.id })
        again.removeFromCollection(again.doc("ITEM0003"))
        assertEquals(listOf("ITEM0002"), again.shown.map { it.id })
        // A third sync confirms that the removal reached the stub.
        assertEquals(listOf("ITEM0002"), library().documents.filter { group.key in it.collections }.map { it.id })
    }

    @Test
    fun readAndStarSurviveANewSync() {
        val library = library()
        library.setRead(library.doc("ITEM0002"), true)
        library.toggleStar("ITEM0003")
        // Starring ITEM0001 twice leaves only its original tag.
        library.toggleStar("ITEM0001")
        library.toggleStar("ITEM0001")
        val again = library()
        assertEquals(listOf("read"), again.doc("ITEM0002").tags)
        assertEquals(listOf("starred"), again.doc("ITEM0003").tags)
        assertEquals(listOf("transformers"), again.doc("ITEM0001").tags)
    }

    @Test
    fun removeLocalPdf() {
        // The PDF is written under pdfs before the sync, named by item key, so localPdfs finds it.
        val pdf = File(dir, "pdfs/ITEM0001.pdf").apply { parentFile.mkdirs(); writeText("%PDF") }
        AppPrefs.updateReadingResumePage("ITEM0001", 7)
        val library = library()
        assertEquals(setOf("ITEM0001"), library.localPdfs)
        library.removeLocalPdf(library.doc("ITEM0001"))
        assertFalse(pdf.exists())
        assertEquals(emptySet(), library.localPdfs)
        assertNull(AppPrefs.readingResumePage("ITEM0001"))
    }

    @Test
    fun hintShowsOnceAndNotWhileDisabled() {
        // Seen hints are cleared first because AppPrefs and HintCenter are shared objects.
        AppPrefs.updateHintsSeen(emptySet())
        AppPrefs.updateHintsDisabled(true)
        HintCenter.offer(HintId.CROSS_SEARCH)
        assertNull(HintCenter.current)
        AppPrefs.updateHintsDisabled(false)
        HintCenter.offer(HintId.CROSS_SEARCH)
        assertEquals(HintId.CROSS_SEARCH, HintCenter.current)
        HintCenter.dismiss()
        // After dismiss the hint is already in hintsSeen, so a second offer shows nothing.
        HintCenter.offer(HintId.CROSS_SEARCH)
        assertNull(HintCenter.current)
    }

    @Test
    fun unreachableServerLeavesTheListEmpty() {
        // Stopping the stub first makes the sync fail: no sync time, no documents and an error.
        server.stop()
        val library = library()
        assertNull(library.lastSyncedIso)
        assertTrue(library.documents.isEmpty())
        assertNotNull(library.error)
        // Restarted before stop() runs in @AfterTest.
        server.start(0)
    }
}
