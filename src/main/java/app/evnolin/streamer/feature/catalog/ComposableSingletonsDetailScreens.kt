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
  internal val `lambda$-955023952`: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.detail_start_over))
      }

  internal val `lambda$998623485`: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.action_back))
      }

  internal val `lambda$1040675714`: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.home_my_lists))
      }

  internal val `lambda$1000834928`: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.action_close))
      }

  /**
   * Shows the same text as the lambda above. The two are separate instances, so callers can use
   * either one.
   */
  internal val `lambda$1100745868`: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.home_my_lists))
      }

  internal val `lambda$1455614266`: @Composable RowScope.() -> Unit =
      {
        Text(text = stringResource(R.string.detail_my_lists_action))
      }

  /**
   * The LazyItemScope receiver lets this serve as item content in a lazy list. Its arguments are
   * constants, so the banner is the same wherever it is used.
   */
  internal val `lambda$2070622871`: @Composable LazyItemScope.() -> Unit =
      {
        AsyncStatusBanner(true, null)
      }
}
