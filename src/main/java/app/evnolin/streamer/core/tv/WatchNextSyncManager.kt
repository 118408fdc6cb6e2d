/*
 * Mirrors the app's continue-watching list into the Android TV Watch Next provider and does
 * nothing on devices without the leanback feature. A sync converts items to entries through
 * WatchNextPayloads and reads the provider's rows keyed by internal provider id. It then updates
 * rows that match an entry, inserts the rest and deletes rows whose id is no longer wanted.
 * removeByContentKey uses the same lookup to delete one row. All provider calls run on the IO
 * dispatcher, and runCatching swallows any exception, so a failure partway leaves earlier changes
 * in place with nothing reported.
 */
package app.evnolin.streamer.core.tv

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.tvprovider.media.tv.WatchNextProgram
import app.evnolin.streamer.core.network.HomeMediaDto
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class WatchNextSyncManager @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * The leanback check is made once on first use and cached for the life of this singleton.
     */
    private val isTvDevice: Boolean by lazy {
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }

    suspend fun syncContinueWatching(items: List<HomeMediaDto>) {
        if (!isTvDevice) return

        withContext(Dispatchers.IO) {
            runCatching {
                // Items that toWatchNextEntry maps to null are dropped here, so their ids never
                // reach desiredIds and their existing rows are deleted below.
                val entries = items.mapNotNull { WatchNextPayloads.toWatchNextEntry(it) }
                val existingIds = queryExistingProgramIds()

                // Every id written in this pass goes into desiredIds, and the delete loop keeps
                // only those rows. For example, with existing rows {a, b} and entries {b, c}, b is
                // updated, c is inserted and a is deleted.
                val desiredIds = HashSet<String>(entries.size)
                entries.forEach { entry ->
                    desiredIds.add(entry.internalProviderId)
                    val program = buildProgram(entry)
                    val existingId = existingIds[entry.internalProviderId]
                    if (existingId != null) {
                        val targetUri = ContentUris.withAppendedId(
                            TvContractCompat.WatchNextPrograms.CONTENT_URI,
                            existingId,
                        )
                        context.contentResolver.update(targetUri, program.toContentValues(), null, null)
                    } else {
                        context.contentResolver.insert(TvContractCompat.WatchNextPrograms.CONTENT_URI, program.toContentValues())
                    }
                }

                // Drop programs that are no longer part of the continue-watching list.
                existingIds.forEach { (providerId, programId) ->
                    if (providerId !in desiredIds) {
                        context.contentResolver.delete(
                            ContentUris.withAppendedId(TvContractCompat.WatchNextPrograms.CONTENT_URI, programId),
                            null,
                            null,
                        )
                    }
                }
            }
        }
    }

    suspend fun removeByContentKey(contentKey: String) {
        if (!isTvDevice || contentKey.isBlank()) return
        withContext(Dispatchers.IO) {
            runCatching {
                // The content key is matched against internal provider ids, and a key with no row
                // returns early without touching the provider.
                val programId = queryExistingProgramIds()[contentKey] ?: return@runCatching
                context.contentResolver.delete(
                    ContentUris.withAppendedId(TvContractCompat.WatchNextPrograms.CONTENT_URI, programId),
                    null,
                    null,
                )
            }
        }
    }

    private fun queryExistingProgramIds(): Map<String, Long> {
        val projection = arrayOf(
            TvContractCompat.WatchNextPrograms._ID,
            TvContractCompat.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID,
        )
        context.contentResolver.query(
            TvContractCompat.WatchNextPrograms.CONTENT_URI,
            projection,
            null,
            null,
            null,
        )?.use { cursor ->
            val ids = mutableMapOf<String, Long>()
            val idIndex = cursor.getColumnIndex(TvContractCompat.WatchNextPrograms._ID)
            val providerIndex = cursor.getColumnIndex(TvContractCompat.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID)
            // If either column is missing, no rows are reported, so a sync inserts every entry as
            // new and deletes nothing.
            if (idIndex < 0 || providerIndex < 0) return emptyMap()
            while (cursor.moveToNext()) {
                val id = cursor.getLong(idIndex)
                val providerId = cursor.getString(providerIndex)
                // Rows without a provider id are skipped, so syncs never update or delete them.
                // When two rows share an id, the later cursor row wins the map slot.
                if (!providerId.isNullOrBlank()) {
                    ids[providerId] = id
                }
            }
            return ids
        }
        return emptyMap()
    }

    /**
     * Series and episodes become TYPE_TV_EPISODE and everything else becomes TYPE_MOVIE. The view
     * intent is bound to this app's package, so the deep link opens here.
     */
    private fun buildProgram(entry: WatchNextEntry): WatchNextProgram {
        val builder = WatchNextProgram.Builder()
            .setType(
                if (entry.isSeriesOrEpisode) {
                    TvContractCompat.PreviewPrograms.TYPE_TV_EPISODE
                } else {
                    TvContractCompat.PreviewPrograms.TYPE_MOVIE
                },
            )
            .setWatchNextType(entry.watchNextType)
            .setTitle(entry.title)
            .setInternalProviderId(entry.internalProviderId)
            .setLastEngagementTimeUtcMillis(entry.lastEngagementTimeUtcMillis)
            .setIntent(
                Intent(Intent.ACTION_VIEW, Uri.parse(entry.deepLinkUri)).apply {
                    setPackage(context.packageName)
                },
            )

        entry.imageUrl?.let { builder.setPosterArtUri(Uri.parse(it)) }
        // Playback position is set only together with a positive duration. For example, a duration
        // of 0 with a position of 5000 sets neither value.
        if (entry.durationMillis > 0) {
            builder.setDurationMillis(entry.durationMillis)
            if (entry.lastPlaybackPositionMillis > 0) {
                builder.setLastPlaybackPositionMillis(entry.lastPlaybackPositionMillis)
            }
        }
        // Null episode fields are left unset on the builder.
        entry.episodeTitle?.let { builder.setEpisodeTitle(it) }
        entry.seasonNumber?.let { builder.setSeasonNumber(it) }
        entry.episodeNumber?.let { builder.setEpisodeNumber(it) }
        return builder.build()
    }
}
