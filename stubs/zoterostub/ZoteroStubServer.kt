// Stand-in for the Zotero Web API server (version 3): one user library, loaded from a JSON file
// (zotero-library.json beside this file), kept in memory. It serves the collections and the
// items, leaving trashed ones out, and applies each PATCH to an item from then on.
package zoterostub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress

class ZoteroStubServer(library: JSONObject) {
    private val collections = library.getJSONArray("collections")
    private val items = library.getJSONArray("items").map { it as JSONObject }
    private var version = items.maxOfOrNull { it.getInt("version") } ?: 0
    private lateinit var server: HttpServer

    /** Starts on [port] of 127.0.0.1 (0: a free one) and returns the port. */
    fun start(port: Int): Int {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/users/") { ex -> ex.use { synchronized(this) { handle(it) } } }
        server.start()
        return server.address.port
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val parts = ex.requestURI.path.trim('/').split('/') // users, id, collections|items, key?
        val query = ex.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        val list = when (parts.getOrNull(2)) {
            "collections" -> collections.map { it as JSONObject }
            "items" -> items.filter { it.getJSONObject("data").optInt("deleted") == 0 }
            else -> return ex.sendResponseHeaders(404, -1)
        }
        // Applies the patch without any version check, unlike the Zotero API, which answers 428
        // when the version is missing and 412 when it is stale.
        if (ex.requestMethod == "PATCH" && parts.size == 4) {
            val item = items.firstOrNull { it.getString("key") == parts[3] } ?: return ex.sendResponseHeaders(404, -1)
            val patch = JSONObject(ex.requestBody.readAllBytes().decodeToString())
            patch.keySet().forEach { item.getJSONObject("data").put(it, patch.get(it)) }
            item.put("version", ++version)
            item.getJSONObject("data").put("version", version)
            ex.responseHeaders.add("Last-Modified-Version", "$version")
            return ex.sendResponseHeaders(204, -1)
        }
        val start = query["start"]?.toIntOrNull() ?: 0
        // No upper bound here. The Zotero API caps limit at 100 and also sends Total-Results,
        // which this stub leaves out.
        val limit = query["limit"]?.toIntOrNull() ?: 25
        val body = JSONArray(list.drop(start).take(limit)).toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.responseHeaders.add("Last-Modified-Version", "$version")
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.write(body)
    }
}

/** Arguments: the port, then the library file (default stubs/zotero-library.json). */
fun main(args: Array<String>) {
    val file = File(args.getOrElse(1) { "stubs/zotero-library.json" })
    val port = ZoteroStubServer(JSONObject(file.readText())).start(args.getOrElse(0) { "8085" }.toInt())
    println("Zotero stand-in on http://127.0.0.1:$port")
}
