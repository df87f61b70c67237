/*
 * Carries one crew request for a vessel, with its sign-on details, status and decision fields, as
 * a kotlinx.serialization data class.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

/**
 * Only the nullable fields have defaults, so they may be missing when decoding; every other field
 * is required.
 */
@Serializable
data class PrincipalRequest(
    val id: Int,
    val vesselId: Int,
    val vessel: String,
    val crewId: Int,
    val crewName: String,
    val rank: String,
    val signOn: String,
    val signOff: String? = null,
    val remarks: String? = null,
    val status: String,
    val requestedUtc: String,
    val decidedUtc: String? = null,
    val decisionRemarks: String? = null,
)
