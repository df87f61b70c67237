/*
 * Serializable search page; missing JSON fields decode as an empty first page of twenty rows.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class PrincipalSearchResult(
    val items: List<PrincipalSearchRow> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val pageSize: Int = 20,
)
