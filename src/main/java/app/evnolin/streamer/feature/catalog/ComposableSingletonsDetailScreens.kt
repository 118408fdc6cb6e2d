/*
 * Holds fixed composable lambdas for the catalog detail screens. Six show one localized label each
 * with Text and stringResource inside a RowScope receiver, and one shows AsyncStatusBanner inside
 * a LazyItemScope receiver. None of them capture state, so each instance is built once and shared
 * by every caller.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.evnolin.streamer.R
import app.evnolin.streamer.core.ui.AsyncStatusBanner

@Suppress("ClassName", "FunctionName", "ObjectPropertyName", "RedundantVisibilityModifier")
internal object ComposableSingletonsDetailScreensKt {
  /**
   * The string is looked up each time the lambda composes, not when the field is set, so the label
   * follows the current locale and configuration.
   */
  internal val startOverLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.detail_start_over))
      }

  internal val backLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.action_back))
      }

  internal val myListsLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.home_my_lists))
      }

  internal val closeLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.action_close))
      }

  /**
   * Shows the same text as myListsLabel. The two are separate instances, so callers can use
   * either one.
   */
  internal val myListsLabelAlt: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.home_my_lists))
      }

  internal val myListsActionLabel: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.detail_my_lists_action))
      }

  /**
   * The LazyItemScope receiver lets this serve as item content in a lazy list. Its arguments are
   * constants, so the banner is the same wherever it is used.
   */
  internal val loadingBanner: @Composable LazyItemScope.() -> Unit =
      {
        AsyncStatusBanner(true, null)
      }
}
