/*
 * Drives the principal's signed-in app through Compose against the local portal: overview tiles,
 * vessel crew and rotation, search, crew cards with PDF reports, requests, the pool and the watch
 * list. Each test gets a fresh activity that has been signed in and shows a vessel. Robolectric's
 * shadow application records the intents the screens start, and nextIntent pops them in order.
 */
package ph.prinetix.shipmanpro

import android.content.Intent
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.portal.Portal

@RunWith(AndroidJUnit4::class)
class PrincipalShellTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as App

    companion object {
        /**
         * It is kept so tests can expire tokens and count in-flight requests on the server the app
         * talks to.
         */
        lateinit var portal: Portal
        @JvmStatic @BeforeClass fun portal() { portal = TestPortal.start() }
    }

    /**
     * This runs after the rule has launched the activity. Waiting for a vessel name means the
     * overview has loaded, so every test starts there.
     */
    @Before fun signIn() {
        rule.signIn("maria")
        rule.waitForText("MV Fjord Trader", substring = true)
    }

    /**
     * This is the opposite of waitForText: it passes once no node matches and fails after 10
     * seconds.
     */
    private fun gone(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isEmpty() }

    /**
     * hasClickAction narrows the match to the chip itself. assertIsSelected fails if the filter
     * was not kept.
     */
    private fun chosen(chip: String) = rule.onNode(hasText(chip) and hasClickAction()).assertIsSelected()

    private fun back() = rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /**
     * Each call removes and returns the oldest started intent, so calls must follow the order the
     * screens start them.
     */
    private fun nextIntent() = shadowOf(app).nextStartedActivity

    /**
     * The Overdue tile narrows the list to vessels with overdue sign-offs. Then expireAccessTokens
     * makes the next Refresh meet an expired access token.
     */
    @Test fun overviewTileFiltersVesselsAndAnExpiredTokenRefreshesOnce() {
        rule.tap("Overdue")
        rule.waitForText("Vessels with overdue sign-offs")
        gone("MV Fjord Trader", substring = true)
        rule.waitForText("MV Nordic Star", substring = true)
        val old = app.container.store.accessToken
        portal.expireAccessTokens()
        rule.tap("Refresh")
        // Both conditions are needed, because the token can change before the retried list request
        // has finished.
        rule.waitUntil(10_000) { app.container.store.accessToken != old && portal.inFlight.get() == 0 }
        rule.waitForText("MV Nordic Star", substring = true)
        assertEquals("maria", app.container.profile.value?.username)
    }

    @Test fun vesselShowsCurrentAndPlannedCrewAndTheRotationOfAYear() {
        rule.tap("MV Fjord Trader")
        rule.waitForText("Jose Ramos")
        rule.tap("Planned crew")
        rule.waitForText("Ramon Villanueva")
        gone("Jose Ramos")
        // The rotation heading uses the current year, so the expected text is computed; Later
        // moves it one year on.
        val year = LocalDate.now().year
        rule.waitForText("Rotation $year")
        rule.waitForText("Jose Ramos · Oiler ·", substring = true)
        rule.tap("Later")
        rule.waitForText("Rotation ${year + 1}")
        rule.waitForText("Ramon Villanueva · Able Seaman ·", substring = true)
        rule.tap("Ramon Villanueva")
        rule.waitForText("Services")
        // Back from the seafarer card must bring back both the later year and the Planned crew
        // tab, not the defaults.
        back()
        rule.waitForText("Rotation ${year + 1}")
        chosen("Planned crew")
    }

    @Test fun searchNeedsACriterionThenFindsByAddress() {
        rule.tap("Search")
        rule.waitForText("Enter a first name, a last name or an address.")
        rule.type("Address", "iloilo")
        rule.tap("Search")
        rule.waitForText("Juan Dela Cruz")
        rule.waitForText("Jose Ramos")
        gone("Pedro Santos")
    }

    @Test fun crewCardOpensTheReportSharesACopyAndClosingRemovesIt() {
        rule.type("First name", "juan")
        rule.tap("Search")
        // The also block waits for the result first, since tap fails at once if no node matches
        // yet.
        rule.tap("Juan Dela Cruz".also { rule.waitForText(it) })
        rule.waitForText("Promote to Master")
        rule.waitForText("P1010101, expires", substring = true)
        rule.tap("Sea service report")
        // The report must be written to reports/report.pdf and opened with ACTION_VIEW and a read
        // grant. Its first four bytes must be the PDF header.
        rule.waitForText("The report is open in your PDF viewer.")
        val view = nextIntent()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val report = File(rule.activity.cacheDir, "reports/report.pdf")
        assertEquals("%PDF", report.readText().take(4))
        rule.tap("Share")
        // The share goes out wrapped in another intent, so ACTION_SEND sits in EXTRA_INTENT. A
        // copy must exist under cache/shared.
        val share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(File(rule.activity.cacheDir, "shared/Sea_service_-_Juan_Dela_Cruz.pdf").exists())
        back()
        rule.waitForText("Promote to Master")
        // Closing the card must delete the viewed report file.
        assertFalse(report.exists())
    }

    @Test fun requestsFilterByStatusAndWithdrawShowsItsMessageOnce() {
        rule.tap("Requests")
        rule.waitForText("Withdraw")
        rule.tap("Approved")
        rule.waitForText("Joining in Rotterdam.")
        // The Approved filter hides Withdraw, and the chip must stay chosen after a trip to New
        // request and back.
        gone("Withdraw")
        rule.tap("New request")
        rule.waitForText("Send request")
        back()
        rule.waitForText("Joining in Rotterdam.")
        chosen("Approved")
        rule.tap("All")
        rule.tap("Withdraw".also { rule.waitForText(it) })
        rule.waitForText("Request withdrawn.")
        // The confirmation must show and then clear by itself, leaving the row marked Withdrawn.
        gone("Request withdrawn.")
        rule.waitForText("Withdrawn")
    }

    @Test fun newRequestLooksUpTheSeafarerChecksTheDateAndSends() {
        rule.tap("Requests")
        rule.tap("New request".also { rule.waitForText(it) })
        rule.waitForText("Chief Engineer")
        rule.tap("MV Fjord Trader")
        rule.tap("Able Seaman")
        rule.type("Seafarer", "ram")
        rule.tap("Ramon Villanueva".also { rule.waitForText(it) })
        // 31/02 is no real date and must be refused. 5.3.2027 shows that dots and unpadded numbers
        // are read day first, giving 2027-03-05.
        rule.type("Joining date (day/month/year)", "31/02/2027")
        rule.tap("Send request")
        rule.waitForText("Enter the joining date as day, month and year.")
        rule.type("Joining date (day/month/year)", "5.3.2027")
        rule.tap("Send request")
        rule.waitForText("Request sent. Crewing will confirm it.")
        rule.waitForText("Joining 2027-03-05")
        rule.waitForText("Ramon Villanueva · Able Seaman")
    }

    @Test fun poolFiltersByStateAndNameAndOpensACard() {
        rule.tap("Pool")
        rule.waitForText("Juan Dela Cruz")
        rule.tap("On vacation")
        rule.waitForText("Andres Bautista")
        chosen("On vacation")
        gone("Juan Dela Cruz")
        // The state chip and the last-name filter apply together, and a partial name is enough for
        // Find.
        rule.type("Last name", "baut")
        rule.tap("Find")
        gone("Ramon Villanueva")
        rule.tap("Andres Bautista")
        rule.waitForText("P5050505, expires", substring = true)
    }

    @Test fun watchListDialsAContactAndACardAddsToIt() {
        rule.tap("Pool")
        rule.tap("Juan Dela Cruz".also { rule.waitForText(it) })
        rule.tap("Add to watch list".also { rule.waitForText(it) })
        rule.waitForText("On your watch list")
        back()
        rule.tap("Watch")
        rule.waitForText("W-1-101", substring = true)
        rule.tap("(053) 321-3303")
        val dial = nextIntent()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial intent's tel: URI must carry only the digits, without the brackets, space and
        // hyphen shown.
        assertEquals("tel:0533213303", dial.dataString)
        rule.tap("Ramon Villanueva")
        rule.waitForText("Services")
        back()
        rule.waitForText("(053) 321-3303")
        // A non-empty access token after the whole flow shows that no step signed the user out.
        assertNotEquals(0, app.container.store.accessToken?.length ?: 0)
    }
}
