/*
 * Builds an OkHttp request from a parsed URL, a CSRF token and caller headers, runs it on the
 * client's httpClient and returns the body text. Non-success responses go through
 * ApiException.fromResponse with the client's json, and I/O failures become an ApiException with
 * status 0.
 */
package app.evnolin.streamer.core.network

import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends the request and returns the response body as text. Error responses and
 * I/O failures are turned into [ApiException].
 */
internal suspend fun BackendClient.executeRawRequest(
    parsed: HttpUrl,
    csrf: String?,
    headers: Map<String, String>,
    jsonBody: String?,
    method: String,
): String {
    val request = Request.Builder()
        .url(parsed)
        .header("Accept", "application/json")
        .apply {
            if (csrf != null) header("X-CSRF-TOKEN", csrf)
            // These are applied after Accept and the CSRF token, and header() replaces earlier
            // values, so a caller header with the same name overrides them.
            headers.forEach { (k, v) -> header(k, v) }
        }
        .method(
            method,
            // Methods that require a body get an empty one when no JSON is given.
            jsonBody?.toRequestBody(JSON_MEDIA_TYPE)
                ?: if (method in setOf("POST", "PUT", "PATCH")) ByteArray(0).toRequestBody(JSON_MEDIA_TYPE) else null,
        )
        .build()

    return try {
        // The body is read before the status check so that error responses can be parsed too, and
        // use closes the response in either case.
        httpClient.newCall(request).execute().use { resp ->
            val text = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                throw ApiException.fromResponse(
                    status = resp.code,
                    contentType = resp.header("Content-Type"),
                    bodyText = text,
                    retryAfterHeader = resp.header("Retry-After"),
                    json = json,
                )
            }
            text
        }
    } catch (e: ApiException) {
        // An ApiException built from the response is passed on unchanged.
        throw e
    } catch (e: IOException) {
        // Status 0 marks a failure with no HTTP response, and the message shows the exception
        // class and, if it is not blank, its message.
        throw ApiException(
            status = 0,
            code = "network_error",
            message = (
                "Palvelimeen ei saada yhteyttä (" +
                    "${e::class.java.simpleName}${e.message?.takeIf { it.isNotBlank() }?.let { ": $it" } ?: ""}). " +
                    "Tarkista verkkoyhteys ja palvelimen osoite."
                ),
        )
    }
}
