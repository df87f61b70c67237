/*
 * Holds a seafarer's username, current and new password, consent choice and device details for a
 * password change.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

/**
 * The nested DeviceInfo must also be serializable for this class to compile.
 */
@Serializable
data class SeafarerChangePasswordBody(
    val username: String,
    val currentPassword: String,
    val newPassword: String,
    val consent: Boolean,
    val consentVersion: String,
    val device: DeviceInfo,
)
