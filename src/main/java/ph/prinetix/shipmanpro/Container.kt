/*
 * Holds the session state that screens share: the token store, the API client, the current profile
 * and flows for notice pings and the next screen to open. At construction it restores a cached
 * profile only when a refresh token is also stored. signedIn publishes a profile, and
 * signedOutLocally wipes tokens and cached files before publishing null. The API client's callback
 * keeps its reason in signedOutReason, which the next signedIn clears, and also routes to
 * signedOutLocally.
 */
package ph.prinetix.shipmanpro

import android.os.Build
import android.util.Log
import java.io.File
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json
import ph.prinetix.shipmanpro.data.ApiClient
import ph.prinetix.shipmanpro.data.ApiException
import ph.prinetix.shipmanpro.data.DeviceInfo
import ph.prinetix.shipmanpro.data.Profile
import ph.prinetix.shipmanpro.data.PushTokenBody
import ph.prinetix.shipmanpro.data.TokenStore

/**
 * The composition root: holds the signed-in profile and the API client, and answers the two
 * questions every screen asks — who is this, on what device.
 */
class Container(
    val store: TokenStore,
    baseUrl: String,
    val payslipDir: File,
) {
    /**
     * Only this class writes the profile; others read it through profile.
     */
    private val _profile = MutableStateFlow<Profile?>(null)

    /**
     * Pulsed so listening screens refresh in place.
     */
    val noticePing = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /**
     * Screen to open next, or null.
     */
    val openScreen = MutableStateFlow<String?>(null)

    /**
     * The callback keeps the reason it is given, if any, in signedOutReason, then signs out.
     */
    val api: ApiClient = ApiClient(baseUrl, store, { reason ->
        signedOutReason.value = reason
        signedOutLocally()
    })

    val profile: StateFlow<Profile?> = _profile

    /**
     * Why the last sign-out happened, if known.
     */
    val signedOutReason = MutableStateFlow<String?>(null)

    init {
        val cached = store.profileJson?.let {
            // A corrupt or unreadable cached profile decodes to null, so the app starts signed
            // out.
            runCatching { Json { ignoreUnknownKeys = true }.decodeFromString(Profile.serializer(), it) }.getOrNull()
        }
        // A cached profile without a refresh token can never refresh, so start signed out instead.
        _profile.value = if (cached != null && store.refreshToken != null) cached else null
    }

    fun signedIn(profile: Profile) {
        signedOutReason.value = null
        _profile.value = profile
    }

    fun signedOutLocally() {
        store.clear()
        // Also removes the sibling reports and shared folders under the same parent directory.
        payslipDir.deleteRecursively()
        payslipDir.parentFile?.let {
            File(it, "reports").deleteRecursively()
            File(it, "shared").deleteRecursively()
        }
        // The profile is cleared last, so observers see signed-out only after tokens and files are
        // gone.
        _profile.value = null
    }

    /** Reports this device's push token for the signed-in profile; a failure is only logged. */
    suspend fun sendJob(token: String) {
        try {
            api.postNoContent("/api/v1/push/token", PushTokenBody(token))
        } catch (e: ApiException) {
            Log.w("Push", "Push token not sent: ${e.message}")
        }
    }

    fun device() = DeviceInfo(
        platform = "android",
        name = "${Build.MANUFACTURER} ${Build.MODEL}".take(100),
        appVersion = BuildConfig.VERSION_NAME,
        app = BuildConfig.APP_KIND,
    )
}
