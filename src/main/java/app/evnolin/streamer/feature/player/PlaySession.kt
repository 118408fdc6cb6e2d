/*
 * Starts playback for a PlaybackRequest: closes the previous session, waits for its connections to
 * close, obtains a session and app settings, then hands both to awaitReadyAndAttach. After each
 * suspension, currentGen is compared with generation, and the call returns quietly on a mismatch
 * so a newer request takes over without stale writes. Any failure puts mutableState into the ERROR
 * phase.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.ApiException
import app.evnolin.streamer.core.playback.PlaybackPhase
import app.evnolin.streamer.core.playback.PlaybackRequest
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

/**
 * Inicia uma sessão de reprodução e anexa a URL ao motor.
 */
internal suspend fun PlayerViewModel.playSession(
    previousSessionId: String?,
    currentGen: Long,
    request: PlaybackRequest,
) {
    // Fecha a sessão ativa antes de criar outra; uma falha ao fechar é ignorada.
    if (previousSessionId != null) {
        // runCatching swallows a failed close, so the new session still starts.
        runCatching { backend.closePlaybackSession(previousSessionId) }
    }

    // Espera que as ligações de rede da sessão anterior estejam fechadas
    // antes de pedir uma nova.
    connections.awaitClosed()
    // A newer request may have changed generation while this one waited, in which case nothing
    // more is done.
    if (currentGen != generation) return
    try {
        // Prepara a sessão e as definições; um pedido que não é em direto é tratado como VOD.
        val isVod = !request.isLive
        // coroutineScope waits for work started inside it and rethrows its failures here, where
        // the catch blocks below handle them.
        val (session, appSettings) = coroutineScope {
            createSessionWithSettings(this, isVod, request)
        }
        awaitReadyAndAttach(session, request, currentGen, replacement = false, mediaSettings = appSettings)
    } catch (e: ApiException) {
        // A stale request must not overwrite the error state of the current one.
        if (currentGen != generation) return
        // Mostra a mensagem do backend quando existir; senão, a mensagem localizada.
        val msg = context.getString(R.string.player_err_start)
        mutableState.update {
            it.copy(
                phase = PlaybackPhase.ERROR,
                playWhenReady = false,
                errorMessage = e.displayMessage(msg),
                errorCode = e.code,
            )
        }
    } catch (e: Exception) {
        if (currentGen != generation) return
        mutableState.update {
            it.copy(phase = PlaybackPhase.ERROR, playWhenReady = false, errorMessage = context.getString(R.string.player_err_start))
        }
    }
}
