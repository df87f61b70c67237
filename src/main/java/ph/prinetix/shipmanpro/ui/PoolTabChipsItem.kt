/*
 * Renders two filter chips bound to one shared string state. Tapping a chip writes that chip's key
 * into the state, and each chip is shown as selected by comparing the state with its own key. Any
 * value other than "pool" or "watch" leaves both chips unselected.
 */
package ph.prinetix.shipmanpro.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

/**
 * Chip row switching the pool tab between the "pool" and "watch" sections.
 */
@Composable
internal fun LazyItemScope.PoolTabChipsItem(
    section: MutableState<String>,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The click lambda is remembered per state object, so recompositions reuse it until a
        // different state is passed in.
        FilterChip(
            selected = section.value == "pool",
            onClick = remember(section) { { section.value = "pool" } },
            label = { Text("Pool") },
        )
        FilterChip(
            selected = section.value == "watch",
            onClick = remember(section) { { section.value = "watch" } },
            label = { Text("Watch") },
        )
    }
}
