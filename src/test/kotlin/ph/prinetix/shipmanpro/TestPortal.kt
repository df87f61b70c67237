/*
 * Shared helpers for the UI and client tests. TestPortal starts the local portal once per class.
 * The ComposeTestRule extensions find nodes by visible text and wait up to ten seconds.
 * MemoryStore holds tokens without a keystore, and until polls plain conditions outside Compose.
 */
package ph.prinetix.shipmanpro

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import java.io.File
import ph.prinetix.shipmanpro.data.TokenStore
import stubs.keystore.SoftKeyStoreProvider
import stubs.portal.Portal

/** Starts the portal stand-in and points the app's server setting at it, before App.onCreate. */
object TestPortal {
    fun start(accessSeconds: Long = 300): Portal {
        // This is installed before the app starts, because the app's token store is
        // keystore-backed.
        SoftKeyStoreProvider.install()
        val portal = Portal(File("stubs/portal/portal.json"), accessSeconds)
        // The port that portal.start returns becomes the base URL that the app and a restarted
        // Container read from shipman.server.
        System.setProperty("shipman.server", "http://127.0.0.1:${portal.start()}/")
        return portal
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.tap(text: String) {
    // onFirst takes the first clickable match when several carry the text. A failed scroll is
    // ignored for nodes that are not in a scrolling container.
    val node = onAllNodes(hasText(text) and hasClickAction()).onFirst()
    runCatching { node.performScrollTo() }
    node.performClick()
}

fun ComposeTestRule.signIn(username: String, password: String = "Harbor2024") {
    onNodeWithText("Username").performTextInput(username)
    onNodeWithText("Password").performTextInput(password)
    tap("Sign in")
}

fun ComposeTestRule.type(label: String, text: String) {
    // Clearing first lets a field be retyped, as the joining-date test does after a refused date.
    val node = onNode(hasText(label) and hasSetTextAction())
    node.performTextClearance()
    node.performTextInput(text)
}

/** A token store in memory, for the tests that build the client or the container themselves. */
class MemoryStore(
    override var accessToken: String? = null,
    override var refreshToken: String? = null,
    override var profileJson: String? = null,
) : TokenStore {
    /**
     * This empties all three values, so a Container built on the store afterwards has no profile
     * to restore.
     */
    override fun clear() {
        accessToken = null
        refreshToken = null
        profileJson = null
    }
}

/**
 * This checks every 20 ms and throws IllegalStateException after ten seconds; unlike waitUntil, it
 * needs no Compose rule.
 */
fun until(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        Thread.sleep(20)
    }
}
