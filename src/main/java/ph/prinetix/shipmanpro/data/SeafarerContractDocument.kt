/*
 * Pairs a document key with its title, as listed in a seafarer contract.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class SeafarerContractDocument(
    val key: String,
    val title: String,
)
