/*
 * Renders one search-suggestion row as a text button. For each index it reuses or rebuilds two
 * remembered callbacks: a click action built from the item, the filter and the callbacks, and a
 * key handler built from the index, the item scope and uiState. The first row and the last visible
 * row are registered as focus targets that other handlers can jump to. Change bits decide whether
 * the body runs or the group is skipped.
 */
package app.evnolin.streamer.feature.catalog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import app.evnolin.streamer.core.network.VodSuggestionItemDto
import app.evnolin.streamer.core.ui.AppTextButton

private class SuggestionItemContent(
    private val items: List<VodSuggestionItemDto>,
    private val onClearSuggestions: () -> Unit,
    private val onApplyFilter: (VodDiscoverFilter) -> Unit,
    private val filter: VodDiscoverFilter,
    private val onOpenTarget: (VodSuggestionItemDto) -> Unit,
    private val firstSuggestionFocus: FocusRequester,
    private val lastVisibleSuggestionFocus: FocusRequester,
    private val uiState: VodDiscoverUiState,
    private val lastVisibleSuggestionIndexState: State<Int>,
    private val searchFieldFocus: FocusRequester,
    private val firstFilterFocus: FocusRequester,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var i = changed
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        // If the caller left the scope bits unset, the composer is asked directly. The answer goes
        // into the local mask as 4 (changed) or 2 (same).
        if (changed and 6 == 0) {
            i = i or if (composer.changed(scope)) 4 else 2
        }
        // Works the same way for index, which is stored as 32 or 16.
        if (changed and 0x30 == 0) {
            i = i or if (composer.changed(index)) 32 else 16
        }
        // Skipping is possible only when i and 0x93 equals 146. That needs the unchanged markers
        // 16 and 2 together with the caller's 0x80 bit; in any other case the row recomposes.
        if (composer.shouldExecute((i and 0x00000093) != 146, i and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    i,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)",
                )
            }
            // Throws if index lies outside items, so this list must be the same one the lazy list
            // was built from.
            val item = items[index]
            composer.startReplaceGroup(1615107509)
            sourceInformation(
                composer,
                "CN(index,item)*374@18522L541,387@19486L790,399@20304L618,373@18469L2453:VodDiscoverScreen.kt#s9l64y",
            )
            sourceInformationMarkerStart(composer, -86447306, "CC(remember):VodDiscoverScreen.kt#9igjgp")
            // The click action is rebuilt whenever any captured value changes. The
            // non-short-circuit or makes every changed call run, so the composer records each
            // value.
            val invalidClick =
                composer.changed(onClearSuggestions) or composer.changed(item) or
                    composer.changed(onApplyFilter) or composer.changed(filter) or
                    composer.changed(onOpenTarget)
            var rememberedClick = composer.rememberedValue()
            if (invalidClick or (rememberedClick == Composer.Empty)) {
                val clickAction =
                    SuggestionClickAction(
                        onClearSuggestions = onClearSuggestions,
                        item = item,
                        onApplyFilter = onApplyFilter,
                        filter = filter,
                        onOpenTarget = onOpenTarget,
                    )
                composer.updateRememberedValue(clickAction)
                rememberedClick = clickAction
            }
            val onClick = rememberedClick as () -> Unit
            sourceInformationMarkerEnd(composer)
            // Focus targets for the first and the last visible suggestion.
            val modifier =
                Modifier
                    .fillMaxWidth()
                    .then(
                        if (index == 0) {
                            Modifier.focusRequester(firstSuggestionFocus)
                        } else {
                            Modifier
                        },
                    ).then(
                        if (index > 0 && index == lastVisibleSuggestionIndexState.getLastVisibleSuggestionIndex()) {
                            Modifier.focusRequester(lastVisibleSuggestionFocus)
                        } else {
                            Modifier
                        },
                    )
            sourceInformationMarkerStart(composer, -86416209, "CC(remember):VodDiscoverScreen.kt#9igjgp")
            // The handler is rebuilt when index or scope changed, or when uiState is a different
            // instance. For index and scope, the caller's bits are used when set, with 32 or 4
            // meaning changed; otherwise the composer is asked again. The focus requesters are not
            // compared, so a handler keeps the ones it was built with.
            val invalidKeyAction =
                ((((i and 0x70) xor 0x30) > 32 && composer.changed(index)) || ((i and 0x30) == 32)) or
                    ((((i and 0xe) xor 6) > 4 && composer.changed(scope)) || ((i and 6) == 4)) or
                    composer.changedInstance(uiState)
            var rememberedKeyAction = composer.rememberedValue()
            if (invalidKeyAction || rememberedKeyAction == Composer.Empty) {
                val keyAction =
                    SuggestionKeyAction(
                        index = index,
                        scope = scope,
                        uiState = uiState,
                        searchFieldFocus = searchFieldFocus,
                        firstFilterFocus = firstFilterFocus,
                    )
                composer.updateRememberedValue(keyAction)
                rememberedKeyAction = keyAction
            }
            val onKeyEvent = rememberedKeyAction as (KeyEvent) -> Boolean
            sourceInformationMarkerEnd(composer)
            // onPreviewKeyEvent runs the key handler before the button's own key handling, so
            // arrow keys can leave the list first.
            AppTextButton(
                onClick,
                modifier.onPreviewKeyEvent(onKeyEvent),
                false,
                rememberComposableLambda(-1621864925, true, SuggestionButtonLabel(item), composer, 54),
                composer,
                3072,
                4,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When the body is skipped, the row composed earlier stays in place, together with its
            // remembered callbacks.
            composer.skipToGroupEnd()
        }
    }
}
