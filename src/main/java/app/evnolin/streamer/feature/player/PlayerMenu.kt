package app.evnolin.streamer.feature.player

/**
 * The menus that can be opened from the player.
 */
enum class PlayerMenu { AUDIO, SUBTITLES, ASPECT, SPEED, CHANNELS, XRAY }
