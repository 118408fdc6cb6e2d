/*
 * Draws each entry of items as one row of a lazy list and serves as the content lambda for an
 * indexed item list. invoke picks the option by index, wraps its drawing in a replace group and
 * calls itemRow. itemRow lays out the catalog text beside a Show button that unhides the catalog
 * through onSetCatalogHidden.
 */
package app.evnolin.streamer.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import app.evnolin.streamer.core.network.HomeRowOptionDto
import app.evnolin.streamer.core.ui.AppButton

class CatalogEditorItemContent(
    private val items: List<HomeRowOptionDto>,
    private val state: HomeUiState,
    private val focusFirstHidden: Boolean,
    private val firstEditorFocus: FocusRequester,
    private val onSetCatalogHidden: (String, Boolean) -> Unit,
    private val kindCatalog: String,
    private val kindPlaylist: String,
    private val kindIptvCategory: String,
    private val kindTrakt: String,
) : (LazyItemScope, Int, Composer, Int) -> Unit {

    // One row of the editor list: catalog name and kind/subtitle line, plus the button that unhides it.
    private val itemRow: @Composable (HomeRowOptionDto, Int) -> Unit = { option, index ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Column: takes the remaining width beside the button.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = option.name,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // listOfNotNull drops whichever part is null. A label "Catalog" with a null
                // subtitle gives just "Catalog", and when both parts are null the line is empty.
                val subtitleBits =
                    listOfNotNull(
                        catalogEditorKindLabel(
                            kindCatalog,
                            kindPlaylist,
                            kindIptvCategory,
                            kindTrakt,
                            option.kind,
                        ),
                        option.subtitle,
                    )
                // Non-null parts are joined with a middle dot, so label "Catalog" and subtitle
                // "Movies" show as "Catalog · Movies".
                Text(
                    text = subtitleBits.joinToString(separator = " · "),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // Clicks are disabled while catalogEditorSaving is true. firstEditorFocus is bound
            // only to the button at index 0, and only when focusFirstHidden is set, so that
            // requester is attached to a single node.
            AppButton(
                onClick = { onSetCatalogHidden(option.rowKey, false) },
                enabled = !state.catalogEditorSaving,
                modifier = if (focusFirstHidden && index == 0)
                    Modifier.focusRequester(firstEditorFocus) else Modifier,
                content = {
                    Text(
                        text = "Show",
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                    )
                },
            )
        }
    }

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Records tooling source information for this group; the string is passed through as is
        // and does not affect layout.
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var dirty = changed
        // When the caller's mask has no state for scope (bits 1–2 clear), the composer is asked
        // whether scope changed: 4 if it did, 2 if not.
        if (changed and 6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        // The same check is made for index in bits 4–5: 32 if it changed, 16 if not. With changed
        // 0 and both unchanged, dirty becomes 2 | 16 = 18.
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // When dirty masked with 0x93 differs from 146, the row is drawn. Otherwise the composer
        // decides, using bit 0, whether the group can be skipped.
        if (composer.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                        2039820996,
                        dirty,
                        -1,
                        "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)",
                    )
            }
            // Reads the option before drawing, so an index outside items throws here.
            val option = items[index]
            // This replace group must be closed by the endReplaceGroup below on every path that
            // enters it.
            composer.startReplaceGroup(1797091270)
            sourceInformation(composer, "CN(index,item)*780@40066L1419:HomeScreen.kt#triq4a")
            // A @Composable lambda takes the composer and a changed mask as trailing parameters,
            // so the cast lets it be called directly. Passing 0 claims no parameter is known to be
            // unchanged.
            @Suppress("UNCHECKED_CAST")
            (itemRow as (HomeRowOptionDto, Int, Composer, Int) -> Unit)(option, index, composer, 0)

            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When nothing changed, skipping to the group end keeps the row that was drawn before.
            composer.skipToGroupEnd()
        }
    }
}
