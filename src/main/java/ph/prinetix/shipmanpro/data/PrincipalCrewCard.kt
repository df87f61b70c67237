/*
 * Holds one crew member's card for kotlinx serialization: identity fields, service and document
 * lists, pool and watch flags, and optional evaluations.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

/**
 * Only crewId, fullName and birthDate are required when decoding. Evaluations defaults to null
 * rather than an empty list, so a missing value stays distinct from an empty one.
 */
@Serializable
data class PrincipalCrewCard(
    val crewId: Int,
    val fullName: String,
    val rank: String? = null,
    val birthDate: String,
    val birthPlace: String? = null,
    val nationality: String? = null,
    val services: List<PrincipalService> = emptyList(),
    val documents: List<PrincipalDocument> = emptyList(),
    val inPool: Boolean = false,
    val watched: Boolean = false,
    val evaluations: List<PrincipalEvaluation>? = null,
)
