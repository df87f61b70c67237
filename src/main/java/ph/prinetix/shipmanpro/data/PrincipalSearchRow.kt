/*
 * Serializable search result row; fields with default values may be left out of decoded input and
 * then take those defaults.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class PrincipalSearchRow(
    val crewId: Int,
    val fullName: String,
    val position: String? = null,
    val isActive: Boolean = true,
    val latest: String = "",
    val address: String? = null,
)
