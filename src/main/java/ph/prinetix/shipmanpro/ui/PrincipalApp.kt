/*
 * The signed-in principal shell: a bottom bar over the Overview, Requests and Pool tabs, a stack of
 * Routes opened over them (vessel, crew card, new request, report) that system back pops, a
 * sign-out action, and the view model's one-shot message shown once in a snackbar and then cleared.
 * The screens here are only the glue around the pieces beside this file.
 */
package ph.prinetix.shipmanpro.ui

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import java.io.File
import java.time.LocalDate
import ph.prinetix.shipmanpro.R
import ph.prinetix.shipmanpro.data.PrincipalCrewRow
import ph.prinetix.shipmanpro.data.PrincipalRequest
import ph.prinetix.shipmanpro.data.PrincipalRotationBar
import ph.prinetix.shipmanpro.data.Profile

private val tabs = listOf(
    PrincipalTab("Overview", R.drawable.ic_fa_house_regular, R.drawable.ic_fa_house_solid),
    PrincipalTab("Requests", R.drawable.ic_fa_paper_plane_regular, R.drawable.ic_fa_paper_plane_solid),
    PrincipalTab("Pool", R.drawable.ic_fa_users_regular, R.drawable.ic_fa_users_solid),
)

private val requestStatuses = listOf("Pending", "Approved", "Rejected", "Withdrawn")

@Composable
fun PrincipalApp(profile: Profile, vm: PrincipalViewModel) {
    var tab by rememberSaveable { mutableStateOf(0) }
    val routes = remember { mutableStateListOf<Route>() }
    val open: (Route) -> Unit = { routes.add(it) }
    // Each tab and each route in the stack keeps its saved choices while a route covers it.
    val saved = rememberSaveableStateHolder()
    val back: () -> Unit = { saved.removeState(routes.lastIndex); routes.removeAt(routes.lastIndex) }
    BackHandler(routes.isNotEmpty(), back)
    val message by vm.message.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    LaunchedEffect(message) {
        message?.let {
            snackbar.showSnackbar(it)
            vm.clearMessage()
        }
    }
    StatusBarIcons(false)
    val route = routes.lastOrNull()
    Scaffold(
        snackbarHost = { SnackbarHost(snackbar) },
        topBar = {
            Row(
                Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface).statusBarsPadding().padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (route != null) {
                    TextButton(onClick = back) { Fa(R.drawable.ic_fa_chevron_left_solid, size = 16.dp); Text("Back") }
                }
                Text(
                    when (route) {
                        null -> tabs[tab].label
                        is Route.Vessel -> route.name
                        is Route.Card -> "Crew card"
                        Route.NewRequest -> "New request"
                        is Route.Report -> route.title
                    },
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f).padding(start = 8.dp),
                    maxLines = 1,
                )
                if (route == null && tab == 0) TextButton(onClick = { vm.refresh() }) { Text("Refresh") }
                if (route == null) {
                    TextButton(onClick = { vm.signOut() }) {
                        Fa(R.drawable.ic_fa_right_from_bracket_regular, size = 16.dp)
                        Text("Sign out", Modifier.padding(start = 6.dp))
                    }
                }
            }
        },
        bottomBar = {
            if (route == null) {
                NavigationBar {
                    tabs.forEachIndexed { i, t ->
                        NavigationBarItem(
                            selected = tab == i,
                            onClick = { tab = i },
                            icon = { Fa(if (tab == i) t.solid else t.regular) },
                            label = { Text(t.label) },
                        )
                    }
                }
            }
        },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            saved.SaveableStateProvider(if (route == null) "tab$tab" else routes.lastIndex) {
                when (route) {
                    null -> when (tab) {
                        0 -> OverviewTab(profile, vm, open)
                        1 -> RequestsTab(vm, open)
                        else -> PoolTab(vm, open)
                    }
                    is Route.Vessel -> VesselScreen(vm, route, open)
                    is Route.Card -> CardScreen(vm, route.id, open)
                    Route.NewRequest -> NewRequestScreen(vm, back)
                    is Route.Report -> ReportScreen(vm, route)
                }
            }
        }
    }
}

/** Loading shows a spinner, Failed its message, Ready hands the value on. */
private fun <T> LazyListScope.load(state: Load<T>, ready: LazyListScope.(T) -> Unit) {
    when (state) {
        Load.Loading -> item { Busy() }
        is Load.Failed -> item { Problem(state.message) }
        is Load.Ready -> ready(state.value)
    }
}

@Composable
private fun Busy() = Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }

@Composable
private fun Problem(text: String) {
    Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Fa(R.drawable.ic_fa_circle_exclamation_solid, Modifier.padding(top = 2.dp), 16.dp, MaterialTheme.colorScheme.error)
        Text(text, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun Heading(text: String) =
    Text(text, Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)

/** A tappable card of lines; the first is the bold title, a coloured line is a pair. */
@Composable
private fun RowCard(title: String, onClick: (() -> Unit)?, content: @Composable () -> Unit) {
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).let { if (onClick != null) it.clickable(onClick = onClick) else it },
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, fontWeight = FontWeight.SemiBold)
            content()
        }
    }
}

@Composable
private fun Line(text: String, color: Color = MaterialTheme.colorScheme.onSurfaceVariant) =
    Text(text, color = color, style = MaterialTheme.typography.bodySmall)

@Composable
private fun More(onClick: () -> Unit) = TextButton(onClick, Modifier.padding(horizontal = 8.dp)) { Text("More") }

@Composable
private fun Input(label: String, value: String, modifier: Modifier = Modifier.fillMaxWidth(), onChange: (String) -> Unit) =
    OutlinedTextField(value, onChange, modifier, label = { Text(label) }, singleLine = true, shape = MaterialTheme.shapes.small)

// --- overview ----------------------------------------------------------------

@Composable
private fun OverviewTab(profile: Profile, vm: PrincipalViewModel, open: (Route) -> Unit) {
    val overview by vm.overview.collectAsState()
    val search by vm.search.collectAsState()
    val focus = remember { mutableStateOf<String?>(null) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
        item {
            HeroImage(R.drawable.hero_home, 200.dp) {
                Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    BrandHeader()
                    Text(profile.displayName, color = Color.White, style = MaterialTheme.typography.titleLarge)
                }
            }
        }
        load(overview) { o ->
            item { with(OverviewTabItem(o, focus)) { Content() } }
            val rows = o.vessels.filter {
                when (focus.value) {
                    "onboard" -> it.onboard > 0
                    "planned" -> it.planned > 0
                    "due" -> it.signingOff > 0
                    "overdue" -> it.overdue > 0
                    else -> true
                }
            }
            items(rows) { v ->
                RowCard(v.vessel, OpenVesselClick({ open(Route.Vessel(it.vesselId, it.vessel)) }, v)) {
                    Line(v.principal)
                    Line("On board ${v.onboard} · Planned ${v.planned} · Signing off ${v.signingOff} · Overdue ${v.overdue}")
                    v.nextSignOff?.let { Line("Next sign-off $it") }
                }
            }
            if (o.searchEnabled) {
                item {
                    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Heading("Crew search")
                        Input("First name", search.firstName) { v -> vm.editSearch { copy(firstName = v) } }
                        Input("Last name", search.lastName) { v -> vm.editSearch { copy(lastName = v) } }
                        Input("Address", search.address) { v -> vm.editSearch { copy(address = v) } }
                        Button(onClick = { vm.runSearch() }, enabled = !search.busy) { Text("Search") }
                        search.error?.let { Problem(it) }
                    }
                }
                items(search.rows) { r ->
                    RowCard(r.fullName, { open(Route.Card(r.crewId)) }) {
                        Line(listOfNotNull(r.position, r.latest.ifBlank { null }).joinToString(" · "))
                        r.address?.let { Line(it) }
                    }
                }
                if (search.rows.size < search.total) item { More { vm.runSearch(more = true) } }
            }
        }
    }
}

// --- vessel ------------------------------------------------------------------

@Composable
private fun VesselScreen(vm: PrincipalViewModel, route: Route.Vessel, open: (Route) -> Unit) {
    var planned by rememberSaveable { mutableStateOf(false) }
    var year by rememberSaveable { mutableStateOf(LocalDate.now().year) }
    LaunchedEffect(route.id, planned) { vm.loadVesselCrew(route.id, planned) }
    LaunchedEffect(route.id, year) { vm.loadRotation(route.id, year) }
    val crew by vm.crew.collectAsState()
    val rotation by vm.rotation.collectAsState()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
        item {
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(!planned, { planned = false }, { Text("Current crew") })
                FilterChip(planned, { planned = true }, { Text("Planned crew") })
            }
        }
        load(crew) { rows ->
            if (rows.isEmpty()) item { Line("No crew.") }
            items(rows) { CrewRow(it) { open(Route.Card(it.crewId)) } }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Heading("Rotation $year")
                Spacer(Modifier.weight(1f))
                TextButton({ year-- }) { Text("Earlier") }
                TextButton({ year++ }) { Text("Later") }
            }
        }
        load(rotation) { bars -> items(bars) { RotationBar(it, year) } }
    }
}

@Composable
private fun CrewRow(c: PrincipalCrewRow, onClick: () -> Unit) = RowCard(c.fullName, onClick) {
    Line("${c.rank} · Sign-on ${c.signOn} · Sign-off ${c.signOff}")
    c.seamanBookNo?.let { Line("Seaman's book $it, expires ${c.seamanBookExpiry}", Status.of(c.seamanBookStatus) ?: MaterialTheme.colorScheme.onSurfaceVariant) }
    c.passportNo?.let { Line("Passport $it, expires ${c.passportExpiry}", Status.of(c.passportStatus) ?: MaterialTheme.colorScheme.onSurfaceVariant) }
}

/** A bar from sign-on to sign-off across the year. */
@Composable
private fun RotationBar(bar: PrincipalRotationBar, year: Int) {
    val days = LocalDate.of(year, 12, 31).dayOfYear.toFloat()
    fun at(date: String) = runCatching { LocalDate.parse(date) }.getOrNull()
        ?.let { if (it.year < year) 0f else if (it.year > year) days else it.dayOfYear - 1f } ?: 0f
    val start = at(bar.signOn)
    val end = maxOf(at(bar.signOff) + 1, start + 1)
    Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
        Line("${bar.fullName} · ${bar.rank} · ${bar.signOn} to ${bar.signOff}")
        Row(Modifier.fillMaxWidth().height(10.dp).background(MaterialTheme.colorScheme.surfaceVariant)) {
            if (start > 0) Spacer(Modifier.weight(start))
            Box(Modifier.weight(end - start).height(10.dp).background(if (bar.code == "p") Teal else MaterialTheme.colorScheme.primary))
            if (days - end > 0) Spacer(Modifier.weight(days - end))
        }
    }
}

// --- crew card and report ----------------------------------------------------

@Composable
private fun CardScreen(vm: PrincipalViewModel, crewId: Int, open: (Route) -> Unit) {
    LaunchedEffect(crewId) { vm.loadCard(crewId) }
    val card by vm.card.collectAsState()
    val busy = vm.busy.collectAsState()
    val message = vm.message.collectAsState()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
        load(card) { c ->
            item {
                RowCard(c.fullName, null) {
                    c.rank?.let { Line(it) }
                    Line("Born ${c.birthDate}${c.birthPlace?.let { ", $it" } ?: ""}")
                    c.nationality?.let { Line(it) }
                }
            }
            item { Heading("Services") }
            items(c.services) { s -> RowCard(s.vessel, null) { Line("${s.rank} · ${s.type} · ${s.signOn} to ${s.signOff}") } }
            item { Heading("Documents") }
            items(c.documents) { d ->
                RowCard(d.name, null) {
                    Line("${d.number}${d.expiryDate?.let { ", expires $it" } ?: ""}", Status.of(d.status) ?: MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            c.evaluations?.let { list ->
                item { Heading("Evaluations") }
                items(list) { e ->
                    RowCard("${e.vessel} · ${e.rank}", null) {
                        Line("${e.embark} to ${e.disembark} · Overall ${e.overall}")
                        listOfNotNull(e.evaluatedBy, e.recommendation).forEach { Line(it) }
                    }
                }
            }
            item {
                Box(Modifier.padding(16.dp)) {
                    CrewCardItemContent({ title, path -> open(Route.Report(title, path)) }, c, vm, busy, message)
                }
            }
        }
    }
}

@Composable
private fun ReportScreen(vm: PrincipalViewModel, route: Route.Report) {
    val context = LocalContext.current
    val report by vm.report.collectAsState()
    LaunchedEffect(route) { vm.openReport(route.title, route.path) }
    DisposableEffect(route) { PdfReportDisposable(vm) }
    // The device's PDF viewer shows the file; a share sheet takes a copy.
    fun hand(file: File, action: String) = runCatching {
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", file)
        val intent = Intent(action).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        if (action == Intent.ACTION_VIEW) intent.setDataAndType(uri, "application/pdf")
        else intent.setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri)
        context.startActivity(if (action == Intent.ACTION_SEND) Intent.createChooser(intent, route.title) else intent)
    }
    val file = report?.file
    LaunchedEffect(file) { if (file is Load.Ready) hand(file.value, Intent.ACTION_VIEW) }
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(route.title, style = MaterialTheme.typography.titleLarge)
        when (file) {
            null, Load.Loading -> Busy()
            is Load.Failed -> Problem(file.message)
            is Load.Ready -> {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Fa(R.drawable.ic_fa_file_pdf_regular, tint = MaterialTheme.colorScheme.primary)
                    Text("The report is open in your PDF viewer.")
                }
                Button(onClick = { hand(file.value, Intent.ACTION_VIEW) }) { Text("Open") }
                Button(onClick = { vm.copyForSharing()?.let { hand(it, Intent.ACTION_SEND) } }) {
                    Fa(R.drawable.ic_fa_share_nodes_regular, size = 16.dp)
                    Text("Share", Modifier.padding(start = 6.dp))
                }
            }
        }
    }
}

// --- requests ----------------------------------------------------------------

@Composable
private fun RequestsTab(vm: PrincipalViewModel, open: (Route) -> Unit) {
    val requests by vm.requests.collectAsState()
    val busy by vm.busy.collectAsState()
    var status by rememberSaveable { mutableStateOf<String?>(null) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
        item {
            Column(Modifier.padding(horizontal = 16.dp)) {
                Button(onClick = { open(Route.NewRequest) }) {
                    Fa(R.drawable.ic_fa_plus_solid, size = 16.dp)
                    Text("New request", Modifier.padding(start = 6.dp))
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    (listOf<String?>(null) + requestStatuses).forEach { s ->
                        FilterChip(status == s, { status = s; vm.loadRequests(s) }, { Text(s ?: "All") })
                    }
                }
            }
        }
        load(requests) { list ->
            if (list.isEmpty()) item { Box(Modifier.padding(16.dp)) { Line("No requests.") } }
            items(list) { RequestRow(it, busy) { vm.withdraw(it.id) } }
        }
    }
}

@Composable
private fun RequestRow(r: PrincipalRequest, busy: Boolean, withdraw: () -> Unit) = RowCard(r.vessel, null) {
    Line("${r.crewName} · ${r.rank}")
    Line("Joining ${r.signOn}${r.signOff?.let { " · Sign-off $it" } ?: ""}")
    Line(r.status, when (r.status) { "Pending" -> Status.soon; "Approved" -> Status.valid; else -> Status.expired })
    r.remarks?.let { Line(it) }
    r.decisionRemarks?.let { Line(it) }
    if (r.status == "Pending") TextButton(withdraw, enabled = !busy) { Text("Withdraw") }
}

@Composable
private fun NewRequestScreen(vm: PrincipalViewModel, back: () -> Unit) {
    LaunchedEffect(Unit) { vm.openForm() }
    val f by vm.form.collectAsState()
    val vessels by vm.vessels.collectAsState()
    val ranks by vm.ranks.collectAsState()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Vessel", style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            vessels.forEach { v -> FilterChip(f.vessel == v, { vm.editForm { copy(vessel = v, crew = null, crewTerm = "", crewResults = emptyList()) } }, { Text(v.name) }) }
        }
        Text("Rank", style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            ranks.forEach { r -> FilterChip(f.rank == r, { vm.editForm { copy(rank = r) } }, { Text(r.name) }) }
        }
        Input("Seafarer", f.crewTerm) { vm.searchPool(it) }
        f.crewResults.forEach { c ->
            TextButton({ vm.editForm { copy(crew = c, crewTerm = c.name, crewResults = emptyList()) } }) { Text(c.name) }
        }
        Input("Joining date (day/month/year)", f.signOn) { v -> vm.editForm { copy(signOn = v) } }
        Input("Sign-off date (optional)", f.signOff) { v -> vm.editForm { copy(signOff = v) } }
        Input("Remarks", f.remarks) { v -> vm.editForm { copy(remarks = v) } }
        f.error?.let { Problem(it) }
        Button(onClick = { vm.submitRequest(back) }, enabled = !f.busy, modifier = Modifier.fillMaxWidth()) { Text("Send request") }
    }
}

// --- pool and watch list -----------------------------------------------------

@Composable
private fun PoolTab(vm: PrincipalViewModel, open: (Route) -> Unit) {
    val context = LocalContext.current
    val section = rememberSaveable { mutableStateOf("pool") }
    val pool = vm.pool.collectAsState()
    val watch by vm.watch.collectAsState()
    LaunchedEffect(section.value) { if (section.value == "pool") vm.loadPool() else vm.loadWatch() }
    val p = pool.value
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
        item { Box(Modifier.padding(horizontal = 16.dp)) { PoolTabChipsItem(section) } }
        if (section.value == "pool") {
            if (p.principals.size > 1) {
                item {
                    FlowRow(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        p.principals.forEach { pr ->
                            FilterChip(p.principalId == pr.id, { vm.editPool { copy(principalId = pr.id) }; vm.loadPool() }, { Text(pr.name) })
                        }
                    }
                }
            }
            item { Box(Modifier.padding(horizontal = 16.dp)) { PoolTabFilterRow(pool, vm)(this@item) } }
            item {
                Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Input("First name", p.firstName, Modifier.weight(1f)) { v -> vm.editPool { copy(firstName = v) } }
                    Input("Last name", p.lastName, Modifier.weight(1f)) { v -> vm.editPool { copy(lastName = v) } }
                    TextButton({ vm.loadPool() }) { Fa(R.drawable.ic_fa_magnifying_glass_regular, size = 16.dp); Text("Find") }
                }
            }
            p.error?.let { item { Problem(it) } }
            if (!p.loaded) item { Busy() }
            items(p.rows) { r ->
                RowCard(r.fullName, { open(Route.Card(r.crewId)) }) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        Line(listOfNotNull(r.position, r.state).joinToString(" · "))
                        if (r.watched) Fa(R.drawable.ic_fa_star_solid, size = 14.dp, tint = Status.soon)
                    }
                }
            }
            if (p.rows.size < p.total) item { More { vm.loadPool(more = true) } }
        } else {
            watch.error?.let { item { Problem(it) } }
            if (!watch.loaded) item { Busy() }
            items(watch.rows) { w ->
                RowCard(w.fullName, { open(Route.Card(w.id)) }) {
                    Line(listOfNotNull(w.reference, w.entryDate?.let { "on the list since $it" }).joinToString(" · "))
                    w.remarks?.let { Line(it) }
                    w.contact?.let { number ->
                        TextButton(PoolTabDialAction(context, number)) {
                            Fa(R.drawable.ic_fa_phone_regular, size = 14.dp)
                            Spacer(Modifier.width(6.dp))
                            Text(number)
                        }
                    }
                }
            }
            if (watch.rows.size < watch.total) item { More { vm.loadWatch(more = true) } }
        }
    }
}
