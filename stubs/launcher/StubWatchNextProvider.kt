/*
 * Stands in for the Android TV launcher's Watch Next provider (a host program the device ships,
 * authority android.media.tv): an in-memory ContentProvider holding the rows of the
 * watch_next_program table. Insert gives each row its _id; query, update and delete act on the one
 * row a content URI ending in an _id names, or on every row for the table's URI. install()
 * registers it with Robolectric and reports the leanback feature, as a TV device does; Robolectric
 * resets both after each test, so install before each launch.
 */
package stubs.launcher

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.media.tv.TvContract
import android.net.Uri
import android.provider.BaseColumns
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StubWatchNextProvider : ContentProvider() {
    private val rows = sortedMapOf<Long, ContentValues>()
    private var nextId = 1L

    override fun onCreate() = true

    /** The rows [uri] names: the one row of its _id, or all rows of the table; null for another path. */
    private fun selected(uri: Uri): List<Long>? {
        if (uri.pathSegments.firstOrNull() != TvContract.WatchNextPrograms.CONTENT_URI.lastPathSegment) return null
        val id = uri.pathSegments.getOrNull(1)?.toLongOrNull() ?: return rows.keys.toList()
        return listOfNotNull(id.takeIf { it in rows })
    }

    override fun getType(uri: Uri): String? = when (uri.pathSegments.size) {
        1 -> TvContract.WatchNextPrograms.CONTENT_TYPE
        2 -> TvContract.WatchNextPrograms.CONTENT_ITEM_TYPE
        else -> null
    }

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (selected(uri) == null || uri.pathSegments.size != 1) return null
        val id = nextId++
        rows[id] = ContentValues(values ?: ContentValues()).apply { put(BaseColumns._ID, id) }
        return ContentUris.withAppendedId(TvContract.WatchNextPrograms.CONTENT_URI, id)
    }

    @Synchronized
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        val ids = selected(uri) ?: return null
        // Without a projection, every column any row holds.
        val columns = projection ?: ids.flatMap { rows.getValue(it).keySet() }.distinct().toTypedArray()
        return MatrixCursor(columns).apply { ids.forEach { id -> addRow(columns.map { rows.getValue(id).get(it) }) } }
    }

    @Synchronized
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val ids = selected(uri) ?: return 0
        ids.forEach { id -> values?.let { rows.getValue(id).putAll(it) }; rows.getValue(id).put(BaseColumns._ID, id) }
        return ids.size
    }

    @Synchronized
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val ids = selected(uri) ?: return 0
        ids.forEach { rows.remove(it) }
        return ids.size
    }

    companion object {
        fun install(context: Context) {
            Robolectric.buildContentProvider(StubWatchNextProvider::class.java).create(TvContract.AUTHORITY)
            shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        }
    }
}
