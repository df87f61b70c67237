/*
 * Serializable request body that carries a single refresh token string.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable data class RefreshBody(val refreshToken: String)
