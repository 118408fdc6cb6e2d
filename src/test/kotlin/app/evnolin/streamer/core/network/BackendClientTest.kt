package app.evnolin.streamer.core.network

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.evnolin.streamer.R
import app.evnolin.streamer.core.config.ServerPreferences
import app.evnolin.streamer.core.config.ServerPreferences_Factory
import app.evnolin.streamer.core.config.ServerUrlValidation
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import stubs.backend.StubBackend

@RunWith(AndroidJUnit4::class)
class BackendClientTest {
    private val backend = StubBackend().start()
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    private val client = run {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val cookieJar = SessionCookieJar_Factory.newInstance(context, json)
        val preferences = ServerPreferences_Factory.newInstance(context)
        runBlocking { preferences.saveServer(backend.baseUrl, allowHttp = true) }
        BackendClient_Factory.newInstance(OkHttpClient.Builder().cookieJar(cookieJar).build(), cookieJar, json, preferences)
    }

    @After fun stop() = backend.stop()

    @Test fun signInThenTheSessionCookieCarriesMe() = runBlocking {
        val session = client.login("demo", "demo123")
        assertEquals("demo", session.user.username)
        assertEquals("demo", client.getMe().user.username)
    }

    @Test fun aMutatingCallRefetchesAStaleCsrfTokenOnce() = runBlocking {
        client.login("tv", "tv123")
        client.selectProfile(11)
        val fetched = backend.requestCount("GET", "/api/v1/auth/csrf")
        backend.rotateCsrfTokens()
        client.selectProfile(12)
        assertEquals(fetched + 1, backend.requestCount("GET", "/api/v1/auth/csrf"))
        assertEquals("Kids", client.getMe().profile?.username)
    }

    @Test fun errorsBecomeApiExceptions() = runBlocking {
        val wrong = runCatching { client.login("demo", "nope") }.exceptionOrNull() as ApiException
        assertEquals(401, wrong.status)
        assertTrue(wrong.message.isNotBlank())
        backend.failNext("GET", "/api/v1/auth/me", 503, plainText = "Maintenance until noon")
        val plain = runCatching { client.getMe() }.exceptionOrNull() as ApiException
        assertEquals(503, plain.status)
        assertEquals("Maintenance until noon", plain.message)
    }

    @Test fun serverUrlValidation() {
        fun refusal(raw: String, allowHttp: Boolean = false) =
            (ServerPreferences.validateServerUrl(raw, allowHttp) as ServerUrlValidation.Invalid).reasonResId
        assertEquals(R.string.server_url_err_empty, refusal("  "))
        assertEquals(R.string.server_url_err_credentials, refusal("https://me:secret@media.example.com"))
        assertEquals(R.string.server_url_err_query, refusal("https://media.example.com/?a=1"))
        assertEquals(R.string.server_url_err_http_disabled, refusal("http://media.example.com"))
        assertEquals(
            ServerUrlValidation.Valid("http://media.example.com:8096/jf"),
            ServerPreferences.validateServerUrl(" http://Media.Example.com:8096/jf ", allowHttp = true),
        )
        assertEquals(
            ServerUrlValidation.Valid("https://media.example.com/"),
            ServerPreferences.validateServerUrl("https://media.example.com:443", allowHttp = false),
        )
    }
}
