/*
 * The settings screen: appearance (colour scheme, compact text), subtitles and audio (subtitle
 * mode, preferred audio and subtitle languages), search filters for admin accounts, lists and
 * catalogs, metadata sources, and the account (sign out, change password, sign out everywhere).
 * It loads on entry and shows the load error with a retry. Display choices go to the display
 * prefs; every media or search change is saved at once through the callbacks, and the view
 * model's notice or error says how it went.
 */
package app.evnolin.streamer.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.config.AppPreferencesState
import app.evnolin.streamer.core.network.LanguageOptionDto
import app.evnolin.streamer.core.network.MediaSettingsDto
import app.evnolin.streamer.core.ui.AppButton
import app.evnolin.streamer.core.ui.AppColorScheme
import app.evnolin.streamer.core.ui.AppOutlinedButton
import app.evnolin.streamer.core.ui.AsyncStatusBanner
import app.evnolin.streamer.core.ui.OptionPicker
import app.evnolin.streamer.feature.auth.AuthUiState
import java.util.Locale

// The code the player resolves to an item's original audio language.
private const val ORIGINAL_AUDIO = "orig"

/**
 * Reads the settings and the two account states, draws every section, and changes nothing itself:
 * each user action goes out through one of the callbacks. The media choices are not saved by
 * editing a local copy; each one copies the current media settings with one field changed and
 * hands the whole copy to onSaveMediaSettings.
 */
@Composable
fun SettingsScreen(
    state: SettingsUiState,
    authState: AuthUiState,
    displayPrefs: AppPreferencesState,
    onRetry: () -> Unit,
    onSetColorScheme: (String) -> Unit,
    onSetCompact: (Boolean) -> Unit,
    onSaveMediaSettings: (MediaSettingsDto) -> Unit,
    onSaveSearchFilters: (List<String>, List<String>) -> Unit,
    onOpenMyLists: () -> Unit,
    onEditHomeLists: () -> Unit,
    onResetHomeLists: () -> Unit,
    onChangePassword: (String, String, String, (String?) -> Unit) -> Unit,
    onLogoutAll: (String, (String?) -> Unit) -> Unit,
    onLogout: () -> Unit,
) {
    // Settings are fetched each time the screen is entered.
    LaunchedEffect(Unit) { onRetry() }
    // Every media control below builds on this one snapshot, so each save carries the latest
    // values of all the other fields along with the one that changed.
    val media = state.mediaSettings

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        Text(
            stringResource(R.string.settings_title),
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onBackground,
        )
        // The banner's retry runs onRetry, the same load that starts on entry.
        AsyncStatusBanner(loading = state.loading, error = state.error, onRetry = onRetry)
        // A save's notice is shown here in the primary colour while it is set.
        state.notice?.let { Text(it, color = MaterialTheme.colorScheme.primary) }

        SettingsSection(stringResource(R.string.settings_appearance)) {
            Text(stringResource(R.string.settings_color_scheme), color = MaterialTheme.colorScheme.onSurfaceVariant)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The scheme's name is what gets stored. A button shows as selected when the
                // stored name resolves through fromName to that entry. These buttons and the
                // compact switch write to the display prefs, so state.saving does not disable
                // them.
                AppColorScheme.entries.forEach { scheme ->
                    AppButton(
                        onClick = { onSetColorScheme(scheme.name) },
                        selected = AppColorScheme.fromName(displayPrefs.colorScheme) == scheme,
                    ) { Text(scheme.label) }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Switch(checked = displayPrefs.compact, onCheckedChange = onSetCompact)
                Text(stringResource(R.string.settings_compact_text), color = MaterialTheme.colorScheme.onSurface)
            }
        }

        SettingsSection(stringResource(R.string.settings_subtitles_audio)) {
            Text(stringResource(R.string.settings_subtitle_mode_label), color = MaterialTheme.colorScheme.onSurfaceVariant)
            // The buttons compare against this effective mode, which need not equal
            // media.subtitleMode as stored.
            val mode = media.effectiveSubtitleMode()
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each button writes both fields together. "off" saves subtitlesEnabled = false
                // with mode "off"; "always" or "foreign" saves subtitlesEnabled = true with that
                // mode. While a save is running, every media button is disabled.
                listOf(
                    "always" to R.string.settings_subtitle_mode_always,
                    "foreign" to R.string.settings_subtitle_mode_foreign,
                    "off" to R.string.settings_subtitle_mode_off,
                ).forEach { (value, label) ->
                    AppButton(
                        onClick = { onSaveMediaSettings(media.copy(subtitlesEnabled = value != "off", subtitleMode = value)) },
                        enabled = !state.saving,
                        selected = mode == value,
                    ) { Text(stringResource(label)) }
                }
            }
            // The hint appears only for the foreign mode and is rebuilt from the effective mode on
            // each recomposition.
            if (mode == "foreign") {
                Text(
                    stringResource(R.string.settings_subtitle_mode_foreign_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The "orig" entry is added in front of the server's languages, so it can be picked
            // and its row shows a readable name instead of the raw code.
            CodeListEditor(
                title = stringResource(R.string.settings_preferred_audio),
                addTitle = stringResource(R.string.settings_add_language),
                emptyText = stringResource(R.string.settings_no_selections),
                codes = media.audioLanguages,
                options = listOf(LanguageOptionDto(ORIGINAL_AUDIO, stringResource(R.string.settings_original_audio))) +
                    state.languages,
                enabled = !state.saving,
                onChange = { onSaveMediaSettings(media.copy(audioLanguages = it)) },
            )
            // The presets put the original audio first, or last behind the dubbed languages.
            val others = media.audioLanguages - ORIGINAL_AUDIO
            // Removing "orig" takes out only its first occurrence. With ["en", "orig", "fi"],
            // others is ["en", "fi"]. The first chip then saves ["orig", "en", "fi"] and the
            // second saves ["en", "fi", "orig"].
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AssistChip(
                    onClick = { onSaveMediaSettings(media.copy(audioLanguages = listOf(ORIGINAL_AUDIO) + others)) },
                    label = ComposableSingletons.SettingsScreenKt.originalAudioLabel,
                    enabled = !state.saving,
                )
                AssistChip(
                    onClick = { onSaveMediaSettings(media.copy(audioLanguages = others + ORIGINAL_AUDIO)) },
                    label = ComposableSingletons.SettingsScreenKt.dubbedAudioLabel,
                    enabled = !state.saving,
                )
            }
            // Subtitle choices come only from the server's languages, without the "orig" entry.
            CodeListEditor(
                title = stringResource(R.string.settings_preferred_subtitles),
                addTitle = stringResource(R.string.settings_add_language),
                emptyText = stringResource(R.string.settings_no_selections),
                codes = media.subtitleLanguages,
                options = state.languages,
                enabled = !state.saving,
                onChange = { onSaveMediaSettings(media.copy(subtitleLanguages = it)) },
            )
        }

        // Search filters are server-wide, so only admin accounts edit them.
        SettingsSection(stringResource(R.string.settings_search_countries)) {
            // Other accounts get only the explanatory text below, with no editors.
            if (authState.isAdminAccount) {
                // A missing regionTimeSettings gives two empty lists, so the editors show their
                // empty text.
                val countries = state.regionTimeSettings?.searchCountries.orEmpty()
                val languages = state.regionTimeSettings?.searchLanguages.orEmpty()
                // The options are every ISO country code, each named by Locale("",
                // code).displayCountry in the device language. Each editor passes the other list
                // through unchanged, so both filters are always saved together.
                CodeListEditor(
                    title = null,
                    addTitle = stringResource(R.string.settings_add_search_country),
                    emptyText = stringResource(R.string.settings_search_countries_empty),
                    codes = countries,
                    options = Locale.getISOCountries().map { LanguageOptionDto(it, Locale("", it).displayCountry) },
                    enabled = !state.saving,
                    onChange = { onSaveSearchFilters(it, languages) },
                )
                CodeListEditor(
                    title = stringResource(R.string.settings_search_languages),
                    addTitle = stringResource(R.string.settings_add_search_language),
                    emptyText = stringResource(R.string.settings_search_languages_empty),
                    codes = languages,
                    options = state.languages,
                    enabled = !state.saving,
                    onChange = { onSaveSearchFilters(countries, it) },
                )
            } else {
                Text(stringResource(R.string.settings_search_options_admin), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }

        SettingsSection(stringResource(R.string.settings_lists_catalogs)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // These buttons only forward to navigation or reset callbacks and save nothing
                // here.
                AppButton(onClick = onOpenMyLists, content = ComposableSingletons.SettingsScreenKt.openMyListsLabel)
                AppButton(onClick = onEditHomeLists, content = ComposableSingletons.SettingsScreenKt.editHomeListsLabel)
                AppOutlinedButton(onClick = onResetHomeLists, content = ComposableSingletons.SettingsScreenKt.resetDefaultsLabel)
            }
        }

        SettingsSection(stringResource(R.string.settings_metadata_sources)) {
            ComposableSingletons.SettingsScreenKt.tmdbAttribution()
        }

        SettingsSection(stringResource(R.string.settings_account_server)) {
            // When there is no active user label, the default label is shown.
            Text(
                stringResource(R.string.settings_signed_in_as) + " " +
                    (authState.activeUserLabel ?: stringResource(R.string.auth_default_user_label)),
                color = MaterialTheme.colorScheme.onSurface,
            )
            Text(stringResource(R.string.auth_server_label, authState.serverUrl), color = MaterialTheme.colorScheme.onSurfaceVariant)
            AppOutlinedButton(onClick = onLogout, content = ComposableSingletons.SettingsScreenKt.signOutLabel)
            // Both actions report failure through their own error text, not through the screen
            // state's error.
            AccountActions(onChangePassword = onChangePassword, onLogoutAll = onLogoutAll)
        }
    }
}

/**
 * A titled column of settings controls, limited to 720dp wide so rows don't stretch across large
 * screens.
 */
@Composable
private fun SettingsSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier = Modifier.widthIn(max = 720.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(title, style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.primary)
        content()
    }
}

/**
 * An ordered list of codes, each shown by its option's name: each entry can move up, down or be
 * removed, and Add picks a new one from the options not chosen yet. Every change hands the whole
 * new list to onChange.
 */
@Composable
private fun CodeListEditor(
    title: String?,
    addTitle: String,
    emptyText: String,
    codes: List<String>,
    options: List<LanguageOptionDto>,
    enabled: Boolean,
    onChange: (List<String>) -> Unit,
) {
    // True while the add picker is open. It goes back to false only through the picker's
    // onDismiss.
    var picking by remember { mutableStateOf(false) }
    title?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    if (codes.isEmpty()) {
        Text(emptyText, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    // Rows follow list order. The first row's up button and the last row's down button are
    // disabled, so the moves below never index outside the list.
    codes.forEachIndexed { index, code ->
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A code with no matching option shows as the raw code. The minimum width keeps the
            // row's buttons from crowding against short names.
            Text(options.firstOrNull { it.code == code }?.name ?: code, modifier = Modifier.widthIn(min = 160.dp), color = MaterialTheme.colorScheme.onSurface)
            // removeAt runs before add. With ["a", "b", "c"] and index 2, "c" is removed and then
            // inserted at 1, giving ["a", "c", "b"].
            AppButton(
                onClick = { onChange(codes.toMutableList().apply { add(index - 1, removeAt(index)) }) },
                enabled = enabled && index > 0,
                compact = true,
                content = ComposableSingletons.SettingsScreenKt.upLabel,
            )
            // With ["a", "b", "c"] and index 0, "a" is removed and then inserted at 1 of ["b",
            // "c"], giving ["a", "b", "c"] → ["b", "a", "c"].
            AppButton(
                onClick = { onChange(codes.toMutableList().apply { add(index + 1, removeAt(index)) }) },
                enabled = enabled && index < codes.lastIndex,
                compact = true,
                content = ComposableSingletons.SettingsScreenKt.downLabel,
            )
            // Subtracting the code removes its first occurrence. The picker offers only codes not
            // yet in the list, so a code added here appears just once.
            AppButton(
                onClick = { onChange(codes - code) },
                enabled = enabled,
                compact = true,
                content = ComposableSingletons.SettingsScreenKt.removeLabel,
            )
        }
    }
    AppOutlinedButton(onClick = { picking = true }, enabled = enabled, content = ComposableSingletons.SettingsScreenKt.addLabel)
    if (picking) {
        // Nothing is ever marked as selected, because every option already chosen is filtered out.
        // Picking one appends its code at the end of the list.
        OptionPicker(
            title = addTitle,
            options = options.filter { it.code !in codes },
            selected = { false },
            label = { it.name },
            key = { _, option -> option.code },
            onSelect = { onChange(codes + it.code) },
            onDismiss = { picking = false },
        )
    }
}

/**
 * Change password and sign out everywhere, both confirmed with the current password. A failure
 * comes back as text and is shown here; on success the session ends and sign-in shows the notice.
 */
@Composable
private fun AccountActions(
    onChangePassword: (String, String, String, (String?) -> Unit) -> Unit,
    onLogoutAll: (String, (String?) -> Unit) -> Unit,
) {
    // The three fields are kept across recompositions. Each button reads their current values when
    // it is clicked.
    var current by remember { mutableStateOf("") }
    var next by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // Each triple holds a label resource, the current value and its setter, so one loop draws all
    // three masked password fields.
    listOf(
        Triple(R.string.settings_current_password, current) { v: String -> current = v },
        Triple(R.string.settings_new_password, next) { v: String -> next = v },
        Triple(R.string.settings_confirm_password, confirmation) { v: String -> confirmation = v },
    ).forEach { (label, value, onValueChange) ->
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = true,
            label = { Text(stringResource(label)) },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        )
    }
    // Shows the text of the last failed action. A callback that returns null leaves nothing shown.
    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The old error is cleared before each call, so a message shown afterwards always comes
        // from this attempt. The change sends the current, new and confirmation values unchecked
        // and leaves any validation to the callback.
        AppButton(onClick = { error = null; onChangePassword(current, next, confirmation) { error = it } }) {
            Text(stringResource(R.string.settings_change_password))
        }
        // Only the current password is needed to sign out everywhere. The other two fields are
        // ignored.
        AppOutlinedButton(onClick = { error = null; onLogoutAll(current) { error = it } }) {
            Text(stringResource(R.string.settings_sign_out_all))
        }
    }
}
