package ph.prinetix.shipmanpro.ui

import ph.prinetix.shipmanpro.data.PrincipalLookup
import ph.prinetix.shipmanpro.data.PrincipalPoolRow

/** Pool screen state. */
data class PoolState(
    val principals: List<PrincipalLookup> = emptyList(),
    val principalId: Int = 0,
    val state: String = "all",
    val firstName: String = "",
    val lastName: String = "",
    val rows: List<PrincipalPoolRow> = emptyList(),
    val total: Int = 0,
    val page: Int = 0,
    val busy: Boolean = false,
    val loaded: Boolean = false,
    val error: String? = null,
)
