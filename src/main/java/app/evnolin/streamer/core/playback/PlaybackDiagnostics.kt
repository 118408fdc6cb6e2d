package app.evnolin.streamer.core.playback

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.evnolin.streamer.R

/**
 * Button content showing the close label.
 */
val closeButtonLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.action_close)) }
