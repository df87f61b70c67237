/*
 * A serializable record pairing a required id and full name with optional text details.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

/**
 * Defaults let decoded input omit any nullable field, but id and fullName must be present.
 */
@Serializable
data class PrincipalWatchRow(
    val id: Int,
    val fullName: String,
    val contact: String? = null,
    val reference: String? = null,
    val entryDate: String? = null,
    val remarks: String? = null,
)
