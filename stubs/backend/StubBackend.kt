/*
 * Stand-in for the project's media server (the backend that BackendClient talks to), replaced here
 * by a small in-memory HTTP server on 127.0.0.1. It holds its state in memory, seeded from a JSON
 * document (default: the class-path resource /stub-backend-seed.json), and computes every answer
 * from that state and the request. This file has the server core: the routing table, cookie
 * sessions, the CSRF check, problem bodies, test hooks and `main`; the routes live in the other
 * files of this package (StubAuthRoutes.kt, ...), each registered from `init` below.
 */
package stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/** An error answer: becomes a problem body `{status, code, title, message?, errors?}`. */
class StubProblem(
    val status: Int,
    val code: String,
    val title: String,
    val detail: String? = null,
    val errors: Map<String, List<String>>? = null,
) : RuntimeException(title)

class StubResponse(
    val status: Int,
    val contentType: String? = null,
    val body: ByteArray = ByteArray(0),
    val headers: List<Pair<String, String>> = emptyList(),
)

/** An account (top level of "users" in the seed) or one of its profiles. */
class StubUser(
    val id: Int,
    val username: String,
    var password: String?,
    val role: String,
    val maximumContentAge: Int?,
    val available: Boolean,
    val accountId: Int?,
    val profiles: List<StubUser>,
)

class StubSession(val id: String, val expiresAt: Instant) {
    var userId: Int? = null
    var profileId: Int? = null
    var csrfToken: String? = null
}

/** One request as a route sees it; `params` are the route's regex groups, percent-decoded. */
class StubCall(
    val backend: StubBackend,
    val method: String,
    val path: String,
    val params: List<String>,
    val query: Map<String, List<String>>,
    val bodyText: String,
    val requestHeaders: Map<String, List<String>>,
    var session: StubSession?,
) {
    val responseHeaders = mutableListOf<Pair<String, String>>()

    fun queryParam(name: String): String? = query[name]?.firstOrNull()

    /** The request body as a JSON object; an absent or empty body reads as `{}`. */
    fun body(): JsonObject {
        if (bodyText.isBlank()) return JsonObject(emptyMap())
        val parsed = runCatching { Json.parseToJsonElement(bodyText) }.getOrNull()
        return parsed as? JsonObject
            ?: throw StubProblem(400, "invalid_body", "The request body is not a JSON object.")
    }

    /** The signed-in session, or a 401 problem. */
    fun requireSession(): StubSession {
        val current = session
        if (current?.userId == null) {
            throw StubProblem(401, "unauthorized", "Authentication required. Please sign in.")
        }
        return current
    }

    /** The signed-in account (never a profile). */
    fun requireAccount(): StubUser = backend.usersById.getValue(requireSession().userId!!)

    /** Who the session acts as: the selected profile, else the account. */
    fun requireIdentity(): StubUser {
        val s = requireSession()
        return backend.usersById.getValue(s.profileId ?: s.userId!!)
    }
}

class StubBackend(seed: String = defaultSeed()) {

    private class Route(val method: String, val pattern: Regex, val handler: StubCall.() -> StubResponse)

    private val routes = mutableListOf<Route>()
    private val random = SecureRandom()
    /** All state changes and reads run under this lock. */
    val lock = Any()

    val seedJson: JsonObject = Json.parseToJsonElement(seed).jsonObject
    /** The seed's "server" object: server-wide flags (capabilities, registration). */
    val serverOptions: MutableMap<String, JsonElement> =
        (seedJson["server"] as? JsonObject)?.toMutableMap() ?: mutableMapOf()
    val accounts: List<StubUser>
    /** Accounts and profiles by id (ids are unique across both). */
    val usersById: Map<Int, StubUser>
    /**
     * Every other top-level array of the seed (movies, series, channels, playlists, ...), as
     * mutable lists of objects that routes read and change.
     */
    val collections: MutableMap<String, MutableList<JsonObject>> = seedJson
        .filterKeys { it != "users" && it != "server" }
        .filterValues { it is JsonArray }
        .mapValues { (_, v) -> (v as JsonArray).map { it.jsonObject }.toMutableList() }
        .toMutableMap()

    val sessions = mutableMapOf<String, StubSession>()
    private val log = mutableListOf<String>()
    private val failures = mutableListOf<InjectedFailure>()
    private val delays = mutableMapOf<String, Long>()

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    init {
        accounts = (seedJson["users"] as? JsonArray ?: JsonArray(emptyList())).map { parseUser(it.jsonObject, null) }
        val all = accounts.flatMap { listOf(it) + it.profiles }
        usersById = all.associateBy { it.id }
        require(usersById.size == all.size) { "user and profile ids in the seed must be unique" }
        authRoutes()
        playlistRoutes()
        epgRoutes()
        settingsRoutes()
        catalogRoutes()
        homeRoutes()
        detailRoutes()
        playbackRoutes()
        playbackExtraRoutes()
        playbackTrackRoutes()
    }

    private fun parseUser(o: JsonObject, accountId: Int?): StubUser {
        val id = o.int("id") ?: error("seed user without id: $o")
        return StubUser(
            id = id,
            username = o.str("username") ?: error("seed user $id without username"),
            password = o.str("password"),
            role = o.str("role") ?: "User",
            maximumContentAge = o.int("maximumContentAge"),
            available = o.bool("available") ?: true,
            accountId = accountId,
            profiles = (o["profiles"] as? JsonArray).orEmpty().map { parseUser(it.jsonObject, id) },
        )
    }

    // region Lifecycle

    fun start(port: Int = 0): StubBackend {
        check(server == null) { "already started" }
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        http.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        http.executor = pool
        http.start()
        executor = pool
        server = http
        return this
    }

    val port: Int get() = server?.address?.port ?: error("StubBackend is not started")

    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    // endregion

    // region Routing

    /** Adds a route; `pattern` must match the whole raw path, its groups become `params`. */
    fun route(method: String, pattern: String, handler: StubCall.() -> StubResponse) {
        routes += Route(method, Regex(pattern), handler)
    }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod.uppercase()
        val rawPath = exchange.requestURI.rawPath
        // Slept before the lock, so the requests after it are answered first.
        synchronized(lock) { delays.remove("$method $rawPath") }?.let(Thread::sleep)
        val response = try {
            dispatch(exchange, method, rawPath)
        } catch (p: StubProblem) {
            problem(p)
        } catch (e: Exception) {
            e.printStackTrace()
            problem(StubProblem(500, "internal_error", "Internal server error.", e.toString()))
        }
        exchange.responseHeaders.apply {
            response.contentType?.let { set("Content-Type", it) }
            response.headers.forEach { (k, v) -> add(k, v) }
        }
        val noBody = response.body.isEmpty() || method == "HEAD"
        exchange.sendResponseHeaders(response.status, if (noBody) -1 else response.body.size.toLong())
        if (!noBody) exchange.responseBody.write(response.body)
    }

    private fun dispatch(exchange: HttpExchange, method: String, rawPath: String): StubResponse {
        val bodyText = exchange.requestBody.readBytes().decodeToString()
        synchronized(lock) {
            log += "$method $rawPath"
            failures.firstOrNull { it.method == method && it.path == rawPath }?.let { f ->
                if (--f.remaining <= 0) failures.remove(f)
                return f.response()
            }
            val matching = routes.mapNotNull { r -> r.pattern.matchEntire(rawPath)?.let { r to it } }
            if (matching.isEmpty()) return text(404, "Not found")
            val (route, match) = matching.firstOrNull { it.first.method == method }
                ?: return text(405, "Method not allowed")

            val session = sessionFromCookie(exchange.requestHeaders["Cookie"].orEmpty())
            if (method in MUTATING) {
                val token = exchange.requestHeaders.getFirst("X-CSRF-TOKEN")
                if (token == null || session?.csrfToken == null || token != session.csrfToken) {
                    throw StubProblem(403, "csrf_failed", "The request token is missing or invalid.")
                }
            }
            val call = StubCall(
                backend = this,
                method = method,
                path = rawPath,
                params = match.groupValues.drop(1).map(::decodePathPart),
                query = parseQuery(exchange.requestURI.rawQuery),
                bodyText = bodyText,
                requestHeaders = exchange.requestHeaders.mapKeys { it.key.lowercase() },
                session = session,
            )
            val result = route.handler(call)
            return StubResponse(result.status, result.contentType, result.body, result.headers + call.responseHeaders)
        }
    }

    // endregion

    // region Sessions and CSRF

    private fun sessionFromCookie(cookieHeaders: List<String>): StubSession? {
        val id = cookieHeaders.flatMap { it.split(";") }
            .map { it.trim() }
            .firstOrNull { it.startsWith("$SESSION_COOKIE=") }
            ?.substringAfter("=")
            ?: return null
        val s = sessions[id] ?: return null
        if (s.expiresAt.isBefore(Instant.now())) {
            sessions.remove(id)
            return null
        }
        return s
    }

    fun newToken(): String = ByteArray(24).also(random::nextBytes)
        .let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

    /** Creates a session (anonymous until [StubSession.userId] is set) and sets its cookie. */
    fun StubCall.newSession(): StubSession {
        val s = StubSession(newToken(), Instant.now().plus(SESSION_DAYS, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS))
        sessions[s.id] = s
        responseHeaders += "Set-Cookie" to "$SESSION_COOKIE=${s.id}; Path=/; HttpOnly; SameSite=Lax"
        session = s
        return s
    }

    /** Ends the request's session; [clearCookie] tells the client to drop its cookie. */
    fun StubCall.endSession(clearCookie: Boolean = true) {
        session?.let { sessions.remove(it.id) }
        session = null
        if (clearCookie) responseHeaders += "Set-Cookie" to "$SESSION_COOKIE=; Path=/; Max-Age=0; HttpOnly; SameSite=Lax"
    }

    // endregion

    // region Test hooks

    /** Invalidates every issued CSRF token: the next mutating call gets 403 csrf_failed. */
    fun rotateCsrfTokens() = synchronized(lock) { sessions.values.forEach { it.csrfToken = null } }

    /** Ends every session (of one account when [username] is given), as if they had expired. */
    fun expireSessions(username: String? = null) = synchronized(lock) {
        val ids = accounts.filter { username == null || it.username == username }.map { it.id }.toSet()
        sessions.values.removeIf { username == null || it.userId in ids }
    }

    /** The requests served so far, as "METHOD /raw/path" (no query). */
    val requestLog: List<String> get() = synchronized(lock) { log.toList() }

    fun requestCount(method: String, path: String): Int = requestLog.count { it == "$method $path" }

    /**
     * The next [times] requests to [method] [path] (raw path, no query) fail with [status]: a
     * problem body, or a text/plain body when [plainText] is given.
     */
    fun failNext(method: String, path: String, status: Int, times: Int = 1, plainText: String? = null) =
        synchronized(lock) { failures += InjectedFailure(method.uppercase(), path, status, times, plainText) }

    /** The next request to [method] [path] (raw path, no query) is answered [millis] later. */
    fun delayNext(method: String, path: String, millis: Long) = synchronized(lock) { delays["${method.uppercase()} $path"] = millis }

    fun setServerFlag(name: String, value: Boolean) = synchronized(lock) { serverOptions[name] = JsonPrimitive(value) }

    private inner class InjectedFailure(
        val method: String,
        val path: String,
        val status: Int,
        var remaining: Int,
        val plainText: String?,
    ) {
        fun response(): StubResponse =
            if (plainText != null) text(status, plainText)
            else problem(StubProblem(status, if (status >= 500) "server_error" else "request_failed", "Stub failure ($status)."))
    }

    // endregion

    fun serverFlag(name: String): Boolean = (serverOptions[name] as? JsonPrimitive)?.booleanOrNull ?: false

    fun collection(name: String): MutableList<JsonObject> = collections.getOrPut(name) { mutableListOf() }

    companion object {
        const val SESSION_COOKIE = "session"
        const val SESSION_DAYS = 30L
        val MUTATING = setOf("POST", "PUT", "PATCH", "DELETE")

        fun defaultSeed(): String =
            StubBackend::class.java.getResource("/stub-backend-seed.json")?.readText()
                ?: error("class-path resource /stub-backend-seed.json not found")
    }
}

// region Response and JSON helpers

fun json(body: JsonElement, status: Int = 200): StubResponse =
    StubResponse(status, "application/json; charset=utf-8", body.toString().encodeToByteArray())

fun noContent(): StubResponse = StubResponse(204)

fun text(status: Int, body: String): StubResponse =
    StubResponse(status, "text/plain; charset=utf-8", body.encodeToByteArray())

fun problem(p: StubProblem): StubResponse = StubResponse(
    p.status,
    "application/problem+json",
    buildJsonObject {
        put("status", p.status)
        put("code", p.code)
        put("title", p.title)
        p.detail?.let { put("message", it) }
        p.errors?.let { errs ->
            put("errors", buildJsonObject { errs.forEach { (k, v) -> putJsonArray(k) { v.forEach { add(JsonPrimitive(it)) } } } })
        }
    }.toString().encodeToByteArray(),
)

fun jsonArrayOf(items: List<JsonElement>): JsonArray = buildJsonArray { items.forEach { add(it) } }

fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull
fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull
fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull
fun JsonObject?.objects(key: String): List<JsonObject> = (this?.get(key) as? JsonArray).orEmpty().map { it.jsonObject }

/** A copy of the object with these fields set. */
fun JsonObject.with(vararg pairs: Pair<String, JsonElement>) = JsonObject(this + pairs)

/** Percent-decodes one path part; a '+' stays a '+'. */
fun decodePathPart(raw: String): String = URLDecoder.decode(raw.replace("+", "%2B"), Charsets.UTF_8)

fun parseQuery(rawQuery: String?): Map<String, List<String>> =
    rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }
        .map { part ->
            val name = URLDecoder.decode(part.substringBefore("="), Charsets.UTF_8)
            val value = if ("=" in part) URLDecoder.decode(part.substringAfter("="), Charsets.UTF_8) else ""
            name to value
        }
        .groupBy({ it.first }, { it.second })

// endregion

/** Runs the stand-in as its own process: `StubBackendKt [port=8080] [seed.json]`; blocks. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
    val backend = args.getOrNull(1)?.let { StubBackend(File(it).readText()) } ?: StubBackend()
    backend.start(port)
    Runtime.getRuntime().addShutdownHook(Thread { backend.stop() })
    println("Stub backend listening on ${backend.baseUrl}")
    CountDownLatch(1).await()
}
