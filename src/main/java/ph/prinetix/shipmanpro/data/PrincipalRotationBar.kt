/*
 * Serializable crew member's rank and sign-on to sign-off span; dates stay unparsed strings.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class PrincipalRotationBar(
    val crewId: Int,
    val fullName: String,
    val rank: String,
    val code: String,
    val signOn: String,
    val signOff: String,
)
