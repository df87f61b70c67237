/*
 * Serializable body holding one required, non-null email string and nothing else.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class CodeBody(val email: String)
