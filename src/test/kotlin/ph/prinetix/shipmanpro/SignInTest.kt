/*
 * Checks the sign-in screen against the local portal. The Sign in button enables only once both
 * username and password are typed, and a wrong password shows the server's message and leaves no
 * profile. Repeated failures show a lockout time. A profile of another kind is signed out at once.
 * Sign-out clears tokens and the cached PDF folders after a push token has reached the server.
 */
package ph.prinetix.shipmanpro

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog
import ph.prinetix.shipmanpro.push.Push
import stubs.portal.Portal

@RunWith(AndroidJUnit4::class)
class SignInTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val container get() = (rule.activity.application as App).container

    companion object {
        lateinit var portal: Portal
        @JvmStatic @BeforeClass fun portal() { portal = TestPortal.start() }
    }

    @Test fun staffSignInWrongPasswordAndTheButtonRule() {
        val button = rule.onNode(hasText("Sign in") and hasClickAction())
        button.assertIsNotEnabled()
        rule.onNodeWithText("Username").performTextInput("maria")
        button.assertIsNotEnabled()
        rule.onNodeWithText("Password").performTextInput("nope")
        button.assertIsEnabled()
        signInAndWait("The username or password is wrong.")
        assertNull(container.profile.value)
    }

    @Test fun repeatedWrongPasswordsShowTheLocalLockout() {
        rule.onNodeWithText("Username").performTextInput("kenji")
        rule.onNodeWithText("Password").performTextInput("nope")
        // Two failures give the plain wrong-password message, and the third tap gets the lockout
        // text.
        repeat(2) { signInAndWait("The username or password is wrong.") }
        rule.tap("Sign in")
        rule.waitForText("Too many wrong passwords. Try again after", substring = true)
        val shown = rule.onNode(hasText("Try again after", substring = true)).fetchSemanticsNode()
            .config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text
        // The regex checks only the shape of the day, month abbreviation, year and 24-hour time,
        // not a value. Passing shown as the message prints the actual text when it fails.
        assertTrue(shown, Regex("""Try again after \d{1,2} \w{3} \d{4}, \d\d:\d\d\.$""").containsMatchIn(shown))
    }

    @Test fun aProfileOfAnotherKindIsSignedOutAtOnce() {
        rule.signIn("olivia")
        // The refresh token going null with nothing in flight shows the app signed out by itself
        // after a successful sign-in.
        rule.waitUntil(10_000) { container.store.refreshToken == null && portal.inFlight.get() == 0 }
        rule.onNodeWithText("Username").assertExists()
        assertNull(container.profile.value)
    }

    @Test fun signOutWipesTokensAndFilesAndPushTokensReachTheServer() {
        // The app logs that push is off. Push.send is then called directly, and the upload is
        // checked in the portal's record at key 1.
        assertTrue(ShadowLog.getLogsForTag("Push").any { it.msg.contains("push is off") })
        rule.signIn("maria")
        rule.waitForText("Sign out")
        Push.send(container, "device-token-1")
        rule.waitUntil(10_000) { portal.pushTokens[1] == "device-token-1" }
        val cache = rule.activity.cacheDir
        // Each folder gets a file, so the later check proves sign-out removes the folders
        // themselves.
        val dirs = listOf("payslips", "reports", "shared").map { File(cache, it).apply { mkdirs(); resolve("a.pdf").writeText("x") } }
        rule.tap("Sign out")
        rule.waitForText("Username")
        rule.onNode(hasText("Sign in") and hasClickAction()).assertIsNotEnabled()
        assertNull(container.store.accessToken)
        assertNull(container.store.refreshToken)
        dirs.forEach { assertFalse(it.path, it.exists()) }
    }

    /**
     * Waiting for no request in flight and then for idle keeps the next tap from arriving while
     * busy is still set, since launchCall ignores calls while busy.
     */
    private fun signInAndWait(text: String) {
        rule.tap("Sign in")
        rule.waitForText(text)
        rule.waitUntil(10_000) { portal.inFlight.get() == 0 }
        rule.waitForIdle()
    }
}
