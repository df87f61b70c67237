package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

/**
 * Per-vessel counts attributed to a principal.
 */
@Serializable
data class PrincipalVesselRow(
    val vesselId: Int,
    val vessel: String,
    val principal: String,
    val onboard: Int,
    val planned: Int,
    val signingOff: Int,
    val overdue: Int,
    /** Next sign-off on this vessel; null if none. */
    val nextSignOff: String? = null,
)
