/*
 * Drives the sign-in flow by turning stored server settings and backend replies into one
 * AuthUiState stream that the UI observes. Each public action launches a coroutine on
 * viewModelScope, calls BackendClient, and writes the outcome into the state with a copy, so
 * fields an action does not touch keep their old values. The step field moves between CHECKING,
 * PROFILE_PICKER, AUTHENTICATED and UNAUTHENTICATED. An account whose role is "Device" and that
 * has no profile always goes to the picker before it counts as signed in. Sign-out style actions
 * take callbacks so callers can release resources or show errors at a fixed point in the sequence.
 */
package app.evnolin.streamer.feature.auth

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.evnolin.streamer.R
import app.evnolin.streamer.core.config.ServerPreferences
import app.evnolin.streamer.core.config.ServerUrlValidation
import app.evnolin.streamer.core.network.ApiException
import app.evnolin.streamer.core.network.BackendClient

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Uses the application Context only to resolve string resources, so messages in the state are
 * already localized text rather than resource ids.
 */
@HiltViewModel
class AuthViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val backend: BackendClient,
    private val serverPreferences: ServerPreferences,
) : ViewModel() {
    /**
     * Every write goes through update, which applies the copy to the latest value atomically, so
     * overlapping coroutines do not drop each other's fields.
     */
    private val _state = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    /**
     * Loads the stored server first so the form is prefilled. With no saved server there is
     * nothing to check, so the step goes straight to UNAUTHENTICATED without a network call.
     */
    init {
        viewModelScope.launch {
            val prefs = serverPreferences.current()
            _state.update { it.copy(
                serverUrl = prefs.serverUrl,
                allowHttp = prefs.allowHttp,
            ) }

            if (prefs.serverUrl.isBlank()) {
                _state.update { it.copy(step = AuthStep.UNAUTHENTICATED) }
            } else {
                checkSession()
            }
        }
    }

    /**
     * Validates the saved session with getMe and routes it the same way login does. It reads the
     * preferences again instead of trusting the state, so it also behaves correctly when called
     * later from the UI.
     */
    fun checkSession() {
        viewModelScope.launch {
            val prefs = serverPreferences.current()
            if (prefs.serverUrl.isBlank()) {
                _state.update { it.copy(step = AuthStep.UNAUTHENTICATED, busy = false, error = null) }
                return@launch
            }

            _state.update { it.copy(step = AuthStep.CHECKING, busy = true, error = null) }
            try {
                val me = backend.getMe()
                // Example: role "Device" with profile null loads the picker. Role "Device" with a
                // profile set, or any other role, is treated as signed in.
                if (me.user.role == "Device" && me.profile == null) {
                    val profiles = backend.getProfiles()
                    _state.update {
                        it.copy(
                            step = AuthStep.PROFILE_PICKER,
                            session = me,
                            profiles = profiles,
                            busy = false,
                        )
                    }
                } else {
                    // Capabilities are optional. A failed fetch leaves them null instead of
                    // failing the whole check.
                    val capabilities = runCatching { backend.getCapabilities() }.getOrNull()
                    _state.update {
                        it.copy(
                            step = AuthStep.AUTHENTICATED,
                            session = me,
                            capabilities = capabilities,
                            busy = false,
                        )
                    }
                }
            } catch (error: ApiException) {
                // A 401 means the stored session is no longer accepted. It is cleared and shown
                // without an error, so the user just sees the sign-in form.
                if (error.status == 401) {
                    backend.clearSession()
                    _state.update {
                        it.copy(
                            step = AuthStep.UNAUTHENTICATED,
                            session = null,
                            profiles = emptyList(),
                            busy = false,
                            error = null,
                        )
                    }
                } else {
                    // Other API failures keep the session field as it was and show a connection
                    // message built with the localized fallback text.
                    _state.update {
                        it.copy(
                            step = AuthStep.UNAUTHENTICATED,
                            busy = false,
                            error = error.displayMessage(context.getString(R.string.auth_err_connect)),
                        )
                    }
                }
            }
        }
    }

    /**
     * Input checks run synchronously before any coroutine starts. A rejected URL or empty
     * credentials only set error and never touch busy or storage.
     */
    fun login(serverUrlInput: String, allowHttp: Boolean, username: String, password: String) {
        // Validate the user-visible text before attempting any network work.
        val validation = ServerPreferences.validateServerUrl(serverUrlInput, allowHttp)
        if (validation is ServerUrlValidation.Invalid) {
            _state.update { it.copy(error = context.getString(validation.reasonResId)) }
            return
        }

        // Reaching here means validation was not Invalid. From this point the normalized URL is
        // used for the comparison, for storage and for the state.
        val serverUrl = (validation as ServerUrlValidation.Valid).normalizedUrl
        val userInput = username.trim()
        // The username is trimmed but the password is checked as entered, so a password of only
        // spaces passes this check.
        if (userInput.isEmpty() || password.isEmpty()) {
            _state.update { it.copy(error = context.getString(R.string.auth_err_credentials_required)) }
            return
        }

        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null, notice = null) }

            // Changing the server URL clears the stored session so auth
            // material from another server is not reused.
            val previous = serverPreferences.current().serverUrl
            // The comparison uses the normalized URL. Two inputs that normalize to the same stored
            // URL therefore keep the existing session.
            if (previous != serverUrl) {
                backend.clearSession()
            }
            // The server is saved before the login call, so it stays saved even if the sign-in
            // then fails.
            serverPreferences.saveServer(serverUrl, allowHttp)
            _state.update { it.copy(serverUrl = serverUrl, allowHttp = allowHttp) }

            try {
                val session = backend.login(userInput, password)
                if (session.user.role == "Device" && session.profile == null) {
                    val profiles = backend.getProfiles()
                    _state.update {
                        it.copy(
                            step = AuthStep.PROFILE_PICKER,
                            session = session,
                            profiles = profiles,
                            busy = false,
                        )
                    }
                } else {
                    val capabilities = runCatching { backend.getCapabilities() }.getOrNull()
                    _state.update {
                        it.copy(
                            step = AuthStep.AUTHENTICATED,
                            session = session,
                            capabilities = capabilities,
                            busy = false,
                        )
                    }
                }
            } catch (error: ApiException) {
                // On failure the step is left as it was, so the form stays visible with the error.
                _state.update {
                    it.copy(
                        busy = false,
                        error = error.displayMessage(context.getString(R.string.auth_err_sign_in_failed)),
                    )
                }
            }
        }
    }

    /** Re-open the profile picker from an authenticated session (profile switch). */
    fun openProfilePicker() {
        // Unlike loadProfiles, this also switches the step to PROFILE_PICKER, but only after the
        // profile list has loaded.
        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null) }
            try {
                val profiles = backend.getProfiles()
                _state.update { it.copy(step = AuthStep.PROFILE_PICKER, profiles = profiles, busy = false) }
            } catch (error: ApiException) {
                _state.update {
                    it.copy(
                        busy = false,
                        error = error.displayMessage(context.getString(R.string.auth_err_load_profiles)),
                    )
                }
            }
        }
    }

    /**
     * Refreshes the profile list without changing the step, for use while the picker is already
     * showing.
     */
    fun loadProfiles() {
        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null) }
            try {
                val profiles = backend.getProfiles()
                _state.update { it.copy(profiles = profiles, busy = false) }
            } catch (error: ApiException) {
                _state.update {
                    it.copy(
                        busy = false,
                        error = error.displayMessage(context.getString(R.string.auth_err_load_profiles)),
                    )
                }
            }
        }
    }

    /**
     * Both the selection and the session lookup must succeed before the state changes. On failure
     * the step stays as it was and onSwitched is not called.
     */
    fun selectProfile(profileId: Int, onSwitched: () -> Unit = {}) {
        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null) }
            try {
                val profile = backend.selectProfile(profileId)
                // Reuse the loaded session with the new profile, keeping the account as its user as
                // getMe reports it; otherwise fetch it.
                val me = _state.value.session?.copy(profile = profile) ?: backend.getMe()
                val capabilities = runCatching { backend.getCapabilities() }.getOrNull()
                _state.update {
                    it.copy(
                        step = AuthStep.AUTHENTICATED,
                        session = me,
                        capabilities = capabilities,
                        busy = false,
                    )
                }
                // Notify the caller once the switched state is published.
                onSwitched()
            } catch (error: ApiException) {
                _state.update {
                    it.copy(
                        busy = false,
                        error = error.displayMessage(context.getString(R.string.auth_err_select_profile)),
                    )
                }
            }
        }
    }

    /**
     * A silent refresh. Failure returns early, keeping the old capabilities and leaving busy
     * and error unchanged.
     */
    fun refreshCapabilities() {
        viewModelScope.launch {
            val capabilities = runCatching { backend.getCapabilities() }.getOrNull() ?: return@launch
            _state.update { it.copy(capabilities = capabilities) }
        }
    }

    /**
     * @param onBeforeLogout runs synchronously before the sign-out request starts.
     */
    fun logout(onBeforeLogout: () -> Unit = {}) {
        onBeforeLogout()
        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null) }
            // The server result is ignored, so the local sign-out below always happens, even when
            // the request fails or the server cannot be reached.
            runCatching { backend.logout() }
            _state.update {
                it.copy(
                    step = AuthStep.UNAUTHENTICATED,
                    session = null,
                    profiles = emptyList(),
                    capabilities = null,
                    busy = false,
                    notice = context.getString(R.string.auth_notice_signed_out),
                )
            }
        }
    }

    /** Revoke every session server-side; on failure the state is kept and the error goes to onResult. */
    fun logoutAll(currentPassword: String, onBeforeLogout: () -> Unit = {}, onResult: (String?) -> Unit) {
        // Nothing is set to busy here. Callers learn the outcome only through onResult, which
        // receives null on success or the error text on failure.
        viewModelScope.launch {
            try {
                // onBeforeLogout runs before the revoke request, so it has already run even if the
                // request fails.
                onBeforeLogout()
                backend.logoutAll(currentPassword)
                _state.update {
                    it.copy(
                        step = AuthStep.UNAUTHENTICATED,
                        session = null,
                        profiles = emptyList(),
                        capabilities = null,
                        notice = context.getString(R.string.auth_notice_signed_out_all),
                    )
                }
                // onResult runs after the state update, so on success the caller sees the
                // signed-out state.
                onResult(null)
            } catch (error: ApiException) {
                onResult(error.displayMessage(context.getString(R.string.auth_err_sign_out_all)))
            }
        }
    }

    /**
     * On success the local session is cleared and the sign-in screen shows a notice.
     * On failure the state is kept and the error message goes to onResult.
     */
    fun changePassword(
        currentPassword: String,
        newPassword: String,
        confirmation: String,
        onBeforeLogout: () -> Unit = {},
        onResult: (String?) -> Unit,
    ) {
        viewModelScope.launch {
            try {
                // onBeforeLogout runs only after the server accepts the change. A rejected
                // password leaves the caller's resources and the state untouched.
                backend.changePassword(currentPassword, newPassword, confirmation)
                onBeforeLogout()
                _state.update {
                    it.copy(
                        step = AuthStep.UNAUTHENTICATED,
                        session = null,
                        profiles = emptyList(),
                        capabilities = null,
                        notice = context.getString(R.string.auth_notice_password_changed),
                    )
                }
                onResult(null)
            } catch (error: ApiException) {
                onResult(error.displayMessage(context.getString(R.string.auth_err_change_password)))
            }
        }
    }

    /**
     * Runs entirely on the calling thread with no coroutine, so the state is already
     * UNAUTHENTICATED when this returns. The expiry is shown as an error rather than a notice.
     */
    fun handleUnauthorized(onBeforeLogout: () -> Unit = {}) {
        // Give callers a chance to release resources before the session is cleared.
        onBeforeLogout()
        backend.clearSession()
        _state.update {
            it.copy(
                step = AuthStep.UNAUTHENTICATED,
                session = null,
                profiles = emptyList(),
                capabilities = null,
                error = context.getString(R.string.auth_err_session_expired),
            )
        }
    }
}
