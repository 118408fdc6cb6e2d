/*
 * Stand-in for the media server's auth, profile and capability calls (part of the in-memory stand-in
 * backend, see StubBackend.kt): CSRF tokens, cookie sign-in and sign-out, password change, device
 * profiles and the server's capability flags, all computed from the backend's in-memory state.
 */
package stubs.backend

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

private const val MIN_PASSWORD_LENGTH = 6

/** AuthUserDto: `maximumContentAge` is left out when there is none. */
fun StubUser.authUserJson(role: String = this.role): JsonObject = buildJsonObject {
    put("id", id)
    put("username", username)
    maximumContentAge?.let { put("maximumContentAge", it) }
    put("role", role)
}

fun StubUser.profileJson(): JsonObject = buildJsonObject {
    put("id", id)
    put("username", username)
    maximumContentAge?.let { put("maximumContentAge", it) }
    put("role", role)
    put("available", available)
}

/** AuthSessionDto for a signed-in session. */
private fun StubBackend.sessionJson(s: StubSession): JsonObject = buildJsonObject {
    put("user", usersById.getValue(s.userId!!).authUserJson())
    s.profileId?.let { put("profile", usersById.getValue(it).authUserJson()) }
    put("sessionExpiresAt", s.expiresAt.toString())
}

private fun JsonObject.requiredString(key: String, errors: MutableMap<String, List<String>>, label: String): String {
    val value = str(key).orEmpty()
    if (value.isEmpty()) errors[key] = listOf("$label is required.")
    return value
}

private fun validation(errors: Map<String, List<String>>): Nothing =
    throw StubProblem(400, "validation_failed", "Validation failed.", errors = errors)

private fun wrongPassword(): Nothing =
    throw StubProblem(400, "invalid_password", "Current password is incorrect.")

fun StubBackend.authRoutes() {
    // The token belongs to the caller's session; a caller without one gets an anonymous session
    // (and its cookie), which sign-in later replaces.
    route("GET", "/api/v1/auth/csrf") {
        val s = session ?: newSession()
        val token = s.csrfToken ?: newToken().also { s.csrfToken = it }
        json(buildJsonObject { put("requestToken", token) })
    }

    route("GET", "/api/v1/auth/state") {
        json(buildJsonObject {
            put("setupRequired", accounts.isEmpty())
            put("registrationAllowed", serverFlag("registrationAllowed"))
        })
    }

    route("GET", "/api/v1/auth/me") { json(sessionJson(requireSession())) }

    route("POST", "/api/v1/auth/login") {
        val body = body()
        val errors = mutableMapOf<String, List<String>>()
        val username = body.requiredString("username", errors, "Username").trim()
        val password = body.requiredString("password", errors, "Password")
        if (errors.isNotEmpty()) validation(errors)
        val user = accounts.firstOrNull { it.username.equals(username, ignoreCase = true) }
            ?.takeIf { it.password != null && it.password == password }
            ?: throw StubProblem(401, "invalid_credentials", "Invalid username or password.")
        // A fresh session (and cookie) on every sign-in; its CSRF token is fetched anew.
        endSession(clearCookie = false)
        val s = newSession()
        s.userId = user.id
        json(sessionJson(s))
    }

    route("POST", "/api/v1/auth/logout") {
        endSession()
        noContent()
    }

    route("POST", "/api/v1/auth/logout-all") {
        val user = requireAccount()
        if (body().str("currentPassword") != user.password) wrongPassword()
        sessions.values.removeIf { it.userId == user.id }
        endSession()
        noContent()
    }

    route("POST", "/api/v1/auth/password") {
        val user = requireAccount()
        val body = body()
        val errors = mutableMapOf<String, List<String>>()
        val current = body.requiredString("currentPassword", errors, "Current password")
        val next = body.requiredString("newPassword", errors, "New password")
        val confirmation = body.str("passwordConfirmation").orEmpty()
        if (current.isNotEmpty() && current != user.password) wrongPassword()
        if (next.isNotEmpty() && next.length < MIN_PASSWORD_LENGTH) {
            errors["newPassword"] = listOf("The new password must be at least $MIN_PASSWORD_LENGTH characters.")
        } else if (next.isNotEmpty() && next == current) {
            errors["newPassword"] = listOf("The new password must differ from the current one.")
        }
        if (next.isNotEmpty() && confirmation != next) {
            errors["passwordConfirmation"] = listOf("The passwords do not match.")
        }
        if (errors.isNotEmpty()) validation(errors)
        user.password = next
        // A password change signs the account out everywhere.
        sessions.values.removeIf { it.userId == user.id }
        endSession()
        noContent()
    }

    route("GET", "/api/v1/profiles") {
        json(jsonArrayOf(requireAccount().profiles.map { it.profileJson() }))
    }

    // Answers with the identity the session now acts as: the profile's id, name and age limit,
    // under the account's role (a device session stays a device session, so the client keeps
    // offering profile switching). GET /auth/me then has the account as user and this profile.
    route("PUT", "/api/v1/profiles/active/([^/]+)") {
        val s = requireSession()
        val account = requireAccount()
        val id = params[0].toIntOrNull()
            ?: throw StubProblem(400, "validation_failed", "Invalid profile id.")
        val profile = account.profiles.firstOrNull { it.id == id }
            ?: throw StubProblem(404, "profile_not_found", "Profile not found.")
        if (!profile.available) throw StubProblem(403, "profile_unavailable", "This profile is not available.")
        s.profileId = profile.id
        json(profile.authUserJson(role = account.role))
    }

    route("GET", "/api/v1/capabilities") {
        requireSession()
        val tmdb = serverFlag("hasTmdb")
        val aio = serverFlag("hasAioStreams")
        val hideIptv = serverFlag("hideIptvSection")
        val iptv = collection("channels").isNotEmpty()
        json(buildJsonObject {
            put("hasTmdb", tmdb)
            put("hasMdbList", serverFlag("hasMdbList"))
            put("hasAioStreams", aio)
            put("hasActiveIptv", iptv)
            put("hasLivePlaylists", collection("playlists").any { it.str("type") == "live" })
            put("showChannels", iptv && !hideIptv)
            put("hideIptvSection", hideIptv)
            put("showMovies", tmdb || collection("movies").isNotEmpty())
            put("showSeries", tmdb || collection("series").isNotEmpty())
            put("aioMissingTmdb", aio && !tmdb)
            put("canSearchTmdb", tmdb)
        })
    }
}
