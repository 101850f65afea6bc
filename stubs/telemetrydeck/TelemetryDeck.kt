// Stand-in for the TelemetryDeck analytics service: each signal is appended as one JSON line to
// analytics.log in the data folder; nothing leaves the machine.
package telemetrydeck

import com.bradania.desktop.dataDir
import org.json.JSONObject
import java.io.File

object TelemetryDeck {
    fun send(appId: String, user: String, type: String, payload: Map<String, String>) {
        val line = JSONObject().put("appID", appId).put("clientUser", user).put("type", type).put("payload", JSONObject(payload))
        synchronized(this) { File(dataDir, "analytics.log").appendText("$line\n") }
    }
}
