/*
 * Serializable notices with an unread count; absent fields decode as zero and empty.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class SeafarerNotices(
    val unread: Int = 0,
    val items: List<SeafarerNotice> = emptyList(),
)
