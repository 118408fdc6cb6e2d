/*
 * Pairs a label with a range whose lower bound is optional but whose upper bound is always set.
 */
package app.evnolin.streamer.feature.catalog

internal data class DecadePreset(val label: String, val from: Int?, val to: Int)
