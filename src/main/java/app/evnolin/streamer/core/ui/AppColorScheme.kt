/*
 * Defines selectable dark colour palettes, each pairing a display label with a Material
 * ColorScheme that palette builds from five tones. Schemes are looked up by enum name through
 * fromName, which returns SLATE for an unknown or empty name, so a stored name that matches no
 * entry still gives a usable theme.
 */
package app.evnolin.streamer.core.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Palette choices. Each variant ships a full dark Material [ColorScheme] built from a background,
 * surface and variant tone plus one accent and a lighter focus colour.
 */
enum class AppColorScheme(
    val label: String,
    val colors: ColorScheme,
) {
    /**
     * Entries are built when the enum class initialises, so each ColorScheme is created once and
     * shared by every use of that entry.
     */
    SLATE("Slate / Cyan", palette(
        background = 0xFF101820,
        surface = 0xFF202D39,
        variant = 0xFF2B3947,
        accent = 0xFF34CEF3,
        focus = 0xFFE5EAED,
    )),

    MIDNIGHT("Midnight / Blue", palette(
        background = 0xFF0E1424,
        surface = 0xFF1B2840,
        variant = 0xFF2A3B58,
        accent = 0xFFA7BAFF,
        focus = 0xFFE4EAFD,
    )),

    FOREST("Forest / Green", palette(
        background = 0xFF121D18,
        surface = 0xFF1F3027,
        variant = 0xFF2C4035,
        accent = 0xFF8BDB9B,
        focus = 0xFFE0EFE4,
    )),

    EMBER("Ember / Amber", palette(
        background = 0xFF201714,
        surface = 0xFF332620,
        variant = 0xFF49352B,
        accent = 0xFFFFB878,
        focus = 0xFFF5E7DC,
    )),
    /**
     * The semicolon ends the entry list so the companion object can follow.
     */
    ;

    companion object {
        /** Looks a scheme up by its enum name, falling back to [SLATE]. */
        fun fromName(name: String): AppColorScheme =
            entries.firstOrNull { it.name == name } ?: SLATE
    }
}

/**
 * Maps the five tones onto Material roles: accent fills primary and secondary with background as
 * their on-colour, variant serves as container and surfaceVariant, and focus is used for
 * on-container text and inverseSurface. Text, error and outline colours are fixed and the same for
 * every palette.
 */
private fun palette(
    background: Long,
    surface: Long,
    variant: Long,
    accent: Long,
    focus: Long,
): ColorScheme {
    // A dark scheme whose containers step up from the background through surface to variant;
    // accent and focus carry the brand colour.
    return darkColorScheme(
        primary = Color(accent),
        onPrimary = Color(background),
        primaryContainer = Color(variant),
        onPrimaryContainer = Color(focus),
        secondary = Color(accent),
        onSecondary = Color(background),
        secondaryContainer = Color(variant),
        onSecondaryContainer = Color(focus),
        background = Color(background),
        onBackground = Color(0xFFF1F3F4),
        surface = Color(surface),
        onSurface = Color(0xFFF1F3F4),
        surfaceVariant = Color(variant),
        onSurfaceVariant = Color(0xFFCCD4DA),
        inverseSurface = Color(focus),
        inverseOnSurface = Color(background),
        error = Color(0xFFFF6B6B),
        onError = Color(0xFF1A0707),
        outline = Color(0xFF566674),
        outlineVariant = Color(0xFF354350),
        surfaceContainer = Color(surface),
        surfaceContainerHigh = Color(variant),
        surfaceContainerHighest = Color(variant),
        surfaceContainerLow = Color(surface),
        surfaceContainerLowest = Color(background),
    )
}
