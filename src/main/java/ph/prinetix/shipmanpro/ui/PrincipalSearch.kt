/*
 * Runs one paged principal search from the current criteria and merges the result into the search
 * state flow, marking it busy with no error before the request starts.
 */
package ph.prinetix.shipmanpro.ui

import java.net.URLEncoder

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString

import ph.prinetix.shipmanpro.data.ApiException
import ph.prinetix.shipmanpro.data.PrincipalSearchResult

/**
 * Principal search (`/api/v1/principal/search`): skip blank criteria,
 * URL-encode the rest, GET one page and decode `PrincipalSearchResult`.
 * With [more] the page is appended to the current rows.
 */
internal fun PrincipalViewModel.runSearch(page: Int = 0, more: Boolean = false) {
    // The criteria are read before launching, so edits made while the request runs do not change
    // it.
    val s = _search.value
    _search.update { it.copy(busy = true, error = null) }
    scope.launch {
        try {
            val q = listOf(
                "firstName" to s.firstName,
                "lastName" to s.lastName,
                "address" to s.address,
            )
            // Blank values are dropped and the rest trimmed; e.g. only lastName " Cruz " gives
            // lastName=Cruz.
            val query = q.filter { it.second.isNotBlank() }
                .joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v.trim(), "UTF-8")}" }
            val body = api.call("GET", "/api/v1/principal/search?$query&page=$page", null)
            val res = api.json.decodeFromString<PrincipalSearchResult>(body)
            // A plain search replaces the rows, while with more the items are appended, e.g. 20
            // rows plus 20 gives 40.
            _search.update {
                it.copy(
                    rows = if (more) it.rows + res.items else res.items,
                    total = res.total, page = page, searched = true,
                )
            }
        } catch (e: ApiException) {
            _search.update { it.copy(error = e.message) }
        } finally {
            // Clears busy whether the call succeeds or throws.
            _search.update { it.copy(busy = false) }
        }
    }
}
