/*
 * Serializable allottee record holding bank and monthly amount details.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

/**
 * Decoding requires only id and name; any absent property takes its default.
 */
@Serializable
data class SeafarerAllottee(
  val id: Int,
  val name: String,
  val relationship: String? = null,
  val bank: String? = null,
  val accountEnding: String = "",
  val isDefault: Boolean = false,
  val monthlyAmount: Double? = null,
  val currency: String? = null,
)
