package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

/**
 * One crew-pool row as the principal sees it.
 */
@Serializable
data class PrincipalPoolRow(
    val crewId: Int,
    val fullName: String,
    val position: String? = null,
    val isActive: Boolean = true,
    val state: String = "",
    /** Watch flag. */
    val watched: Boolean = false,
)
