/*
 * Stands in for media3-exoplayer-hls (not served here): the HlsMediaSource.Factory that
 * DefaultMediaSourceFactory loads by reflection for HLS items. It reads the media playlist's segment
 * URIs and plays the segments one after another as progressive sources, which media3's own
 * extractors (TsExtractor) parse. Only what the engine uses: no master playlists, no live reloads.
 */
package androidx.media3.exoplayer.hls

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UriUtil
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSourceUtil
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.ConcatenatingMediaSource2
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

class HlsMediaSource private constructor() {
    class Factory(private val dataSourceFactory: DataSource.Factory) : MediaSource.Factory {
        override fun setDrmSessionManagerProvider(provider: DrmSessionManagerProvider): MediaSource.Factory = this

        override fun setLoadErrorHandlingPolicy(policy: LoadErrorHandlingPolicy): MediaSource.Factory = this

        override fun getSupportedTypes(): IntArray = intArrayOf(C.CONTENT_TYPE_HLS)

        override fun createMediaSource(mediaItem: MediaItem): MediaSource {
            val playlistUri = mediaItem.localConfiguration!!.uri
            val source = dataSourceFactory.createDataSource()
            val playlist = try {
                source.open(DataSpec(playlistUri))
                String(DataSourceUtil.readToEnd(source), Charsets.UTF_8)
            } finally {
                source.close()
            }
            // Every line that is not a tag or blank names a segment, relative to the playlist; the
            // #EXTINF line before it gives its length.
            val segments = ProgressiveMediaSource.Factory(dataSourceFactory)
            val builder = ConcatenatingMediaSource2.Builder().setMediaItem(mediaItem)
            var seconds = 0.0
            playlist.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
                if (line.startsWith("#EXTINF:")) seconds = line.removePrefix("#EXTINF:").substringBefore(',').toDouble()
                if (line.startsWith("#")) return@forEach
                val uri = UriUtil.resolveToUri(playlistUri.toString(), line)
                builder.add(segments.createMediaSource(MediaItem.fromUri(uri)), (seconds * 1000).toLong())
            }
            return builder.build()
        }
    }
}
