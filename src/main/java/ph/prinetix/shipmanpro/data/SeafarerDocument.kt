/*
 * Holds one seafarer document record as immutable data.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

/**
 * Decoded input may omit both dates and daysToExpiry; they then default to null.
 */
@Serializable
data class SeafarerDocument(
    val id: Int,
    val name: String,
    val number: String,
    val issuedDate: String? = null,
    val expiryDate: String? = null,
    val status: String,
    val daysToExpiry: Int? = null
)
