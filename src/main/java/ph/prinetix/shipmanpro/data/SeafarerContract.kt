/*
 * Models one seafarer service record together with its documents.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

/**
 * Because documents defaults to an empty list, decoding input that lacks that field still
 * succeeds.
 */
@Serializable
data class SeafarerContract(
    val serviceId: Int,
    val vessel: String,
    val rank: String,
    val signOn: String,
    val signOff: String,
    val status: String,
    val documents: List<SeafarerContractDocument> = emptyList(),
)
