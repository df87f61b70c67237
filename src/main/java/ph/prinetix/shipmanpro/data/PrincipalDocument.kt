/*
 * Serializable record of a named, numbered document whose expiry date and status may be absent.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class PrincipalDocument(
    val name: String,
    val number: String,
    val expiryDate: String? = null,
    val status: String? = null
)
