/*
 * Serializable pair of an integer id and a display name.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class PrincipalLookup(val id: Int, val name: String)
