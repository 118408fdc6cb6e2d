/*
 * Searches subtitles for a session and, only while expectedGen still equals generation, stores the
 * returned session's subtitle data in mutableState and passes external subtitle specs to the
 * engine. The finally block clears searchingSubtitles on every exit, including the early return
 * after a failed search.
 */
package app.evnolin.streamer.feature.player

import app.evnolin.streamer.core.network.PlaybackSessionDto
import kotlinx.coroutines.flow.update

/**
 * Pesquisa legendas e, se houver engine ativa, injeta as externas.
 */
internal suspend fun PlayerViewModel.applySubtitleSearch(expectedGen: Long, session: PlaybackSessionDto) {
    // Uma falha na pesquisa é tratada como ausência de resultado.
    val searched = runCatching { backend.searchPlaybackSubtitles(session.id) }.getOrNull()
    // The try starts here so that a null dto or a stale generation still reaches the finally
    // block.
    try {
        if (searched == null || expectedGen != generation) return
        // As faixas externas são deslocadas pelo offset de legendas da sessão.
        val specs = buildExternalSubtitleSpecs(searched, searched.subtitleOffsetSeconds)
        mutableState.update {
            it.copy(
                session = searched,
                // Numa sessão direta mantêm-se as faixas e a seleção atuais.
                subtitleTracks = if (searched.direct) it.subtitleTracks else searched.subtitleTracks,
                selectedSubtitleTrackId = if (searched.direct) it.selectedSubtitleTrackId else searched.selectedSubtitleTrackId,
                subtitleOffsetSeconds = searched.subtitleOffsetSeconds,
            )
        }
        // Só injeta as faixas externas na engine se a sessão for direta
        // ou se a faixa selecionada for externa.
        if (specs.isNotEmpty() && (searched.direct || searched.selectedSubtitleTrackId?.startsWith("ext:") == true)) {
            // With no engine attached, the specs stay only in the computed list and nothing is
            // pushed.
            engine?.updateExternalSubtitles(specs)
        }
    } finally {
        // limpa o spinner do picker em QUALQUER saída (até em erro), só p/ a sessão atual
        if (expectedGen == generation) mutableState.update { it.copy(searchingSubtitles = false) }
    }
}
