/*
 * Content-type lambda for the track-option list; every valid index yields null, others throw.
 */
package app.evnolin.streamer.feature.player

// All items share the default content type.
private class PlayerOverlayTrackOptionContentType(
    private val items: List<TrackOption>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
