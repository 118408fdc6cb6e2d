/*
 * Renders, inside a caller's column, the action list of a home-screen context menu chosen from the
 * fields of a HomeContextMenuState. A continue-watching state shows only resume and alternate-open
 * actions. Any other state adds the recommendation, playlist membership and catalog-row sections.
 * Every action button is disabled while state.actionBusy is true. One shared FocusRequester is
 * attached to whichever button the caller's focus flags pick, so the dialog can open with that
 * button focused.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.ui.AppButton
import app.evnolin.streamer.core.ui.AppOutlinedButton
import app.evnolin.streamer.feature.navigation.ContentTarget

// Builds the contents of the home context menu dialog: the playlist error, the target and
// continue-watching actions, the recommendation button, the playlist membership rows, the
// catalog row actions and the cancel button.
@Composable
private fun ColumnScope.homeScreenLambda28_6(
    state: HomeContextMenuState,
    focusContinueWatching: Boolean,
    requester: FocusRequester,
    onContinueWatching: (HomeContextMenuState) -> Unit,
    onOpenAlternate: (HomeContextMenuState) -> Unit,
    onRecommendation: () -> Unit,
    catalogId: String?,
    showPrimaryAction: Boolean,
    focusCatalog: Boolean,
    onDismiss: () -> Unit,
    pair: Pair<CatalogItem, List<CatalogItem>?>?,
    onPairAction: (CatalogItem, List<CatalogItem>?) -> Unit,
    integer: Int?,
    onIntegerAction: (Int) -> Unit,
    pair1: Pair<CatalogItem, Int>?,
    onPair1Action: (CatalogItem, Int) -> Unit,
    canMoveUp: Boolean,
    onCatalogAction: (String?, Int) -> Unit,
    canMoveDown: Boolean,
    onCatalogRemove: (String) -> Unit,
    focusCancel: Boolean,
    focusTarget: Boolean,
    onTargetAction: (ContentTarget) -> Unit,
    focusMembership: Boolean,
    onToggleMembership: (HomePlaylistMembership) -> Unit,
) {
    // The error line sits above the spaced button column, so it shows whichever branch is taken
    // below and takes no part in focus.
    state.playlistError?.let { message ->
        Text(
            text = message,
            color = MaterialTheme.colorScheme.error,
        )
    }
    // Every entry below, including the cancel button at the end, is a sibling in this column, so
    // each gets the same 8dp gap.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The target button shows only when the state has a target. Its click dismisses the menu
        // before calling onTargetAction, so the target action runs after the dialog has been asked
        // to close.
        state.target?.let { target ->
            AppButton(
                onClick = {
                    onDismiss()
                    onTargetAction(target)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (focusTarget) Modifier.focusRequester(requester) else Modifier),
                enabled = !state.actionBusy,
                true,
                content = { Text(text = stringResource(R.string.home_open_guide)) },
            )
        }
        // This flag picks one of two exclusive layouts. The continue-watching layout offers no
        // recommendation, playlist or catalog-row actions.
        if (state.isContinueWatching) {
            AppOutlinedButton(
                onClick = { homeScreenLambda28_6_1_1_0(onContinueWatching, state) },
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (focusContinueWatching) Modifier.focusRequester(requester) else Modifier),
                enabled = !state.actionBusy,
                content = { Text(text = stringResource(R.string.home_continue_watching)) },
            )
            // This button and the one in the else branch both call onOpenAlternate through their
            // own helper lambdas, but they show different labels.
            AppOutlinedButton(
                onClick = { homeScreenLambda28_6_1_2_0(onOpenAlternate, state) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.actionBusy,
                content = { Text(text = stringResource(R.string.home_open_alternate_continue)) },
            )
        } else {
            // Outside continue-watching, the alternate-open action is always listed first, ahead
            // of the optional sections.
            AppOutlinedButton(
                onClick = { homeScreenLambda28_6_1_3_0(onOpenAlternate, state) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.actionBusy,
                content = { Text(text = stringResource(R.string.home_open_alternate)) },
            )
            // The recommendation button passes onRecommendation straight through, so it does not
            // call onDismiss itself.
            if (state.isRecommendation) {
                AppOutlinedButton(
                    onClick = onRecommendation,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.actionBusy,
                    content = { Text(text = stringResource(R.string.home_recommendation)) },
                )
            }
            // While playlists are loading, only the checking message appears, even if memberships
            // already holds entries. The heading and rows appear only once loading ends and the
            // list is non-empty.
            if (state.playlistsLoading) {
                Text(
                    text = stringResource(R.string.home_checking_playlists),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else if (state.memberships.isNotEmpty()) {
                // The heading is drawn only when at least one membership row follows it.
                Text(
                    text = stringResource(R.string.home_my_lists),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge,
                )
                // Only the first membership row (index 0) can receive the requester. Each click
                // toggles that membership and leaves the dialog open, since onDismiss is not
                // called.
                state.memberships.forEachIndexed { index, membership ->
                    AppOutlinedButton(
                        onClick = { onToggleMembership(membership) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(
                                if (focusMembership && index == 0) Modifier.focusRequester(requester) else Modifier
                            ),
                        enabled = !state.actionBusy,
                        content = {
                            Text(
                                text = if (membership.containsItem) {
                                    // containsItem picks the label, so the same row reads as
                                    // remove when the item is in that list and as add when it is
                                    // not. The list name is formatted into either string.
                                    stringResource(R.string.home_remove_from_list, membership.name)
                                } else {
                                    stringResource(R.string.home_add_to_list, membership.name)
                                }
                            )
                        },
                    )
                }
            }
            // The catalog-row section exists only when a catalogId is given. Inside this block it
            // is smart-cast to non-null, which is why onCatalogRemove can take it as a String.
            if (catalogId != null) {
                HorizontalDivider(modifier = Modifier.padding(vertical = 2.dp))
                // A null catalogName is formatted as an empty string instead of hiding the label.
                Text(
                    text = stringResource(R.string.home_row_label, state.catalogName ?: ""),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge,
                )
                // When showPrimaryAction is true, this button takes the focusCatalog request. The
                // move and remove buttons below then check !showPrimaryAction, so they never take
                // it as well.
                if (showPrimaryAction) {
                    AppOutlinedButton(
                        onClick = {
                            onDismiss()
                            if (pair != null) {
                                // The dispatch runs in a fixed order: pair first, then integer,
                                // then pair1. If all three are null, the click only dismisses the
                                // menu.
                                onPairAction(pair.first, pair.second)
                            } else if (integer != null) {
                                onIntegerAction(integer)
                            } else if (pair1 != null) {
                                onPair1Action(pair1.first, pair1.second)
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(if (focusCatalog) Modifier.focusRequester(requester) else Modifier),
                        enabled = !state.actionBusy,
                        content = { Text(text = stringResource(R.string.home_row_open)) },
                    )
                }
                // Move up sends -1 and move down sends 1 to onCatalogAction with the same
                // catalogId. The sign alone tells the callback which way to move the row.
                AppOutlinedButton(
                    onClick = { onCatalogAction(catalogId, -1) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(
                            if (focusCatalog && !showPrimaryAction && canMoveUp) {
                                // Below the primary action, catalog focus falls through in order
                                // to move up, move down and remove, taking the first button that
                                // canMoveUp or canMoveDown leaves enabled. For example, with
                                // showPrimaryAction=false, canMoveUp=false and canMoveDown=true,
                                // only the move-down condition holds, so that button gets the
                                // requester.
                                Modifier.focusRequester(requester)
                            } else {
                                Modifier
                            }
                        ),
                    enabled = !state.actionBusy && canMoveUp,
                    content = { Text(text = stringResource(R.string.home_row_move_up)) },
                )
                // This button is enabled only when canMoveDown is true, even when nothing is busy.
                AppOutlinedButton(
                    onClick = { onCatalogAction(catalogId, 1) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(
                            if (focusCatalog && !showPrimaryAction && !canMoveUp && canMoveDown) {
                                Modifier.focusRequester(requester)
                            } else {
                                Modifier
                            }
                        ),
                    enabled = !state.actionBusy && canMoveDown,
                    content = { Text(text = stringResource(R.string.home_row_move_down)) },
                )
                // Remove is gated only by actionBusy. It is the last fallback for catalog focus,
                // taking it when neither move is possible. Its click does not call onDismiss.
                AppOutlinedButton(
                    onClick = { onCatalogRemove(catalogId) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(
                            if (focusCatalog && !showPrimaryAction && !canMoveUp && !canMoveDown) {
                                Modifier.focusRequester(requester)
                            } else {
                                Modifier
                            }
                        ),
                    enabled = !state.actionBusy,
                    content = { Text(text = stringResource(R.string.home_row_remove)) },
                )
            }
        }
        // Cancel just calls onDismiss. Because it shares the actionBusy gate, the menu cannot be
        // closed from this button while an action is running.
        AppOutlinedButton(
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth().then(if (focusCancel) Modifier.focusRequester(requester) else Modifier),
            enabled = !state.actionBusy,
            content = { Text(text = stringResource(R.string.common_cancel)) },
        )
    }
}
