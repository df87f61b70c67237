package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

/**
 * One crewmember row: rank, sign-on/sign-off and the optional seaman's book
 * and passport details.
 */
@Serializable
data class PrincipalCrewRow(
    val crewId: Int,
    val fullName: String,
    val rank: String,
    val signOn: String,
    val signOff: String,
    // Seaman's book
    val seamanBookNo: String? = null,
    val seamanBookExpiry: String? = null,
    val seamanBookStatus: String? = null,
    // Passport
    val passportNo: String? = null,
    val passportExpiry: String? = null,
    val passportStatus: String? = null,
)
