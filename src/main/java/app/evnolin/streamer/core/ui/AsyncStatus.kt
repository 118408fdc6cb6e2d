/*
 * Status lines for data that loads asynchronously. AsyncStatusBanner shows one of, in this order:
 * a spinner while loading, the error with an optional retry button, or the empty message; with
 * none of these it draws nothing. AsyncStatusIndicator is a centred icon over a message, for an
 * empty page.
 */
package app.evnolin.streamer.core.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
fun AsyncStatusBanner(
    loading: Boolean,
    error: String?,
    empty: Boolean = false,
    emptyMessage: String? = null,
    onRetry: (() -> Unit)? = null,
) {
    when {
        loading -> CircularProgressIndicator()
        error != null -> Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(error, color = MaterialTheme.colorScheme.error)
            if (onRetry != null) AdaptiveRetryButton(onClick = onRetry)
        }
        empty && emptyMessage != null -> Text(emptyMessage, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
fun AsyncStatusIndicator(@DrawableRes icon: Int, message: String) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
