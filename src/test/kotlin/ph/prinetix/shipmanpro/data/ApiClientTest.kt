/*
 * Checks ApiClient against a MockWebServer queue, where each enqueued response answers one request
 * in order. A 401 leads to one refresh with the stored refresh token and one retry. Refresh
 * failures and access_locked decide whether the sign-out callback runs and with what reason.
 * Problem bodies become the messages screens show, and a closed server becomes the offline error.
 */
package ph.prinetix.shipmanpro.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import ph.prinetix.shipmanpro.MemoryStore

@RunWith(AndroidJUnit4::class)
class ApiClientTest {
    private val server = MockWebServer().apply { start() }
    private val store = MemoryStore("a1", "r1")
    private val signOuts = mutableListOf<String?>()
    /**
     * The third argument is the sign-out callback; recording each reason, or null, lets tests
     * count sign-outs.
     */
    private val api = ApiClient(server.url("/").toString(), store, { signOuts += it })

    @After fun stop() = server.shutdown()

    private fun tokens(access: String) = MockResponse().setBody(
        """{"accessToken":"$access","accessExpiresUtc":"x","refreshToken":"r-$access","refreshExpiresUtc":"x","deviceId":1,
           "profile":{"kind":"principal","role":"principal","subjectId":1,"username":"maria","displayName":"Maria"}}""",
    )

    private fun problem(status: Int, body: String) = MockResponse().setResponseCode(status).setBody(body)

    /**
     * fail throws AssertionError, which this catch does not take, so a successful call fails the
     * test. The cast only fits the expression type.
     */
    private fun fails(path: String = "/x"): ApiException = try {
        runBlocking { api.call("GET", path, null) }
        fail("no ApiException") as Nothing
    } catch (e: ApiException) {
        e
    }

    @Test fun a401RefreshesOnceAndRetriesButASecond401DoesNotRefreshAgain() {
        // The queue holds the first call's 401, the refresh answer with new tokens, then the
        // retried call's body.
        server.enqueue(problem(401, "")); server.enqueue(tokens("a2")); server.enqueue(MockResponse().setBody("ok"))
        assertEquals("ok", runBlocking { api.call("GET", "/x", null) })
        assertEquals("Bearer a1", server.takeRequest().getHeader("Authorization"))
        assertEquals("""{"refreshToken":"r1"}""", server.takeRequest().body.readUtf8())
        assertEquals("Bearer a2", server.takeRequest().getHeader("Authorization"))
        assertEquals("r-a2", store.refreshToken)

        // The second round refreshes to a3, but the retry's 401 is returned with its title instead
        // of another refresh. That makes six requests in all and no sign-out.
        server.enqueue(problem(401, "")); server.enqueue(tokens("a3")); server.enqueue(problem(401, """{"title":"Still no."}"""))
        assertEquals("Still no.", fails().message)
        assertEquals(6, server.requestCount)
        assertTrue(signOuts.isEmpty())
    }

    @Test fun aFailedRefreshSignsOutWithAReasonOnlyForAccessLocked() {
        // A refresh answered by invalid_refresh signs out with a null reason and returns the 401.
        // A refresh answered by 403 access_locked signs out with its title as the reason.
        server.enqueue(problem(401, "")); server.enqueue(problem(401, """{"code":"invalid_refresh","title":"Ended."}"""))
        assertEquals(401, fails().status)
        server.enqueue(problem(401, "")); server.enqueue(problem(403, """{"code":"access_locked","title":"Locked."}"""))
        fails()
        assertEquals(listOf(null, "Locked."), signOuts)
    }

    @Test fun accessLockedSignsOutOnlyWhileARefreshTokenIsHeld() {
        server.enqueue(problem(403, """{"code":"access_locked","title":"Locked by crewing."}"""))
        assertEquals("Locked by crewing.", fails().message)
        assertEquals(listOf<String?>("Locked by crewing."), signOuts)
        // Without a refresh token the same 403 still fails the call, but it no longer signs out.
        store.refreshToken = null
        server.enqueue(problem(403, """{"code":"access_locked","title":"Locked by crewing."}"""))
        fails()
        assertEquals(1, signOuts.size)
    }

    @Test fun problemBodiesBecomeTheMessagesShown() {
        val zone = TimeZone.getDefault()
        // The lockout time is shown in the default zone. Manila is UTC+8, so 01:30Z becomes 09:30.
        // finally restores the zone for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Manila"))
        try {
            server.enqueue(problem(429, """{"code":"locked_out","title":"Locked until 2026-12-17T01:30:00Z."}"""))
            assertEquals("Too many wrong passwords. Try again after 17 Dec 2026, 09:30.", fails().message)
        } finally {
            TimeZone.setDefault(zone)
        }
        // A text with no date in it comes back unchanged.
        assertEquals("Locked for now.", localLockoutMessage("Locked for now."))
        // A body that is not a problem JSON falls back to the status code. A 429 with no code or
        // title gets the generic waiting text.
        server.enqueue(problem(500, "<html>oops</html>"))
        assertEquals("Something went wrong (500).", fails().message)
        server.enqueue(problem(429, "{}"))
        assertEquals("Too many tries. Wait a minute and try again.", fails().message)
    }

    @Test fun noConnectionIsTheOfflineError() {
        // A shut server makes the connection fail, which comes back as status 0 with code offline.
        server.shutdown()
        val e = fails()
        assertEquals(0, e.status)
        assertEquals("offline", e.code)
        assertEquals("Cannot reach the server. Check your connection and try again.", e.message)
    }
}
