package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

/**
 * One page of the principal watch list.
 */
@Serializable
data class PrincipalWatchPage(
    val items: List<PrincipalWatchRow> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val pageSize: Int = 25,
)
