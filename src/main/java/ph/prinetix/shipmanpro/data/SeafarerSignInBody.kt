/*
 * Serializable sign-in payload carrying credentials, device details, and a consent flag with the
 * consent version accepted.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class SeafarerSignInBody(
    val username: String,
    val password: String,
    val consent: Boolean,
    val consentVersion: String,
    val device: DeviceInfo,
)
