// Stand-in for the backend's databases: the in-memory state of the backend stand-in, filled from seed.json at start.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.ImageIO
import vehicle.VehicleStandIn

class User(val id: Long, var phone: String) {
    val hash: String = UUID.nameUUIDFromBytes("user-$id".toByteArray()).toString().replace("-", "")
    var nickName: String? = "用户" + phone.takeLast(4)
    var name: String? = null
    var sex: String? = null
    var headImgUrl: String? = null
    var birthday: String? = null
    var email: String? = null
    var idNumber: String? = null
    var provinceName: String? = null
    var cityName: String? = null
    var securityCode: String? = null
    var engineStartTime: String? = null
    var engineStartTimeSetAt: Long = 0
    var remindSwitch = false
    val createTime = System.currentTimeMillis()
    var lastLoginFrom: String? = null
    var lastLoginAt: Long = 0
}

class Session(val token: String, val userId: Long, val deviceId: String?) {
    val createdAt = System.currentTimeMillis()

    /** ACTIVE, DISPLACED (another device logged in) or ENDED (logged out or replaced on this device). */
    var state = "ACTIVE"
}

class SmsCode(val phone: String, val type: String?, val code: String) {
    val issuedAt = System.currentTimeMillis()
    var used = false
}

class Vehicle(val id: String, val vin: String, val model: JsonObject) {
    var licensePlate: String? = null
    var iccid: String? = null
    var simPhoneNumber: String? = null
    var realNameStatus = 0
    var connected = true
    var owner: JsonObject? = null
    var ble: JsonObject? = null
    var dtcs: JsonArray = JsonArray()
    val createTime = System.currentTimeMillis()
    val modelCode: String get() = model.str("modelCode").orEmpty()
    val energyType: String get() = model.str("energyType") ?: "FUEL"

    // the real-time state the T-box reports
    var latitude = 0.0
    var longitude = 0.0
    var address: String? = null
    var mileage = 0.0
    var fuel = 0
    var soc = 0
    var engineRunning = false
    var engineStopAt = 0L
    var locked = true
    var trunkOpen = false
    var windows = "关闭"
    var ac = "OFF"
    val levels = mutableMapOf("00024" to "OFF", "00029" to "OFF", "00034" to "OFF", "00039" to "OFF", "00044" to "OFF")
    var handBrake = "TENSION"
    var tyres = mapOf("左前" to 250, "右前" to 250, "左后" to 250, "右后" to 250)
    var urea = 80
}

/** A user's relation to a vehicle: OWNER, AUTHORIZED (a shared key) or APPEAL (an owner's appeal). */
class Binding(val id: String, val userId: Long, val vehicle: Vehicle, val type: String) {
    var status = "SUCCEED"
    var isDefault = false
    val time = System.currentTimeMillis()
    var expiryTime: Long? = null
    var functionIds: List<String> = emptyList()
    var appealId: String? = null
    var sharedBy: Long? = null
}

object Store {
    private val random = SecureRandom()
    private val ids = AtomicLong(1000)

    fun nextId(): Long = ids.incrementAndGet()
    fun digits(count: Int): String = (1..count).joinToString("") { random.nextInt(10).toString() }
    fun token(): String = UUID.randomUUID().toString().replace("-", "")

    lateinit var seed: JsonObject
    val users = mutableListOf<User>()
    val sessions = mutableMapOf<String, Session>()
    val sms = mutableMapOf<String, SmsCode>()
    val vehicles = mutableListOf<Vehicle>()
    val bindings = mutableListOf<Binding>()
    val files = mutableMapOf<String, Pair<ByteArray, String>>()

    /** Service groups keep their own tables here, keyed by group name. */
    val tables = mutableMapOf<String, MutableList<JsonObject>>()
    fun table(name: String): MutableList<JsonObject> = tables.getOrPut(name) { mutableListOf() }

    @Synchronized
    fun reset() {
        users.clear(); sessions.clear(); sms.clear(); vehicles.clear(); bindings.clear(); files.clear(); tables.clear()
        val text = Store::class.java.getResourceAsStream("/backend/seed.json")!!.readBytes().toString(Charsets.UTF_8)
        seed = JsonParser.parseString(text).asJsonObject
        seed.arr("files").forEach { f -> placeholderFile(f.asJsonObject) }
        seed.arr("users").forEach { u -> createUser(u.asJsonObject.str("phone")!!).apply { fill(u.asJsonObject) } }
        seed.arr("vehicles").forEach { loadVehicle(it.asJsonObject) }
    }

    private fun User.fill(o: JsonObject) {
        o.str("nickName")?.let { nickName = it }
        name = o.str("name"); sex = o.str("sex"); idNumber = o.str("idNumber"); securityCode = o.str("securityCode")
        provinceName = o.str("provinceName"); cityName = o.str("cityName")
    }

    private fun loadVehicle(o: JsonObject) {
        val model = seed.arr("models").map { it.asJsonObject }.first { it.str("modelCode") == o.str("modelCode") }
        val v = Vehicle(o.str("vehicleId")!!, o.str("vin")!!, model)
        v.licensePlate = o.str("licensePlate"); v.iccid = o.str("iccid"); v.simPhoneNumber = o.str("simPhoneNumber")
        v.realNameStatus = o.get("realNameStatus")?.asInt ?: 0
        v.connected = o.get("connected")?.asBoolean ?: true
        v.owner = o.getAsJsonObject("owner"); v.ble = o.getAsJsonObject("ble"); v.dtcs = o.arr("dtcs")
        v.latitude = o.get("latitude").asDouble; v.longitude = o.get("longitude").asDouble; v.address = o.str("address")
        v.mileage = o.get("mileage").asDouble; v.fuel = o.get("fuel")?.asInt ?: 0; v.soc = o.get("soc")?.asInt ?: 0
        vehicles += v
        o.str("boundTo")?.let { phone ->
            bindings += Binding(nextId().toString(), userByPhone(phone)!!.id, v, "OWNER").apply { isDefault = true }
        }
    }

    fun createUser(phone: String): User = User(nextId(), phone).also { users += it }
    fun userByPhone(phone: String?): User? = users.firstOrNull { it.phone == phone }
    fun userById(id: Long?): User? = users.firstOrNull { it.id == id }
    fun vehicleByVin(vin: String?): Vehicle? = vehicles.firstOrNull { it.vin.equals(vin, true) }
    fun vehicleById(id: String?): Vehicle? = vehicles.firstOrNull { it.id == id }

    /** What a car's telematics unit reports after a Bluetooth command (the car stand-in's link). */
    val telematics = VehicleStandIn.Telematics { vin, locked, trunkOpen, windowsOpen ->
        vehicleByVin(vin)?.let { it.locked = locked; it.trunkOpen = trunkOpen; it.windows = if (windowsOpen) "开启" else "关闭" }
    }

    /** Live bindings of a user (an appeal counts while it is open or after it succeeded). */
    fun bindingsOf(user: User): List<Binding> = bindings.filter {
        it.userId == user.id && (it.type != "AUTHORIZED" || (it.expiryTime ?: Long.MAX_VALUE) > System.currentTimeMillis())
    }

    fun binding(user: User, vin: String?): Binding? =
        bindingsOf(user).firstOrNull { it.vehicle.vin.equals(vin, true) && (it.type != "APPEAL" || it.status == "SUCCEED") }

    /** The vehicle of [vin] as the user may use it: bound as owner, shared to them, or a won appeal. */
    fun usableVehicle(user: User, vin: String?): Vehicle =
        binding(user, vin)?.vehicle ?: fail("160301", "车辆未绑定")

    fun ownerBinding(vehicle: Vehicle): Binding? = bindings.firstOrNull {
        it.vehicle == vehicle && (it.type == "OWNER" || (it.type == "APPEAL" && it.status == "SUCCEED"))
    }

    /**
     * The user a request acts for. A token header, when sent, must belong to a live session (401 when unknown,
     * expired or logged out; 402 when another device has logged in since). The hash must name a user who has a
     * live session.
     */
    fun user(req: Req, hash: String?): User {
        val tokenUser = req.header("token")?.let { userOfToken(it) }
        val user = if (hash.isNullOrEmpty()) tokenUser else users.firstOrNull { it.hash == hash }
        if (user == null || sessions.values.none { it.userId == user.id && it.state == "ACTIVE" && !expired(it) }) {
            throw ApiError("401", "登录已过期", 401)
        }
        if (tokenUser != null && tokenUser != user) throw ApiError("401", "登录已过期", 401)
        return user
    }

    fun userOfToken(token: String): User {
        val session = sessions[token]
        if (session == null || session.state == "ENDED" || expired(session)) throw ApiError("401", "登录已过期", 401)
        if (session.state == "DISPLACED") throw ApiError("402", "账号已在其他设备登录", 402)
        return userById(session.userId)!!
    }

    private const val SESSION_DAYS = 30L
    private fun expired(s: Session) = System.currentTimeMillis() - s.createdAt > SESSION_DAYS * 24 * 3600 * 1000

    /** Opens a session; sessions of the same user on other devices are displaced, one on this device ends. */
    fun login(user: User, deviceId: String?, loginFrom: String?): Session {
        sessions.values.filter { it.userId == user.id && it.state == "ACTIVE" }
            .forEach { it.state = if (it.deviceId == deviceId) "ENDED" else "DISPLACED" }
        user.lastLoginFrom = loginFrom
        user.lastLoginAt = System.currentTimeMillis()
        return Session(token(), user.id, deviceId).also { sessions[it.token] = it }
    }

    /** Issues an SMS code to a phone (the newest code replaces older ones). */
    fun sendCode(phone: String, type: String?): SmsCode {
        val code = SmsCode(phone, type, digits(6))
        sms[phone] = code
        println("[backend] SMS to $phone ($type): ${code.code}")
        return code
    }

    private const val CODE_MINUTES = 5L

    /** Checks (and uses up) the code last sent to the phone. */
    fun checkCode(phone: String?, code: String?) {
        val sent = sms[phone]
        if (sent == null || sent.used || code.isNullOrEmpty() || sent.code != code.trim()) fail("100102", "验证码错误")
        if (System.currentTimeMillis() - sent.issuedAt > CODE_MINUTES * 60 * 1000) fail("100103", "验证码已过期")
        sent.used = true
    }

    fun baseUrl(): String = BackendServer.baseUrl.orEmpty()

    /** A file's download address on this server. */
    fun fileUrl(path: String): String = baseUrl() + "/file-service/v1/fileOperation/download?path=" +
        java.net.URLEncoder.encode(path, "UTF-8")

    /** Seed files: a solid-colour PNG, a small manual PDF under a title, or a text page. */
    private fun placeholderFile(f: JsonObject) {
        val path = f.str("path")!!
        files[path] = when {
            path.endsWith(".png") -> {
                val image = BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB)
                val g = image.createGraphics()
                g.color = Color.decode(f.str("color") ?: "#888888")
                g.fillRect(0, 0, 16, 9)
                g.dispose()
                ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray() to "image/png"
            }
            path.endsWith(".pdf") -> pdf(f.str("text").orEmpty()) to "application/pdf"
            else -> f.str("text").orEmpty().toByteArray() to "text/html; charset=utf-8"
        }
    }

    /** A small manual (ASCII text): a title page, three chapter pages with a line of text each, and an outline of
     *  the chapters with one nested entry. */
    private fun pdf(text: String): ByteArray {
        fun esc(t: String) = t.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
        val chapters = listOf("1 Safety" to "Fasten the seat belts before driving.",
            "2 Driving" to "Press the brake pedal and the start button to start the engine.",
            "3 Maintenance" to "Change the engine oil every 5000 km.")
        val pages = listOf(text to "") + chapters
        fun page(i: Int) = "${6 + 2 * i} 0 R"
        val item = 6 + 2 * pages.size // outline entries: the chapters, then the one under chapter 2
        val objects = mutableListOf(
            "<< /Type /Catalog /Pages 2 0 R /Outlines 3 0 R /PageMode /UseOutlines >>",
            "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { page(it) }}] /Count ${pages.size} >>",
            "<< /Type /Outlines /First $item 0 R /Last ${item + chapters.size - 1} 0 R /Count ${chapters.size + 1} >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Title (${esc(text)}) >>")
        pages.forEachIndexed { i, (heading, line) ->
            val content = "BT /F1 18 Tf 72 720 Td (${esc(heading)}) Tj /F1 12 Tf 0 -32 Td (${esc(line)}) Tj ET"
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents ${7 + 2 * i} 0 R /Resources << /Font << /F1 4 0 R >> >> >>"
            objects += "<< /Length ${content.length} >>\nstream\n$content\nendstream"
        }
        chapters.forEachIndexed { i, (heading, _) ->
            val links = (if (i > 0) " /Prev ${item + i - 1} 0 R" else "") + (if (i < chapters.size - 1) " /Next ${item + i + 1} 0 R" else "") +
                (if (i == 1) " /First ${item + chapters.size} 0 R /Last ${item + chapters.size} 0 R /Count 1" else "")
            objects += "<< /Title (${esc(heading)}) /Parent 3 0 R$links /Dest [${page(i + 1)} /Fit] >>"
        }
        objects += "<< /Title (2.1 Starting the engine) /Parent ${item + 1} 0 R /Dest [${page(2)} /Fit] >>"
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R /Info 5 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }
}

fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
fun JsonObject.arr(name: String): JsonArray = getAsJsonArray(name) ?: JsonArray()
fun JsonObject.strList(name: String): List<String> = arr(name).map { it.asString }

/** A JSON object from pairs (null values left out). */
fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    pairs.forEach { (k, v) ->
        when (v) {
            null -> {}
            is Number -> addProperty(k, v)
            is Boolean -> addProperty(k, v)
            is com.google.gson.JsonElement -> add(k, v)
            else -> addProperty(k, v.toString())
        }
    }
}

/** Distance in km between two WGS-84 points. */
fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val r = 6371.0
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = Math.sin(dLat / 2).let { it * it } +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2).let { it * it }
    return 2 * r * Math.asin(Math.sqrt(a))
}
