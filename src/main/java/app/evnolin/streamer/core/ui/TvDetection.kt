/*
 * Device checks for layout choices: rememberIsTv is true on a leanback device or in television UI
 * mode, rememberIsCompactLayout when the screen is narrower than 600dp.
 */
package app.evnolin.streamer.core.ui

import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberIsTv(): Boolean {
    val context = LocalContext.current
    val uiMode = LocalConfiguration.current.uiMode
    return remember(context, uiMode) {
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
            uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION
    }
}

@Composable
fun rememberIsCompactLayout(): Boolean = LocalConfiguration.current.screenWidthDp < 600
