/*
 * Runs the settings screen end to end through AppHarness against the in-memory backend. Each test
 * launches the app, signs in, opens Settings and acts through the Compose semantics tree. It then
 * checks the backend's stored collections, or what shows again after a relaunch. The helpers wait
 * for text to appear or vanish, and read the Appearance header's text layout to tell which colour
 * scheme and font scale are in effect.
 */
package app.evnolin.streamer.feature.settings

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.evnolin.streamer.AppHarness
import app.evnolin.streamer.R
import app.evnolin.streamer.core.ui.AppColorScheme
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import stubs.backend.int
import stubs.backend.str

@RunWith(AndroidJUnit4::class)
class SettingsFlowTest {
    private val compose = createEmptyComposeRule()
    private val harness = AppHarness(compose)
    /**
     * The compose rule is the outer rule, so the harness is set up inside it and torn down before
     * it.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(compose).around(harness)

    /**
     * Returns only once the Appearance header shows, so callers act on a loaded screen.
     */
    private fun openSettings(username: String, password: String) {
        harness.signIn(username, password)
        harness.click(harness.text(R.string.nav_settings))
        harness.waitFor(harness.text(R.string.settings_appearance))
    }

    /**
     * Takes the index-th clickable node with this text in semantics-tree order, for labels several
     * buttons share, and fires its OnClick action rather than a touch.
     */
    private fun clickNth(text: String, index: Int) =
        compose.onAllNodes(hasText(text) and hasClickAction())[index].performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Polls for up to 10 seconds until no node shows the text; waitUntil throws if it never goes.
     */
    private fun gone(text: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /** The layout of the Appearance header, which is drawn in the scheme's primary colour. */
    private fun headerLayout(): TextLayoutResult {
        // The GetTextLayoutResult action appends to the list it is given; the first entry's
        // layoutInput holds the style colour and the density.
        val results = mutableListOf<TextLayoutResult>()
        harness.waitFor(harness.text(R.string.settings_appearance)).fetchSemanticsNode()
            .config[SemanticsActions.GetTextLayoutResult].action!!(results)
        return results[0]
    }

    /**
     * Matches only when both hold, so a half-applied theme keeps waiting.
     */
    private fun waitForTheme(scheme: AppColorScheme, fontScale: Float) = compose.waitUntil(10_000) {
        headerLayout().layoutInput.let { it.style.color == scheme.colors.primary && it.density.fontScale == fontScale }
    }

    @Test fun aColourSchemeAndCompactTextReThemeTheAppAndSurviveARestart() {
        harness.launch()
        openSettings("demo", "demo123")
        // Read before any change, so the compact expectation scales from whatever the device uses;
        // a scale of 1.0 becomes 0.85.
        val normalScale = headerLayout().layoutInput.density.fontScale
        waitForTheme(AppColorScheme.SLATE, normalScale)
        harness.click(AppColorScheme.FOREST.label)
        // Each display setter writes both values, so the next change waits for this one.
        waitForTheme(AppColorScheme.FOREST, normalScale)
        // onNode fails unless exactly one toggleable node is on screen, so the compact-text switch
        // must be the only one.
        compose.onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        waitForTheme(AppColorScheme.FOREST, normalScale * 0.85f)
        // Passing after a relaunch shows the scheme and the text size were persisted, not just
        // held in memory.
        harness.relaunch()
        harness.click(harness.text(R.string.nav_settings))
        waitForTheme(AppColorScheme.FOREST, normalScale * 0.85f)
    }

    @Test fun savedMediaSettingsReachTheServerAndShowAfterAReload() {
        harness.launch()
        openSettings("demo", "demo123")
        harness.waitFor(harness.text(R.string.settings_subtitle_mode_foreign_hint))
        harness.click(harness.text(R.string.settings_subtitle_mode_always))
        harness.waitFor(harness.text(R.string.settings_notice_media_saved))
        // The foreign-subtitle hint goes once Always is the saved mode.
        gone(harness.text(R.string.settings_subtitle_mode_foreign_hint))
        // The first Add belongs to the preferred audio languages.
        clickNth(harness.text(R.string.action_add), 0)
        harness.click("Finnish")
        harness.waitFor("Finnish")
        // Reads the stored record of user id 1, the one these credentials reach.
        val saved = harness.backend.collection("mediaSettings").first { it.int("userId") == 1 }
        assertEquals("always", saved.str("subtitleMode"))
        assertEquals(listOf(JsonPrimitive("fi")), saved["audioLanguages"])

        harness.relaunch()
        harness.click(harness.text(R.string.nav_settings))
        harness.waitFor("Finnish")
        gone(harness.text(R.string.settings_subtitle_mode_foreign_hint))
    }

    @Test fun searchFiltersAreLeftToAdminsWhoCanAddAndReorderThem() {
        harness.launch()
        openSettings("demo", "demo123")
        // A non-admin sees this notice instead of the search filter controls.
        harness.waitFor(harness.text(R.string.settings_search_options_admin))
        harness.click(harness.text(R.string.auth_sign_out))
        openSettings("admin", "admin123")
        harness.waitFor("Finland")
        // Add buttons: audio, subtitles, search countries, search languages.
        clickNth(harness.text(R.string.action_add), 2)
        // Scrolls the lazy list to Sweden's key first, because an item that is off screen has no
        // node to click.
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("SE")
        harness.click("Sweden")
        harness.waitFor(harness.text(R.string.settings_notice_search_saved))
        // Up on Sweden, the second country (the audio and subtitle lists are empty).
        clickNth(harness.text(R.string.action_up), 1)
        // Waits for the reorder's save to settle before reading the stored order: Sweden, appended
        // after Finland and then moved up, now comes first.
        compose.waitForIdle()
        val region = harness.backend.collection("regionTimeSettings").first()
        assertEquals(listOf(JsonPrimitive("SE"), JsonPrimitive("FI")), region["searchCountries"])
    }

    @Test fun aLoadFailureShowsTheErrorAndRetryRecovers() {
        harness.launch()
        harness.signIn("demo", "demo123")
        // Home reads the media settings too: the failure is set once home has settled.
        harness.waitFor(harness.text(R.string.nav_settings))
        compose.waitForIdle()
        // The plain-text body of the 503 is what the screen shows, and the retry's request is
        // answered normally.
        harness.backend.failNext("GET", "/api/v1/me/media-settings", 503, plainText = "Settings are restarting")
        harness.click(harness.text(R.string.nav_settings))
        harness.waitFor("Settings are restarting")
        harness.click(harness.text(R.string.action_retry))
        gone("Settings are restarting")
        harness.waitFor(harness.text(R.string.settings_subtitle_mode_foreign_hint))
    }

    @Test fun thePasswordChangesOnlyWithTheCurrentOneAndSignOutEverywhereEndsTheSession() {
        harness.launch()
        openSettings("demo", "demo123")
        harness.type(R.string.settings_current_password, "wrong")
        harness.type(R.string.settings_new_password, "newpass1")
        harness.type(R.string.settings_confirm_password, "newpass1")
        harness.click(harness.text(R.string.settings_change_password))
        // A wrong current password is refused as invalid_password, before any other check.
        harness.waitFor("Current password is incorrect.")
        harness.type(R.string.settings_current_password, "demo123")
        harness.click(harness.text(R.string.settings_change_password))
        harness.waitFor(harness.text(R.string.auth_notice_password_changed))

        // A successful change ends every session of the account, so sign-in must use the new
        // password.
        openSettings("demo", "newpass1")
        harness.type(R.string.settings_current_password, "newpass1")
        // Sign out everywhere also asks for the current password, which now is the new one.
        harness.click(harness.text(R.string.settings_sign_out_all))
        harness.waitFor(harness.text(R.string.auth_notice_signed_out_all))
    }
}
