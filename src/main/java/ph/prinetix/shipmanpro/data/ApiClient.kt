/*
 * Sends JSON requests to one server over OkHttp, adding the stored bearer token and, on a 401,
 * refreshing tokens once through a second client before retrying the request. The typed helpers
 * serialize with the shared Json instance and all funnel into call, which runs on the IO
 * dispatcher and returns the body text. A non-2xx body becomes an ApiException through problem and
 * parseProblem, and an I/O failure becomes an "offline" ApiException with status 0. A successful
 * refresh writes the new tokens back through save, and onSignedOut fires when a refresh fails or
 * an access_locked error arrives while a refresh token is held.
 */
package ph.prinetix.shipmanpro.data

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * HTTP client that attaches the access token, refreshes once on 401 (concurrent
 * refreshes collapse onto one call), and turns error bodies into [ApiException]
 * with the server's `title` as the message.
 */
class ApiClient(
    baseUrl: String,
    private val store: TokenStore,
    /** Fired when sign-out happens; carries the lockout message, if any. */
    private val onSignedOut: (reason: String?) -> Unit = {},
    val json: Json = Json { ignoreUnknownKeys = true; encodeDefaults = true },
) {
    private val base = baseUrl.trimEnd('/')
    // This client has no interceptor or authenticator, so refreshBlocking uses it to keep the
    // refresh call from carrying the old token or re-entering the authenticator.
    private val plain = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    private val jsonType = "application/json; charset=utf-8".toMediaType()
    private val refreshLock = Any()
    // Set inside refreshBlocking and read right after it, both under refreshLock, so the
    // authenticator sees the error from its own refresh attempt.
    private var refreshProblem: ApiException? = null

    private val http: OkHttpClient = plain.newBuilder()
        .addInterceptor { chain ->
            val tok = store.accessToken
            val req = chain.request()
            // Without a stored token the request goes out unchanged.
            chain.proceed(if (tok != null) req.newBuilder().header("Authorization", "Bearer $tok").build() else req)
        }
        .authenticator { _, response ->
            if (response.request.header("X-Retried") != null || response.request.url.encodedPath.startsWith("/api/v1/auth/")) {
                return@authenticator null
            }
            // This is the token the failed request was sent with, or null if it had no
            // Authorization header.
            val used = response.request.header("Authorization")?.removePrefix("Bearer ")
            synchronized(refreshLock) {
                // Another waiter already refreshed — just reuse the new token.
                if (store.accessToken != null && store.accessToken != used) {
                    // The X-Retried header makes a second 401 on this request stop at the first
                    // check.
                    return@synchronized response.request.newBuilder()
                        .header("Authorization", "Bearer ${store.accessToken}")
                        .header("X-Retried", "1").build()
                }
                refreshProblem = null
                // runCatching turns network and decode exceptions into null as well, so they sign
                // the user out like a rejected refresh, but only an error response sets
                // refreshProblem.
                val fresh = runCatching { refreshBlocking() }.getOrNull()
                if (fresh == null) {
                    // The server's message is passed on only when the refresh failed with code
                    // access_locked; every other failure reports null.
                    onSignedOut(refreshProblem?.let { if (it.code == "access_locked") it.message else null })
                    null
                } else {
                    response.request.newBuilder()
                        .header("Authorization", "Bearer ${fresh.accessToken}")
                        .header("X-Retried", "1").build()
                }
            }
        }
        .build()

    private fun refreshBlocking(): TokenResponse? {
        // With no refresh token no request is made and refreshProblem stays null, so the sign-out
        // carries no reason.
        val refresh = store.refreshToken ?: return null
        val req = Request.Builder()
            .url("$base/api/v1/auth/refresh")
            .post(json.encodeToString(RefreshBody.serializer(), RefreshBody(refresh)).toRequestBody(jsonType))
            .build()
        plain.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) {
                refreshProblem = parseProblem(resp.code, resp.body?.string() ?: "")
                return null
            }
            val tokens = json.decodeFromString(TokenResponse.serializer(), resp.body!!.string())
            // Saving before returning updates store.accessToken, which later waiters compare
            // against the token they used, so they retry instead of refreshing again.
            save(tokens)
            return tokens
        }
    }

    fun save(tokens: TokenResponse) {
        store.accessToken = tokens.accessToken
        store.refreshToken = tokens.refreshToken
        store.profileJson = json.encodeToString(Profile.serializer(), tokens.profile)
    }

    // The serializer is looked up in json.serializersModule, so contextual serializers registered
    // there apply; this needs T reified, hence inline.
    suspend inline fun <reified T> get(path: String): T =
        json.decodeFromString(json.serializersModule.serializer<T>(), call("GET", path, null))

    suspend inline fun <reified B, reified T> post(path: String, body: B): T =
        json.decodeFromString(
            json.serializersModule.serializer<T>(),
            call("POST", path, json.encodeToString(json.serializersModule.serializer<B>(), body)),
        )

    suspend inline fun <reified B> postNoContent(path: String, body: B) {
        call("POST", path, json.encodeToString(json.serializersModule.serializer<B>(), body))
    }

    // The empty string becomes a zero-length JSON body, because OkHttp refuses a POST without a
    // body.
    suspend fun postNoBody(path: String) { call("POST", path, "") }

    suspend inline fun <reified B> put(path: String, body: B) {
        call("PUT", path, json.encodeToString(json.serializersModule.serializer<B>(), body))
    }

    suspend fun delete(path: String) { call("DELETE", path, null) }

    inline fun <reified T> decode(text: String): T =
        json.decodeFromString(json.serializersModule.serializer<T>(), text)

    /** Fetches the raw bytes at [path]. */
    suspend fun getBytes(path: String): ByteArray = withContext(Dispatchers.IO) {
        // This goes through http, so it gets the token and the 401 refresh just like call.
        val req = Request.Builder().url("$base$path").get().build()
        try {
            http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) throw problem(resp.code, resp.body?.string() ?: "")
                resp.body!!.bytes()
            }
        } catch (e: IOException) {
            throw ApiException(0, "offline", "Cannot reach the server. Check your connection and try again.")
        }
    }

    // @PublishedApi lets the public inline helpers call this internal function.
    @PublishedApi
    internal suspend fun call(method: String, path: String, body: String?): String = withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url("$base$path")
            .method(
                method,
                when {
                    body != null -> body.toRequestBody(jsonType)
                    // For example, a DELETE with no body is sent bodiless, while a POST or PUT
                    // with no body gets an empty JSON body.
                    method == "GET" || method == "DELETE" -> null
                    else -> "".toRequestBody(jsonType)
                },
            )
            .build()
        try {
            http.newCall(req).execute().use { resp ->
                val text = resp.body?.string() ?: ""
                if (!resp.isSuccessful) throw problem(resp.code, text)
                text
            }
        } catch (e: IOException) {
            throw ApiException(0, "offline", "Cannot reach the server. Check your connection and try again.")
        }
    }

    private fun problem(status: Int, text: String): ApiException {
        val e = parseProblem(status, text)
        // Only this path notifies on access_locked, and only while a refresh token is held; the
        // refresh path uses parseProblem directly and lets the authenticator notify once.
        if (e.code == "access_locked" && store.refreshToken != null) onSignedOut(e.message)
        return e
    }

    private fun parseProblem(status: Int, text: String): ApiException {
        // Text that is not a JSON object yields null here, so a 500 with an HTML body ends as
        // "Something went wrong (500)." and a 429 without a title gets the wait message.
        val obj = runCatching { json.parseToJsonElement(text).jsonObject }.getOrNull()
        val code = obj?.get("code")?.jsonPrimitive?.contentOrNull
        val title = obj?.get("title")?.jsonPrimitive?.contentOrNull
        // Lockout titles are turned into a locally built message.
        if (code == "locked_out" && title != null) {
            return ApiException(status, code, localLockoutMessage(title))
        }
        return ApiException(status, code, title ?: if (status == 429) "Too many tries. Wait a minute and try again." else "Something went wrong ($status).")
    }
}
