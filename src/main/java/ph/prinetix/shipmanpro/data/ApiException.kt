/*
 * The error every API call throws: the HTTP status (0 when the server cannot be reached), the
 * problem code the server gave, and the message the screens show. localLockoutMessage turns a
 * server lockout title into a message with the unlock time in the device's own time zone.
 */
package ph.prinetix.shipmanpro.data

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

class ApiException(val status: Int, val code: String?, override val message: String) : Exception(message)

/** The time a locked_out title carries; a title without a readable time is shown as it is. */
fun localLockoutMessage(title: String): String {
    val at = Regex("""\d{4}-\d\d-\d\dT\d\d:\d\d(:\d\d(\.\d+)?)?(Z|[+-]\d\d:\d\d)""").find(title)
        ?.let { runCatching { OffsetDateTime.parse(it.value) }.getOrNull() } ?: return title
    val local = at.atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm"))
    return "Too many wrong passwords. Try again after $local."
}
