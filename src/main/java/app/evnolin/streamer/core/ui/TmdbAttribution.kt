/*
 * Draws a TMDB credit: a rounded badge holding the "TMDB" wordmark and a gradient bar, followed by
 * the localized attribution text. FlowRow lets the text wrap below the badge when width runs out.
 * Both children are vertically centred against each other when they share a line. The badge
 * colours are private constants of this file.
 */
package app.evnolin.streamer.core.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.evnolin.streamer.R

private val TmdbNavy = Color(0xFF0D253F)
private val TmdbGreen = Color(0xFF90CEA1)
private val TmdbBlue = Color(0xFF01B4E4)

@Composable
fun TmdbAttribution(modifier: Modifier = Modifier) {
    FlowRow(modifier = modifier) {
        // The border uses TmdbBlue at 65% opacity, so it is fainter than the full TmdbBlue at the
        // gradient's right end.
        Surface(
            modifier = Modifier.align(Alignment.CenterVertically),
            shape = RoundedCornerShape(6.dp),
            color = TmdbNavy,
            border = BorderStroke(1.dp, TmdbBlue.copy(alpha = 0.65f)),
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "TMDB",
                    color = TmdbGreen,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 1.sp,
                )
                // A 22 by 7 dp bar clipped to 4 dp corners. Because 4 dp exceeds half the 7 dp
                // height, the ends render fully rounded, fading from TmdbGreen to TmdbBlue.
                Box(
                    modifier = Modifier
                        .width(22.dp)
                        .height(7.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Brush.horizontalGradient(listOf(TmdbGreen, TmdbBlue))),
                )
            }
        }
        // Colour and style come from MaterialTheme, unlike the fixed badge colours, so this text
        // follows the current colour scheme.
        Text(
            text = stringResource(R.string.tmdb_attribution),
            modifier = Modifier.align(Alignment.CenterVertically),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
