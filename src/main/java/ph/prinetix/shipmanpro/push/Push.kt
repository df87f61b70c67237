/*
 * Enables Firebase Cloud Messaging when the build carries a Firebase key, and reports this
 * device's push token for the signed-in profile. start sets up the default FirebaseApp and must
 * run before register. register fetches the token asynchronously and hands it to send, which runs
 * the container's sendJob on a background IO scope.
 */
package ph.prinetix.shipmanpro.push

import android.content.Context
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ph.prinetix.shipmanpro.App
import ph.prinetix.shipmanpro.Container

/** Wakeup channel. All best-effort: no Firebase key in the build = push is off. */
object Push {
    private const val TAG = "Push"
    /**
     * With a SupervisorJob, a failing send does not cancel the scope or the other sends launched
     * in it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val enabled: Boolean get() = "".isNotBlank() && "1:000000000000:android:0000000000000000000000".isNotBlank()

    fun start(context: Context) {
        if (!enabled) {
            Log.i(TAG, "No Firebase key in this build: push is off")
            return
        }
        // Only initializes the default app when none exists yet, so repeated start calls never
        // build a second one.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, FirebaseOptions.Builder()
                .setProjectId("example-project")
                .setGcmSenderId("000000000000")
                .setApplicationId("1:000000000000:android:0000000000000000000000")
                .setApiKey("")
                .build())
        }
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
    }

    /** Fetches the push token and sends it for the signed-in profile. */
    fun register(container: Container) {
        if (!enabled || container.profile.value == null) return
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token -> send(container, token) }
            .addOnFailureListener { Log.w(TAG, "No push token: ${it.message}") }
    }

    fun send(container: Container, token: String) {
        // The token arrives asynchronously and send is public, so the profile is checked again
        // before launching.
        if (container.profile.value == null) return
        scope.launch { container.sendJob(token) }
    }

    fun container(context: Context): Container =
        (context.applicationContext as App).container
}
