/*
 * Serializable summary of four integer counts plus vessel rows; when absent in decoded input,
 * vessels become empty and search disabled.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class PrincipalOverview(
    val onboard: Int,
    val planned: Int,
    val signingOff: Int,
    val overdue: Int,
    val vessels: List<PrincipalVesselRow> = emptyList(),
    val searchEnabled: Boolean = false,
)
