/*
 * Serializable device description; platform defaults to android, and the other fields default to
 * null.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class DeviceInfo(
    val platform: String = "android",
    val name: String? = null,
    val appVersion: String? = null,
    val app: String? = null,
)
