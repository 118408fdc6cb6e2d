/*
 * Possible language match outcomes, stored in LanguageBadgeInfo.status.
 */
package app.evnolin.streamer.core.ui

enum class LanguageMatchStatus {
    MATCHED,
    MISMATCH,
    RAW,
}
