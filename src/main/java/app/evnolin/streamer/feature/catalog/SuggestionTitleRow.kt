/*
 * Draws one suggestion as a single full-width text line in a row, joining a display title with a
 * media-type label.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.VodSuggestionItemDto

@Composable
internal fun SuggestionTitleRow(item: VodSuggestionItemDto) {
    // Prefers title, then name, then a fallback string. For example, a null title, the name
    // "X" and type "tv" render "X • " followed by the series label. Unknown or null types get
    // the movie label.
    val title = item.title ?: item.name ?: stringResource(R.string.vod_result_fallback)
    val mediaTypeLabel = when (item.mediaType) {
        "person" -> stringResource(R.string.media_type_person)
        "tv" -> stringResource(R.string.media_type_series)
        else -> stringResource(R.string.media_type_movie)
    }
    Text(
        text = "$title • $mediaTypeLabel",
        modifier = Modifier.fillMaxWidth()
    )
}
