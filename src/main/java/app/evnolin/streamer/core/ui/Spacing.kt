/*
 * Shared size tokens: the corner radius of small artwork.
 */
package app.evnolin.streamer.core.ui

import androidx.compose.ui.unit.dp

object Spacing {
    val radiusSmall = 6.dp
}
