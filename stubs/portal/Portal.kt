/*
 * Stand-in for the crewing portal's API (the app's server, which can't be had here). It serves the
 * calls the app makes, from the data file beside it (portal.json) and what the app sends: staff
 * sign-in with lockout, rotating refresh tokens, logout, push tokens and the principal's overview,
 * crew, search, requests, pools, watch list, rotation and sea service PDF. Service and document
 * dates in the data are days relative to today. Run alone: Portal.kt's main [port] [data file];
 * the access token lifetime is the system property portal.accessSeconds (default 300).
 */
package stubs.portal

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import ph.prinetix.shipmanpro.data.*

@Serializable data class User(val id: Int, val username: String, val password: String, val kind: String, val role: String,
    val displayName: String, val principalIds: List<Int>, val locked: Boolean = false)
@Serializable data class Named(val id: Int, val name: String, val principalId: Int = 0)
@Serializable data class Doc(val name: String, val number: String, val expiresInDays: Long)
@Serializable data class Service(val vesselId: Int, val rankId: Int, val type: String, val signOnDays: Long, val signOffDays: Long)
@Serializable data class Evaluation(val id: Int, val vesselId: Int, val rankId: Int, val embarkDays: Long, val disembarkDays: Long,
    val overall: Double, val evaluatedBy: String? = null, val recommendation: String? = null)
@Serializable data class Crew(val id: Int, val firstName: String, val lastName: String, val address: String, val birthDate: String,
    val birthPlace: String, val nationality: String, val rankId: Int, val contact: String, val pools: List<Int>,
    val documents: List<Doc>, val services: List<Service>, val evaluations: List<Evaluation>) {
    val fullName get() = "$firstName $lastName"
}
@Serializable data class Req(val id: Int, val vesselId: Int, val crewId: Int, val rankId: Int, val signOnDays: Long = 0,
    val signOffDays: Long? = null, val remarks: String? = null, val status: String, val requestedDays: Long = 0,
    val decidedDays: Long? = null, val decisionRemarks: String? = null,
    val signOn: String? = null, val signOff: String? = null, val requestedUtc: String? = null)
@Serializable data class Watch(val userId: Int, val crewId: Int, val entryDays: Long, val remarks: String? = null)
@Serializable data class Data(val searchEnabled: Boolean, val users: List<User>, val principals: List<Named>, val vessels: List<Named>,
    val ranks: List<Named>, val crew: List<Crew>, val requests: List<Req>, val watch: List<Watch>)

class Problem(val status: Int, val code: String, val title: String) : Exception(title)

class Portal(dataFile: File, private val accessSeconds: Long = System.getProperty("portal.accessSeconds", "300").toLong()) {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val data = json.decodeFromString(Data.serializer(), dataFile.readText())
    private val requests = data.requests.toMutableList()
    private val watch = data.watch.toMutableList()
    private class Session(val user: User, var access: String, var accessUntil: Instant, var refresh: String)
    private val sessions = ConcurrentHashMap<String, Session>()
    private val failures = ConcurrentHashMap<String, Int>()
    private val lockedUntil = ConcurrentHashMap<String, Instant>()
    /** The push token each user last reported. */
    val pushTokens = ConcurrentHashMap<Int, String>()
    /** Requests being answered now; the start host waits for none. */
    val inFlight = AtomicInteger()
    private lateinit var server: HttpServer

    fun start(port: Int = 0): Int {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { ex -> inFlight.incrementAndGet(); try { answer(ex) } finally { inFlight.decrementAndGet() } }
        server.start()
        return server.address.port
    }

    fun stop() = server.stop(0)

    /** Ends every access token now, so the next call gets a 401 and refreshes. */
    fun expireAccessTokens() = sessions.values.forEach { it.accessUntil = Instant.EPOCH }

    private fun day(days: Long) = LocalDate.now().plusDays(days).toString()
    private fun rank(id: Int) = data.ranks.first { it.id == id }.name
    private fun vessel(id: Int) = data.vessels.first { it.id == id }

    private fun answer(ex: HttpExchange) = synchronized(this) {
        val (status, body, type) = try {
            val path = ex.requestURI.path.removeSuffix("/")
            val q = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val text = ex.requestBody.readBytes().decodeToString()
            route(ex.requestMethod, path, q, text, ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer "))
        } catch (p: Problem) {
            Triple(p.status, """{"code":${Json.encodeToString(p.code)},"title":${Json.encodeToString(p.title)}}""".toByteArray(), "application/problem+json")
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) } else ex.close()
    }

    private inline fun <reified T> ok(value: T) = Triple(200, json.encodeToString(value).toByteArray(), "application/json")
    private val noContent = Triple(204, ByteArray(0), "application/json")

    private fun route(method: String, path: String, q: Map<String, String>, text: String, token: String?): Triple<Int, ByteArray, String> {
        when ("$method $path") {
            "POST /api/v1/auth/staff/sign-in" -> return ok(signIn(json.decodeFromString<SignInBody>(text)))
            "POST /api/v1/auth/refresh" -> return ok(refresh(json.decodeFromString<RefreshBody>(text).refreshToken))
            "POST /api/v1/auth/logout" -> { sessions.values.removeIf { it.access == token }; return noContent }
        }
        val session = sessions.values.firstOrNull { it.access == token && it.accessUntil.isAfter(Instant.now()) }
            ?: throw Problem(401, "unauthorized", "Sign in again.")
        val user = session.user
        if (user.locked) throw Problem(403, "access_locked", "This account is locked. Contact your crewing office.")
        if (method == "POST" && path == "/api/v1/push/token") {
            pushTokens[user.id] = json.decodeFromString<PushTokenBody>(text).token
            return noContent
        }
        if (user.kind != "principal") throw Problem(403, "forbidden", "This app is for principals.")
        return principal(user, method, path.removePrefix("/api/v1/principal/").split("/"), q, text)
    }

    private fun signIn(body: SignInBody): TokenResponse {
        val name = body.username.trim().lowercase()
        lockedUntil[name]?.takeIf { it.isAfter(Instant.now()) }?.let {
            throw Problem(429, "locked_out", "Too many wrong passwords. Try again after $it.")
        }
        val user = data.users.firstOrNull { it.username == name && it.password == body.password }
        if (user == null) {
            val count = failures.merge(name, 1, Int::plus)!!
            if (count >= 3) {
                failures.remove(name)
                val until = Instant.now().plusSeconds(15 * 60).truncatedTo(java.time.temporal.ChronoUnit.SECONDS)
                lockedUntil[name] = until
                throw Problem(429, "locked_out", "Too many wrong passwords. Try again after $until.")
            }
            throw Problem(401, "invalid_credentials", "The username or password is wrong.")
        }
        failures.remove(name)
        if (user.locked) throw Problem(403, "access_locked", "This account is locked. Contact your crewing office.")
        return issue(Session(user, "", Instant.EPOCH, ""))
    }

    private fun refresh(token: String): TokenResponse {
        val session = sessions.remove(token) ?: throw Problem(401, "invalid_refresh", "Your session has ended. Sign in again.")
        if (session.user.locked) throw Problem(403, "access_locked", "This account is locked. Contact your crewing office.")
        return issue(session)
    }

    private fun issue(s: Session): TokenResponse {
        s.access = UUID.randomUUID().toString()
        s.refresh = UUID.randomUUID().toString()
        s.accessUntil = Instant.now().plusSeconds(accessSeconds)
        sessions[s.refresh] = s
        val u = s.user
        return TokenResponse(s.access, s.accessUntil.toString(), s.refresh, Instant.now().plusSeconds(30L * 86400).toString(), u.id,
            Profile(u.kind, u.role, u.id, null, u.username, u.displayName, principalIds = u.principalIds))
    }

    private fun docStatus(days: Long) = when { days < 0 -> "expired"; days <= 90 -> "expiring"; else -> "valid" }

    private fun principal(user: User, method: String, p: List<String>, q: Map<String, String>, text: String): Triple<Int, ByteArray, String> {
        val vessels = data.vessels.filter { it.principalId in user.principalIds }
        val vesselIds = vessels.map { it.id }.toSet()
        // The crew a principal may see: on their vessels (any time) or in their pools.
        val visible = data.crew.filter { c -> c.services.any { it.vesselId in vesselIds } || c.pools.any { it in user.principalIds } }
        fun crew(id: Int) = visible.firstOrNull { it.id == id } ?: throw Problem(404, "not_found", "No such crew member.")
        fun watched(c: Crew) = watch.any { it.userId == user.id && it.crewId == c.id }
        fun ownVessel(id: Int) = vessels.firstOrNull { it.id == id } ?: throw Problem(404, "not_found", "No such vessel.")
        val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        return when {
            method == "GET" && p == listOf("overview") -> {
                val services = data.crew.flatMap { it.services }
                val rows = vessels.map { v ->
                    val on = services.filter { it.vesselId == v.id && it.type == "c" }
                    PrincipalVesselRow(v.id, v.name, data.principals.first { it.id == v.principalId }.name, on.size,
                        services.count { it.vesselId == v.id && it.type == "p" },
                        on.count { it.signOffDays in 0..60 }, on.count { it.signOffDays < 0 },
                        on.map { it.signOffDays }.filter { it >= 0 }.minOrNull()?.let(::day))
                }
                ok(PrincipalOverview(rows.sumOf { it.onboard }, rows.sumOf { it.planned }, rows.sumOf { it.signingOff },
                    rows.sumOf { it.overdue }, rows, data.searchEnabled))
            }
            method == "GET" && p.size == 3 && p[0] == "vessels" && p[2] == "crew" -> {
                val v = ownVessel(p[1].toInt())
                val type = if (q["service"] == "p") "p" else "c"
                ok(data.crew.flatMap { c -> c.services.filter { it.vesselId == v.id && it.type == type }.map { c to it } }.map { (c, s) ->
                    val book = c.documents.firstOrNull { it.name == "Seaman's book" }
                    val passport = c.documents.firstOrNull { it.name == "Passport" }
                    PrincipalCrewRow(c.id, c.fullName, rank(s.rankId), day(s.signOnDays), day(s.signOffDays),
                        book?.number, book?.let { day(it.expiresInDays) }, book?.let { docStatus(it.expiresInDays) },
                        passport?.number, passport?.let { day(it.expiresInDays) }, passport?.let { docStatus(it.expiresInDays) })
                })
            }
            method == "GET" && p.size == 3 && p[0] == "vessels" && p[2] == "rotation" -> {
                val v = ownVessel(p[1].toInt())
                val year = q["year"]?.toIntOrNull() ?: LocalDate.now().year
                val first = LocalDate.of(year, 1, 1); val last = LocalDate.of(year, 12, 31)
                ok(data.crew.flatMap { c -> c.services.filter { it.vesselId == v.id }.map { c to it } }.mapNotNull { (c, s) ->
                    val on = LocalDate.parse(day(s.signOnDays)); val off = LocalDate.parse(day(s.signOffDays))
                    if (off < first || on > last) null
                    else PrincipalRotationBar(c.id, c.fullName, rank(s.rankId), s.type, maxOf(on, first).toString(), minOf(off, last).toString())
                })
            }
            method == "GET" && p.size == 2 && p[0] == "crew" -> {
                val c = crew(p[1].toInt())
                ok(PrincipalCrewCard(c.id, c.fullName, rank(c.rankId), c.birthDate, c.birthPlace, c.nationality,
                    c.services.sortedByDescending { it.signOnDays }.map {
                        PrincipalService(vessel(it.vesselId).name, rank(it.rankId), mapOf("c" to "On board", "p" to "Planned")[it.type] ?: "Past",
                            day(it.signOnDays), day(it.signOffDays))
                    },
                    c.documents.map { PrincipalDocument(it.name, it.number, day(it.expiresInDays), docStatus(it.expiresInDays)) },
                    c.pools.any { it in user.principalIds }, watched(c),
                    c.evaluations.map { PrincipalEvaluation(it.id, vessel(it.vesselId).name, rank(it.rankId), day(it.embarkDays), day(it.disembarkDays), it.overall, it.evaluatedBy, it.recommendation) }))
            }
            method == "GET" && p == listOf("search-crew") -> {
                val f = listOf("firstName", "lastName", "address").map { q[it].orEmpty().trim() }
                if (f.all { it.isEmpty() }) throw Problem(400, "bad_request", "Enter a first name, a last name or an address.")
                val hits = visible.filter { c -> listOf(c.firstName, c.lastName, c.address).zip(f).all { (v, t) -> v.contains(t, true) } }
                ok(PrincipalSearchResult(hits.drop((page - 1) * 20).take(20).map { c ->
                    PrincipalSearchRow(c.id, c.fullName, rank(c.rankId), true,
                        c.services.maxByOrNull { it.signOnDays }?.let { vessel(it.vesselId).name }.orEmpty(), c.address)
                }, hits.size, page, 20))
            }
            method == "GET" && p == listOf("requests") ->
                ok(requests.filter { it.vesselId in vesselIds && (q["status"] == null || it.status.equals(q["status"], true)) }
                    .sortedByDescending { it.id }.map { r ->
                        val c = data.crew.first { it.id == r.crewId }
                        PrincipalRequest(r.id, r.vesselId, vessel(r.vesselId).name, c.id, c.fullName, rank(r.rankId),
                            r.signOn ?: day(r.signOnDays), r.signOff ?: r.signOffDays?.let(::day), r.remarks, r.status,
                            r.requestedUtc ?: "${day(r.requestedDays)}T08:00:00Z", r.decidedDays?.let { "${day(it)}T08:00:00Z" }, r.decisionRemarks)
                    })
            method == "POST" && p == listOf("requests") -> {
                val b = json.decodeFromString<NewRequestBody>(text)
                ownVessel(b.vesselId); crew(b.crewId)
                if (data.ranks.none { it.id == b.rankId }) throw Problem(400, "bad_request", "Choose a rank.")
                if (b.signOff != null && b.signOff!! < b.signOn) throw Problem(400, "bad_request", "The sign-off date is before the joining date.")
                requests += Req((requests.maxOfOrNull { it.id } ?: 0) + 1, b.vesselId, b.crewId, b.rankId, status = "Pending",
                    remarks = b.remarks, signOn = b.signOn, signOff = b.signOff, requestedUtc = Instant.now().toString())
                Triple(201, ByteArray(0), "application/json")
            }
            method == "DELETE" && p.size == 2 && p[0] == "requests" -> {
                val i = requests.indexOfFirst { it.id == p[1].toIntOrNull() && it.vesselId in vesselIds }
                if (i < 0) throw Problem(404, "not_found", "No such request.")
                if (requests[i].status != "Pending") throw Problem(409, "conflict", "Only a pending request can be withdrawn.")
                requests[i] = requests[i].copy(status = "Withdrawn")
                noContent
            }
            method == "GET" && p == listOf("vessels") -> ok(vessels.map { PrincipalLookup(it.id, it.name) })
            method == "GET" && p == listOf("ranks") -> ok(data.ranks.map { PrincipalLookup(it.id, it.name) })
            method == "GET" && p == listOf("requests", "crew") -> {
                val v = ownVessel(q["vesselId"]?.toIntOrNull() ?: 0)
                val term = q["term"].orEmpty().trim()
                ok(data.crew.filter { v.principalId in it.pools && it.fullName.contains(term, true) }.map { PrincipalLookup(it.id, it.fullName) })
            }
            method == "GET" && p == listOf("pools") -> ok(data.principals.filter { it.id in user.principalIds }.map { PrincipalLookup(it.id, it.name) })
            method == "GET" && p == listOf("pool") -> {
                val pid = q["principalId"]?.toIntOrNull()?.takeIf { it in user.principalIds } ?: throw Problem(404, "not_found", "No such pool.")
                val rows = data.crew.filter { pid in it.pools }.map { c ->
                    val aboard = c.services.any { it.type == "c" }
                    c to PrincipalPoolRow(c.id, c.fullName, rank(c.rankId), true, if (aboard) "On board" else "On vacation",
                        watched(c))
                }.filter { (c, r) ->
                    (q["state"] ?: "all") == "all" || (q["state"] == "onboard") == (r.state == "On board")
                }.filter { (c, _) ->
                    c.firstName.contains(q["firstName"].orEmpty().trim(), true) && c.lastName.contains(q["lastName"].orEmpty().trim(), true)
                }.map { it.second }
                ok(PrincipalPoolPage(rows.drop((page - 1) * 25).take(25), rows.size, page, 25))
            }
            method == "GET" && p == listOf("watchlist") -> {
                val rows = watch.filter { it.userId == user.id }.map { w ->
                    val c = data.crew.first { it.id == w.crewId }
                    PrincipalWatchRow(c.id, c.fullName, c.contact, "W-${user.id}-${c.id}", day(w.entryDays), w.remarks)
                }
                ok(PrincipalWatchPage(rows.drop((page - 1) * 25).take(25), rows.size, page, 25))
            }
            method == "POST" && p.size == 2 && p[0] == "watchlist" -> {
                val c = crew(p[1].toInt())
                if (c.pools.none { it in user.principalIds }) throw Problem(400, "bad_request", "Only pool crew can be watched.")
                if (!watched(c)) watch += Watch(user.id, c.id, 0)
                noContent
            }
            method == "GET" && p.size == 3 && p[0] == "reports" && p[1] == "sea-service" ->
                Triple(200, seaService(crew(p[2].toInt())), "application/pdf")
            else -> throw Problem(404, "not_found", "No such call.")
        }
    }

    /** A real PDF of the crew member's services. */
    private fun seaService(c: Crew): ByteArray = PDDocument().use { doc ->
        val page = PDPage().also(doc::addPage)
        PDPageContentStream(doc, page).use { s ->
            s.beginText()
            s.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 11f)
            s.setLeading(16f)
            s.newLineAtOffset(50f, 740f)
            listOf("Sea service report", "${c.fullName}, ${rank(c.rankId)}", "").plus(c.services.sortedBy { it.signOnDays }.map {
                "${vessel(it.vesselId).name}  ${rank(it.rankId)}  ${day(it.signOnDays)} to ${day(it.signOffDays)}"
            }).forEach { s.showText(it); s.newLine() }
            s.endText()
        }
        ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
    }
}

fun main(args: Array<String>) {
    val portal = Portal(File(args.getOrElse(1) { "stubs/portal/portal.json" }))
    val port = portal.start(args.getOrNull(0)?.toInt() ?: 0)
    println("Portal stand-in on http://127.0.0.1:$port/")
}
