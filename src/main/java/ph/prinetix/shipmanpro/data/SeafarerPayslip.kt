/*
 * Serializable payslip record with an id; every field is required when decoding, since none has a
 * default.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable data class SeafarerPayslip(
    val id: Int,
    val month: Int,
    val year: Int,
    val vessel: String,
    val rank: String,
    val allottees: Int,
)
