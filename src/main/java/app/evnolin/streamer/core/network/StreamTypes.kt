/*
 * Compile-time string constants naming stream kinds, plus one for an unspecified kind.
 */
package app.evnolin.streamer.core.network

object StreamTypes {
    const val MOVIE = "Movie"
    const val SERIES = "Series"
    const val EPISODE = "Episode"
    const val LIVE = "Live"
    const val NOT_SPECIFIED = "NotSpecified"
}
