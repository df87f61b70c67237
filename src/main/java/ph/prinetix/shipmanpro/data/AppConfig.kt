/*
 * Serializable config record; versions and UTC time stay raw strings, so callers must parse and
 * compare them.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class AppConfig(
    val apiVersion: String,
    val serverTimeUtc: String,
    val minAndroidVersion: String,
    val minIosVersion: String,
    val consentVersion: String,
    val enabled: Boolean,
)
