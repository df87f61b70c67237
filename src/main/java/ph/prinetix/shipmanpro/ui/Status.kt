/*
 * The status colours of documents, expiries and sign-offs: valid, expiring soon, expired.
 */
package ph.prinetix.shipmanpro.ui

import androidx.compose.ui.graphics.Color

object Status {
    val valid = Color(0xFF16A34A)
    val soon = Color(0xFFD97706)
    val expired = Color(0xFFDC2626)

    /** The colour of a status word the server sends ("valid", "expiring", "expired"); null for none. */
    fun of(status: String?): Color? = when (status?.lowercase()) {
        "valid" -> valid
        "expiring", "soon" -> soon
        "expired" -> expired
        else -> null
    }
}
