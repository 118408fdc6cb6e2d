/*
 * Lets a HomeViewModel act as a (String, Boolean) function; each call passes both arguments, in
 * order, to setLayoutRowHidden.
 */
package app.evnolin.streamer

import app.evnolin.streamer.feature.home.HomeViewModel

internal class HomeSetLayoutRowHiddenRef(private val receiver: HomeViewModel) : (String, Boolean) -> Unit {
    override fun invoke(rowKey: String, hidden: Boolean) {
        receiver.setLayoutRowHidden(rowKey, hidden)
    }
}
