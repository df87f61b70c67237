/*
 * Checks when a Container rebuilds its profile from the token store at construction. It needs a
 * refresh token and a cached profile that parses as JSON; otherwise profile stays null.
 */
package ph.prinetix.shipmanpro

import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ContainerTest {
    private val dir = File(Files.createTempDirectory("container").toFile(), "payslips")
    private val profile = """{"kind":"principal","role":"principal","subjectId":7,"username":"maria","displayName":"Maria"}"""

    /**
     * profile.value is read right after the constructor, so only the store's three values decide
     * the result.
     */
    private fun start(store: MemoryStore) = Container(store, "http://127.0.0.1:9/", dir).profile.value

    @Test fun aCachedProfileRestoresOnlyWithARefreshTokenAndWhenReadable() {
        assertEquals(7, start(MemoryStore("a", "r", profile))?.subjectId)
        assertNull(start(MemoryStore("a", null, profile)))
        assertNull(start(MemoryStore("a", "r", "{not json")))
    }
}
