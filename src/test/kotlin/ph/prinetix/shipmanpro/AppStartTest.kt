/*
 * Runs one cold start against the local portal. Creating App registers the notices notification
 * channel and puts the payslip directory under the cache. The first screen is the sign-in form,
 * and a sign-in reaches the principal's home. A second Container built over the same
 * keystore-backed store already holds the signed-in profile.
 */
package ph.prinetix.shipmanpro

import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import ph.prinetix.shipmanpro.data.KeystoreTokenStore

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    companion object {
        // This runs once per class, before the rule launches MainActivity.
        @JvmStatic @BeforeClass fun portal() { TestPortal.start() }
    }

    @Test fun startShowsSignInThenRestoresTheSessionAfterARestart() {
        val app = rule.activity.application as App
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("notices"))
        assertEquals(File(app.cacheDir, "payslips"), app.container.payslipDir)
        rule.onNodeWithText("Username").assertExists()
        rule.signIn("maria")
        rule.waitForText("Maria Lindqvist")
        // A new start reads the same keystore-backed store: the cached profile and refresh token restore the session.
        val restarted = Container(KeystoreTokenStore(app), System.getProperty("shipman.server")!!, File(app.cacheDir, "payslips"))
        // profile.value is read straight after construction, so the profile comes only from what
        // the store kept.
        assertEquals("maria", restarted.profile.value?.username)
    }
}
