/*
 * Backs the principal screens by loading the overview, vessel crews, crew cards, requests,
 * seafarer search, pools, watch list, rotation bars and PDF reports from the server through the
 * container's ApiClient. Each screen's data is exposed as a StateFlow backed by a private
 * MutableStateFlow. Every action launches in viewModelScope, decodes the JSON reply and turns an
 * ApiException into a Failed load, a state message or the shared one-shot message. The shared busy
 * flag lets only one of withdraw, addToWatch and signOut run at a time. requestStatus remembers
 * the last request filter so that refresh and later reloads show the same list.
 */
package ph.prinetix.shipmanpro.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.net.URLEncoder
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import ph.prinetix.shipmanpro.Container
import ph.prinetix.shipmanpro.data.ApiClient
import ph.prinetix.shipmanpro.data.ApiException
import ph.prinetix.shipmanpro.data.NewRequestBody
import ph.prinetix.shipmanpro.data.PrincipalCrewCard
import ph.prinetix.shipmanpro.data.PrincipalCrewRow
import ph.prinetix.shipmanpro.data.PrincipalLookup
import ph.prinetix.shipmanpro.data.PrincipalOverview
import ph.prinetix.shipmanpro.data.PrincipalPoolPage
import ph.prinetix.shipmanpro.data.PrincipalRequest
import ph.prinetix.shipmanpro.data.PrincipalRotationBar
import ph.prinetix.shipmanpro.data.PrincipalSearchResult
import ph.prinetix.shipmanpro.data.PrincipalWatchPage

/** State and actions behind the principal screens. */
class PrincipalViewModel(internal val container: Container) : ViewModel() {
    /**
     * A getter rather than a stored value, so every call reads whatever client the container holds
     * at that moment.
     */
    internal val api: ApiClient get() = container.api
    /** The view model's scope, for the search helper beside this class. */
    internal val scope get() = viewModelScope
    /**
     * Reads a day-month-year date and returns it as ISO text, or null. For example, "5/3/2024"
     * gives the parts 5, 3 and 2024 and becomes "2024-03-05". The year is used as given, with no
     * century added.
     */
    private fun isoOf(text: String): String? {
        // Any of slash, dash, dot or space can separate the parts. Empty pieces are dropped, so "5
        // / 3 / 2024" still yields exactly three parts.
        val parts = text.trim().split("/", "-", ".", " ").filter { it.isNotBlank() }
        if (parts.size != 3) return null
        val d = parts[0].toIntOrNull() ?: return null
        val m = parts[1].toIntOrNull() ?: return null
        val y = parts[2].toIntOrNull() ?: return null
        // An impossible date such as 31/2 makes LocalDate.of throw, and runCatching turns that
        // into null.
        return runCatching { LocalDate.of(y, m, d).toString() }.getOrNull()
    }

    /**
     * The Load-typed flows start as Loading, so a screen shows progress until its first load
     * finishes.
     */
    private val _overview = MutableStateFlow<Load<PrincipalOverview>>(Load.Loading)
    val overview: StateFlow<Load<PrincipalOverview>> get() = _overview
    private val _crew = MutableStateFlow<Load<List<PrincipalCrewRow>>>(Load.Loading)
    val crew: StateFlow<Load<List<PrincipalCrewRow>>> get() = _crew
    private val _card = MutableStateFlow<Load<PrincipalCrewCard>>(Load.Loading)
    val card: StateFlow<Load<PrincipalCrewCard>> get() = _card
    private val _requests = MutableStateFlow<Load<List<PrincipalRequest>>>(Load.Loading)
    val requests: StateFlow<Load<List<PrincipalRequest>>> get() = _requests
    /**
     * Search, form, pool and watch hold whole state objects that are only changed through copy, so
     * each update replaces the snapshot atomically.
     */
    internal val _search = MutableStateFlow(SearchState())
    val search: StateFlow<SearchState> get() = _search
    private val _form = MutableStateFlow(RequestForm())
    val form: StateFlow<RequestForm> get() = _form
    /**
     * An empty lookup list means it has not been fetched yet, and openForm uses that to decide
     * whether to fetch it.
     */
    private val _vessels = MutableStateFlow<List<PrincipalLookup>>(emptyList())
    val vessels: StateFlow<List<PrincipalLookup>> get() = _vessels
    private val _ranks = MutableStateFlow<List<PrincipalLookup>>(emptyList())
    val ranks: StateFlow<List<PrincipalLookup>> get() = _ranks
    private val _pool = MutableStateFlow(PoolState())
    val pool: StateFlow<PoolState> get() = _pool
    private val _watch = MutableStateFlow(WatchState())
    val watch: StateFlow<WatchState> get() = _watch
    private val _rotation = MutableStateFlow<Load<List<PrincipalRotationBar>>>(Load.Loading)
    val rotation: StateFlow<Load<List<PrincipalRotationBar>>> get() = _rotation

    /** The report being shown, with its title. */
    private val _report = MutableStateFlow<ReportState?>(null)
    val report: StateFlow<ReportState?> get() = _report

    /** Downloads the report at [path] into a local file and shows it. */
    fun openReport(title: String, path: String) {
        // The title is published with a Loading file before the download starts, so the viewer can
        // show the title at once.
        _report.value = ReportState(title, Load.Loading)
        viewModelScope.launch {
            val loaded = try {
                val bytes = api.getBytes(path)
                Load.Ready(
                    withContext(Dispatchers.IO) {
                        // Reports go into a "reports" folder next to payslipDir under one fixed
                        // name, so opening a new report overwrites the previous one.
                        val dir = File(container.payslipDir.parentFile, "reports").apply { mkdirs() }
                        File(dir, "report.pdf").apply { writeBytes(bytes) }
                    },
                )
            } catch (e: ApiException) {
                Load.Failed(e.message)
            }
            // update only copies onto an existing state. If closeReport ran during the download,
            // the state is null and the result is dropped instead of reopening the viewer.
            _report.update { it?.copy(file = loaded) }
        }
    }

    fun closeReport() {
        // The state is cleared before the files are deleted, so the viewer stops pointing at the
        // file first.
        _report.value = null
        // Remove the downloaded report files.
        container.payslipDir.parentFile?.let { File(it, "reports").deleteRecursively() }
    }

    /** A copy of the shown report that a share sheet can attach. */
    fun copyForSharing(): File? {
        // Returns null when no report is open or its file is still loading or failed.
        val r = _report.value ?: return null
        val source = (r.file as? Load.Ready<File>)?.value ?: return null
        val dir = File(container.payslipDir.parentFile, "shared").apply { mkdirs() }
        // The title is reduced to a file name by stripping other characters, trimming, turning
        // spaces into underscores and capping at 60 characters. For example, "Crew List: Vessel
        // A/B" becomes "Crew_List_Vessel_AB". A title with nothing usable left becomes "report".
        val name = r.title
            .replace(Regex("[^A-Za-z0-9 _.-]"), "").trim().replace(' ', '_')
            .ifBlank { "report" }
            .take(60)
        val target = File(dir, "$name.pdf")
        // Sharing the same title twice replaces the earlier copy in the "shared" folder.
        source.copyTo(target, overwrite = true)
        return target
    }
    /**
     * A one-shot message for the user, cleared by clearMessage.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> get() = _message
    /**
     * Shared guard for withdraw, addToWatch and signOut, so a second tap is ignored while one of
     * them runs.
     */
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> get() = _busy
    /**
     * The last status filter passed to loadRequests. Null means no filter.
     */
    private var requestStatus: String? = null
    /** The request list fetch in flight, cancelled when a newer one starts. */
    private var requestsJob: Job? = null

    init {
        // The overview and the unfiltered request list load as soon as the model is created.
        refresh()
    }

    fun refresh() {
        // The overview and the request reload run as separate coroutines and can finish in either
        // order.
        _overview.value = Load.Loading
        viewModelScope.launch {
            _overview.value = try {
                Load.Ready(api.json.decodeFromString<PrincipalOverview>(api.call("GET", "/api/v1/principal/overview", null)))
            } catch (e: ApiException) {
                Load.Failed(e.message)
            }
        }
        loadRequests(requestStatus)
    }

    fun loadVesselCrew(vesselId: Int, planned: Boolean) {
        _crew.value = Load.Loading
        viewModelScope.launch {
            _crew.value = try {
                val list = api.json.decodeFromString<List<PrincipalCrewRow>>(
                    api.call("GET", "/api/v1/principal/vessels/$vesselId/crew?service=${if (planned) "p" else "c"}", null),
                )
                Load.Ready(list)
            } catch (e: ApiException) {
                Load.Failed(e.message)
            }
        }
    }

    fun loadCard(crewId: Int) {
        _card.value = Load.Loading
        viewModelScope.launch {
            _card.value = try {
                Load.Ready(api.json.decodeFromString<PrincipalCrewCard>(api.call("GET", "/api/v1/principal/crew/$crewId", null)))
            } catch (e: ApiException) {
                Load.Failed(e.message)
            }
        }
    }

    // --- search --------------------------------------------------------------

    fun editSearch(change: SearchState.() -> SearchState) {
        // The caller's change is applied, then the message is cleared so an old warning disappears
        // once the user edits.
        _search.update { it.change().copy(error = null) }
    }

    fun runSearch(more: Boolean = false) {
        val s = _search.value
        // Ignored while a search is in flight, so repeated taps cannot fetch the same page twice.
        if (s.busy) return
        // At least one field must hold text, otherwise the search is refused with a hint.
        if (s.firstName.isBlank() && s.lastName.isBlank() && s.address.isBlank()) {
            _search.update { it.copy(error = "Enter a first name, a last name or an address.") }
            return
        }
        // With more, the next page is fetched and appended, so after page 2 the request asks for
        // page 3. Otherwise the search restarts at page 1 and replaces the rows.
        val page = if (more) s.page + 1 else 1
        _search.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            try {
                // All three fields are always sent, trimmed and URL-encoded, even when empty.
                val query = buildString {
                    append("page=$page")
                    append("&firstName=").append(URLEncoder.encode(s.firstName.trim(), "UTF-8"))
                    append("&lastName=").append(URLEncoder.encode(s.lastName.trim(), "UTF-8"))
                    append("&address=").append(URLEncoder.encode(s.address.trim(), "UTF-8"))
                }
                val body = api.call("GET", "/api/v1/principal/search-crew?$query", null)
                val result = api.json.decodeFromString<PrincipalSearchResult>(body)
                // page is stored only on success, so a failed "more" asks for the same page next
                // time.
                _search.update {
                    it.copy(
                        busy = false,
                        rows = if (more) it.rows + result.items else result.items,
                        total = result.total,
                        page = page,
                    )
                }
            } catch (e: ApiException) {
                _search.update { it.copy(busy = false, error = e.message) }
            }
        }
    }

    // --- requests ------------------------------------------------------------

    fun loadRequests(status: String?) {
        // The filter is stored before the launch so that a later refresh reuses it. The old list
        // stays visible while loading because no Loading value is set here. A fetch still running
        // for an earlier filter is cancelled, so its late reply cannot replace this one.
        requestStatus = status
        requestsJob?.cancel()
        requestsJob = viewModelScope.launch {
            _requests.value = try {
                // A null status leaves out the query parameter. A status is appended as given.
                val path = "/api/v1/principal/requests" + (status?.let { "?status=$it" } ?: "")
                Load.Ready(api.json.decodeFromString<List<PrincipalRequest>>(api.call("GET", path, null)))
            } catch (e: ApiException) {
                Load.Failed(e.message)
            }
        }
    }

    fun withdraw(id: Int) {
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            try {
                // After the delete succeeds, the message is set and both the request list and the
                // overview reload to reflect the withdrawal.
                api.delete("/api/v1/principal/requests/$id")
                _message.value = "Request withdrawn."
                loadRequests(requestStatus)
                refresh()
            } catch (e: ApiException) {
                _message.value = e.message
            } finally {
                // The busy flag is released whether the delete succeeded or failed.
                _busy.value = false
            }
        }
    }

    fun openForm() {
        // Each opening starts a fresh form with empty sign-on and sign-off text.
        _form.value = RequestForm(signOn = "", signOff = "")
        viewModelScope.launch {
            // Vessels and ranks are fetched at most once. A failure is swallowed and leaves the
            // list empty, so the next openForm tries again.
            if (_vessels.value.isEmpty()) {
                runCatching {
                    val body = api.call("GET", "/api/v1/principal/vessels", null)
                    api.json.decodeFromString<List<PrincipalLookup>>(body)
                }.onSuccess { _vessels.value = it }
            }
            if (_ranks.value.isEmpty()) {
                runCatching {
                    val body = api.call("GET", "/api/v1/principal/ranks", null)
                    api.json.decodeFromString<List<PrincipalLookup>>(body)
                }.onSuccess { _ranks.value = it }
            }
        }
    }

    /**
     * Same pattern as editSearch: apply the change, then drop any stale message.
     */
    fun editForm(change: RequestForm.() -> RequestForm) {
        _form.update { it.change().copy(error = null) }
    }

    /**
     * The pending seafarer lookup, kept so the next keystroke can cancel it.
     */
    private var crewJob: Job? = null

    /** Looks up seafarers for the chosen vessel as the term is typed. */
    fun searchPool(term: String) {
        // The lookup needs a vessel id, so nothing happens until a vessel is chosen.
        val vessel = _form.value.vessel ?: return
        // Typing clears any chosen seafarer, so the selection cannot disagree with the typed text.
        _form.update { it.copy(crew = null, crewTerm = term) }
        crewJob?.cancel()
        // Fewer than two non-space characters clears the options without calling the server.
        if (term.trim().length < 2) {
            _form.update { it.copy(crewResults = emptyList()) }
            return
        }
        crewJob = viewModelScope.launch {
            // A cancel during this wait stops the job before any request, so only a term left
            // unchanged for 300 ms reaches the server.
            delay(300) // don't hammer the server on every keystroke
            try {
                val encoded = URLEncoder.encode(term.trim(), "UTF-8")
                // The vessel captured when this call started is used, even if the form changes
                // during the delay.
                val body = api.call("GET", "/api/v1/principal/requests/crew?vesselId=${vessel.id}&term=$encoded", null)
                val options = api.json.decodeFromString<List<PrincipalLookup>>(body)
                _form.update { it.copy(crewResults = options) }
            } catch (e: ApiException) {
                _form.update { it.copy(error = e.message) }
            }
        }
    }

    /**
     * Checks run in order: joining date, optional sign-off date, then the three choices. done runs
     * only after a successful post.
     */
    fun submitRequest(done: () -> Unit) {
        val f = _form.value
        if (f.busy) return
        val on = isoOf(f.signOn)
        if (on == null) {
            _form.update { it.copy(error = "Enter the joining date as day, month and year.") }
            return
        }
        // A blank sign-off becomes null. Otherwise it must parse, and the return inside run leaves
        // submitRequest with a message.
        val off = if (f.signOff.isBlank()) null
        else isoOf(f.signOff) ?: run {
            _form.update { it.copy(error = "Enter the sign-off date as day, month and year, or leave it empty.") }
            return
        }
        // Missing choices become 0 here and are rejected by the check below. A blank remark is
        // sent as null.
        val body = NewRequestBody(
            f.vessel?.id ?: 0,
            f.rank?.id ?: 0,
            f.crew?.id ?: 0,
            on,
            off,
            f.remarks.trim().ifBlank { null },
        )
        if (body.vesselId == 0 || body.rankId == 0 || body.crewId == 0) {
            _form.update { it.copy(error = "Choose the vessel, the rank and the seafarer.") }
            return
        }
        // busy is set before the launch and cleared in finally, so a second tap is ignored until
        // the post ends.
        _form.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            try {
                val encoded = api.json.encodeToString(body)
                api.call("POST", "/api/v1/principal/requests", encoded)
                _message.value = "Request sent. Crewing will confirm it."
                loadRequests(requestStatus)
                refresh()
                // done runs right after the reloads are launched, without waiting for them to
                // finish.
                done()
            } catch (e: ApiException) {
                _form.update { it.copy(error = e.message) }
            } finally {
                _form.update { it.copy(busy = false) }
            }
        }
    }

    fun clearMessage() {
        _message.value = null
    }

    // --- pool ----------------------------------------------------------------

    /** Loads the pool of the chosen principal; the next page when [more] is set. */
    fun loadPool(more: Boolean = false) {
        // Everything runs inside the coroutine, so the busy check below sees the state after the
        // principals fetch.
        viewModelScope.launch {
            var current = _pool.value
            // Load the principals first if they are not known yet.
            if (current.principals.isEmpty()) {
                try {
                    val list = api.json.decodeFromString<List<PrincipalLookup>>(
                        api.call("GET", "/api/v1/principal/pools", null),
                    )
                    current = current.copy(
                        principals = list,
                        principalId = current.principalId.takeIf { it != 0 } ?: list.firstOrNull()?.id ?: 0,
                    )
                    _pool.value = current
                } catch (e: ApiException) {
                    // If the principals cannot be loaded, the pool is marked loaded with the error
                    // and no page is requested.
                    _pool.value = current.copy(loaded = true, error = e.message)
                    return@launch
                }
            }
            if (current.busy || current.principalId == 0) {
                // With no principal, the pool is still marked loaded so the screen shows an empty
                // result instead of waiting.
                if (current.principalId == 0) _pool.value = current.copy(loaded = true)
                return@launch
            }
            val page = if (more) current.page + 1 else 1
            _pool.value = current.copy(busy = true, error = null)
            try {
                val query = buildString {
                    // Principal, state and page are always sent. Names are added only when they
                    // hold text.
                    append("principalId=${current.principalId}&state=${current.state}&page=$page")
                    if (current.firstName.isNotBlank()) {
                        append("&firstName=").append(URLEncoder.encode(current.firstName.trim(), "UTF-8"))
                    }
                    if (current.lastName.isNotBlank()) {
                        append("&lastName=").append(URLEncoder.encode(current.lastName.trim(), "UTF-8"))
                    }
                }
                val result = api.json.decodeFromString<PrincipalPoolPage>(
                    api.call("GET", "/api/v1/principal/pool?$query", null),
                )
                // Rows are appended onto the latest state, not the snapshot read earlier, so edits
                // made during the fetch are kept.
                _pool.update {
                    it.copy(
                        busy = false,
                        loaded = true,
                        rows = if (more) it.rows + result.items else result.items,
                        total = result.total,
                        page = page,
                    )
                }
            } catch (e: ApiException) {
                _pool.update { it.copy(busy = false, loaded = true, error = e.message) }
            }
        }
    }

    /**
     * Only changes the filters and clears the error. The caller must call loadPool to fetch with
     * them.
     */
    fun editPool(change: PoolState.() -> PoolState) {
        _pool.update { it.change().copy(error = null) }
    }

    // --- watch list ----------------------------------------------------------

    fun loadWatch(more: Boolean = false) {
        val current = _watch.value
        // The busy check and flag are set before the launch, so two quick calls cannot both fetch.
        if (current.busy) return
        val page = if (more) current.page + 1 else 1
        _watch.value = current.copy(busy = true, error = null)
        viewModelScope.launch {
            try {
                val result = api.json.decodeFromString<PrincipalWatchPage>(
                    api.call("GET", "/api/v1/principal/watchlist?page=$page", null),
                )
                _watch.update {
                    it.copy(
                        busy = false,
                        loaded = true,
                        rows = if (more) it.rows + result.items else result.items,
                        total = result.total,
                        page = page,
                    )
                }
            } catch (e: ApiException) {
                _watch.update { it.copy(busy = false, loaded = true, error = e.message) }
            }
        }
    }

    /** Puts somebody on your watch list and refreshes the open card. */
    fun addToWatch(crewId: Int) {
        if (_busy.value) return
        // After a successful add, the open card and the first pool page reload so both show the
        // new watch status.
        _busy.value = true
        viewModelScope.launch {
            try {
                api.postNoBody("/api/v1/principal/watchlist/$crewId")
                _message.value = "Added to your watch list."
                loadCard(crewId)
                loadPool()
            } catch (e: ApiException) {
                _message.value = e.message
            } finally {
                _busy.value = false
            }
        }
    }

    // --- rotation ------------------------------------------------------------

    fun loadRotation(vesselId: Int, year: Int) {
        // Rotation bars for one vessel and one year replace whatever was shown before.
        _rotation.value = Load.Loading
        viewModelScope.launch {
            _rotation.value = try {
                Load.Ready(
                    api.json.decodeFromString<List<PrincipalRotationBar>>(
                        api.call("GET", "/api/v1/principal/vessels/$vesselId/rotation?year=$year", null),
                    ),
                )
            } catch (e: ApiException) {
                Load.Failed(e.message)
            }
        }
    }

    fun signOut() {
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            try {
                // A failed server logout is ignored, so local sign-out below always runs once this
                // call starts.
                api.postNoBody("/api/v1/auth/logout")
            } catch (e: ApiException) {
                // Sign out locally even if the server call fails.
            }
            container.signedOutLocally()
            // busy is reset only after the local sign-out completes.
            _busy.value = false
        }
    }
}
