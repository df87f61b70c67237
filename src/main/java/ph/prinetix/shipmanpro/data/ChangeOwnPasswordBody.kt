/*
 * Serializable pair of the current and new password strings, both required and non-null.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class ChangeOwnPasswordBody(
    val currentPassword: String,
    val newPassword: String,
)
