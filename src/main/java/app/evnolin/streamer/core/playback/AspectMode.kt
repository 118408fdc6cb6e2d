/*
 * Lists three aspect modes, FIT, CROP and STRETCH, for callers to choose between.
 */
package app.evnolin.streamer.core.playback

enum class AspectMode { FIT, CROP, STRETCH }
