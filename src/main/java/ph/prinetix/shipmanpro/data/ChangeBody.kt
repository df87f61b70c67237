/*
 * Serializable pair of a field name and its string value, both required and non-null.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class ChangeBody(val field: String, val value: String)
