package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

/**
 * One page of the crew pool as the principal sees it.
 */
@Serializable
data class PrincipalPoolPage(
    val items: List<PrincipalPoolRow> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val pageSize: Int = 25,
)
