/*
 * Shared Compose pieces for the app's branding: drawable glyphs, a tinted glyph badge, the logo
 * with its wordmark, a photo header that fades into the page, and the seal with company name.
 * Small pieces build larger ones: Fa sits inside FaBadge, the seal sits inside CompanyBadge, and
 * LogoLockup plus CompanyBadge make up BrandHeader. StatusBarIcons draws nothing and only sets a
 * window flag after composition. No state is shared between the functions.
 */
package ph.prinetix.shipmanpro.ui

import android.app.Activity
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import ph.prinetix.shipmanpro.R

// ── Font Awesome glyph drawn as an icon.
@Composable
fun Fa(@DrawableRes id: Int, modifier: Modifier = Modifier, size: Dp = 20.dp, tint: Color = LocalContentColor.current) {
    // A null content description marks the glyph as decorative, so screen readers skip it.
    Icon(painterResource(id), null, modifier.size(size), tint = tint)
}

/**
 * The status bar is transparent over full-bleed imagery (edge-to-edge), so its
 * icons must contrast whatever is behind the top bar — not the app theme.
 * [overPhoto] = a photo sits under the bar (start screen, profile header): icons
 * go light. Otherwise dark icons on a light surface, light icons on a dark one.
 */
@Composable
fun StatusBarIcons(overPhoto: Boolean) {
    val view = LocalView.current
    val dark = isSystemInDarkTheme()
    // Layout previews have no real window, so they return before the window is touched.
    if (view.isInEditMode) return
    // SideEffect runs after every successful composition, so the flag is set again when the theme
    // or overPhoto changes.
    SideEffect {
        // If the view's context is not an Activity, nothing is changed.
        val window = (view.context as? Activity)?.window ?: return@SideEffect
        // True asks for dark icons. A photo gives false (light icons), a light theme with no photo
        // gives true, and a dark theme gives false.
        WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !overPhoto && !dark
    }
}

/** Solid Font Awesome glyph in a soft circular badge. Used inside form/detail cards. */
@Composable
fun FaBadge(@DrawableRes id: Int, color: Color = MaterialTheme.colorScheme.primary, size: Dp = 44.dp) {
    // The circle is the tint at 14% opacity, and the glyph is 46% of the badge, so a 44dp badge
    // holds a glyph of about 20.2dp.
    Box(
        Modifier.size(size).clip(CircleShape).background(color.copy(alpha = 0.14f)),
        contentAlignment = Alignment.Center,
    ) { Fa(id, size = size * 0.46f, tint = color) }
}

/**
 * The ShipMan Pro lock-up — the logo mark plus the app name. [onDark] picks the
 * wordmark colour for hero/photo backgrounds (white) versus ordinary surfaces.
 */
@Composable
fun LogoLockup(modifier: Modifier = Modifier, onDark: Boolean = true, markSize: Dp = 48.dp, centered: Boolean = false) {
    // The logo image keeps its own colours, and only the wordmark follows onDark.
    val ink = if (onDark) Color.White else MaterialTheme.colorScheme.onBackground
    Row(modifier, verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = if (centered) Arrangement.Center else Arrangement.Start) {
        Image(painterResource(R.drawable.logo_mark), contentDescription = "ShipMan Pro", modifier = Modifier.size(markSize))
        // Text size follows the mark at 45% of its dp value, read as sp: 48dp gives 21.6sp and
        // 36dp gives 16.2sp.
        Text(
            buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("ShipMan") }
                append(" Pro")
            },
            modifier = Modifier.padding(start = 12.dp),
            color = ink,
            fontSize = (markSize.value * 0.45f).sp,
        )
    }
}

/** A tall full-bleed image that fades into the background, with content overlaid. */
@Composable
fun HeroImage(@DrawableRes id: Int, height: Dp, modifier: Modifier = Modifier, content: @Composable () -> Unit = {}) {
    val bg = MaterialTheme.colorScheme.background
    // Image, gradient and content are stacked in this order, so each later layer draws over the
    // one before.
    Box(modifier.fillMaxWidth().height(height), contentAlignment = Alignment.TopStart) {
        Image(painterResource(id), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // The four colours are spread evenly from top to bottom: a 40% black scrim at the top
        // behind the status bar, a lighter scrim, a clear background colour, and full background
        // at the bottom edge, so the photo fades into the page.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(listOf(Color(0x66000000), Color(0x22000000), bg.copy(alpha = 0f), bg))
            )
        )
        // The content draws last, so it sits above both the photo and the gradient, anchored at
        // the top start.
        content()
    }
}

/**
 * The company seal on a white disc inside a soft translucent halo. The white
 * disc keeps the seal legible when it sits on a dark surface.
 */
@Composable
fun VintexSeal(size: Dp, ring: Dp = 3.dp, modifier: Modifier = Modifier) {
    // The shadow comes before the clip so it is not cut off, and padding(ring) leaves the
    // translucent halo showing around the white disc. The full width is size plus twice ring.
    Box(
        modifier
            .shadow(elevation = ring * 2, shape = CircleShape)
            .clip(CircleShape)
            .background(Color(0x59FFFFFF))
            .padding(ring),
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painterResource(R.drawable.vintex_seal),
            contentDescription = "Example Marine Lines Inc.",
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(Color.White),
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * Compact "operated by" chip — the seal beside the two-line company name.
 */
@Composable
fun CompanyBadge(modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(14.dp)
    // The chip is a translucent dark fill with a faint white outline. The padding is 6dp on three
    // sides and 12dp at the end, so the text does not touch the edge.
    Row(
        modifier
            .clip(shape)
            .background(Color(0x47000000))
            .border(1.dp, Color(0x38FFFFFF), shape)
            .padding(start = 6.dp, top = 6.dp, end = 12.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 40dp seal with a 2dp ring comes to 44dp across.
        VintexSeal(size = 40.dp, ring = 2.dp)
        Column(Modifier.padding(start = 10.dp)) {
            Text("Example Marine", color = Color.White, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
            // The second line is slightly dimmed white, so the first line reads as the main one.
            Text("Lines Inc.", color = Color(0xD9FFFFFF), style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * Header block: the app logo plus the operating company.
 */
@Composable
fun BrandHeader() {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // onDark stays at its default of true, so the wordmark is white, at 16.2sp beside the 36dp
        // mark.
        LogoLockup(markSize = 36.dp)
        CompanyBadge()
    }
}
