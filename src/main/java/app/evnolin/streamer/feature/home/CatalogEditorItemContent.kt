/*
 * Draws each entry of items as one row of a lazy list and serves as the content lambda for an
 * indexed item list. invoke picks the option by index and calls itemRow. itemRow lays out the catalog text beside a Show button that unhides the catalog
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
) : @Composable (LazyItemScope, Int) -> Unit {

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

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Reads the option before drawing, so an index outside items throws here.
        val option = items[index]
        itemRow(option, index)
    }
}
