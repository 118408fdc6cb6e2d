/*
 * Single app-wide counter that collectors of revision can watch to refresh after watch activity
 * changes. markChanged increments it atomically through update, so concurrent calls never lose a
 * bump.
 */
package app.evnolin.streamer.core.playback

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Revision counter that is bumped whenever watch activity changes. */
@Singleton
class WatchActivityTracker @Inject constructor() {
    private val mutableRevision = MutableStateFlow(0L)
    val revision: StateFlow<Long> = mutableRevision.asStateFlow()

    fun markChanged() {
        mutableRevision.update { it + 1L }
    }
}
