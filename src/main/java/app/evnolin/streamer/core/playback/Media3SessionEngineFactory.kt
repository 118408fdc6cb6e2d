/*
 * Builds a fully configured ExoPlayer wrapped in a MediaSession for one stream, then hands both to
 * a Media3SessionEngine that it starts before returning. The `direct` flag switches the setup
 * between two modes: the shared HTTP client and default track choice, or a cookie-less client that
 * follows redirects, always allows HTTP and applies caller language preferences. A
 * ForwardingPlayer sits between the session and the real player. It pins the media item the
 * session reports, turns stop into a callback and strips detail from errors. The scope taken from
 * PlaybackConnections is shared by the data source factory and the engine.
 */
package app.evnolin.streamer.core.playback

import android.content.Context
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.session.MediaSession
import dagger.hilt.android.qualifiers.ApplicationContext
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class Media3SessionEngineFactory @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val okHttpClient: OkHttpClient,
    private val connections: PlaybackConnections,
) {
    fun create(
        title: String,
        contentId: Int,
        streamUrl: String,
        allowHttp: Boolean,
        initialSeekSeconds: Double,
        direct: Boolean = false,
        preferredAudioLanguages: List<String> = emptyList(),
        preferredSubtitleLanguages: List<String> = emptyList(),
        subtitlesEnabled: Boolean = true,
        externalSubtitles: List<ExternalSubtitleSpec> = emptyList(),
        onStateChanged: (Int, Boolean, Boolean) -> Unit,
        onTracksChanged: (LocalTrackSnapshot) -> Unit = {},
        onError: (PlaybackFailureCategory) -> Unit,
        onStopRequested: () -> Unit,
    ): Media3SessionEngine {
        val scope = connections.scope()
        // Direct streams get a derived client that keeps no cookies and follows HTTP and HTTPS
        // redirects; otherwise the injected client is used unchanged.
        val playerOkHttpClient = if (direct) {
            okHttpClient.newBuilder()
                .cookieJar(CookieJar.NO_COOKIES)
                .followRedirects(true)
                .followSslRedirects(true)
                .build()
        } else {
            okHttpClient
        }
        // At the data-source level, direct mode always permits plain HTTP, whatever the caller
        // passed.
        val allowHttpSource = allowHttp || direct
        val httpDataSourceFactory = AuthenticatedPlaybackDataSourceFactory(
            playerOkHttpClient,
            connections,
            scope,
            allowHttp = allowHttpSource,
            userAgent = if (direct) {
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36"
            } else {
                "Streamer-Android/0.3"
            },
        )
        val mediaSourceFactory = DefaultMediaSourceFactory(httpDataSourceFactory)
        // Buffering starts playback after 500 ms of media, or 1.5 s after a rebuffer, and keeps
        // between 2 s and 15 s buffered.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(2_000, 15_000, 500, 1_500)
            .build()

        // Decoder fallback lets playback try another decoder when the first one fails to
        // initialise, and extension renderers are chosen ahead of platform ones.
        val renderersFactory = DefaultRenderersFactory(context)
            .setEnableDecoderFallback(true)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

        val trackSelector = DefaultTrackSelector(context).apply {
            // With these flags the selector still picks a track when none fits device capabilities
            // or constraints, instead of leaving that type unselected.
            setParameters(
                buildUponParameters()
                    .setExceedRendererCapabilitiesIfNecessary(true)
                    .setExceedVideoConstraintsIfNecessary(true)
                    .setExceedAudioConstraintsIfNecessary(true)
            )
        }

        val player = ExoPlayer.Builder(context, renderersFactory)
            .setTrackSelector(trackSelector)
            .setMediaSourceFactory(mediaSourceFactory)
            .setLoadControl(loadControl)
            .build()

        // Language and subtitle preferences apply only to direct streams; other streams keep the
        // player's default selection parameters.
        if (direct) {
            val paramsBuilder = player.trackSelectionParameters.buildUpon()
            if (preferredAudioLanguages.isNotEmpty()) {
                paramsBuilder.setPreferredAudioLanguages(*preferredAudioLanguages.toTypedArray())
            }
            if (!subtitlesEnabled) {
                paramsBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
            } else {
                // Text tracks are re-enabled explicitly so that an enabled-subtitle request always
                // ends with the text type switched on.
                paramsBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                if (preferredSubtitleLanguages.isNotEmpty()) {
                    paramsBuilder.setPreferredTextLanguages(*preferredSubtitleLanguages.toTypedArray())
                }
            }
            player.trackSelectionParameters = paramsBuilder.build()
        }

        // Passing true lets the player manage audio focus itself.
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build(),
            true,
        )
        // Pauses playback when audio output becomes noisy, such as when headphones are unplugged.
        player.setHandleAudioBecomingNoisy(true)

        val mediaMetadata = MediaMetadata.Builder()
            .setTitle(title)
            .build()
        val mediaItem = MediaItem.Builder()
            .setMediaId("content:$contentId")
            .setMediaMetadata(mediaMetadata)
            .build()
        // The session sees a fixed media item and a stop request instead of a real stop.
        val forwardingPlayer = object : ForwardingPlayer(player) {
            override fun stop() {
                // The wrapped player is not stopped here; the callback decides what a stop means.
                onStopRequested()
            }

            // Reports no item only when the player holds no media, so session clients always see
            // this single item otherwise.
            override fun getCurrentMediaItem() = if (player.mediaItemCount == 0) null else mediaItem

            // Every index maps to the same item, whatever the player's playlist holds.
            override fun getMediaItemAt(index: Int): MediaItem = mediaItem

            override fun getPlayerError(): PlaybackException? {
                return player.playerError?.let {
                    // Session clients receive only the error code under a generic message, without
                    // the original message or cause.
                    PlaybackException(
                        "Playback failed",
                        null,
                        it.errorCode,
                    )
                }
            }
        }
        val session = MediaSession.Builder(context, forwardingPlayer)
            .setId("iptv-${System.nanoTime()}")
            .build()

        // Seconds become milliseconds and negatives are clamped, so 12.5 gives 12500 and -3 gives
        // 0.
        val engine = Media3SessionEngine(player, session, connections, scope, (initialSeekSeconds * 1_000).toLong().coerceAtLeast(0L), onStateChanged, onTracksChanged, onError)
        // The engine is already started when returned, so callers do not call start themselves.
        engine.start(streamUrl, forceHlsMimeType = !direct, externalSubtitles = externalSubtitles)
        return engine
    }
}
