/*
 * Sets up process-wide state when the app starts: it builds the shared Container with a
 * keystore-backed token store and a payslip cache folder, registers the notices notification
 * channel, and only then starts push handling.
 */
package ph.prinetix.shipmanpro

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import java.io.File
import ph.prinetix.shipmanpro.data.KeystoreTokenStore
import ph.prinetix.shipmanpro.push.Push

class App : Application() {
    lateinit var container: Container

    override fun onCreate() {
        super.onCreate()
        container = Container(
            store = KeystoreTokenStore(this),
            // The server setting: runs and tests on this machine point it at the portal stand-in.
            baseUrl = System.getProperty("shipman.server", "https://portal.example/"),
            payslipDir = File(cacheDir, "payslips"),
        )
        // Runs on every launch; Android keeps a channel that already exists, so repeating this
        // call is harmless.
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(
                "notices",
                "Notices",
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply { description = "Joining, payslip, document and crewing notices" },
        )
        Push.start(this)
    }
}
