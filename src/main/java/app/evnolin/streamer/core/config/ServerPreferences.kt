/*
 * Persists server and display settings in a preferences DataStore and reads them back as a flow of
 * AppPreferencesState snapshots. Every read goes through state, which fills missing keys with
 * defaults. Each write is one edit transaction, so related keys always change together. The
 * companion's validateServerUrl is a pure check with no store access. It returns either a
 * normalized base URL or a string resource explaining the first rule that failed.
 */
package app.evnolin.streamer.core.config

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import app.evnolin.streamer.R
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

@Singleton
class ServerPreferences(private val store: DataStore<Preferences>) {

    /**
     * Hilt uses this constructor, taking the store from the application context's serverDataStore.
     */
    @Inject
    constructor(@ApplicationContext context: Context) : this(context.serverDataStore)

    /**
     * These names are the keys stored on disk, so renaming one leaves values saved under the old
     * name unread.
     */
    internal val serverUrlKey = stringPreferencesKey("server_url")
    internal val allowHttpKey = booleanPreferencesKey("allow_http")
    internal val colorSchemeKey = stringPreferencesKey("color_scheme")
    internal val compactKey = booleanPreferencesKey("compact")

    /**
     * Every store change emits a complete snapshot, with the same defaults as the
     * AppPreferencesState constructor.
     */
    val state: Flow<AppPreferencesState> = store.data
        .catch { error ->
            // An unreadable store falls back to defaults; other errors propagate.
            if (error is IOException) emit(emptyPreferences()) else throw error
        }
        .map { prefs ->
            AppPreferencesState(
                serverUrl = prefs[serverUrlKey] ?: "",
                allowHttp = prefs[allowHttpKey] ?: false,
                colorScheme = prefs[colorSchemeKey] ?: "SLATE",
                compact = prefs[compactKey] ?: false,
            )
        }

    /**
     * Takes only the first emission, so it returns the current snapshot without keeping a
     * collector running.
     */
    suspend fun current(): AppPreferencesState = state.first()

    suspend fun saveServer(url: String, allowHttp: Boolean) {
        // Only surrounding whitespace is removed; this does not apply the port or path
        // normalization done by validateServerUrl.
        val normalized = url.trim()
        // Both keys are written in one transaction, so state never pairs a new URL with the old
        // HTTP flag.
        store.edit { prefs ->
            prefs[serverUrlKey] = normalized
            prefs[allowHttpKey] = allowHttp
        }
    }

    suspend fun saveDisplay(colorScheme: String, compact: Boolean) {
        store.edit { prefs ->
            prefs[colorSchemeKey] = colorScheme
            prefs[compactKey] = compact
        }
    }

    suspend fun clearAll() {
        // After clearing, state emits all defaults: an empty URL, HTTP disallowed, SLATE and not
        // compact.
        store.edit { prefs -> prefs.clear() }
    }

    companion object {
        /**
         * Checks run in a fixed order and the first failure decides the error.
         */
        fun validateServerUrl(raw: String, allowHttp: Boolean): ServerUrlValidation {
            val trimmed = raw.trim()
            if (trimmed.isEmpty()) return ServerUrlValidation.Invalid(R.string.server_url_err_empty)
            // OkHttp parses only http and https URLs and returns null for any other scheme.
            val parsed = trimmed.toHttpUrlOrNull() ?: return ServerUrlValidation.Invalid(R.string.server_url_err_invalid)
            if (parsed.username.isNotEmpty() || parsed.password.isNotEmpty()) {
                return ServerUrlValidation.Invalid(R.string.server_url_err_credentials)
            }
            if (parsed.encodedQuery != null || parsed.encodedFragment != null) {
                return ServerUrlValidation.Invalid(R.string.server_url_err_query)
            }
            if (!parsed.isHttps && !allowHttp) {
                return ServerUrlValidation.Invalid(R.string.server_url_err_http_disabled)
            }
            val portPart = if ((parsed.isHttps && parsed.port == 443) || (!parsed.isHttps && parsed.port == 80)) "" else ":${parsed.port}"
            val path = parsed.encodedPath
            return ServerUrlValidation.Valid("${parsed.scheme}://${parsed.host}$portPart$path")
        }
    }
}
