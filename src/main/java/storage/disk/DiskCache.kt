/*
 * Adapts DiskLruCache to the Cache interface: each caller key is hashed, and editors and snapshots
 * are wrapped so that file index 0 is exposed as metadata and index 1 as data. A snapshot can be
 * turned into an editor and an editor back into a snapshot, so reads and writes for one entry go
 * through the same hashed key.
 */
package storage.disk

import kotlinx.coroutines.CoroutineDispatcher
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path

internal class DiskCache(
    val maxSize: Long,
    val directory: Path,
    override val fileSystem: FileSystem,
    dispatcher: CoroutineDispatcher,
) : Cache {
    // One metadata file (index 0) and one data file (index 1) per entry
    private val diskLruCache = DiskLruCache(
        fileSystem,
        directory,
        dispatcher,
        maxSize,
        1,
        2
    )

    class CacheEditor(private val editor: DiskLruCache.DiskEditor) : Cache.Editor {

        override val metadata: Path get() = editor.file(0)

        override val data: Path get() = editor.file(1)

        override fun abort() = editor.abort()

        override fun openSnapshot(): CacheSnapshot? =
            editor.snapshot()?.let { CacheSnapshot(it) }
    }

    class CacheSnapshot(private val snapshot: DiskLruCache.DiskSnapshot) : Cache.Snapshot {

        override val metadata: Path get() = snapshot.file(0)

        override val data: Path get() = snapshot.file(1)

        override fun openEditor(): CacheEditor? =
            snapshot.edit()?.let { CacheEditor(it) }

        override fun close() = snapshot.close()

    }

    override fun edit(key: String): Cache.Editor? =
        diskLruCache.edit(keyFor(key))?.let { CacheEditor(it) }

    override fun snapshot(key: String): Cache.Snapshot? =
        diskLruCache[keyFor(key)]?.let { CacheSnapshot(it) }

    /**
     * SHA-256 hex gives a 64-character lowercase name for any URI, so arbitrary strings become
     * fixed-length, filename-safe keys.
     */
    private fun keyFor(uri: String): String {
        return uri.encodeUtf8().sha256().hex()
    }

}
