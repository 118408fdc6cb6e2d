/*
 * Compose screens for signing in and switching profiles: a waiting screen while a session is
 * checked, a login form, a profile picker, and a profile tab for changing the active user. Every
 * screen only reads an AuthUiState and reports user actions through callbacks, so the caller owns
 * all state changes and decides which screen to show. `state.busy` disables the interactive
 * controls while a request runs, and `state.error` is shown through AsyncStatusBanner. Each screen
 * that takes input moves focus to a known first control, so keyboard or directional navigation has
 * a starting point.
 */
package app.evnolin.streamer.feature.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.ui.AppButton
import app.evnolin.streamer.core.ui.AppOutlinedButton
import app.evnolin.streamer.core.ui.AsyncStatusBanner
import app.evnolin.streamer.core.ui.FocusableCard

/**
 * Shows only a centred spinner and the connecting text; it takes no state and no callbacks, so the
 * user can do nothing here until the caller swaps in another screen.
 */
@Composable
fun AuthCheckingScreen() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator()
            Text(
                text = stringResource(R.string.auth_connecting),
                color = MaterialTheme.colorScheme.onBackground
            )
        }
    }
}

/**
 * `onLogin` receives, in order, the server URL, the allow-HTTP flag, the username and the
 * password, exactly as typed; nothing is trimmed or validated in this composable.
 */
@Composable
fun LoginScreen(
    state: AuthUiState,
    onLogin: (String, Boolean, String, String) -> Unit,
    onRetrySession: () -> Unit
) {
    // Keyed on `state.serverUrl`, so a local edit survives recomposition and configuration change,
    // but is replaced whenever the state's URL changes; e.g. typing "abc" keeps "abc" until the
    // state reports a new URL, which then overwrites it.
    var serverUrl by rememberSaveable(state.serverUrl) { mutableStateOf(state.serverUrl) }
    // Same keying as the URL: the checkbox starts from `state.allowHttp` and resets when that
    // value changes.
    var allowHttp by rememberSaveable(state.allowHttp) { mutableStateOf(state.allowHttp) }
    var username by rememberSaveable { mutableStateOf("") }
    // Uses `remember` rather than `rememberSaveable`, so the password is not written to saved
    // instance state and is cleared after a configuration change or process recreation.
    var password by remember { mutableStateOf("") }
    val keyboard = LocalSoftwareKeyboardController.current
    // Attached to the server URL field below, so that field receives initial focus.
    val firstFocus = remember { FocusRequester() }

    // Runs once when the screen enters composition; `runCatching` absorbs the exception
    // `requestFocus` throws if the requester has not been attached to a node yet.
    LaunchedEffect(Unit) {
        runCatching { firstFocus.requestFocus() }
    }

    // `verticalScroll` comes before `padding`, so the padded content scrolls as a whole when the
    // form is taller than the screen, for example with the soft keyboard open.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        // `fillMaxWidth` followed by `widthIn(max = 480.dp)` fills narrow screens but caps the
        // card's width on wide ones.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 480.dp),
            shape = MaterialTheme.shapes.large,
            color = MaterialTheme.colorScheme.surface
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.app_icon),
                        contentDescription = stringResource(R.string.app_name),
                        modifier = Modifier.size(44.dp)
                    )
                    Text(
                        text = stringResource(R.string.auth_sign_in_title),
                        style = MaterialTheme.typography.headlineMedium,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }
                Text(
                    text = stringResource(R.string.auth_sign_in_subtitle),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                // The notice is optional and separate from the error; it is shown in the primary
                // colour when present and omitted when null.
                state.notice?.let { notice ->
                    Text(
                        text = notice,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // `loading` is fixed to false because progress on this screen is shown by the
                // sign-in button's label, not by the banner.
                if (state.error != null) {
                    AsyncStatusBanner(loading = false, error = state.error)
                }
                // Every input is disabled while `state.busy` is true, so the values sent with
                // `onLogin` cannot change mid-request.
                OutlinedTextField(
                    value = serverUrl,
                    onValueChange = { serverUrl = it },
                    enabled = !state.busy,
                    singleLine = true,
                    label = { Text(stringResource(R.string.auth_server_url_label)) },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Uri,
                        imeAction = ImeAction.Next,
                        autoCorrectEnabled = false
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(firstFocus)
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The checkbox only updates local state; its value reaches the caller only
                    // when `onLogin` is invoked.
                    Checkbox(
                        checked = allowHttp,
                        onCheckedChange = { allowHttp = it },
                        enabled = !state.busy
                    )
                    Text(
                        text = stringResource(R.string.auth_allow_http),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                OutlinedTextField(
                    value = username,
                    onValueChange = { username = it },
                    enabled = !state.busy,
                    singleLine = true,
                    label = { Text(stringResource(R.string.auth_username)) },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Next,
                        autoCorrectEnabled = false
                    ),
                    modifier = Modifier.fillMaxWidth()
                )
                // The IME Done action hides the keyboard and submits through the same `onLogin`
                // call as the sign-in button. It has no busy check of its own and relies on the
                // field being disabled while busy.
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    enabled = !state.busy,
                    singleLine = true,
                    label = { Text(stringResource(R.string.auth_password)) },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done,
                        autoCorrectEnabled = false
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            keyboard?.hide()
                            onLogin(serverUrl, allowHttp, username, password)
                        }
                    ),
                    modifier = Modifier.fillMaxWidth()
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Hides the keyboard before submitting so the form is not covered while the
                    // request runs; `weight(1f)` lets this button take the row's remaining width
                    // beside the optional retry button.
                    AppButton(
                        onClick = {
                            keyboard?.hide()
                            onLogin(serverUrl, allowHttp, username, password)
                        },
                        modifier = Modifier.weight(1f),
                        enabled = !state.busy,
                        selected = true
                    ) {
                        // While busy, the label switches to the signing-in text and serves as the
                        // progress indicator for this screen.
                        Text(
                            stringResource(
                                if (state.busy) R.string.auth_signing_in else R.string.auth_sign_in
                            )
                        )
                    }
                    // Visibility depends on `state.serverUrl`, not on the locally edited field, so
                    // typing a URL does not reveal Retry; it appears only when the state already
                    // holds a server URL.
                    if (state.serverUrl.isNotBlank()) {
                        AppOutlinedButton(
                            onClick = onRetrySession,
                            enabled = !state.busy
                        ) {
                            Text(stringResource(R.string.auth_retry_session))
                        }
                    }
                }
            }
        }
    }
}

/**
 * `onSelectProfile` receives the profile's `id`, not its position in the list.
 */
@Composable
fun ProfilePickerScreen(
    state: AuthUiState,
    onSelectProfile: (Int) -> Unit,
    onLogout: () -> Unit
) {
    val firstFocus = remember { FocusRequester() }
    // Keyed on the profile list, so focus is requested again whenever the list changes; the empty
    // check matters because the requester is attached only to the first card, which does not exist
    // when the list is empty.
    LaunchedEffect(state.profiles) {
        if (state.profiles.isNotEmpty()) {
            runCatching { firstFocus.requestFocus() }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 560.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.auth_who_is_watching),
                style = MaterialTheme.typography.headlineLarge,
                color = MaterialTheme.colorScheme.onBackground
            )
            // The banner shows loading only while busy with no profiles yet, and the empty message
            // only when idle with no profiles. When busy with profiles already loaded, it shows
            // neither and the list stays visible.
            AsyncStatusBanner(
                loading = state.busy && state.profiles.isEmpty(),
                error = state.error,
                empty = !state.busy && state.profiles.isEmpty(),
                emptyMessage = stringResource(R.string.auth_no_profiles)
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Index 0 receives the focus requester. A click is ignored while busy or when the
                // profile is unavailable, although the card itself is still drawn and focusable.
                state.profiles.forEachIndexed { index, profile ->
                    FocusableCard(
                        onClick = {
                            if (!state.busy && profile.available) {
                                onSelectProfile(profile.id)
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(
                                if (index == 0) Modifier.focusRequester(firstFocus)
                                else Modifier
                            )
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 20.dp, vertical = 16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text(
                                    text = profile.username,
                                    style = MaterialTheme.typography.titleLarge,
                                    color = MaterialTheme.colorScheme.onSurface
                                )
                                // The age line appears only when `maximumContentAge` is non-null,
                                // and the value is passed as the format argument of the string
                                // resource.
                                profile.maximumContentAge?.let { age ->
                                    Text(
                                        text = stringResource(R.string.auth_age_limit, age),
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                            }
                            // Unavailable profiles are labelled as such instead of offering
                            // selection, which matches the click guard above.
                            Text(
                                text = stringResource(
                                    if (profile.available) R.string.auth_select
                                    else R.string.auth_unavailable
                                ),
                                style = MaterialTheme.typography.labelLarge,
                                color = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                }
            }
            // Logout is disabled while busy, like the profile cards, so no action can start while
            // a request is running.
            AppOutlinedButton(
                onClick = onLogout,
                enabled = !state.busy
            ) {
                Text(stringResource(R.string.auth_sign_out))
            }
        }
    }
}

/**
 * `firstFocus` is optional and owned by the caller. Depending on state, it is attached to exactly
 * one control: the first profile card, the choose-another-user button, or the logout button.
 */
@Composable
fun ProfileTabScreen(
    state: AuthUiState,
    firstFocus: FocusRequester? = null,
    onLoadProfiles: () -> Unit,
    onSelectProfile: (Int) -> Unit,
    onLogout: () -> Unit
) {
    // Keyed on the account type and the active user, so profiles load on entry and reload after a
    // switch changes `activeUserId`; e.g. switching from user 3 to user 5 restarts the effect and
    // calls `onLoadProfiles` again. Accounts that are not device accounts never load profiles.
    LaunchedEffect(state.isDeviceAccount, state.activeUserId) {
        if (state.isDeviceAccount) {
            onLoadProfiles()
        }
    }
    // True only for device accounts that already have profiles; it decides whether focus goes to
    // the first profile card or to the choose-another-user button.
    val quickSwitchAvailable = state.isDeviceAccount && state.profiles.isNotEmpty()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.auth_profile_title),
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onBackground
        )
        Surface(
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.surface,
            modifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 640.dp)
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Falls back to the default user label when the state has no active user label.
                Text(
                    text = stringResource(
                        R.string.auth_active_user,
                        state.activeUserLabel ?: stringResource(R.string.auth_default_user_label)
                    ),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface
                )
                // Shows the server URL from the state, so whatever URL the session holds is what
                // is displayed.
                Text(
                    text = stringResource(R.string.auth_server_label, state.serverUrl),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Only device accounts get this button. It takes `firstFocus` only when no
                    // profile cards exist; otherwise the first card holds it, so the same
                    // requester is never attached to two nodes.
                    if (state.isDeviceAccount) {
                        AppOutlinedButton(
                            onClick = onLoadProfiles,
                            modifier = if (!quickSwitchAvailable && firstFocus != null) {
                                Modifier.focusRequester(firstFocus)
                            } else {
                                Modifier
                            },
                            enabled = !state.busy
                        ) {
                            Text(stringResource(R.string.auth_refresh_profiles))
                        }
                    }
                    // Logout takes `firstFocus` only for accounts that are not device accounts,
                    // because for those it is the first actionable control; for device accounts,
                    // focus goes to the card or the button above.
                    AppButton(
                        onClick = onLogout,
                        modifier = if (!state.isDeviceAccount && firstFocus != null) {
                            Modifier.focusRequester(firstFocus)
                        } else {
                            Modifier
                        },
                        enabled = !state.busy
                    ) {
                        Text(stringResource(R.string.auth_sign_out))
                    }
                }
            }
        }

        // The shared error is shown once here, which is why the switch-user banner below passes
        // `error = null`.
        if (state.error != null) {
            AsyncStatusBanner(loading = false, error = state.error)
        }

        if (state.isDeviceAccount) {
            Text(
                text = stringResource(R.string.auth_switch_user),
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onBackground
            )
            // Same loading and empty rules as the profile picker, but without the error, to avoid
            // showing it twice.
            AsyncStatusBanner(
                loading = state.busy && state.profiles.isEmpty(),
                error = null,
                empty = !state.busy && state.profiles.isEmpty(),
                emptyMessage = stringResource(R.string.auth_no_profiles)
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 640.dp)
            ) {
                // A profile is active when its id equals `state.activeUserId`; clicking the active
                // profile does nothing, as do clicks while busy or on unavailable profiles.
                state.profiles.forEachIndexed { index, profile ->
                    val isActive = profile.id == state.activeUserId
                    FocusableCard(
                        onClick = {
                            if (!state.busy && profile.available && !isActive) {
                                onSelectProfile(profile.id)
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(
                                if (index == 0 && firstFocus != null) {
                                    // Reached only when the list is non-empty, which makes
                                    // `quickSwitchAvailable` true, so the choose-another-user
                                    // button has not claimed the requester.
                                    Modifier.focusRequester(firstFocus)
                                } else {
                                    Modifier
                                }
                            )
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 20.dp, vertical = 16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text(
                                    text = profile.username,
                                    style = MaterialTheme.typography.titleLarge,
                                    color = MaterialTheme.colorScheme.onSurface
                                )
                                profile.maximumContentAge?.let { age ->
                                    Text(
                                        text = stringResource(R.string.auth_age_limit, age),
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                            }
                            Text(
                                text = stringResource(
                                    when {
                                        // The order decides the label: active wins over
                                        // availability, so the current user shows as active even
                                        // if flagged unavailable; e.g. an active, unavailable
                                        // profile reads as active, not as unavailable.
                                        isActive -> R.string.auth_active
                                        profile.available -> R.string.auth_switch
                                        else -> R.string.auth_unavailable
                                    }
                                ),
                                style = MaterialTheme.typography.labelLarge,
                                color = if (isActive) {
                                    // The active profile uses the secondary colour so it stands
                                    // apart from the switchable ones, which use primary.
                                    MaterialTheme.colorScheme.secondary
                                } else {
                                    MaterialTheme.colorScheme.primary
                                }
                            )
                        }
                    }
                }
            }
        } else {
            // Accounts that are not device accounts get only a hint in place of the switch list,
            // since no profiles are loaded for them.
            Text(
                text = stringResource(R.string.auth_quick_switch_hint),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
