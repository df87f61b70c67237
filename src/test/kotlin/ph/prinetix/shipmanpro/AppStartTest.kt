package ph.prinetix.shipmanpro

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    companion object {
        @JvmStatic @BeforeClass fun portal() { TestPortal.start() }
    }

    @Test fun signedOutStartShowsSignIn() {
        rule.onNodeWithText("Username").assertExists()
        rule.signIn("maria")
        rule.waitForText("Maria Lindqvist")
    }
}
