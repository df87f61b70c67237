/*
 * Serializable body holding an optional list of Long ids, defaulting to null.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class MarkReadBody(
    val ids: List<Long>? = null,
)
