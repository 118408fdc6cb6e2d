/*
 * Declares the app's one Preferences DataStore, named server_preferences, on Context.
 */
package app.evnolin.streamer.core.config

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.serverDataStore by preferencesDataStore(name = "server_preferences")
