package com.bradania.zotero

import com.bradania.desktop.platform.BuildMode

/**
 * Build constants for the desktop app.
 *
 * [DEBUG] alone is computed at launch (see [BuildMode]) rather than
 * written in by hand.
 */
object BuildConfig {
    @JvmField
    val DEBUG: Boolean = BuildMode.debugAtLaunch

    /** Release version name. */
    const val VERSION_NAME = "1.0.5"

    /** Build number. */
    const val VERSION_CODE = 1

    /** Client platform identifier of this build. */
    const val CLIENT_PLATFORM = "read-windows"

    /** Edition of this build. */
    const val EDITION = "read"

    /** TelemetryDeck app id. */
    const val TELEMETRYDECK_APP_ID = "<TELEMETRYDECK_APP_ID>"

    /** Edition reported to TelemetryDeck. */
    const val TELEMETRYDECK_EDITION = "read"

    /** Observability debugging switch; off in this build. */
    const val OBSERVABILITY_DEBUG = false

    /** Sentry DSN crash and issue reports are sent to. */
    const val SENTRY_DSN = "<SENTRY_DSN>"

    /**
     * Public keys that verify licenses, as `kid:pubkey` entries.
     */
    const val LICENSE_PUBLIC_KEYS = "WrttyGHSDLkdilMm4g3M8gApDkh-TVmVUCWa-uUPjXc:SIUiPYC3BTL20eV8XfkYD0wTRY0eTGQnlIe3hPPaer0"

    /** Base URL of the backend service. */
    const val BRADANIA_BASE_URL = "https://vendor.example"
}
