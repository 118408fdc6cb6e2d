/*
 * Draws a clickable poster card for one media item: an image area with an optional corner badge,
 * an optional watch-progress bar, a wrapping row of small pill badges, the title and a one-line
 * meta text. A single TV flag is read once at the top, and every aspect ratio, padding, spacing
 * and text style below is chosen from it, so the TV and non-TV layouts differ only in those
 * numbers. The card picks the colors for each pill and hands them, with the same flag as a compact
 * switch, to a private pill helper. Progress and duration seconds feed both the bar and the meta
 * line.
 */
package app.evnolin.streamer.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import app.evnolin.streamer.core.playback.PlaybackMath

/**
 * Each optional text argument appears only when it is non-null and non-blank. Clicks and
 * long-clicks go straight to FocusableCard, which wraps the whole layout.
 */
@Composable
@Suppress("LongMethod")
fun MediaPosterCard(
    title: String,
    imageUrl: String?,
    subtitle: String? = null,
    badge: String? = null,
    qualityBadge: String? = null,
    languageBadge: LanguageBadgeInfo? = null,
    ratingText: String? = null,
    yearText: String? = null,
    availabilityBadge: String? = null,
    progressSeconds: Double? = null,
    durationSeconds: Double? = null,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Read once and reused by every size and style choice below, so both layouts stay in step.
    val isTv = rememberIsTv()
    FocusableCard(onClick = onClick, modifier = modifier, onLongClick = onLongClick) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The image box is 0.75 wide-to-tall (portrait) off TV and 1.04 on TV. For a
            // 120dp-wide card that gives a 160dp-tall image off TV and about 115dp on TV. The
            // surfaceVariant background shows behind the placeholder and while an image loads.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(if (isTv) 1.04f else 0.75f)
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                // A blank URL is treated like null, so the placeholder letters are shown and no
                // image load is tried.
                if (!imageUrl.isNullOrBlank()) {
                    // Crop fills the whole box and keeps the image's proportions, cutting off
                    // whatever overflows at the edges.
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // No image: show the first two letters of the title as a placeholder
                    Text(
                        text = title.take(2).uppercase(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = if (isTv) {
                            MaterialTheme.typography.titleMedium
                        } else {
                            MaterialTheme.typography.headlineMedium
                        },
                    )
                }
                // The badge comes after the image inside the same Box, so it is drawn on top of
                // it, pinned to the top-left corner on an 85%-opaque background.
                if (!badge.isNullOrBlank()) {
                    Surface(
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(if (isTv) 4.dp else 6.dp),
                        shape = MaterialTheme.shapes.extraSmall,
                        color = MaterialTheme.colorScheme.background.copy(alpha = 0.85f),
                    ) {
                        Text(
                            text = badge,
                            modifier = Modifier.padding(horizontal = if (isTv) 4.dp else 6.dp, vertical = if (isTv) 1.dp else 2.dp),
                            color = MaterialTheme.colorScheme.primary,
                            style = if (isTv) {
                                MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp, lineHeight = 11.sp)
                            } else {
                                MaterialTheme.typography.labelSmall
                            },
                        )
                    }
                }
            }
            // The bar is shown only when both values are known and the duration is positive, which
            // also rules out dividing by zero. For example, 1800 of 3600 seconds fills half the
            // bar. 4000 of 3600 is clamped to a full bar, and a negative progress gives an empty
            // one.
            if (progressSeconds != null && durationSeconds != null && durationSeconds > 0) {
                val fraction = (progressSeconds / durationSeconds).toFloat().coerceIn(0f, 1f)
                LinearProgressIndicator(
                    progress = { fraction },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(3.dp),
                )
            }
            Column(
                modifier = Modifier.padding(
                    horizontal = if (isTv) 6.dp else 8.dp,
                    vertical = if (isTv) 4.dp else 6.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(if (isTv) 2.dp else 3.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // This outer test only checks for null, while each pill below also skips blank
                // text. The row is created whenever any badge argument is non-null.
                if (qualityBadge != null || languageBadge != null || ratingText != null || yearText != null || availabilityBadge != null) {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(if (isTv) 3.dp else 4.dp),
                        verticalArrangement = Arrangement.spacedBy(if (isTv) 2.dp else 4.dp),
                    ) {
                        if (!qualityBadge.isNullOrBlank()) {
                            CardPillBadge(
                                text = qualityBadge,
                                containerColor = if (qualityBadge == "4K") {
                                    MaterialTheme.colorScheme.primaryContainer
                                } else {
                                    MaterialTheme.colorScheme.surfaceVariant
                                },
                                contentColor = if (qualityBadge == "4K") {
                                    MaterialTheme.colorScheme.onPrimaryContainer
                                } else {
                                    MaterialTheme.colorScheme.onSurface
                                },
                                compact = isTv,
                            )
                        }
                        // Each match status maps to a (container, content) color pair. The when
                        // covers every status, so adding a status requires adding a branch here.
                        languageBadge?.let { badgeInfo ->
                            val (container, content) = when (badgeInfo.status) {
                                LanguageMatchStatus.MATCHED -> MaterialTheme.colorScheme.primary.copy(alpha = 0.22f) to MaterialTheme.colorScheme.primary
                                LanguageMatchStatus.MISMATCH -> MaterialTheme.colorScheme.error.copy(alpha = 0.18f) to MaterialTheme.colorScheme.error
                                LanguageMatchStatus.RAW -> MaterialTheme.colorScheme.surfaceVariant to MaterialTheme.colorScheme.onSurfaceVariant
                            }
                            CardPillBadge(
                                text = badgeInfo.label,
                                containerColor = container,
                                contentColor = content,
                                compact = isTv,
                            )
                        }
                        // The star is added here, so callers pass just the rating text: "8.1" is
                        // shown as "★ 8.1".
                        if (!ratingText.isNullOrBlank()) {
                            CardPillBadge(
                                text = "★ $ratingText",
                                containerColor = MaterialTheme.colorScheme.surfaceVariant,
                                contentColor = androidx.compose.ui.graphics.Color(0xFFFFC107),
                                compact = isTv,
                            )
                        }
                        // The year and availability pills share the same neutral colors and differ
                        // only in their text.
                        if (!yearText.isNullOrBlank()) {
                            CardPillBadge(
                                text = yearText,
                                containerColor = MaterialTheme.colorScheme.surfaceVariant,
                                contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                                compact = isTv,
                            )
                        }
                        if (!availabilityBadge.isNullOrBlank()) {
                            CardPillBadge(
                                text = availabilityBadge,
                                containerColor = MaterialTheme.colorScheme.surfaceVariant,
                                contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                                compact = isTv,
                            )
                        }
                    }
                }

                // The title wraps to at most two lines, and anything longer ends in an ellipsis.
                Text(
                    text = title,
                    color = MaterialTheme.colorScheme.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = if (isTv) {
                        MaterialTheme.typography.labelMedium.copy(fontSize = 11.sp, lineHeight = 14.sp)
                    } else {
                        MaterialTheme.typography.titleSmall
                    },
                )
                // Joins the subtitle and a progress text with " • ". The progress part needs
                // progress above zero, and its " / duration" suffix needs only a non-null
                // duration, unlike the bar, which also needs a positive duration. With subtitle
                // "S1 E3", progress 754 and duration 2700, the line is "S1 E3 • " followed by both
                // formatted times. With nothing to add, the empty join becomes null through
                // ifBlank, and no Text is drawn.
                val metaLine = buildList {
                    if (!subtitle.isNullOrBlank()) add(subtitle)
                    if (progressSeconds != null && progressSeconds > 0) {
                        add("${PlaybackMath.formatDuration(progressSeconds)}${if (durationSeconds != null) " / ${PlaybackMath.formatDuration(durationSeconds)}" else ""}")
                    }
                }.joinToString(" • ").ifBlank { null }
                // The meta line is capped at one line with an ellipsis, so long subtitles cannot
                // push the card taller.
                metaLine?.let {
                    Text(
                        text = it,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = if (isTv) {
                            MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp, lineHeight = 12.sp)
                        } else {
                            MaterialTheme.typography.bodySmall
                        },
                    )
                }
            }
        }
    }
}

/**
 * Draws one rounded pill in the colors the caller chose. In compact mode it uses tighter padding
 * and a 9sp label, and its text always stays on one line with an ellipsis.
 */
@Composable
private fun CardPillBadge(
    text: String,
    containerColor: androidx.compose.ui.graphics.Color,
    contentColor: androidx.compose.ui.graphics.Color,
    compact: Boolean = false,
) {
    Surface(
        shape = MaterialTheme.shapes.extraSmall,
        color = containerColor,
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = if (compact) 4.dp else 5.dp, vertical = if (compact) 1.dp else 2.dp),
            color = contentColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = if (compact) {
                MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp, lineHeight = 11.sp)
            } else {
                MaterialTheme.typography.labelSmall
            },
        )
    }
}
