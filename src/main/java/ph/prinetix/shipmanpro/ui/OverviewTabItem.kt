/*
 * Renders a two-by-two grid of count tiles from a PrincipalOverview, followed by a heading for the
 * vessel list. The shared focus state holds one of the keys "onboard", "planned", "due" or
 * "overdue", or null. Each tile reads this state to show itself as active, and writes it when
 * tapped. The heading is derived from the same state, so one tap both highlights a tile and
 * retitles the list.
 */
package ph.prinetix.shipmanpro.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ph.prinetix.shipmanpro.R
import ph.prinetix.shipmanpro.data.PrincipalOverview

/** On-board/Planned/Due/Overdue tiles + the vessels list heading. */
internal class OverviewTabItem(
    private val overview: PrincipalOverview,
    private val focus: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The negative y offset draws the column 18dp higher without changing its measured size,
        // so it overlaps the item above it while the spacing below stays the same.
        Column(
            modifier = Modifier.padding(horizontal = 16.dp).offset(y = (-18).dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A tap toggles the key. If this tile's key is already set, focus is cleared to
                // null; otherwise the key replaces any other. For example, "planned" becomes
                // "onboard" on the first tap and null on the second. At most one tile is active at
                // a time.
                StatTile(
                    label = "On board",
                    value = overview.onboard,
                    iconRes = R.drawable.ic_fa_ship_solid,
                    accent = MaterialTheme.colorScheme.primary,
                    active = focus.value == "onboard",
                    modifier = Modifier.weight(1f),
                ) { focus.value = if (focus.value == "onboard") null else "onboard" }
                StatTile(
                    label = "Planned",
                    value = overview.planned,
                    iconRes = R.drawable.ic_fa_calendar_days_regular,
                    accent = Color(0xFF14b8a6),
                    active = focus.value == "planned",
                    modifier = Modifier.weight(1f),
                ) { focus.value = if (focus.value == "planned") null else "planned" }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // This tile stores the key "due" rather than a word from its label, so the heading
                // below must match on that exact string.
                StatTile(
                    label = "Signing off in 60 days",
                    value = overview.signingOff,
                    iconRes = R.drawable.ic_fa_clock_regular,
                    accent = Status.soon,
                    active = focus.value == "due",
                    modifier = Modifier.weight(1f),
                ) { focus.value = if (focus.value == "due") null else "due" }
                StatTile(
                    label = "Overdue",
                    value = overview.overdue,
                    iconRes = R.drawable.ic_fa_circle_exclamation_solid,
                    accent = Status.expired,
                    active = focus.value == "overdue",
                    modifier = Modifier.weight(1f),
                ) { focus.value = if (focus.value == "overdue") null else "overdue" }
            }
            // The else branch covers "overdue" and also any other non-null string that ends up in
            // focus.
            val heading =
                when (focus.value) {
                    null -> "Vessels"
                    "onboard" -> "Vessels with seafarers on board"
                    "planned" -> "Vessels with planned joinings"
                    "due" -> "Vessels with sign-offs soon"
                    else -> "Vessels with overdue sign-offs"
                }
            Text(
                text = heading,
                modifier = Modifier.padding(top = 4.dp),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}
