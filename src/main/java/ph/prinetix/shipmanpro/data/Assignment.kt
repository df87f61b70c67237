/*
 * Serializable assignment record; sign-on and sign-off dates stay strings, and daysLeft is stored,
 * not computed from them.
 */
package ph.prinetix.shipmanpro.data

import kotlinx.serialization.Serializable

@Serializable
data class Assignment(
    val vessel: String,
    val rank: String,
    val signOn: String,
    val signOff: String,
    val daysLeft: Int,
    val status: String,
)
