/*
 * Talks to one user's Zotero library over HTTP. send() builds each request under
 * baseUrl/users/userId with the API version and key headers and turns any status outside 200..299
 * into an IOException; all() pages through list endpoints; documents() turns raw items into
 * RemoteDocuments with their child notes; update() and its wrappers PATCH one item, guarded by the
 * version it was read at.
 */
package com.bradania.zotero.zotero

import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** The Zotero Web API (version 3) for one user library. */
class ZoteroClient(private val baseUrl: String, private val userId: String, private val apiKey: String) {
    data class RemoteFolder(val key: String, val name: String)

    /** A top-level item; [id] is its key, [fields] the other fields BibTeX uses, [notes] its child notes (HTML). */
    data class RemoteDocument(
        val id: String,
        val version: Int,
        val itemType: String,
        val title: String,
        val creators: List<String>,
        val date: String,
        val abstract: String,
        val fields: Map<String, String>,
        val collections: List<String>,
        val tags: List<String>,
        val notes: List<String>,
    )

    private val http = HttpClient.newHttpClient()

    private fun send(path: String, build: HttpRequest.Builder.() -> Unit = {}): HttpResponse<String> {
        // trimEnd keeps a base URL that ends in a slash from giving a double slash before users.
        val request = HttpRequest.newBuilder(URI("${baseUrl.trimEnd('/')}/users/$userId/$path"))
            .header("Zotero-API-Version", "3").header("Zotero-API-Key", apiKey).apply(build).build()
        val response = http.send(request, HttpResponse.BodyHandlers.ofString())
        if (response.statusCode() !in 200..299) throw IOException("Zotero: HTTP ${response.statusCode()} for $path")
        return response
    }

    /** Every page of a list request. */
    private fun all(path: String): List<JSONObject> {
        val out = ArrayList<JSONObject>()
        // Each page starts at the count read so far and a page shorter than 100 ends the loop: 230
        // items take requests at 0, 100 and 200, while exactly 200 need a third request that
        // returns an empty page.
        do {
            val page = JSONArray(send("$path?limit=100&start=${out.size}").body())
            page.forEach { out += it as JSONObject }
        } while (page.length() == 100)
        return out
    }

    fun folders(): List<RemoteFolder> = all("collections").map { it.getJSONObject("data") }
        .map { RemoteFolder(it.getString("key"), it.getString("name")) }

    fun documents(): List<RemoteDocument> {
        // The version sits beside data, not inside it, so it is copied in for update() to send
        // back.
        val items = all("items").map { it.getJSONObject("data").put("version", it.getInt("version")) }
        // Child notes are grouped by their parentItem key and matched to items by key below.
        val notes = items.filter { it.optString("itemType") == "note" }.groupBy({ it.optString("parentItem") }, { it.optString("note") })
        // Notes and attachments are not documents themselves.
        return items.filter { it.optString("itemType") !in setOf("note", "attachment") }.map { d ->
            fun strings(name: String, field: String?) =
                d.optJSONArray(name)?.map { if (field == null) it.toString() else (it as JSONObject).optString(field) }.orEmpty()
            // A creator with a name field uses it, otherwise "lastName, firstName"; fields keeps
            // only the BIBTEX_FIELDS that are non-empty.
            RemoteDocument(
                id = d.getString("key"),
                version = d.getInt("version"),
                itemType = d.optString("itemType"),
                title = d.optString("title"),
                creators = d.optJSONArray("creators")?.map { c ->
                    (c as JSONObject).optString("name").ifEmpty { "${c.optString("lastName")}, ${c.optString("firstName")}" }
                }.orEmpty(),
                date = d.optString("date"),
                abstract = d.optString("abstractNote"),
                fields = BIBTEX_FIELDS.associateWith { d.optString(it) }.filterValues { it.isNotEmpty() },
                collections = strings("collections", null),
                tags = strings("tags", "tag"),
                notes = notes[d.getString("key")].orEmpty(),
            )
        }
    }

    /** Changes the item's fields in [patch]; returns its new version. */
    fun update(document: RemoteDocument, patch: JSONObject): Int = send("items/${document.id}") {
        // The server applies the patch only if the item is still at this version; a refusal
        // arrives as a non-2xx status and throws in send(). The result falls back to the old
        // version when no Last-Modified-Version header comes back.
        header("If-Unmodified-Since-Version", document.version.toString())
        header("Content-Type", "application/json")
        method("PATCH", HttpRequest.BodyPublishers.ofString(patch.toString()))
    }.headers().firstValue("Last-Modified-Version").map(String::toInt).orElse(document.version)

    fun trash(document: RemoteDocument) = update(document, JSONObject().put("deleted", 1))
    /**
     * Replaces the whole list rather than adding to it; setTags does the same for tags.
     */
    fun setCollections(document: RemoteDocument, keys: List<String>) = update(document, JSONObject().put("collections", keys))
    fun setTags(document: RemoteDocument, tags: List<String>) =
        update(document, JSONObject().put("tags", tags.map { JSONObject().put("tag", it) }))

    companion object {
        val BIBTEX_FIELDS = listOf("publicationTitle", "volume", "issue", "pages", "publisher", "DOI", "url")
    }
}
