/*
 * Content-type lambda for the Float option list; an out-of-range index throws before null is
 * returned.
 */
package app.evnolin.streamer.feature.player

// All items share the default content type.
internal class PlayerOverlaySpeedContentType(
    private val items: List<Float>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
