package app.evnolin.streamer.feature.auth

import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.espresso.Espresso.pressBack
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.evnolin.streamer.AppHarness
import app.evnolin.streamer.R
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AuthFlowTest {
    private val compose = createEmptyComposeRule()
    private val harness = AppHarness(compose)
    @get:Rule val rules: RuleChain = RuleChain.outerRule(compose).around(harness)

    private fun inShell() = harness.waitFor(harness.text(R.string.nav_profile))

    @Test fun withoutASavedServerSignInShows() {
        harness.launch(saveServer = false)
        harness.waitFor(harness.text(R.string.auth_sign_in_title))
    }

    @Test fun signInRefusesABadUrlAndAnEmptyPasswordThenLandsInTheShell() {
        harness.launch(saveServer = false)
        harness.signIn("demo", "demo123", serverUrl = "ftp://nowhere")
        harness.waitFor(harness.text(R.string.server_url_err_invalid))
        harness.signIn("demo", "", serverUrl = harness.backend.baseUrl, allowHttp = true)
        harness.waitFor(harness.text(R.string.auth_err_credentials_required))
        harness.signIn("demo", "demo123")
        inShell()
        harness.click(harness.text(R.string.nav_profile))
        harness.waitFor(harness.text(R.string.auth_active_user, "demo"))
    }

    @Test fun aDeviceAccountPicksAProfileThenSwitchesFromTheProfileTab() {
        harness.launch()
        harness.signIn("tv", "tv123")
        harness.waitFor(harness.text(R.string.auth_who_is_watching))
        harness.click("Anna")
        inShell()
        harness.click(harness.text(R.string.nav_profile))
        harness.waitFor(harness.text(R.string.auth_active_user, "Anna"))
        harness.click("Kids")
        harness.waitFor(harness.text(R.string.auth_active_user, "Kids"))
    }

    @Test fun signOutReturnsToSignIn() {
        harness.launch()
        harness.signIn("demo", "demo123")
        harness.click(harness.text(R.string.nav_profile))
        harness.click(harness.text(R.string.auth_sign_out))
        harness.waitFor(harness.text(R.string.auth_sign_in_title))
    }

    @Test fun aRelaunchWithASavedSessionPassesTheSessionCheckAndRetriesAFailedOne() {
        harness.launch()
        harness.signIn("demo", "demo123")
        inShell()
        harness.relaunch()
        inShell()
        harness.backend.failNext("GET", "/api/v1/auth/me", 503, plainText = "Restarting")
        harness.relaunch()
        harness.waitFor("Restarting")
        harness.click(harness.text(R.string.auth_retry_session))
        inShell()
    }

    @Test fun backOnATopDestinationAsksToQuit() {
        harness.launch()
        harness.signIn("demo", "demo123")
        inShell()
        pressBack()
        harness.waitFor(harness.text(R.string.exit_title))
        harness.click(harness.text(R.string.stay_in_app))
    }
}
