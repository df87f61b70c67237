/*
 * An internal sealed set of navigation destinations, some carrying an id, name, title or path.
 */
package ph.prinetix.shipmanpro.ui

// — Navigation routes —

internal sealed interface Route {
    data class Vessel(val id: Int, val name: String) : Route
    data class Card(val id: Int) : Route
    data object NewRequest : Route
    data class Report(val title: String, val path: String) : Route
}
