/*
 * Loads an artwork URL with Coil into a box clipped to borderRadius, over the surfaceVariant colour
 * that shows while it loads or when there is no URL. type names the artwork kind ("poster"); the
 * URL is loaded as given whatever the kind.
 */
package app.evnolin.streamer.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

@Composable
fun PosterImage(
    url: String?,
    modifier: Modifier = Modifier,
    type: String = "poster",
    contentScale: ContentScale = ContentScale.Crop,
    borderRadius: Dp = 0.dp,
) {
    AsyncImage(
        model = url,
        contentDescription = null,
        modifier = modifier
            .clip(RoundedCornerShape(borderRadius))
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentScale = contentScale,
    )
}
