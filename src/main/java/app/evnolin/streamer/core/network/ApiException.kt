/*
 * Turns failed HTTP responses into a typed exception. fromResponse first tries a JSON
 * problem-details body, then the trimmed plain-text body, and finally falls back to codes and
 * messages chosen by status. displayMessage then builds user-facing text from the message plus the
 * first field-level error.
 */
package app.evnolin.streamer.core.network

import kotlinx.serialization.json.Json

/**
 * Error returned by the API, built from a problem-details JSON body or a plain-text response.
 */
class ApiException(
    val status: Int,
    val code: String,
    override val message: String,
    val traceId: String? = null,
    val fieldErrors: Map<String, List<String>>? = null,
    val retryAfterSeconds: Int? = null,
) : Exception(message) {

    /**
     * Walks the map in its iteration order and returns the first non-blank entry from the first
     * list that has one; null when the map is null or every entry is blank.
     */
    val firstFieldError: String?
        get() = fieldErrors?.values?.firstNotNullOfOrNull { it.firstOrNull { item -> item.isNotBlank() } }

    /**
     * Example: message "Invalid input" with field error "name required" gives "Invalid input (name
     * required)"; a blank message returns fallback even when a field error exists.
     */
    fun displayMessage(fallback: String = "Request failed."): String {
        val field = firstFieldError
        if (!field.isNullOrBlank() && message.isNotBlank()) {
            return "$message ($field)"
        }
        return message.ifBlank { fallback }
    }

    companion object {
        private fun defaultCode(status: Int): String = when (status) {
            400 -> "validation_failed"
            401 -> "authentication_required"
            403 -> "forbidden"
            404 -> "not_found"
            409 -> "conflict"
            410 -> "session_expired"
            422 -> "unprocessable_entity"
            429 -> "rate_limited"
            503 -> "service_unavailable"
            else -> "request_failed"
        }

        /**
         * Statuses with no case of their own, such as 400, get the generic form "Request failed
         * (400).".
         */
        private fun defaultMessage(status: Int): String = when (status) {
            401 -> "Authentication required. Please sign in."
            429 -> "Too many requests. Please try again shortly."
            503 -> "Service is temporarily unavailable."
            403 -> "Access denied."
            404 -> "Item not found."
            else -> "Request failed ($status)."
        }

        fun fromResponse(
            status: Int,
            contentType: String?,
            bodyText: String,
            retryAfterHeader: String?,
            json: Json,
        ): ApiException {
            // Only a whole-seconds Retry-After is parsed; an HTTP-date gives null, and 0 or
            // negative values are raised to 1.
            val retryAfter = retryAfterHeader
                ?.trim()
                ?.toIntOrNull()
                ?.coerceAtLeast(1)

            val contentTypeValue = contentType.orEmpty()
            if (contentTypeValue.contains("json", ignoreCase = true) && bodyText.isNotBlank()) {
                // A decode failure is swallowed here, and control falls through to the plain-text
                // path; the return inside is a non-local return from fromResponse.
                runCatching {
                    val problem = json.decodeFromString(ProblemDetailsDto.serializer(), bodyText)
                    // Fields in the body take precedence over the HTTP status, but the default
                    // code and message are still chosen from the HTTP status.
                    return ApiException(
                        status = problem.status ?: status,
                        code = problem.code ?: defaultCode(status),
                        message = problem.title ?: problem.message ?: defaultMessage(status),
                        traceId = problem.traceId,
                        fieldErrors = problem.errors,
                        retryAfterSeconds = retryAfter,
                    )
                }
            }

            // Plain-text bodies are used as the message; HTML pages are ignored.
            val plain = bodyText.trim().takeIf { it.isNotEmpty() && !it.startsWith("<") }
            return ApiException(
                status = status,
                code = defaultCode(status),
                message = plain ?: defaultMessage(status),
                retryAfterSeconds = retryAfter,
            )
        }
    }
}
