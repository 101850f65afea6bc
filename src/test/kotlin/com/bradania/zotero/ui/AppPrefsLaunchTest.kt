/*
 * Checks that settings written through AppPrefs survive a restart: the test writes them into a
 * fresh temporary data folder, then starts a second JVM that runs main, which reads them back and
 * prints them as one list. The printed line is compared with the toString of the expected list, so
 * the order of values in main and in expected must stay the same.
 */
package com.bradania.zotero.ui

import com.bradania.desktop.appContext
import com.bradania.desktop.i18n.AppLanguage
import com.bradania.desktop.keys.Chord
import com.bradania.desktop.keys.KeyAction
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals

/** A second launch: prints what AppPrefs read back. */
fun main() {
    AppPrefs.init(appContext)
    with(AppPrefs) {
        println(listOf(language, appearance, pageColor, figureDpi, readingResumePage("doc1"), keyMap.encode(), getWindowBounds(), installId, analyticsId, launches))
    }
}

class AppPrefsLaunchTest {
    @Test
    fun settingsComeBackAfterANewLaunch() {
        val dir = Files.createTempDirectory("prefs").toString()
        // The child JVM gets the same folder through -Dbradania.data, so both processes use one
        // set of stored files.
        System.setProperty("bradania.data", dir)
        AppPrefs.init(appContext)
        AppPrefs.noteLaunch()
        AppPrefs.updateLanguage(AppLanguage.ENGLISH)
        AppPrefs.updateAppearance(Appearance.DARK)
        AppPrefs.updatePageColor(PageColor.SEPIA)
        AppPrefs.updateFigureDpi(600)
        AppPrefs.updateReadingResumePage("doc1", 12)
        AppPrefs.updateKeyMap(AppPrefs.keyMap.with(KeyAction.NEXT_DOCUMENT, Chord(1, 1)))
        AppPrefs.updateWindowBounds(WindowBounds(10, 20, 900, 600))
        val expected = listOf(
            "ENGLISH", "DARK", "SEPIA", 600, 12, "PREVIOUS_DOCUMENT=3:0;NEXT_DOCUMENT=1:1",
            WindowBounds(10, 20, 900, 600), AppPrefs.installId, AppPrefs.analyticsId, 1,
        ).toString()
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "-Dbradania.data=$dir", "-cp", System.getProperty("java.class.path"), "com.bradania.zotero.ui.AppPrefsLaunchTestKt")
            .redirectErrorStream(true).start()
        // Only the last non-blank output line is compared. Anything the child prints earlier is
        // ignored, including stderr, which redirectErrorStream merges into the same stream.
        assertEquals(expected, process.inputStream.bufferedReader().readText().lines().last { it.isNotBlank() })
    }
}
