// Stand-in for Android's Context on the desktop JVM, which has none: each preferences name is
// kept in a file in the data folder.
package android.content

import java.io.File

class Context(val dataDir: File) {
    fun getSharedPreferences(name: String, mode: Int): SharedPreferences =
        File(dataDir, "$name.prefs").absoluteFile.let { synchronized(open) { open.getOrPut(it) { SharedPreferences(it) } } }

    companion object {
        const val MODE_PRIVATE = 0
        private val open = HashMap<File, SharedPreferences>()
    }
}
