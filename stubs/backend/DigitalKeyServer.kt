// Stand-in for the digital-key server the key SDK talks to (not to be had): one JSON endpoint at the path the app
// configures, the operation named in the body. Init tokens go only to a user this backend knows (mobile and userId
// of an account); activation (sign data, act-auth signature over the car's challenge, key download) only to a user
// holding a key for the vehicle; keys, shares and tokens are kept in the backend's Store tables and computed from the requests.
// Key lists pass through the SDK's own CryptoHelper.encrypt, as the SDK decrypts them.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.quariria.key.crypto.CryptoHelper
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64

object DigitalKeyServer : RouteGroup {
    const val PATH = "sdk/apis/v3/business/operation"
    private const val MAX_SHARED = 5
    private const val OWNER_KPRE = "16492674417408" // all four functions, as the app builds a kpre (hex f0000000300)
    private const val OWNER_YEARS = 10L
    /** Key styles as the app queries them: its own keys with flag 6 (2 | 4), the keys it shared with flag 4. */
    private const val OWNER_STYLE = 2
    private const val SHARED_STYLE = 4

    /** Key states kept on the server; the status reported is computed from them and the validity window. */
    private const val REVOKED = 5
    private const val FROZEN = 3
    private const val DISABLED = 6

    private class Refused(val code: Int, message: String) : RuntimeException(message)

    override fun register(routes: Routes) = with(routes) {
        post(PATH) { r ->
            try {
                answer(0, "success", operate(r))
            } catch (e: Refused) {
                answer(e.code, e.message.orEmpty(), null)
            }
        }
    }

    private fun answer(code: Int, msg: String, data: JsonObject?) = JsonObject().apply {
        addProperty("code", code)
        addProperty("msg", msg)
        if (data != null) add("data", data)
    }

    private fun operate(r: Req): JsonObject = when (r.b("operation")) {
        "token" -> token(r)
        "signData" -> keyOf(holding(user(r), r.b("vin")))
        "actAuth" -> actAuth(user(r), r.b("vin"), r.b("data"))
        "keyDownload" -> download(user(r), r.b("vin"), r.b("data"))
        "ownedKeys" -> list(r) { u, k -> k.str("ownerUserId") == u.id.toString() && k.int("style") == OWNER_STYLE || k.str("recMobileNo") == u.phone }
        "sharedKeys" -> list(r) { u, k -> k.str("ownerUserId") == u.id.toString() && k.int("style") == SHARED_STYLE }
        "share" -> share(user(r), r)
        "revoke" -> mine(user(r), r.b("keyId")).run { addProperty("state", REVOKED); keyOf(this) }
        "freezeOrThaw" -> mine(user(r), r.b("keyId")).run {
            if (r.b("freezeFlag") == "1") addProperty("state", FROZEN) else remove("state"); keyOf(this)
        }
        "disable" -> disable(user(r), r.b("vin"))
        "actState" -> JsonObject().apply {
            val u = user(r)
            val enabled = keys().any { held(u, it) && it.str("vin").equals(r.b("vin"), true) && status(it) == 2 && it.has("activated") }
            addProperty("state", if (enabled) 0 else 1)
        }
        "logout" -> {
            val token = r.b("authorization")
            Store.table("dk_tokens").removeIf { it.str("token") == token }
            JsonObject()
        }
        else -> throw Refused(3000, "未知操作")
    }

    private fun keys() = Store.table("dk_keys")

    /** The server's signing key; a car is provisioned with its public half to check activations. */
    private val signer = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    val publicKey: PublicKey get() = signer.public

    /** The key the user may activate on the vehicle: the owner's key, or a valid key shared to the user. */
    private fun holding(user: User, vin: String?): JsonObject =
        keys().firstOrNull { it.int("style") == SHARED_STYLE && it.str("recMobileNo") == user.phone && it.str("vin").equals(vin, true) && status(it) == 2 }
            ?: owner(user, vin)

    /** Signs the vehicle's bind challenge for a user who holds a key for it, and remembers the challenge. */
    private fun actAuth(user: User, vin: String?, data: String?): JsonObject {
        val key = holding(user, vin)
        if (data.isNullOrEmpty()) throw Refused(3000, "参数有误")
        Store.table("dk_activations") += JsonObject().apply {
            addProperty("keyId", key.str("keyId"))
            addProperty("data", data)
        }
        val signature = Signature.getInstance("SHA256withECDSA").apply {
            initSign(signer.private)
            update("${key.str("vin")}:$data".toByteArray())
        }.sign()
        return JsonObject().apply { addProperty("signature", Base64.getEncoder().encodeToString(signature)) }
    }

    /** The key, activated: with the vehicle-verified challenge of an act-auth (type 2), or directly (type 1, no data). */
    private fun download(user: User, vin: String?, data: String?): JsonObject {
        val key = holding(user, vin)
        if (!data.isNullOrEmpty() && Store.table("dk_activations").none { it.str("keyId") == key.str("keyId") && it.str("data") == data }) {
            throw Refused(1026, "车辆未验证此次激活")
        }
        key.addProperty("activated", true)
        return keyOf(key)
    }

    /** The init token: only for a backend account whose mobile and userId (id or hash) match. */
    private fun token(r: Req): JsonObject {
        val mobile = r.b("mobile")
        val userId = r.b("userId")
        if (mobile.isNullOrEmpty() || userId.isNullOrEmpty() || r.b("secureElementId").isNullOrEmpty()) throw Refused(3000, "参数有误")
        val user = Store.userByPhone(mobile)?.takeIf { it.id.toString() == userId || it.hash == userId }
            ?: throw Refused(102, "未知用户")
        val token = Store.token()
        Store.table("dk_tokens") += JsonObject().apply {
            addProperty("token", token)
            addProperty("userId", user.id)
            addProperty("time", System.currentTimeMillis())
        }
        return JsonObject().apply { addProperty("token", token) }
    }

    private fun user(r: Req): User {
        val token = r.b("authorization")
        val entry = Store.table("dk_tokens").firstOrNull { it.str("token") == token } ?: throw Refused(102, "未授权")
        return Store.userById(entry.get("userId").asLong) ?: throw Refused(102, "未授权")
    }

    /** The owner key of a vehicle the user is bound to as owner, issued on first download. */
    private fun owner(user: User, vin: String?): JsonObject {
        val vehicle = Store.vehicleByVin(vin) ?: throw Refused(3000, "未知车辆")
        if (Store.ownerBinding(vehicle)?.userId != user.id) throw Refused(1026, "非车主")
        return keys().firstOrNull { it.int("style") == OWNER_STYLE && it.str("vin") == vehicle.vin && it.str("ownerUserId") == user.id.toString() && it.int("state") != DISABLED }
            ?: newKey(user, vehicle.vin, OWNER_STYLE, OWNER_KPRE, System.currentTimeMillis(),
                System.currentTimeMillis() + OWNER_YEARS * 365 * 24 * 3600 * 1000, null)
    }

    private fun newKey(user: User, vin: String, style: Int, kpre: String, start: Long, end: Long, receiver: String?) =
        JsonObject().apply {
            addProperty("keyId", Store.token())
            addProperty("vin", vin)
            addProperty("kpre", kpre)
            addProperty("style", style)
            addProperty("startDate", start)
            addProperty("endDate", end)
            addProperty("createDate", System.currentTimeMillis())
            addProperty("ownerUserId", user.id.toString())
            addProperty("ownerMobileNo", user.phone)
            if (receiver != null) addProperty("recMobileNo", receiver)
            keys() += this
        }

    private fun held(user: User, k: JsonObject) = k.str("ownerUserId") == user.id.toString() && k.int("style") == OWNER_STYLE || k.str("recMobileNo") == user.phone

    /** 1 not yet valid, 2 valid, 4 expired, or the state the server holds (frozen, revoked, disabled). */
    private fun status(k: JsonObject): Int {
        k.int("state")?.let { return it }
        val now = System.currentTimeMillis()
        return when {
            now < k.get("startDate").asLong -> 1
            now > k.get("endDate").asLong -> 4
            else -> 2
        }
    }

    private fun list(r: Req, select: (User, JsonObject) -> Boolean): JsonObject {
        val user = user(r)
        val vins = r.bList("vinList").map { it.uppercase() }
        val styles = r.bList("styleList").map { it.toInt() }
        val statuses = r.bList("statusList").map { it.toInt() }
        val all = keys().filter { select(user, it) && it.str("vin")!!.uppercase() in vins && it.int("style") in styles && status(it) in statuses }
        if (all.isEmpty()) throw Refused(9999, "无钥匙")
        val paged = r.b("pageFlag") == "true"
        val page = Page(all, r.b("pageNo")?.toIntOrNull() ?: 1, if (paged) r.b("pageSize")?.toIntOrNull() ?: 10 else all.size)
        val result = JsonObject().apply {
            add("result", JsonArray().apply { page.items.forEach { k -> add(k.deepCopy().apply { addProperty("status", status(k)) }) } })
            addProperty("pageNo", page.pageIndex)
            addProperty("pageSize", page.pageSize)
            addProperty("totalCount", page.totalCount)
        }
        return JsonObject().apply { addProperty("resData", CryptoHelper.getInstance().encrypt(result.toString())) }
    }

    private fun share(user: User, r: Req): JsonObject {
        val vin = r.b("vin")
        val receiver = r.b("receiverMobile")
        val kpre = r.b("kpre")
        val start = r.b("startTimestamp")?.toLongOrNull()
        val end = r.b("endTimestamp")?.toLongOrNull()
        if (receiver == null || !Regex("^1\\d{10}$").matches(receiver) || receiver == user.phone || kpre.isNullOrEmpty()
            || start == null || end == null || end <= start) throw Refused(3000, "参数有误")
        val ownerKey = owner(user, vin)
        val live = keys().count { it.int("style") == SHARED_STYLE && it.str("vin") == ownerKey.str("vin") && status(it) in 1..3 }
        if (live >= MAX_SHARED) throw Refused(3004, "每辆车最多分享${MAX_SHARED}把钥匙")
        return keyOf(newKey(user, ownerKey.str("vin")!!, SHARED_STYLE, kpre, start, end, receiver))
    }

    /** A shared key the user gave out. */
    private fun mine(user: User, keyId: String?): JsonObject =
        keys().firstOrNull { it.str("keyId") == keyId && it.int("style") == SHARED_STYLE && it.str("ownerUserId") == user.id.toString() }
            ?: throw Refused(3003, "无此分享钥匙")

    private fun disable(user: User, vin: String?): JsonObject {
        val held = keys().filter { held(user, it) && it.str("vin").equals(vin, true) && status(it) in 1..3 }
        if (held.isEmpty()) throw Refused(3003, "该车辆无可用钥匙")
        held.forEach { it.addProperty("state", DISABLED) }
        return JsonObject()
    }

    private fun keyOf(k: JsonObject) = k.deepCopy().apply { addProperty("status", status(k)) }

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonObject.int(name: String): Int? = get(name)?.takeIf { !it.isJsonNull }?.asInt
}
