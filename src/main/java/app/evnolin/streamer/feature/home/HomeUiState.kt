/*
 * Holds the home screen's immutable state: the main feed, the paged watch history, the catalog
 * editor, a context menu and a one-off notice. Every property has a default, so a bare instance is
 * an idle, empty screen with nothing open.
 */
package app.evnolin.streamer.feature.home

import app.evnolin.streamer.core.network.HomeLayoutResponseDto
import app.evnolin.streamer.core.network.HomeListDto
import app.evnolin.streamer.core.network.HomeMediaDto

/**
 * As a data class it gets a generated copy(), so a new state can change a few fields and keep the
 * rest, and equals() treats two states with the same field values as equal.
 */
data class HomeUiState(
    val loading: Boolean = false,
    val error: String? = null,
    val unauthorized: Boolean = false,
    val continueWatching: List<HomeMediaDto> = emptyList(),
    val lists: List<HomeListDto> = emptyList(),
    val preferredLanguages: List<String> = emptyList(),
    val historyOpen: Boolean = false,
    val historyLoading: Boolean = false,
    val historyItems: List<HomeMediaDto> = emptyList(),
    val historyPage: Int = 1,
    val historyTotalCount: Int = 0,
    val historyError: String? = null,
    val catalogEditorOpen: Boolean = false,
    val catalogEditorLoading: Boolean = false,
    val catalogEditorSaving: Boolean = false,
    val catalogEditorError: String? = null,
    val homeLayout: HomeLayoutResponseDto? = null,
    val managedCatalogs: List<ManagedCatalogItem> = emptyList(),
    val contextMenu: HomeContextMenuState? = null,
    val notice: String? = null,
)
