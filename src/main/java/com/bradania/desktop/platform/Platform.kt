/*
 * Reads launch and display facts from the JVM: a debug flag, whether a screen looks like an e-ink
 * panel, and the Windows text-size factor.
 */
package com.bradania.desktop.platform

import java.awt.GraphicsEnvironment

object BuildMode {
    /** On when the program is started with -Dbradania.debug=true. */
    val debugAtLaunch: Boolean = java.lang.Boolean.getBoolean("bradania.debug")
}

/**
 * Headless is checked first, since screen devices can't be listed without a display; an unknown
 * refresh rate is reported as 0, so it doesn't count.
 */
object DesktopPlatform {
    /** E-ink panels report a refresh rate of a few hertz. */
    fun isEinkPanel(): Boolean = !GraphicsEnvironment.isHeadless() &&
        GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices.any { it.displayMode.refreshRate in 1..15 }
}

object WindowsSettings {
    /** Windows' "Text size" setting (TextScaleFactor, in percent) as a factor; 1.0 elsewhere. */
    fun textScaleFactor(): Float {
        if (!System.getProperty("os.name").startsWith("Windows")) return 1.0f
        val out = runCatching {
            ProcessBuilder("reg", "query", "HKCU\\Software\\Microsoft\\Accessibility", "/v", "TextScaleFactor")
                .start().inputStream.bufferedReader().readText()
        }.getOrDefault("")
        // The registry value prints as hex, so 0x7d gives 125 percent and a factor of 1.25; a
        // failed query or a zero value gives 1.0.
        val percent = Regex("0x([0-9a-fA-F]+)").find(out)?.groupValues?.get(1)?.toIntOrNull(16)
        return if (percent != null && percent > 0) percent / 100f else 1.0f
    }
}
