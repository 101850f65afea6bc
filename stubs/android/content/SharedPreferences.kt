// Stand-in for Android's SharedPreferences: typed values in a properties file, written by
// apply() and commit() and read back on the next launch.
package android.content

import java.io.File
import java.util.Properties

class SharedPreferences internal constructor(private val file: File) {
    private val values = HashMap<String, Any>()

    init {
        if (file.exists()) Properties().apply { file.inputStream().use { load(it) } }
            .forEach { (k, v) -> decode(v as String)?.let { values[k as String] = it } }
    }

    private fun get(key: String): Any? = synchronized(values) { values[key] }
    fun getString(key: String, defValue: String?): String? = get(key) as? String ?: defValue
    fun getBoolean(key: String, defValue: Boolean): Boolean = get(key) as? Boolean ?: defValue
    /**
     * A stored value of another type gives the default here, unlike Android, which throws
     * ClassCastException.
     */
    fun getInt(key: String, defValue: Int): Int = get(key) as? Int ?: defValue
    fun getFloat(key: String, defValue: Float): Float = get(key) as? Float ?: defValue
    @Suppress("UNCHECKED_CAST")
    fun getStringSet(key: String, defValues: Set<String>?): Set<String>? = get(key) as? Set<String> ?: defValues
    fun contains(key: String): Boolean = get(key) != null
    fun edit() = Editor()

    inner class Editor {
        private val changes = LinkedHashMap<String, Any?>()
        fun putString(key: String, value: String?) = apply { changes[key] = value }
        fun putBoolean(key: String, value: Boolean) = apply { changes[key] = value }
        fun putInt(key: String, value: Int) = apply { changes[key] = value }
        fun putFloat(key: String, value: Float) = apply { changes[key] = value }
        fun putStringSet(key: String, value: Set<String>?) = apply { changes[key] = value?.toSet() }
        fun remove(key: String) = apply { changes[key] = null }
        // Writes the file before returning, unlike Android's apply(), which changes memory at once
        // and writes to disk in the background.
        fun apply() { commit() }

        fun commit(): Boolean = synchronized(values) {
            changes.forEach { (k, v) -> if (v == null) values.remove(k) else values[k] = v }
            val out = Properties()
            values.forEach { (k, v) -> out[k] = encode(v) }
            file.parentFile.mkdirs()
            file.outputStream().use { out.store(it, null) }
            true
        }
    }

    private companion object {
        // One letter for the type, then the value; a set's strings are separated by newlines.
        fun encode(v: Any): String = when (v) {
            is String -> "s$v"
            is Boolean -> "b$v"
            is Int -> "i$v"
            is Float -> "f$v"
            else -> "S" + (v as Set<*>).joinToString("\n")
        }

        fun decode(s: String): Any? = s.drop(1).let {
            when (s.firstOrNull()) {
                's' -> it
                'b' -> it.toBoolean()
                'i' -> it.toIntOrNull()
                'f' -> it.toFloatOrNull()
                'S' -> if (it.isEmpty()) emptySet() else it.split("\n").toSet()
                else -> null
            }
        }
    }
}
