/*
 * The player overlay's scene-info (X-ray) and channel menus and its up-next card: the lazy-list
 * content the overlay's menu column shows for PlayerMenu.XRAY and PlayerMenu.CHANNELS, the actor
 * and music cards inside the X-ray lists, the programme-time helpers the channel rows use, and the
 * card that counts down to the next episode once an episode has ended.
 */
package app.evnolin.streamer.feature.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.evnolin.streamer.R
import app.evnolin.streamer.core.network.EpgChannelGuideDto
import app.evnolin.streamer.core.network.EpgProgrammeDto
import app.evnolin.streamer.core.network.SceneActorDto
import app.evnolin.streamer.core.network.SceneMusicDto
import app.evnolin.streamer.core.ui.AppButton
import app.evnolin.streamer.core.ui.AppOutlinedButton
import app.evnolin.streamer.core.ui.FocusableCard
import app.evnolin.streamer.feature.live.formatClock
import app.evnolin.streamer.feature.live.parseEpgTime

/**
 * The X-ray menu: Earlier (the window before the one shown), Current and close, then the actors in
 * the scene, the rest of the cast and the scene's music.
 */
internal fun LazyListScope.xrayItems(
    state: PlayerUiState,
    firstOptionFocus: FocusRequester,
    onLoadSceneInfo: (Double?) -> Unit,
    activeMenu: MutableState<PlayerMenu?>,
) {
    val info = state.sceneInfo
    item { Heading(R.string.player_xray_title) }
    item {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AppOutlinedButton(
                onClick = { info?.let { onLoadSceneInfo(it.windowStartSeconds) } },
                enabled = info != null && info.windowStartSeconds > 0.0,
                content = xrayEarlierLabel,
            )
            AppButton(onClick = { onLoadSceneInfo(null) }, modifier = Modifier.focusRequester(firstOptionFocus), content = xrayCurrentLabel)
            AppOutlinedButton(onClick = { activeMenu.value = null }, content = closeIcon)
        }
    }
    if (state.sceneInfoLoading) item(content = analyzingItem)
    state.sceneInfoError?.let { error -> item { Text(error, color = MaterialTheme.colorScheme.error) } }
    if (info == null) return
    val inScene = info.inSceneActors
    if (inScene.isNotEmpty()) {
        item { Heading(R.string.player_xray_in_scene) }
        items(inScene.size, key = PlayerOverlayActorKey({ _, actor -> "scene:${actor.personId}" }, inScene), contentType = PlayerOverlayActorContentType(inScene)) { index ->
            PlayerOverlayActorItem(inScene).invoke(this, index)
        }
    }
    val otherCast = info.otherCast
    if (otherCast.isNotEmpty()) {
        item { Heading(R.string.player_xray_other_cast) }
        items(otherCast.size, contentType = ActorContentType(otherCast)) { index -> ActorItem(otherCast)(this, index) }
    }
    val music = info.sceneMusic
    if (music.isNotEmpty()) {
        item(content = musicItem)
        items(music.size, key = PlayerOverlayMusicKey({ index, track -> "music:$index:${track.title}" }, music), contentType = PlayerOverlayMusicContentType(music)) { index ->
            PlayerOverlayMusicItem(music).invoke(this, index)
        }
    }
}

/** The channel menu: the live playlist's channels with their current and next programmes. */
internal fun LazyListScope.channelItems(
    state: PlayerUiState,
    firstOptionFocus: FocusRequester,
    onSwitchChannel: (EpgChannelGuideDto) -> Unit,
    activeMenu: MutableState<PlayerMenu?>,
) {
    val channels = state.miniEpg?.channels.orEmpty()
    item { Heading(R.string.player_channels_epg) }
    if (channels.isEmpty()) {
        item { Text(stringResource(if (state.miniEpgLoading) R.string.player_epg_loading else R.string.player_epg_empty), color = MaterialTheme.colorScheme.onSurface) }
    }
    items(channels.size, key = PlayerOverlayChannelKey({ _, channel -> channel.streamId }, channels), contentType = PlayerOverlayChannelContentType(channels)) { index ->
        PlayerOverlayChannelItem(channels, state, firstOptionFocus, onSwitchChannel, activeMenu).invoke(this, index)
    }
}

@Composable
private fun Heading(label: Int) {
    Text(stringResource(label), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleSmall)
}

/** A card the d-pad can rest on while reading the X-ray lists; it has no click action of its own. */
@Composable
internal fun XRayFocusCard(content: @Composable () -> Unit) {
    FocusableCard(onClick = {}, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(10.dp)) { content() }
    }
}

internal fun actorCardContent(actor: SceneActorDto): @Composable () -> Unit = { PlayerOverlayActorCard(actor) }

/** The actor's name (marked when a guest star), the character and what they are known for. */
@Composable
internal fun PlayerOverlayActorCard(actor: SceneActorDto) {
    Text(
        actor.name + if (actor.isGuestStar) " · ${stringResource(R.string.player_xray_guest)}" else "",
        style = MaterialTheme.typography.titleSmall,
    )
    actor.character?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    if (actor.knownFor.isNotEmpty()) {
        Text(
            "${stringResource(R.string.player_xray_known_for)}: ${actor.knownFor.joinToString("; ", transform = ActorCreditFormatter)}",
            style = MaterialTheme.typography.labelSmall,
            maxLines = 2,
        )
    }
}

/** The track's title and artist, and whether it is playing at the position asked about. */
@Composable
internal fun PlayerOverlayMusicCard(track: SceneMusicDto) {
    Text(track.title, style = MaterialTheme.typography.titleSmall)
    track.artist?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    if (track.isPlayingNow) Text(stringResource(R.string.player_xray_playing_now), style = MaterialTheme.typography.labelSmall)
}

/** The programme on air now and the first one starting after now; either may be null. */
internal fun List<EpgProgrammeDto>.findOverlayCurrentAndNext(
    now: Long = System.currentTimeMillis(),
): Pair<EpgProgrammeDto?, EpgProgrammeDto?> {
    val timed = mapNotNull { programme -> parseEpgTime(programme.start)?.let { programme to it } }.sortedBy { it.second }
    val current = timed.firstOrNull { (programme, start) -> start <= now && now < (parseEpgTime(programme.stop) ?: start) }
    val next = timed.firstOrNull { it.second > now }
    return current?.first to next?.first
}

/** A guide time as the local clock ("20:15"); an unreadable time is blank. */
internal fun formatOverlayProgClock(value: String): String = parseEpgTime(value)?.let(::formatClock).orEmpty()

/**
 * Shown while the up-next countdown runs (after an episode has ended): the next episode, the
 * seconds before it starts, Play now and Cancel.
 */
@Composable
internal fun UpNextCard(
    state: PlayerUiState,
    onNextEpisode: () -> Unit,
    onDismissNextEpisode: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val next = state.nextEpisode?.takeIf { it.hasNext } ?: return
    val seconds = state.upNextCountdownSeconds ?: return
    Column(
        modifier = modifier.width(320.dp).background(MaterialTheme.colorScheme.surface).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Heading(R.string.player_next_episode)
        val code = if (next.seasonNumber != null && next.episodeNumber != null) {
            stringResource(R.string.episode_code_short, next.seasonNumber, next.episodeNumber)
        } else {
            null
        }
        Text(listOfNotNull(next.seriesTitle, code, next.episodeTitle).joinToString(" • "), color = MaterialTheme.colorScheme.onSurface)
        Text(stringResource(R.string.player_next_episode_countdown, seconds), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AppButton(onClick = onNextEpisode, selected = true, content = playNowLabel)
            AppOutlinedButton(onClick = onDismissNextEpisode, content = cancelLabel)
        }
    }
}
