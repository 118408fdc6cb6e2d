/*
 * Stand-in for androidx.tvprovider (androidx.tvprovider:tvprovider), which no registry serves: only
 * the classes and members that core/tv calls. TvContractCompat's constants are those of the
 * framework's android.media.tv.TvContract, and WatchNextProgram.toContentValues fills the
 * framework's Watch Next column names.
 */
package androidx.tvprovider.media.tv

import android.content.ContentValues
import android.content.Intent
import android.media.tv.TvContract
import android.net.Uri
import android.provider.BaseColumns

object TvContractCompat {
    object PreviewPrograms {
        const val TYPE_MOVIE = TvContract.PreviewPrograms.TYPE_MOVIE
        const val TYPE_TV_EPISODE = TvContract.PreviewPrograms.TYPE_TV_EPISODE
    }

    object WatchNextPrograms {
        val CONTENT_URI: Uri = TvContract.WatchNextPrograms.CONTENT_URI
        const val _ID = BaseColumns._ID
        const val COLUMN_INTERNAL_PROVIDER_ID = TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID
        const val WATCH_NEXT_TYPE_CONTINUE = TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE
        const val WATCH_NEXT_TYPE_NEXT = TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_NEXT
    }
}

/**
 * Unlike androidx.tvprovider's WatchNextProgram, which also has getters for its columns and a
 * fromCursor factory, this stub gives its values back only through toContentValues.
 */
class WatchNextProgram private constructor(private val values: ContentValues) {
    fun toContentValues(): ContentValues = ContentValues(values)

    class Builder {
        private val values = ContentValues()
        private fun put(column: String, value: Any?) = apply {
            when (value) {
                is Int -> values.put(column, value)
                is Long -> values.put(column, value)
                else -> values.put(column, value?.toString())
            }
        }

        fun setType(type: Int) = put(TvContract.WatchNextPrograms.COLUMN_TYPE, type)
        fun setWatchNextType(type: Int) = put(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, type)
        fun setTitle(title: String?) = put(TvContract.WatchNextPrograms.COLUMN_TITLE, title)
        fun setInternalProviderId(id: String?) = put(TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, id)
        fun setLastEngagementTimeUtcMillis(millis: Long) =
            put(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, millis)
        fun setIntent(intent: Intent) =
            put(TvContract.WatchNextPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME))
        fun setPosterArtUri(uri: Uri?) = put(TvContract.WatchNextPrograms.COLUMN_POSTER_ART_URI, uri)
        fun setDurationMillis(millis: Int) = put(TvContract.WatchNextPrograms.COLUMN_DURATION_MILLIS, millis)
        fun setLastPlaybackPositionMillis(millis: Int) =
            put(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, millis)
        fun setEpisodeTitle(title: String?) = put(TvContract.WatchNextPrograms.COLUMN_EPISODE_TITLE, title)
        fun setSeasonNumber(number: Int) =
            put(TvContract.WatchNextPrograms.COLUMN_SEASON_DISPLAY_NUMBER, number.toString())
        fun setEpisodeNumber(number: Int) =
            put(TvContract.WatchNextPrograms.COLUMN_EPISODE_DISPLAY_NUMBER, number.toString())
        fun build() = WatchNextProgram(ContentValues(values))
    }
}
