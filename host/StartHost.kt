/*
 * The start's host, a person's fingers and eyes: Robolectric creates App and MainActivity from the
 * manifest, with the keystore stand-in registered and the server setting pointing at the portal
 * stand-in on a free loopback port. It prints what the screen shows, one text a line, and reads
 * commands from standard input: tap <text>, type <field label> = <text>, back, show, quit. Before
 * each print it waits until the app is idle, network calls included. Run by ./start.
 */
package host

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.state.ToggleableState
import android.os.Looper
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ph.prinetix.shipmanpro.MainActivity
import stubs.keystore.SoftKeyStoreProvider
import stubs.portal.Portal

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h1800dp")
class StartHost {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    companion object {
        lateinit var portal: Portal

        @JvmStatic @BeforeClass fun portal() {
            SoftKeyStoreProvider.install()
            portal = Portal(File("stubs/portal/portal.json"))
            System.setProperty("shipman.server", "http://127.0.0.1:${portal.start()}/")
        }
    }

    @Test fun run() {
        show()
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line == "quit") break
            runCatching { act(line) }.onFailure { println("! ${it.message?.lineSequence()?.firstOrNull()}") }
            show()
        }
    }

    private fun act(line: String) {
        when {
            line.startsWith("tap ") -> {
                val text = line.removePrefix("tap ").trim()
                val clickable = rule.onAllNodes(hasText(text) and hasClickAction())
                val node = if (clickable.fetchSemanticsNodes().isNotEmpty()) clickable.onFirst() else rule.onAllNodes(hasText(text)).onFirst()
                runCatching { node.performScrollTo() }
                node.performClick()
            }
            line.startsWith("type ") && "=" in line -> {
                val (label, text) = line.removePrefix("type ").split("=", limit = 2).map { it.trim() }
                val node = rule.onAllNodes(hasText(label) and hasSetTextAction()).onFirst()
                runCatching { node.performScrollTo() }
                node.performTextClearance()
                node.performTextInput(text)
            }
            line == "back" -> rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            line == "show" -> {}
            else -> println("! commands: tap <text>, type <field label> = <text>, back, show, quit")
        }
    }

    /** Waits until the screen stays the same while no call is under way, then prints it. */
    private fun show() {
        var last = ""
        var same = 0
        while (same < 4) {
            // The app's clock moves with the real one, so its own waits (a typing pause) pass too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
            rule.waitForIdle()
            Thread.sleep(150)
            val now = screen()
            if (now == last && portal.inFlight.get() == 0) same++ else same = 0
            last = now
        }
        println("----\n$last")
    }

    private fun screen(): String = buildList { walk(rule.onRoot().fetchSemanticsNode(), this) }.joinToString("\n")

    private fun walk(node: SemanticsNode, out: MutableList<String>) {
        val c = node.config
        val text = c.getOrNull(SemanticsProperties.Text).orEmpty().joinToString(" ") { it.text }
        val field = c.getOrNull(SemanticsProperties.EditableText)?.text
        if (text.isNotEmpty() || field != null) {
            out += text + (field?.let { " = $it" } ?: "") +
                (if (c.getOrNull(SemanticsProperties.Disabled) != null) " (off)" else "") +
                (if (c.getOrNull(SemanticsProperties.Selected) == true || c.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.On) " (on)" else "")
        }
        node.children.forEach { walk(it, out) }
    }
}

fun main() {
    JUnitCore().run(StartHost::class.java).failures.forEach { println(it.trace) }
    exitProcess(0)
}
