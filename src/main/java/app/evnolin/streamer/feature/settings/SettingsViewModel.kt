/*
 * Backs a settings screen by loading media, language and region/time settings from the backend
 * into one SettingsUiState flow, saving media settings and search filters back, and storing
 * display choices through ServerPreferences. Each action launches in viewModelScope and first sets
 * a loading or saving flag and clears old messages. It then writes the server's response into
 * state, or an error text built with a localized fallback. Search filters can only be saved once
 * load has filled in regionTimeSettings, because the other region fields are copied from it.
 * Display preferences are exposed on their own through displayPrefs.
 */
package app.evnolin.streamer.feature.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.evnolin.streamer.R
import app.evnolin.streamer.core.config.AppPreferencesState
import app.evnolin.streamer.core.config.ServerPreferences
import app.evnolin.streamer.core.network.ApiException
import app.evnolin.streamer.core.network.BackendClient
import app.evnolin.streamer.core.network.MediaSettingsDto
import app.evnolin.streamer.core.network.RegionTimeSettingsRequestDto
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val backend: BackendClient,
    private val serverPreferences: ServerPreferences,
) : ViewModel() {

    /**
     * Keeps the preferences flow shared while it is collected and for 5 seconds after the last
     * collector leaves, so a short gap does not restart it. Until the first value arrives,
     * collectors see a default AppPreferencesState.
     */
    val displayPrefs: StateFlow<AppPreferencesState> = serverPreferences.state.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), AppPreferencesState(),
    )

    private val _state = MutableStateFlow(SettingsUiState())
    val state: StateFlow<SettingsUiState> = _state.asStateFlow()

    fun load() {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            try {
                // Only this request decides success. An ApiException here skips the state update
                // below, so earlier media, language and region values stay in state next to the
                // load error.
                val media = backend.getMediaSettings()
                // Languages and region settings are optional; a failure falls back to empty/absent values.
                val languages = runCatching { backend.getLanguages() }.getOrDefault(emptyList())
                val regionTime = runCatching { backend.getRegionTimeSettings() }.getOrNull()
                _state.update {
                    it.copy(
                        loading = false,
                        mediaSettings = media,
                        languages = languages,
                        regionTimeSettings = regionTime,
                    )
                }
            } catch (e: ApiException) {
                _state.update {
                    it.copy(loading = false, error = e.displayMessage(context.getString(R.string.settings_err_load)))
                }
            }
        }
    }

    fun saveMediaSettings(updated: MediaSettingsDto, onSaved: () -> Unit = {}) {
        viewModelScope.launch {
            _state.update { it.copy(saving = true, error = null, notice = null) }
            try {
                val saved = backend.saveMediaSettings(updated)
                _state.update {
                    it.copy(
                        saving = false,
                        mediaSettings = saved,
                        notice = context.getString(R.string.settings_notice_media_saved),
                    )
                }
                // Called only after the state update, so a caller reacting to it already sees the
                // saved settings and the notice.
                onSaved()
            } catch (e: ApiException) {
                _state.update {
                    it.copy(
                        saving = false,
                        error = e.displayMessage(context.getString(R.string.settings_err_media_save)),
                    )
                }
            }
        }
    }

    fun saveSearchFilters(searchCountries: List<String>, searchLanguages: List<String>, onSaved: () -> Unit = {}) {
        // If region settings have not been loaded there is nothing to copy the other request
        // fields from. In that case the call returns at once, with no request, no saving flag
        // and no onSaved callback.
        val current = _state.value.regionTimeSettings ?: return
        viewModelScope.launch {
            _state.update { it.copy(saving = true, error = null, notice = null) }
            try {
                val updated = backend.saveRegionTimeSettings(
                    RegionTimeSettingsRequestDto(
                        generalVersion = current.generalVersion,
                        epgTimeZone = current.epgTimeZone,
                        catalogVersion = current.catalogVersion,
                        catalogCountry = current.catalogCountry,
                        searchCountries = searchCountries,
                        searchLanguages = searchLanguages,
                    ),
                )
                // The saved country and language lists are also copied into mediaSettings, so both
                // parts of state hold the server's response rather than the values that were sent.
                _state.update {
                    it.copy(
                        saving = false,
                        regionTimeSettings = updated,
                        mediaSettings = it.mediaSettings.copy(
                            searchCountries = updated.searchCountries,
                            searchLanguages = updated.searchLanguages,
                        ),
                        notice = context.getString(R.string.settings_notice_search_saved),
                    )
                }
                onSaved()
            } catch (e: ApiException) {
                _state.update {
                    it.copy(
                        saving = false,
                        error = e.displayMessage(context.getString(R.string.settings_err_search_save)),
                    )
                }
            }
        }
    }

    /**
     * Each display setter reads the stored values and then writes both fields, passing the one it
     * does not change through unchanged.
     */
    fun setColorScheme(schemeName: String) {
        viewModelScope.launch {
            val current = serverPreferences.current()
            serverPreferences.saveDisplay(colorScheme = schemeName, compact = current.compact)
        }
    }

    fun setCompact(compact: Boolean) {
        viewModelScope.launch {
            val current = serverPreferences.current()
            serverPreferences.saveDisplay(colorScheme = current.colorScheme, compact = compact)
        }
    }

    /**
     * Clears both the error and the notice, since load and save paths set one or the other.
     */
    fun clearNotice() = _state.update { it.copy(error = null, notice = null) }
}
