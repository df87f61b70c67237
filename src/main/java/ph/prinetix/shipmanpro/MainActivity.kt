/*
 * Chooses the top-level screen from the container's profile flow. A null profile shows sign-in. A
 * profile whose kind is not principal triggers a local sign-out. Any other profile opens the app
 * shell. Each time the signed-in subject changes, it registers for pushes and asks for
 * notification permission.
 */
package ph.prinetix.shipmanpro

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import ph.prinetix.shipmanpro.push.Push
import ph.prinetix.shipmanpro.ui.AppRoot
import ph.prinetix.shipmanpro.ui.ShipManTheme
import ph.prinetix.shipmanpro.ui.SignInScreen
import ph.prinetix.shipmanpro.ui.SignInViewModel
import ph.prinetix.shipmanpro.ui.SignInVmFactory

@Composable
fun Root(container: Container) {
    val p by container.profile.collectAsState()

    // Once signed in, register for pushes and ask for notification permission (Android 13+).
    val askNotifications = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // Keyed on subjectId, so this reruns only when the subject changes. On sign-out it returns
    // early.
    LaunchedEffect(p?.subjectId) {
        if (p == null) return@LaunchedEffect
        Push.register(container)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The launcher's callback ignores the permission result.
            askNotifications.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    when {
        p == null -> {
            // The fixed key reuses a single sign-in view model across recompositions.
            val vm = viewModel<SignInViewModel>(key = "signin", factory = SignInVmFactory(container))
            SignInScreen(vm)
        }
        // Kind "staff" becomes "office", which is not "principal", so it signs out just like any
        // other kind.
        p!!.kind.let { if (it == "staff") "office" else it } != BuildConfig.APP_KIND -> {
            // A non-principal profile must never enter the shell — sign out.
            LaunchedEffect(p!!.subjectId) { container.signedOutLocally() }
        }
        else -> AppRoot(container, p!!)
    }
}

/** The launcher activity: secure screens when the build asks, edge to edge, then Root. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (BuildConfig.SECURE_SCREENS) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        enableEdgeToEdge()
        setContent { ShipManTheme { Root((application as App).container) } }
    }
}
