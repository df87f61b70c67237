/*
 * Drives PrincipalViewModel against a MockWebServer that gives canned answers by path prefix and
 * records each request. Each test builds a fresh view model on that server and waits until its
 * overview and requests are Ready. The tests then check the outcome in two places: the view
 * model's state flows, and the requests the server saw (the last POST body, or the request count).
 */
package ph.prinetix.shipmanpro.ui

import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import ph.prinetix.shipmanpro.Container
import ph.prinetix.shipmanpro.MemoryStore
import ph.prinetix.shipmanpro.data.PrincipalLookup
import ph.prinetix.shipmanpro.until

@RunWith(AndroidJUnit4::class)
@OptIn(ExperimentalCoroutinesApi::class)
class PrincipalViewModelTest {
    private val server = MockWebServer()
    private val seen = mutableListOf<RecordedRequest>()
    /** The answers by path start; a longer key wins. */
    private val answers = mutableMapOf(
        "/api/v1/principal/overview" to MockResponse().setBody("""{"onboard":0,"planned":0,"signingOff":0,"overdue":0}"""),
        "/api/v1/principal/requests" to MockResponse().setBody("[]"),
        "/api/v1/principal/reports/x" to MockResponse().setBody("%PDF-1.4"),
        "/api/v1/principal/reports/slow" to MockResponse().setBody("%PDF-1.4").setBodyDelay(600, TimeUnit.MILLISECONDS),
        "/api/v1/principal/pools" to MockResponse().setBody("[]"),
        "/api/v1/principal/search-crew?page=1" to MockResponse().setBody("""{"items":[{"crewId":1,"fullName":"A"}],"total":2}"""),
        "/api/v1/principal/search-crew?page=2" to MockResponse().setBody("""{"items":[{"crewId":2,"fullName":"B"}],"total":2}"""),
    )
    private lateinit var cache: File
    private lateinit var vm: PrincipalViewModel

    @Before fun start() {
        // The Unconfined dispatcher runs coroutines launched on Main straight away in the calling
        // thread, so no Android looper is needed; stop() resets it.
        Dispatchers.setMain(Dispatchers.Unconfined)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                synchronized(seen) { seen += request }
                // The longest matching key wins, so "/api/v1/principal/requests/crew?..." gets the
                // "requests" answer. The search keys only match when page is the first query
                // parameter. Any path with no key gets a 404.
                return answers.entries.filter { request.path!!.startsWith(it.key) }.maxByOrNull { it.key.length }?.value
                    ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        cache = Files.createTempDirectory("cache").toFile()
        vm = PrincipalViewModel(Container(MemoryStore("a", "r"), server.url("/").toString(), File(cache, "payslips")))
        // Building the view model starts the overview and requests loads. Waiting for both to be
        // Ready means no test starts while those first calls are still in flight.
        until { vm.overview.value is Load.Ready && vm.requests.value is Load.Ready }
    }

    @After fun stop() {
        server.shutdown()
        Dispatchers.resetMain()
    }

    /**
     * The request body is read as UTF-8 text. The lock matches the dispatcher, which appends to
     * seen from the server's thread.
     */
    private fun posted() = synchronized(seen) { seen.last { it.method == "POST" }.body.readUtf8() }

    /**
     * Each submit stops at the first failed check. "31/2/2027" fails because there is no 31
     * February, and "5 3 2027" passes as a joining date. A blank sign-off counts as empty.
     * "05-03-2027" is sent as "2027-03-05", with null for the empty sign-off and remarks.
     */
    @Test fun submitRequestChecksTheDatesInOrderThenTheChoices() {
        val v = PrincipalLookup(1, "MV A")
        vm.editForm { copy(signOn = "31/2/2027") }
        vm.submitRequest {}
        assertEquals("Enter the joining date as day, month and year.", vm.form.value.error)
        vm.editForm { copy(signOn = "5 3 2027", signOff = "soon") }
        vm.submitRequest {}
        assertEquals("Enter the sign-off date as day, month and year, or leave it empty.", vm.form.value.error)
        vm.editForm { copy(signOff = " ") }
        vm.submitRequest {}
        assertEquals("Choose the vessel, the rank and the seafarer.", vm.form.value.error)
        var done = false
        vm.editForm { copy(signOn = "05-03-2027", vessel = v, rank = PrincipalLookup(2, "AB"), crew = PrincipalLookup(3, "Ramon")) }
        vm.submitRequest { done = true }
        until { done }
        assertEquals("""{"vesselId":1,"rankId":2,"crewId":3,"signOn":"2027-03-05","signOff":null,"remarks":null}""", posted())
        assertEquals("Request sent. Crewing will confirm it.", vm.message.value)
    }

    /**
     * Page 1 returns crew 1 with a total of 2. Asking for more fetches page 2 and appends its
     * rows, giving [1, 2] rather than [2].
     */
    @Test fun moreAppendsTheNextPage() {
        vm.editSearch { copy(lastName = "x") }
        vm.runSearch()
        until { vm.search.value.page == 1 && !vm.search.value.busy }
        vm.runSearch(more = true)
        until { vm.search.value.page == 2 && !vm.search.value.busy }
        assertEquals(listOf(1, 2), vm.search.value.rows.map { it.crewId })
    }

    @Test fun searchPoolUnderTwoCharactersCallsNothing() {
        vm.editForm { copy(vessel = PrincipalLookup(1, "MV A"), crewResults = listOf(PrincipalLookup(9, "Old"))) }
        val calls = server.requestCount
        // " a " trims to one character, so no call is made and the old crew results are cleared.
        vm.searchPool(" a ")
        // The pause gives any stray call time to reach the server before the count is compared.
        Thread.sleep(500)
        assertEquals(calls, server.requestCount)
        assertTrue(vm.form.value.crewResults.isEmpty())
    }

    @Test fun copyForSharingNamesTheCopyAfterTheTitle() {
        vm.openReport("Crew List: Vessel A/B", "/api/v1/principal/reports/x")
        until { vm.report.value?.file is Load.Ready }
        // Spaces become underscores and ':' and '/' are dropped. A title with nothing usable left,
        // such as "!!!", falls back to report.pdf.
        assertEquals("Crew_List_Vessel_AB.pdf", vm.copyForSharing()?.name)
        vm.openReport("!!!", "/api/v1/principal/reports/x")
        until { vm.report.value?.file is Load.Ready }
        assertEquals("report.pdf", vm.copyForSharing()?.name)
    }

    @Test fun closeReportDuringADownloadDropsTheResult() {
        vm.openReport("Slow", "/api/v1/principal/reports/slow")
        vm.closeReport()
        // The slow answer is delayed 600 ms, so after 1000 ms it has arrived. A null report shows
        // the late result was dropped rather than reopening the report.
        Thread.sleep(1000)
        assertNull(vm.report.value)
    }

    @Test fun loadPoolWithNoPrincipalMarksThePoolLoaded() {
        vm.loadPool()
        until { vm.pool.value.loaded }
        assertEquals(0, vm.pool.value.principalId)
        // The pools answer is empty, so no principal is chosen. "/api/v1/principal/pools" does not
        // start with "pool?", so only a pool-page call would make this check fail.
        assertTrue(synchronized(seen) { seen.none { it.path!!.startsWith("/api/v1/principal/pool?") } })
    }
}
