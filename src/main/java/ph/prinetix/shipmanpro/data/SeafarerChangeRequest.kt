/*
 * Carries one requested change to a seafarer field, with its old and new values, review status and
 * times.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

/**
 * The nullable fields default to null, so decoding accepts input that omits them.
 */
@Serializable
data class SeafarerChangeRequest(
    val id: Int,
    val field: String,
    val label: String,
    val oldValue: String? = null,
    val newValue: String,
    val status: String,
    val createdUtc: String,
    val decidedUtc: String? = null,
    val decisionNote: String? = null,
)
