/*
 * A Material card that takes focus and clicks (and long-clicks when onLongClick is given), and
 * shows focus with a border in the scheme's focus colour, so D-pad navigation can see where it is.
 */
package app.evnolin.streamer.core.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp

@Composable
fun FocusableCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    Card(
        // The caller's modifier comes first, so a focusRequester in it reaches the clickable's
        // focus node.
        modifier = modifier
            .onFocusChanged { focused = it.isFocused }
            .combinedClickable(onLongClick = onLongClick, onClick = onClick),
        border = if (focused) BorderStroke(2.dp, MaterialTheme.colorScheme.inverseSurface) else null,
        content = content,
    )
}
