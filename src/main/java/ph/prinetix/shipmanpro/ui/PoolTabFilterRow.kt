/*
 * Shows a horizontal row of pool-tab chips inside a lazy list item, and marks as active the chip
 * whose id matches the current pool tab.
 */
package ph.prinetix.shipmanpro.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

internal class PoolTabFilterRow(
    private val state: State<PoolState>,
    private val vm: PrincipalViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = with(scope) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each pair holds the id compared with the pool state and the label shown, in display order.
            items(
                listOf(
                    "all" to "All",
                    "onboard" to "On board",
                    "vacation" to "On vacation",
                )
            ) { (tab, label) ->
                val active = state.value.state == tab
                // Reading state.value here recomposes the chips when the pool state changes; if it
                // holds none of these ids, no chip is active.
                PoolTabChip(tab, label, active, vm)
            }
        }
    }

}

/** A pool state chip: picks its state and reloads the pool from the first page. */
@Composable
internal fun PoolTabChip(tab: String, label: String, active: Boolean, vm: PrincipalViewModel) {
    FilterChip(
        selected = active,
        onClick = {
            vm.editPool { copy(state = tab) }
            vm.loadPool()
        },
        label = { Text(label) },
    )
}
