/*
 * Holds a subject's identity, role, groups, principal IDs and capabilities as plain serializable
 * data.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from decoded input, leaving crewId null and lists empty.
 */
@Serializable
data class Profile(
    val kind: String,
    val role: String,
    val subjectId: Int,
    val crewId: Int? = null,
    val username: String,
    val displayName: String,
    val groups: List<String> = emptyList(),
    val principalIds: List<Int> = emptyList(),
    val capabilities: List<String> = emptyList(),
)
