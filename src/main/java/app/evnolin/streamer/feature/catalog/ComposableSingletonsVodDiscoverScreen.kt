/*
 * Holds fixed composable lambdas for the VOD discover screen. Each one renders a single localized
 * label with Text and stringResource inside a RowScope receiver, the content type that Material3
 * buttons take. None of them capture a value, so one shared instance serves every use.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.evnolin.streamer.R

@Suppress("ClassName", "FunctionName", "ObjectPropertyName", "RedundantVisibilityModifier")
internal object ComposableSingletonsVodDiscoverScreenKt {
  internal val applyLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.action_apply))
      }

  internal val okLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.action_ok))
      }

  internal val openDetailsLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.home_open_details))
      }

  /**
   * This lambda and the next one both show the action_close text. They are distinct objects with
   * identical output.
   */
  internal val closePickerLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.action_close))
      }

  internal val closeMenuLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.action_close))
      }

  internal val clearLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.action_clear))
      }

  internal val markWatchedLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.home_mark_watched))
      }

  /**
   * As with every lambda here, the resource id is fixed. Changing a label means editing the string
   * resource or the id named in this lambda.
   */
  internal val clearCatalogFilterLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.vod_clear_catalog_filter))
      }
}
