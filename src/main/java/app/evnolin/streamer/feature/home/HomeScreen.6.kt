/*
 * Renders the home-layout editor dialog from a HomeUiState and reports every edit through
 * callbacks rather than changing state itself. The layout's available options are split into three
 * disjoint groups: configured rows in saved order, hidden default rows, and options in neither
 * list. These groups feed a scrolling list with a header per non-empty group, followed by a reset
 * and done row. A single FocusRequester is attached to exactly one element, chosen from these
 * groups, so remote or keyboard focus lands somewhere sensible once loading ends.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.evnolin.streamer.R
import app.evnolin.streamer.core.ui.AppButton
import app.evnolin.streamer.core.ui.AppDialog
import app.evnolin.streamer.core.ui.AppOutlinedButton
import app.evnolin.streamer.core.ui.AsyncStatusBanner
import app.evnolin.streamer.core.ui.RequestInitialFocus

/**
 * Reordering and hiding are only requested through onMoveCatalog and onSetCatalogHidden, so the
 * groups shown here change only when the caller supplies a new state.
 */
@Composable
fun CatalogEditorDialog(
    state: HomeUiState,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    onMoveCatalog: (String, Int) -> Unit,
    onSetCatalogHidden: (String, Boolean) -> Unit,
    onResetLayout: () -> Unit = {},
) {
    val layout = state.homeLayout
    // Lookup from row key to option; a null layout gives an empty map, so every derived list below
    // is empty too.
    val optionByKey = layout?.available?.associateBy { it.rowKey } ?: emptyMap()
    // Keeps saved order but drops any saved key with no matching available option. For example,
    // rows [a, x] with available [a, b, c] gives configured [a].
    val configured = (layout?.rows ?: emptyList()).mapNotNull { optionByKey[it] }
    val configuredKeys = (layout?.rows ?: emptyList()).toSet()
    val hiddenKeys = (layout?.hiddenDefaultRows ?: emptyList()).toSet()
    // Continuing the example, hiddenDefaultRows [c] gives hiddenDefaults [c].
    val hiddenDefaults = (layout?.hiddenDefaultRows ?: emptyList()).mapNotNull { optionByKey[it] }
    // Only options in neither the saved rows nor the hidden list can be added, which leaves [b] in
    // the example.
    val addable = (layout?.available ?: emptyList()).filter {
        it.rowKey !in configuredKeys && it.rowKey !in hiddenKeys
    }
    // Remembered so the same requester survives recompositions; the modifiers below attach it to
    // one element at most.
    val firstFocus = remember { FocusRequester() }
    // With no configured rows, the first hidden or addable row takes the initial focus.
    val autoFocusList = configured.isEmpty() && (hiddenDefaults.isNotEmpty() || addable.isNotEmpty())
    // With nothing listed at all, the Done button takes the initial focus.
    val canAutoFocusDone = configured.isEmpty() && hiddenDefaults.isEmpty() && addable.isEmpty()
    // Focus is requested only once loading has finished, when the chosen element exists in the
    // layout.
    RequestInitialFocus(firstFocus, !state.catalogEditorLoading)
    val catalogLabel = stringResource(R.string.home_kind_catalog)
    val playlistLabel = stringResource(R.string.home_kind_playlist)
    val iptvLabel = stringResource(R.string.home_kind_iptv_category)
    val traktLabel = stringResource(R.string.home_kind_trakt)

    // Maps known row kinds to localized labels; an unrecognised kind is shown as its raw string.
    fun kindLabel(kind: String): String = when (kind) {
        "catalog" -> catalogLabel
        "playlist" -> playlistLabel
        "iptv-category" -> iptvLabel
        "trakt" -> traktLabel
        else -> kind
    }

    AppDialog(title = stringResource(R.string.home_edit), onDismiss = onDismiss, maxWidth = 720.dp) {
        // The empty message appears only when nothing is loading, there is no error, and the
        // layout is missing or offers no options.
        AsyncStatusBanner(
            loading = state.catalogEditorLoading,
            error = state.catalogEditorError,
            empty = !state.catalogEditorLoading && state.catalogEditorError == null && (layout == null || layout.available.isEmpty()),
            emptyMessage = stringResource(R.string.home_editor_empty),
            onRetry = onRetry,
        )
        // Without available options all three groups are empty, so the list is skipped and focus
        // falls to the Done button.
        if (layout != null && layout.available.isNotEmpty()) {
            LazyColumn(
                modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (configured.isNotEmpty()) {
                    item {
                        Text(
                            text = stringResource(R.string.home_editor_current),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
                        )
                    }
                    // Keys carry a section prefix so that a row key moving between sections
                    // becomes a distinct list item and never clashes with its key in another
                    // section. Moves pass a target index within configured. For the top row that
                    // index is -1, and for the last row it equals configured.size.
                    itemsIndexed(configured, key = { _, option -> "current:${option.rowKey}" }) { index, option ->
                        HomeEditorRow(
                            option = option,
                            position = index + 1,
                            total = configured.size,
                            saving = state.catalogEditorSaving,
                            modifierForFirst = if (index == 0) Modifier.focusRequester(firstFocus) else Modifier,
                            onMoveUp = { onMoveCatalog(option.rowKey, index - 1) },
                            onMoveDown = { onMoveCatalog(option.rowKey, index + 1) },
                            onToggleVisibility = { onSetCatalogHidden(option.rowKey, true) },
                            kindLabel = kindLabel(option.rowType),
                        )
                    }
                }
                if (hiddenDefaults.isNotEmpty()) {
                    item {
                        Text(
                            text = stringResource(R.string.home_editor_hidden),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
                        )
                    }
                    // Takes initial focus only when there are no configured rows. Its toggle
                    // passes false to unhide the row.
                    itemsIndexed(hiddenDefaults, key = { _, option -> "hidden:${option.rowKey}" }) { index, option ->
                        HomeEditorRow(
                            option = option,
                            position = index + 1,
                            total = hiddenDefaults.size,
                            saving = state.catalogEditorSaving,
                            modifierForFirst = if (autoFocusList && index == 0) Modifier.focusRequester(firstFocus) else Modifier,
                            onToggleVisibility = { onSetCatalogHidden(option.rowKey, false) },
                            visibilityLabel = stringResource(R.string.home_show),
                            kindLabel = kindLabel(option.rowType),
                        )
                    }
                }
                if (addable.isNotEmpty()) {
                    item {
                        Text(
                            text = stringResource(R.string.home_editor_available),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
                        )
                    }
                    // Addable options have no move controls; showing one also calls
                    // onSetCatalogHidden with false, so the caller decides how it joins the
                    // layout.
                    itemsIndexed(addable, key = { _, option -> "available:${option.rowKey}" }) { index, option ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            PosterImage(
                                url = option.coverUrl,
                                modifier = Modifier.width(32.dp).height(48.dp),
                                type = "poster",
                                contentScale = ContentScale.Crop,
                                borderRadius = Spacing.radiusSmall,
                            )
                            Text(
                                text = "${option.title} · ${kindLabel(option.rowType)}",
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.weight(1f),
                            )
                            // Takes initial focus only when there are neither configured nor
                            // hidden rows. It is disabled while a save is in progress, so repeated
                            // taps cannot queue overlapping saves.
                            AppOutlinedButton(
                                onClick = { onSetCatalogHidden(option.rowKey, false) },
                                modifier = if (autoFocusList && hiddenDefaults.isEmpty() && index == 0) Modifier.focusRequester(firstFocus) else Modifier,
                                enabled = !state.catalogEditorSaving,
                            ) {
                                Text(stringResource(R.string.home_show))
                            }
                        }
                    }
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Disabled while loading or saving. The default onResetLayout does nothing, so callers
            // that omit it get an inert button.
            AppOutlinedButton(
                onClick = onResetLayout,
                enabled = !state.catalogEditorLoading && !state.catalogEditorSaving,
            ) {
                Text(stringResource(R.string.home_reset_to_defaults))
            }
            // Always enabled, so the dialog can be closed even mid-save. It takes initial focus
            // only when every group is empty.
            AppButton(
                onClick = onDismiss,
                modifier = if (canAutoFocusDone) Modifier.focusRequester(firstFocus) else Modifier,
            ) {
                Text(stringResource(R.string.common_done))
            }
        }
    }
}
