/*
 * Renders a season's chip label, choosing between two string resources by season number.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.evnolin.streamer.R

/**
 * The chip label for a season — "Specials" for season 0, `Season N` otherwise.
 */
class SeasonTitle(private val season: Int) {
    @Composable
    operator fun invoke() {
        // Season 0 takes the specials string; any other value, such as 3, is passed to the
        // numbered string.
        Text(
            if (season == 0) stringResource(R.string.detail_specials)
            else stringResource(R.string.detail_season_number, season),
        )
    }
}
