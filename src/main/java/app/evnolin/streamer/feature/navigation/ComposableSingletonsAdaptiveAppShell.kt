/*
 * Holds two composable RowScope lambdas, created once and shared, each showing one localized label
 * as Text: one reads R.string.stay_in_app, the other R.string.close_app.
 */
package app.evnolin.streamer.feature.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.evnolin.streamer.R

internal object ComposableSingletonsAdaptiveAppShellKt {
    internal val stayInAppLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.stay_in_app))
    }

    internal val closeAppLabel: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.close_app))
    }
}
