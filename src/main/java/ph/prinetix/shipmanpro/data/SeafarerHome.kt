/*
 * Serializable summary of a seafarer's name, assignments and document-expiry counts.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

/**
 * Omitted assignments decode as null and omitted counts as zero.
 */
@Serializable
data class SeafarerHome(
    val firstName: String, val lastName: String,
    val current: Assignment? = null, val next: Assignment? = null,
    val documentsExpired: Int = 0, val documentsExpiringSoon: Int = 0,
)
