/*
 * Keeps the backend's cookies in memory and mirrors them to SharedPreferences as JSON (domain and
 * Set-Cookie text per cookie), so a relaunch keeps the signed-in session. A cookie replaces the
 * stored one with the same name, domain and path; expired cookies are dropped. `clear` drops all.
 */
package app.evnolin.streamer.core.network

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.PairSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

@Singleton
class SessionCookieJar @Inject constructor(
    @ApplicationContext context: Context,
    private val json: Json,
) : CookieJar {
    private val prefs = context.getSharedPreferences("session_cookies", Context.MODE_PRIVATE)
    private val serializer = ListSerializer(PairSerializer(String.serializer(), String.serializer()))

    // An unreadable saved value starts an empty jar instead of failing.
    private val cookies: MutableList<Cookie> = runCatching {
        json.decodeFromString(serializer, prefs.getString(KEY, null) ?: "[]").mapNotNull { (domain, text) ->
            Cookie.parse(HttpUrl.Builder().scheme("https").host(domain).build(), text)
        }
    }.getOrDefault(emptyList()).toMutableList()

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (cookie in cookies) {
            this.cookies.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
            this.cookies += cookie
        }
        persist()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        cookies.filter { it.expiresAt > System.currentTimeMillis() && it.matches(url) }

    @Synchronized
    fun clear() {
        cookies.clear()
        persist()
    }

    private fun persist() {
        cookies.removeAll { it.expiresAt <= System.currentTimeMillis() }
        prefs.edit().putString(KEY, json.encodeToString(serializer, cookies.map { it.domain to it.toString() })).apply()
    }

    private companion object {
        const val KEY = "cookies"
    }
}
