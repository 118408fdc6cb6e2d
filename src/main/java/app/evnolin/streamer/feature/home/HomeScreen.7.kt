/*
 * Renders the home catalog editor as lazy-list sections for visible, hidden and addable rows, each
 * with a heading and shown only when its list is non-empty. Every button reports back through
 * onMoveVisible or onSetHidden with the row's rowKey, so order and membership live in the caller
 * and this code only reflects the lists it is given. While state.catalogEditorSaving is true every
 * button is disabled. One shared FocusRequester goes to a starting control picked by which
 * sections have rows.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.HomeRowOptionDto
import app.evnolin.streamer.core.ui.AppOutlinedButton

// Catalog editor list: visible rows (reorderable), hidden rows and rows that can be added.
private fun LazyListScope.catalogEditorLazyContent(
    visible: List<HomeRowOptionDto>,
    hidden: List<HomeRowOptionDto>,
    addable: List<HomeRowOptionDto>,
    onMoveVisible: (String, Int) -> Unit,
    focusVisibleFirst: FocusRequester,
    onSetHidden: (String, Boolean) -> Unit,
    state: HomeUiState,
    kindLabel0: String,
    kindLabel1: String,
    kindLabel2: String,
    kindLabel3: String,
    noVisibleRows: Boolean,
) {
    if (visible.isNotEmpty()) {
        item {
            Text(
                text = stringResource(R.string.catalog_editor_visible),
                style = MaterialTheme.typography.titleSmall,
            )
        }
        // Keys are prefixed per section ("vis:", "hdef:", "add:"), so the same rowKey in two lists
        // still gives distinct lazy keys. Within one list, rowKey must be unique, because the lazy
        // list rejects duplicate keys.
        items(visible.size, key = { i -> "vis:${visible[i].rowKey}" }) { index ->
            val o = visible[index]
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    // Numbering is 1-based for display, so index 0 shows as "1. " followed by the
                    // name.
                    Text(
                        text = "${index + 1}. ${o.name}",
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // listOfNotNull drops a null kind label or a null subtitle before joining. A
                    // label with no subtitle therefore shows just the label with no stray " · ",
                    // and if both are null the line is empty. The same pattern repeats in the
                    // hidden and addable sections.
                    Text(
                        text = listOfNotNull(
                            catalogEditorDialogKindLabel(kindLabel0, kindLabel1, kindLabel2, kindLabel3, o.kind),
                            o.subtitle,
                        ).joinToString(" · "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // Passes -1 to move the row one place up. The button is disabled on the first row,
                // since index > 0 fails there.
                AppOutlinedButton(
                    onClick = { onMoveVisible(o.rowKey, -1) },
                    enabled = !state.catalogEditorSaving && index > 0,
                ) {
                    Icon(Icons.Filled.ArrowUpward, contentDescription = null)
                }
                // Passes +1 to move down, and it is enabled only while index < lastIndex. With
                // three rows, lastIndex is 2, so indices 0 and 1 are enabled. The first row's up
                // button is always disabled, so when there are two or more visible rows the focus
                // target goes on this down button.
                AppOutlinedButton(
                    onClick = { onMoveVisible(o.rowKey, 1) },
                    enabled = !state.catalogEditorSaving && index < visible.lastIndex,
                    modifier =
                        if (index == 0 && visible.size > 1) Modifier.focusRequester(focusVisibleFirst) else Modifier,
                ) {
                    Icon(Icons.Filled.ArrowDownward, contentDescription = null)
                }
                // With exactly one visible row, index 0 is also lastIndex, so both arrows are
                // disabled and this hide button takes the focus target instead. This condition and
                // the one on the down button never hold together, so the first visible row carries
                // the requester on only one button.
                AppOutlinedButton(
                    onClick = { onSetHidden(o.rowKey, true) },
                    enabled = !state.catalogEditorSaving,
                    modifier =
                        if (index == 0 && visible.size == 1) Modifier.focusRequester(focusVisibleFirst) else Modifier,
                ) {
                    Text(stringResource(R.string.catalog_editor_hide))
                }
            }
        }
    }
    if (hidden.isNotEmpty()) {
        item {
            Text(
                text = stringResource(R.string.catalog_editor_hidden_hdef),
                style = MaterialTheme.typography.titleSmall,
            )
        }
        itemsIndexed(hidden, key = { _, o -> "hdef:${o.rowKey}" }) { index, o ->
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = o.name,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    text = listOfNotNull(
                        catalogEditorDialogKindLabel(kindLabel0, kindLabel1, kindLabel2, kindLabel3, o.kind),
                        o.subtitle,
                    ).joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Showing a hidden row calls onSetHidden with false, the same call the addable
                    // section makes. This first hidden row takes the focus target only when
                    // noVisibleRows is set, making it the fallback when the visible section offers
                    // none.
                    AppOutlinedButton(
                        onClick = { onSetHidden(o.rowKey, false) },
                        enabled = !state.catalogEditorSaving,
                        modifier =
                            if (index == 0 && noVisibleRows) Modifier.focusRequester(focusVisibleFirst) else Modifier,
                    ) {
                        Text(stringResource(R.string.catalog_editor_show))
                    }
                }
            }
        }
    }
    if (addable.isNotEmpty()) {
        item {
            Text(
                text = stringResource(R.string.catalog_editor_addable),
                style = MaterialTheme.typography.titleSmall,
            )
        }
        itemsIndexed(addable, key = { _, o -> "add:${o.rowKey}" }) { index, o ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = o.name,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    Text(
                        text = listOfNotNull(
                            catalogEditorDialogKindLabel(kindLabel0, kindLabel1, kindLabel2, kindLabel3, o.kind),
                            o.subtitle,
                        ).joinToString(" · "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // This is the last fallback for the focus target. The first addable row takes it
                // only when noVisibleRows is set and the hidden list is empty, so neither earlier
                // section claimed it.
                AppOutlinedButton(
                    onClick = { onSetHidden(o.rowKey, false) },
                    enabled = !state.catalogEditorSaving,
                    modifier =
                        if (index == 0 && noVisibleRows && hidden.isEmpty()) {
                            Modifier.focusRequester(focusVisibleFirst)
                        } else {
                            Modifier
                        },
                ) {
                    Text(stringResource(R.string.catalog_editor_add_visible))
                }
            }
        }
    }
}
