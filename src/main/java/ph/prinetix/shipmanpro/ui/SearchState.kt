package ph.prinetix.shipmanpro.ui

import ph.prinetix.shipmanpro.data.PrincipalSearchRow

// ── Overview search state ─────
data class SearchState(
    val firstName: String = "",
    val lastName: String = "",
    val address: String = "",
    val rows: List<PrincipalSearchRow> = emptyList(),
    val total: Int = 0,
    val page: Int = 0,            // 0-based
    val busy: Boolean = false,
    val error: String? = null,
    val searched: Boolean = false,
)
