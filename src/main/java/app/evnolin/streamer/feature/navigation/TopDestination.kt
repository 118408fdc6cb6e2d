/*
 * Lists the top-level navigation destinations, each pairing a string resource id for its label
 * with a Material icon vector to draw.
 */
package app.evnolin.streamer.feature.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tv
import androidx.compose.ui.graphics.vector.ImageVector
import app.evnolin.streamer.R

/** Destinations de navigation de premier niveau. */
enum class TopDestination(
    val labelResId: Int,
    val icon: ImageVector
) {
    /**
     * Declaration order sets each constant's ordinal and the order of entries and values(), so
     * reordering or inserting here changes any code that iterates them or stores ordinals.
     */
    HOME(R.string.nav_home, Icons.Default.Home),
    LIVE(R.string.nav_live, Icons.Default.LiveTv),
    MOVIES(R.string.nav_movies, Icons.Default.Movie),
    SERIES(R.string.nav_series, Icons.Default.Tv),
    SEARCH(R.string.nav_search, Icons.Default.Search),
    /**
     * The auto-mirrored icon flips horizontally in right-to-left layouts, unlike the other icons
     * here.
     */
    PLAYLISTS(R.string.nav_playlists, Icons.AutoMirrored.Filled.PlaylistPlay),
    PROFILE(R.string.nav_profile, Icons.Default.Person),
    SETTINGS(R.string.nav_settings, Icons.Default.Settings)
}
