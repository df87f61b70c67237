/*
 * Serializable record of one evaluation, keyed by an integer id, with voyage fields kept as plain
 * strings and a Double overall score.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class PrincipalEvaluation(
    val id: Int,
    val vessel: String,
    val rank: String,
    val embark: String,
    val disembark: String,
    val overall: Double,
    val evaluatedBy: String? = null,
    val recommendation: String? = null
)
