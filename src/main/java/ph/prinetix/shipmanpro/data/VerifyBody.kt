/*
 * Serializable body holding email, code, birth date, consent flag and its version, plus device
 * details.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class VerifyBody(
    val email: String,
    val code: String,
    val birthDate: String,
    val consent: Boolean,
    val consentVersion: String,
    val device: DeviceInfo,
)
