/*
 * Immutable snapshot of a paged list of watch rows, with loading and error status.
 */
package ph.prinetix.shipmanpro.ui

import ph.prinetix.shipmanpro.data.PrincipalWatchRow

/**
 * The defaults describe the state before any fetch: no rows, not busy, no error.
 */
data class WatchState(val rows: List<PrincipalWatchRow> = emptyList(), val total: Int = 0, val page: Int = 0, val busy: Boolean = false, val loaded: Boolean = false, val error: String? = null)
