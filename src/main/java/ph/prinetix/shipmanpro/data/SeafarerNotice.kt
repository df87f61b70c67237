/*
 * Serializable notice with an id, kind, title, body, creation-time string and read flag.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding needs every one present.
 */
@Serializable
data class SeafarerNotice(
    val id: Long, val kind: String, val title: String,
    val body: String, val createdUtc: String, val read: Boolean,
)
