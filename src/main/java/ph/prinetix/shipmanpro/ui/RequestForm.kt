package ph.prinetix.shipmanpro.ui

import ph.prinetix.shipmanpro.data.PrincipalLookup

// ── Request form ────────────────────
data class RequestForm(
    val vessel: PrincipalLookup? = null,
    val rank: PrincipalLookup? = null,
    val crew: PrincipalLookup? = null,
    val crewTerm: String = "",
    val crewResults: List<PrincipalLookup> = emptyList(),
    val signOn: String = "",
    val signOff: String = "",
    val remarks: String = "",
    val busy: Boolean = false,
    val error: String? = null,
)
