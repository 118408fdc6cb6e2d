/*
 * Holds ready-made composable content for the player overlay: button slot bodies that take a
 * RowScope receiver, lazy-list item bodies that take a LazyItemScope receiver, and one loading
 * badge with no receiver. Each is a top-level val, so every caller reuses one lambda object
 * instead of building a new one on each recomposition. All visible text comes from string
 * resources, so it follows the device locale.
 */
package app.evnolin.streamer.feature.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.evnolin.streamer.R

/**
 * The label is fixed white while the spinner uses the theme primary color, so only the spinner
 * changes with the color scheme.
 */
internal val xrayLoadingBadge: @Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Spinner and text sit in one row, centered vertically, 10dp apart.
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = MaterialTheme.colorScheme.primary,
            strokeWidth = 2.dp,
        )
        Text(
            text = stringResource(R.string.player_xray_loading_badge),
            color = Color.White,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * The RowScope receiver matches slots typed RowScope.() -> Unit, such as Material3 button content.
 */
internal val playNowLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.player_play_now))
}

internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_cancel))
}

/**
 * The localized contentDescription lets accessibility services announce the icon-only button. The
 * 18dp size matches infoIcon.
 */
internal val closeIcon: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Default.Close,
        contentDescription = stringResource(R.string.action_close),
        modifier = Modifier.size(18.dp),
    )
}

internal val previousLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_previous))
}

internal val nextLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_next))
}

internal val infoIcon: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Default.Info,
        contentDescription = stringResource(R.string.player_info),
        modifier = Modifier.size(18.dp),
    )
}

internal val retryLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_retry))
}

internal val xrayEarlierLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.player_xray_earlier))
}

internal val xrayCurrentLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.player_xray_current))
}

/**
 * The LazyItemScope receiver lets this be passed straight as a lazy-list item body. Its spinner is
 * 20dp, a little larger than the badge's 18dp.
 */
internal val analyzingItem: @Composable LazyItemScope.() -> Unit = {
    Row(
        modifier = Modifier.padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = MaterialTheme.colorScheme.primary,
            strokeWidth = 2.dp,
        )
        // onSurfaceVariant follows the theme, unlike the badge's fixed white.
        Text(
            text = stringResource(R.string.player_xray_analyzing),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * titleSmall gives this entry heading-like weight within the list.
 */
internal val musicItem: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.player_xray_music),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.titleSmall,
    )
}

/**
 * Uses the same action_close string as closeIcon's contentDescription, as a text-label version of
 * that button.
 */
internal val closeLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_close))
}
