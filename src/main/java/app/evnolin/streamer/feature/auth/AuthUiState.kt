/*
 * Holds one immutable snapshot of the sign-in flow, which starts at CHECKING with nothing loaded.
 * Its computed properties derive the user's identity, role and visible sections from the session
 * and capabilities.
 */
package app.evnolin.streamer.feature.auth

import app.evnolin.streamer.core.network.AuthSessionDto
import app.evnolin.streamer.core.network.CapabilitiesDto
import app.evnolin.streamer.core.network.ProfileDto

data class AuthUiState(
    val step: AuthStep = AuthStep.CHECKING,
    val serverUrl: String = "",
    val allowHttp: Boolean = false,
    val session: AuthSessionDto? = null,
    val profiles: List<ProfileDto> = emptyList(),
    val capabilities: CapabilitiesDto? = null,
    val busy: Boolean = false,
    val error: String? = null,
    val notice: String? = null,
) {
    /**
     * A profile with a null username falls back to the account's username, whereas activeUserId
     * takes the id from whichever object exists.
     */
    val activeUserLabel: String?
        get() = session?.profile?.username ?: session?.user?.username
    // The selected profile takes precedence over the signed-in account.
    val activeUserId: Int?
        get() = (session?.profile ?: session?.user)?.id
    /**
     * Roles match by exact, case-sensitive string, and both flags are false without a session.
     */
    val isDeviceAccount: Boolean get() = session?.user?.role == "Device"
    val isAdminAccount: Boolean get() = session?.user?.role == "Admin"
    /**
     * Until capabilities load, or when a flag is null, every section is shown.
     */
    val showChannels: Boolean get() = capabilities?.showChannels ?: true
    val showMovies: Boolean get() = capabilities?.showMovies ?: true
    val showSeries: Boolean get() = capabilities?.showSeries ?: true
}
