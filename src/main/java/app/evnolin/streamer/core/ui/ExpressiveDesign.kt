/*
 * The switch between Material 3 expressive components and the classic ones, read by the adaptive
 * controls at each composition. Off by default.
 */
package app.evnolin.streamer.core.ui

object ExpressiveDesign {
    var enabled = false
}
