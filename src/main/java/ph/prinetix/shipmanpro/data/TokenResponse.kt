/*
 * Serializable token pair, each with a UTC expiry string, plus a device id and profile.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class TokenResponse(
    val accessToken: String,
    val accessExpiresUtc: String,
    val refreshToken: String,
    val refreshExpiresUtc: String,
    val deviceId: Int,
    val profile: Profile,
)
