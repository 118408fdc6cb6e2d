/*
 * Holds ready-made composable content blocks, each showing one localized string through
 * stringResource or the TmdbAttribution composable. Because they are vals in singleton objects,
 * each lambda is created once, and the same instance is passed to its slot on every recomposition.
 */
package app.evnolin.streamer.feature.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.evnolin.streamer.R
import app.evnolin.streamer.core.ui.TmdbAttribution

object ComposableSingletons {
    object SettingsScreenKt {
        /**
         * Lambdas of type RowScope.() -> Unit fit slots that lay out their content in a Row, such
         * as Material3 button content. Their text is looked up during composition, so it follows
         * the current configuration.
         */
        internal val signOutLabel: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.auth_sign_out))
        }

        internal val openMyListsLabel: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.settings_open_my_lists))
        }

        internal val editHomeListsLabel: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.settings_edit_home_lists))
        }

        internal val resetDefaultsLabel: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.home_editor_reset_defaults))
        }

        internal val originalAudioLabel: @Composable () -> Unit = {
            Text(stringResource(R.string.settings_audio_preset_original))
        }

        internal val dubbedAudioLabel: @Composable () -> Unit = {
            Text(stringResource(R.string.settings_audio_preset_dubbed))
        }

        /**
         * Unlike the others, it emits no Text of its own and hands everything to TmdbAttribution.
         */
        internal val tmdbAttribution: @Composable () -> Unit = {
            TmdbAttribution()
        }

        internal val addLabel: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.action_add))
        }

        internal val upLabel: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.action_up))
        }

        internal val downLabel: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.action_down))
        }

        internal val removeLabel: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.action_remove))
        }
    }
}
