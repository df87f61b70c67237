/*
 * Acts as a no-argument click callback that sends a cleaned number to the system dialer.
 */
package ph.prinetix.shipmanpro.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the dialer with a pool member's number, keeping only digits and '+'.
 * Failures (e.g. no dialer app) are ignored.
 */
internal class PoolTabDialAction(
    private val context: Context,
    private val number: String,
) : () -> Unit {
    override fun invoke() {
        runCatching {
            // Everything except digits and '+' is dropped, so "(02) 123-45" becomes "0212345"
            // before it goes into the tel: URI.
            val digits = number.filter { it.isDigit() || it == '+' }
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$digits")))
        }
    }
}
