/*
 * Stands in for the Android TV device: the start command (README) runs this class through
 * Surefire. It starts the stand-in backend as its own process, points the app's saved server at
 * it, installs the TV launcher's Watch Next provider (StubWatchNextProvider), launches the real
 * MainActivity in Robolectric (optionally with a deep-link URI, and signing in as a user would),
 * lets it settle, prints the texts on screen and writes a PNG of it.
 *
 * Settings (system properties): streamer.port (backend port, default 8080), streamer.signIn
 * ("user:password"), streamer.link (a deep-link URI), streamer.png (default target/streamer.png).
 */
package stubs.launcher

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.evnolin.streamer.MainActivity
import app.evnolin.streamer.R
import app.evnolin.streamer.StreamerApplication
import java.io.File
import java.net.Socket
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.device.StubMediaCodecs

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class StreamerLauncher {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun launch() {
        val port = System.getProperty("streamer.port", "8080").toInt()
        val backend = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path,
            "-cp", System.getProperty("java.class.path"), "stubs.backend.StubBackendKt", port.toString(),
        ).inheritIO().start()
        try {
            waitForPort(port)
            StubMediaCodecs.install()
            val app = ApplicationProvider.getApplicationContext<StreamerApplication>()
            StubWatchNextProvider.install(app)
            runBlocking { app.serverPreferences.saveServer("http://127.0.0.1:$port", allowHttp = true) }
            val intent = Intent(app, MainActivity::class.java)
            System.getProperty("streamer.link")?.takeIf { it.isNotBlank() }?.let {
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(it)
            }
            ActivityScenario.launch<MainActivity>(intent).use {
                System.getProperty("streamer.signIn")?.takeIf { it.contains(':') }?.let { signIn(app, it) }
                settle()
                println("---- on screen ----")
                texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
                val png = File(System.getProperty("streamer.png", "target/streamer.png"))
                png.outputStream().use { out ->
                    compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, out)
                }
                println("---- screenshot: ${png.absolutePath} ----")
            }
        } finally {
            backend.destroy()
        }
    }

    private fun signIn(app: StreamerApplication, credentials: String) {
        val (user, password) = credentials.split(':', limit = 2)
        compose.waitUntil(15_000) {
            compose.onAllNodes(hasText(app.getString(R.string.auth_username))).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNode(hasSetTextAction() and hasText(app.getString(R.string.auth_username))).performTextReplacement(user)
        compose.onNode(hasSetTextAction() and hasText(app.getString(R.string.auth_password))).performTextReplacement(password)
        compose.onNode(hasText(app.getString(R.string.auth_sign_in)) and hasClickAction()).performClick()
    }

    // Lets the app's network calls finish: waits until the screen stops changing.
    private fun settle() {
        var last = ""
        var stable = 0
        repeat(60) {
            compose.waitForIdle()
            Thread.sleep(250)
            val now = texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString("\n")
            stable = if (now == last) stable + 1 else 0
            last = now
            if (stable >= 4) return
        }
    }

    private fun texts(node: SemanticsNode): List<String> =
        listOfNotNull(
            node.config.getOrNull(SemanticsProperties.EditableText)?.text?.let { "[$it]" },
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
        ) + node.children.flatMap { texts(it) }

    private fun waitForPort(port: Int) {
        repeat(100) {
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return
            Thread.sleep(100)
        }
        error("The stand-in backend did not start on port $port")
    }
}
