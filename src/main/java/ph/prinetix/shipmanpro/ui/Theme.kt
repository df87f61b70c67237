/*
 * Builds the app's Material 3 theme and wraps content in it. It combines a fixed light scheme, a
 * fixed dark scheme and a rounded shape scale. Navy and Teal are public so other code can use the
 * brand colors directly. The schemes and shapes stay private to this file.
 */
package ph.prinetix.shipmanpro.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ph.prinetix.shipmanpro.BuildConfig

// ── M3 theme ────────

val Navy = Color(0xFF0B2447)   // brand chrome
/**
 * Used as tertiary in both the light and the dark scheme.
 */
val Teal = Color(0xFF2DD4BF)   // accent

// Primary accent picked by app mode.
private val Primary = when (BuildConfig.APP_KIND) {
    "principal" -> Color(0xFF0E9AA7)
    "office" -> Color(0xFF5B5BD6)
    else -> Color(0xFF1B84FF)
}

/**
 * Only the light scheme uses Primary, which is the first branch's color because this build's
 * APP_KIND is "principal".
 */
private val Light = lightColorScheme(
    primary = Primary,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE3EFFF),
    onPrimaryContainer = Navy,
    secondary = Navy,
    tertiary = Teal,
    background = Color(0xFFF4F6FA),
    onBackground = Color(0xFF111827),
    surface = Color.White,
    onSurface = Color(0xFF111827),
    surfaceVariant = Color(0xFFEAEFF7),
    onSurfaceVariant = Color(0xFF4B5568),
    outline = Color(0xFFD5DCE8),
    outlineVariant = Color(0xFFE4E9F2),
)

/**
 * The dark primary is its own fixed color, not Primary, so changing Primary changes light mode
 * only.
 */
private val Dark = darkColorScheme(
    primary = Color(0xFF5AA8FF),
    onPrimary = Color(0xFF00203F),
    primaryContainer = Color(0xFF12335F),
    onPrimaryContainer = Color(0xFFD6E8FF),
    secondary = Color(0xFF9DB7E3),
    tertiary = Teal,
    background = Color(0xFF070D1A),
    onBackground = Color(0xFFE8EDF7),
    surface = Color(0xFF0F1830),
    onSurface = Color(0xFFE8EDF7),
    surfaceVariant = Color(0xFF16213D),
    onSurfaceVariant = Color(0xFFA9B6D0),
    outline = Color(0xFF2A3858),
    outlineVariant = Color(0xFF1E2A47),
)

// Shape scale: small 12, medium 18, large 24.
private val AppShapes = Shapes(
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(18.dp),
    large = RoundedCornerShape(24.dp),
)

@Composable
fun ShipManTheme(content: @Composable () -> Unit) {
    // The scheme is chosen from the system dark-mode setting on each composition, and shape sizes
    // that AppShapes leaves unset keep Material's defaults.
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) Dark else Light,
        shapes = AppShapes,
        content = content,
    )
}
