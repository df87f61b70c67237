/*
 * Serializable sign-in payload carrying only credentials and device details, with no consent
 * fields.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class SignInBody(
    val username: String,
    val password: String,
    val device: DeviceInfo,
)
