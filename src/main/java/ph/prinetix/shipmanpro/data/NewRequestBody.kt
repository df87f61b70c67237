/*
 * Serializable body with required vessel, rank and crew ids and a sign-on string; signOff and
 * remarks are optional and default to null.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class NewRequestBody(
    val vesselId: Int,
    val rankId: Int,
    val crewId: Int,
    val signOn: String,
    val signOff: String? = null,
    val remarks: String? = null,
)
