/*
 * Wraps one push token string in a single-field serializable object.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class PushTokenBody(val token: String)
