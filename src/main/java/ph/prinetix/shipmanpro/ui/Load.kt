/*
 * The loading state of one piece of screen data: still loading, ready with its value, or failed
 * with the message to show.
 */
package ph.prinetix.shipmanpro.ui

sealed interface Load<out T> {
    data object Loading : Load<Nothing>
    data class Ready<T>(val value: T) : Load<T>
    data class Failed(val message: String) : Load<Nothing>
}
