/*
 * Serializable payload bundling invite code, birth date, consent and its version with a nested
 * DeviceInfo.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class InviteBody(
    val inviteCode: String,
    val birthDate: String,
    val consent: Boolean,
    val consentVersion: String,
    val device: DeviceInfo,
)
