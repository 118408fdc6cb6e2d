/*
 * Applies the app's Material theme: the chosen AppColorScheme's dark colours, and, in compact mode,
 * text scaled down through a smaller font scale so every sp size on screen shrinks alike.
 */
package app.evnolin.streamer.core.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

@Composable
fun AppTheme(
    colorScheme: AppColorScheme,
    compact: Boolean,
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    // Only the font scale changes, so dp sizes stay as they are and text takes 85% of its size.
    CompositionLocalProvider(
        LocalDensity provides if (compact) Density(density.density, density.fontScale * 0.85f) else density,
    ) {
        MaterialTheme(colorScheme = colorScheme.colors, content = content)
    }
}
