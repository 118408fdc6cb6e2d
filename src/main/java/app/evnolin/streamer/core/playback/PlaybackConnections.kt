/*
 * Counts open playback connections per scope and publishes their total. Callers pair enter with
 * leave; retire makes later enter calls on that scope throw IOException, and awaitClosed waits for
 * the total to reach zero.
 */
package app.evnolin.streamer.core.playback

import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

@Singleton
class PlaybackConnections @Inject constructor() {
    class Scope {
        internal var retired = false
    }

    private val lock = Any()
    private val counts = LinkedHashMap<Scope, Int>()
    private val mutableActive = MutableStateFlow(0)
    val active: StateFlow<Int> = mutableActive.asStateFlow()

    fun scope(): Scope = Scope()

    fun retire(scope: Scope) = synchronized(lock) { scope.retired = true }

    @Throws(IOException::class)
    fun enter(scope: Scope) = synchronized(lock) {
        if (scope.retired) throw IOException("Obsolete playback request")
        counts[scope] = (counts[scope] ?: 0) + 1
        mutableActive.value = counts.values.sum()
    }

    fun leave(scope: Scope) = synchronized(lock) {
        // An unknown scope defaults to 1, so a stray leave yields 0 and removes nothing rather
        // than going negative.
        val next = (counts[scope] ?: 1) - 1
        if (next <= 0) counts.remove(scope) else counts[scope] = next
        mutableActive.value = counts.values.sum()
    }

    /**
     * Returns false if the total is still above zero after timeoutMillis.
     */
    suspend fun awaitClosed(timeoutMillis: Long = 6_000L): Boolean =
        withTimeoutOrNull(timeoutMillis) { active.first { count -> count == 0 }; true } == true
}
