/*
 * Checks how prefs changes become analytics signals, read back from analytics.log in the data
 * folder: one signal per real setting change while sharing is on and none while off, empty-library
 * reasons, the font-size band edges, and updates made before AppPrefs.init, whose id must match
 * the one init reports.
 */
package com.bradania.zotero.observability

import com.bradania.desktop.appContext
import com.bradania.desktop.dataDir
import com.bradania.desktop.library.DesktopLibrary
import com.bradania.desktop.ui.showLibraryEmptyAfterDelay
import com.bradania.zotero.ui.AppPrefs
import com.bradania.zotero.ui.Appearance
import com.bradania.zotero.zotero.ZoteroClient
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import zoterostub.ZoteroStubServer
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals

class AnalyticsTest {
    /**
     * Reuses a bradania.data folder already set by another test, else a new temp folder.
     */
    private val log = File(System.getProperty("bradania.data") ?: Files.createTempDirectory("analytics").toString(), "analytics.log")

    init {
        System.setProperty("bradania.data", log.parent)
        AppPrefs.init(appContext)
    }

    /**
     * Reads and then deletes the log, so each call returns only lines written since the last.
     */
    private fun signals() = log.takeIf { it.exists() }?.readLines()?.map(::JSONObject).orEmpty().also { log.delete() }

    @Test
    fun settingChangeWritesOneSignal() {
        AppPrefs.updateAnalyticsSharing(true)
        AppPrefs.updateAppearance(Appearance.DARK)
        // Setting the same value again is expected to send nothing, so single() passes.
        AppPrefs.updateAppearance(Appearance.DARK)
        val signal = signals().single()
        assertEquals("settingChanged", signal.getString("type"))
        assertEquals(mapOf("setting" to "appearance", "value" to "dark"), signal.getJSONObject("payload").toMap())
        assertEquals(AppPrefs.analyticsId, signal.getString("clientUser"))
        AppPrefs.updateAnalyticsSharing(false)
        AppPrefs.updateAppearance(Appearance.LIGHT)
        assertEquals(emptyList(), signals())
    }

    @Test
    fun emptyLibraryReason() = runBlocking {
        AppPrefs.updateAnalyticsSharing(true)
        val server = ZoteroStubServer(JSONObject("""{"collections":[],"items":[]}"""))
        val library = DesktopLibrary(ZoteroClient("http://127.0.0.1:${server.start(0)}", "1", ""), log.parentFile)
        // The three calls around the sync are expected to give two signals, not_synced then
        // no_items.
        showLibraryEmptyAfterDelay(false, library)
        library.sync()
        showLibraryEmptyAfterDelay(true, library)
        showLibraryEmptyAfterDelay(false, library)
        server.stop()
        assertEquals(listOf("not_synced", "no_items"), signals().map { it.getJSONObject("payload").getString("reason") })
    }

    @Test
    fun fontSizeBandChangesOnlyAtAnEdge() {
        // 0.9 and 1.15 are both default, 1.16 is large and 0.89 is small.
        assertEquals(Analytics.fontSizeBand(0.9f), Analytics.fontSizeBand(1.15f))
        assertNotEquals(Analytics.fontSizeBand(1.15f), Analytics.fontSizeBand(1.16f))
        assertNotEquals(Analytics.fontSizeBand(0.89f), Analytics.fontSizeBand(0.9f))
    }
}

class AnalyticsBeforeInitTest {
    @Test
    fun updatesBeforeInitSendWithoutThrowing() {
        System.setProperty("bradania.data", Files.createTempDirectory("early").toString())
        AppPrefs.updateHandwritingSearchEnabled(false)
        AppPrefs.updateOcrEnabled(false)
        AppPrefs.updateKeyMap(AppPrefs.keyMap)
        // Three updates before init are expected to leave exactly one line.
        val signal = JSONObject(File(dataDir, "analytics.log").readLines().single())
        AppPrefs.init(appContext)
        // The id sent before init must be the one init then reports.
        assertEquals(signal.getString("clientUser"), AppPrefs.analyticsId)
    }
}
