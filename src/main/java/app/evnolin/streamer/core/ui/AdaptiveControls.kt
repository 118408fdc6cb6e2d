/*
 * Picks Material 3 expressive or classic button components at each composition from the shared
 * ExpressiveDesign.enabled flag. AdaptiveButtonRow supplies the RowScope that AdaptiveActionButton
 * needs for its weight, so action buttons belong inside it. The retry button hands its label to
 * AppButton.
 */
package app.evnolin.streamer.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonGroup
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.ToggleButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.evnolin.streamer.R

// Expressive design uses a button group; otherwise a plain row is used.
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun AdaptiveButtonRow(
    modifier: Modifier = Modifier,
    arrangement: Arrangement.Horizontal = Arrangement.Start,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    content: @Composable RowScope.() -> Unit,
) {
    // When the flag is on, arrangement and verticalAlignment are not passed on and the group fills
    // the full width, so spacing choices only affect the plain Row.
    if (ExpressiveDesign.enabled) {
        // The group takes its items from a builder, so the buttons go in as one custom item: a Row
        // that fills the group and gives them the RowScope their weights need. Nothing overflows,
        // so the overflow indicator and menu are empty.
        ButtonGroup(
            overflowIndicator = {},
            modifier = modifier.fillMaxWidth(),
        ) {
            customItem({ Row(Modifier.weight(1f), content = content) }, {})
        }
    } else {
        Row(
            modifier = modifier,
            horizontalArrangement = arrangement,
            verticalAlignment = verticalAlignment,
            content = content,
        )
    }
}

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun RowScope.AdaptiveActionButton(
    selected: Boolean,
    weight: Float,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    // Shared slot so every branch shows the same layout: an optional icon, an 8 dp gap, then the
    // caller's content.
    val buttonContent: @Composable RowScope.() -> Unit = {
        if (leadingIcon != null) {
            Icon(leadingIcon, contentDescription = null)
            Spacer(Modifier.width(8.dp))
        }
        content()
    }

    // The toggle's new checked value is dropped and onClick is called, so the caller must flip
    // selected itself or the button looks unchanged.
    if (ExpressiveDesign.enabled) {
        ToggleButton(
            modifier = modifier.weight(weight),
            checked = selected,
            enabled = enabled,
            onCheckedChange = { onClick() },
            content = buttonContent,
        )
    } else if (selected) {
        // Without expressive design, selection shows through style: selected=true gives a filled
        // Button, false an OutlinedButton, both with the same weight.
        Button(
            onClick = onClick,
            enabled = enabled,
            modifier = modifier.weight(weight),
            content = buttonContent,
        )
    } else {
        OutlinedButton(
            onClick = onClick,
            enabled = enabled,
            modifier = modifier.weight(weight),
            content = buttonContent,
        )
    }
}

@Composable
fun RowScope.AdaptiveRetryButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The modifier passes through untouched, so no weight is applied even though this runs in a
    // RowScope.
    AppButton(
        onClick = onClick,
        modifier = modifier,
    ) {
        Text(stringResource(R.string.action_retry))
    }
}
