/*
 * Holds ready-made composable labels, each rendering one Text from a string resource or a fixed
 * literal. Every lambda except the name label takes a RowScope receiver, so it can be passed
 * straight into a content slot typed RowScope.() -> Unit, such as a Material3 button's content.
 */
package app.evnolin.streamer.feature.live

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.evnolin.streamer.R

/**
 * Each val is built once when the object initializes, so every caller receives the same lambda
 * instance instead of a new one per recomposition.
 */
object ComposableSingletons {
    /**
     * stringResource is resolved during composition, so the label follows the current
     * configuration's locale.
     */
    val lambda_refresh: (@Composable() (RowScope.() -> Unit)) = {
        Text(stringResource(R.string.action_refresh))
    }

    /**
     * The time-shift labels are literals rather than resources, so they read the same in every
     * locale.
     */
    val lambda_minus3h: (@Composable() (RowScope.() -> Unit)) = {
        Text("-3h")
    }

    val lambda_liveNow: (@Composable() (RowScope.() -> Unit)) = {
        Text(stringResource(R.string.live_now))
    }

    val lambda_plus3h: (@Composable() (RowScope.() -> Unit)) = {
        Text("+3h")
    }

    val lambda_close: (@Composable() (RowScope.() -> Unit)) = {
        Text(stringResource(R.string.action_close))
    }

    val lambda_liveFullscreen: (@Composable() (RowScope.() -> Unit)) = {
        Text(stringResource(R.string.live_fullscreen))
    }

    val lambda_liveClosePreview: (@Composable() (RowScope.() -> Unit)) = {
        Text(stringResource(R.string.live_close_preview))
    }

    val lambda_back: (@Composable() (RowScope.() -> Unit)) = {
        Text(stringResource(R.string.action_back))
    }

    val lambda_playlists_delete: (@Composable() (RowScope.() -> Unit)) = {
        Text(stringResource(R.string.playlists_delete))
    }

    val lambda_remove: (@Composable() (RowScope.() -> Unit)) = {
        Text(stringResource(R.string.action_remove))
    }

    val lambda_playlists_edit_catalogs: (@Composable() (RowScope.() -> Unit)) = {
        Text(stringResource(R.string.playlists_edit_catalogs))
    }

    val lambda_playlists_new: (@Composable() (RowScope.() -> Unit)) = {
        Text(stringResource(R.string.playlists_new))
    }

    /**
     * This lambda has no RowScope receiver, so it fits a plain composable slot such as a text
     * field label, and it cannot be passed where a RowScope lambda is required.
     */
    val lambda_playlists_name_label: (@Composable() () -> Unit) = {
        Text(stringResource(R.string.playlists_name_label))
    }

    val lambda_create: (@Composable() (RowScope.() -> Unit)) = {
        Text(stringResource(R.string.action_create))
    }

    val lambda_cancel: (@Composable() (RowScope.() -> Unit)) = {
        Text(stringResource(R.string.action_cancel))
    }
}
