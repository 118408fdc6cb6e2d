/*
 * Builds the known-for line for one credit as title, then an optional year in parentheses, then an
 * optional " – character". For example, title "Film", year 2001 and character "Lead" give "Film
 * (2001) – Lead". A null or blank character adds nothing.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.SceneActorCreditDto

/**
 * Formats an actor credit for the known-for line in [PlayerOverlayScreen].
 */
internal object ActorCreditFormatter : (SceneActorCreditDto) -> CharSequence {

    override fun invoke(c: SceneActorCreditDto): CharSequence {
        val yearStr = c.releaseYear?.let { " ($it)" } ?: ""
        val character =
            c.character?.takeIf { it.isNotBlank() }?.let { " – $it" } ?: ""
        return "${c.title}$yearStr$character"
    }
}
