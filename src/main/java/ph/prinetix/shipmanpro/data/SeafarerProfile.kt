package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

/**
 * [fullName] and [birthDate] are required; every other field is optional.
 */
@Serializable
data class SeafarerProfile(
    val fullName: String,
    val birthDate: String,
    val birthPlace: String? = null,
    val nationality: String? = null,
    val civilStatus: String? = null,
    val address: String? = null,
    val mobile: String? = null,
    val telephone: String? = null,
    val email: String? = null,
    val sssEnding: String? = null,
    val tinEnding: String? = null,
    val philHealthEnding: String? = null,
    val pagibigEnding: String? = null,
)
