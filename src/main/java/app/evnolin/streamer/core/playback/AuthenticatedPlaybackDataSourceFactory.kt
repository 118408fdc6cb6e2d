/*
 * Builds Media3 data sources over an OkHttp factory with a fixed user agent, each wrapping an
 * upstream source by delegation. Opening checks the URI scheme, then registers one connection with
 * PlaybackConnections under the given scope. Closing releases that connection once, so enter and
 * leave stay paired even when open fails.
 */
package app.evnolin.streamer.core.playback

import android.net.Uri
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.okhttp.OkHttpDataSource
import okhttp3.OkHttpClient

class AuthenticatedPlaybackDataSourceFactory(
    private val okHttpClient: OkHttpClient,
    private val connections: PlaybackConnections,
    private val scope: PlaybackConnections.Scope,
    private val allowHttp: Boolean,
    userAgent: String = "Streamer-Android/0.3",
) : DataSource.Factory {
    private val delegate = OkHttpDataSource.Factory(okHttpClient)
        .setUserAgent(userAgent)

    override fun createDataSource(): DataSource {
        val upstream = delegate.createDataSource()
        return object : DataSource by upstream {
            // Whether this source currently holds a slot in the connection count.
            private var counted = false

            override fun open(dataSpec: DataSpec): Long {
                val scheme = dataSpec.uri.scheme
                // Only https passes, or http when allowHttp is set; any other scheme, including
                // null, throws before anything is counted.
                if (!(scheme == "https" || (scheme == "http" && allowHttp))) {
                    throw PlaybackHttpPolicyException()
                }
                connections.enter(scope)
                counted = true
                return try {
                    upstream.open(dataSpec)
                } catch (e: Exception) {
                    // Closes the upstream and releases the counted slot before rethrowing, so a
                    // failed open leaves the count as it was.
                    close()
                    throw e
                }
            }

            override fun getUri(): Uri? = upstream.uri

            override fun close() {
                try {
                    upstream.close()
                } finally {
                    // The flag makes leave run at most once per enter, so a repeated close, or a
                    // close without open, changes nothing.
                    if (counted) {
                        counted = false
                        connections.leave(scope)
                    }
                }
            }
        }
    }
}
