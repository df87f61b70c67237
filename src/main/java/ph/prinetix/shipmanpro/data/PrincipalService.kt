/*
 * Serializable service entry whose five string fields are all required when decoded, since none
 * has a default.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class PrincipalService(
    val vessel: String,
    val rank: String,
    val type: String,
    val signOn: String,
    val signOff: String,
)
