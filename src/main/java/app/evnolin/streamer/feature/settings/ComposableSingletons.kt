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
        internal val `lambda$647296785`: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.auth_sign_out))
        }

        internal val `lambda$-170651571`: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.settings_open_my_lists))
        }

        internal val `lambda$-1610575932`: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.settings_edit_home_lists))
        }

        internal val `lambda$-1251161595`: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.home_editor_reset_defaults))
        }

        internal val `lambda$-150543313`: @Composable () -> Unit = {
            Text(stringResource(R.string.settings_audio_preset_original))
        }

        internal val `lambda$-493775002`: @Composable () -> Unit = {
            Text(stringResource(R.string.settings_audio_preset_dubbed))
        }

        /**
         * Unlike the others, it emits no Text of its own and hands everything to TmdbAttribution.
         */
        internal val `lambda$-1999186452`: @Composable () -> Unit = {
            TmdbAttribution()
        }

        internal val `lambda$-2085328683`: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.action_add))
        }

        internal val `lambda$-2131611317`: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.action_up))
        }

        internal val `lambda$-2131302412`: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.action_down))
        }

        internal val `lambda$1409640595`: @Composable RowScope.() -> Unit = {
            Text(stringResource(R.string.action_remove))
        }
    }
}
