// Stand-in for the backend's user-center and verify-service: SMS codes, phone and third-party login, sessions,
// the user profile, the security code, the engine start time, push binding, feedback and head-unit QR login.
package backend

import com.nx.kv.muserinfo.model.CheckExistCode
import com.nx.kv.muserinfo.model.CheckExistData
import com.nx.kv.muserinfo.model.EngineStartTimeModel
import com.nx.kv.muserinfo.model.HideBean
import com.nx.kv.muserinfo.model.LoginBean
import com.nx.kv.muserinfo.model.LoginData
import com.nx.kv.muserinfo.model.LoginHistoryUntil
import com.nx.kv.muserinfo.model.OnlineStatusData
import com.nx.kv.muserinfo.model.OnlineStatusModel
import com.nx.kv.muserinfo.model.RealnameModel
import com.nx.kv.muserinfo.model.RealnameSwitch
import com.nx.kv.muserinfo.model.UserInfoBean
import com.nx.kv.muserinfo.model.UserInfoData
import com.nx.kv.muserinfo.model.engineStartTimeData

object UserCenter : RouteGroup {
    private val PHONE = Regex("^1\\d{10}$")

    /** Code types a stranger may ask for; the others go to a registered user's phone only. */
    private val OPEN_TYPES = setOf("LOGIN", "PLAT_BIND", "UPDATE_PHONE")

    override fun register(routes: Routes) = with(routes) {
        get("verify-service/v1/code") { r ->
            val phone = r.q("phoneNumber").orEmpty()
            if (!PHONE.matches(phone)) fail("100101", "手机号格式错误")
            if (r.q("type") !in OPEN_TYPES && Store.userByPhone(phone) == null) fail("100301", "用户不存在")
            Store.sendCode(phone, r.q("type"))
            ok()
        }
        post("verify-service/v1/check") { r ->
            Store.checkCode(r.b("phoneNumber"), r.b("code"))
            ok()
        }
        post("user-center/v1/login/sms") { r ->
            val phone = r.b("phoneNumber").orEmpty()
            if (!PHONE.matches(phone)) fail("100101", "手机号格式错误")
            Store.checkCode(phone, r.b("verificationCode"))
            val user = Store.userByPhone(phone) ?: Store.createUser(phone)
            loginBean(user, r)
        }
        post("user-center/v1/logout") { r ->
            val token = r.b("token") ?: r.header("token") ?: throw ApiError("401", "登录已过期", 401)
            Store.userOfToken(token)
            Store.sessions[token]!!.state = "ENDED"
            ok()
        }
        post("user-center/v1/login/third") { r ->
            val openId = r.b("openId") ?: fail("100205", "缺少第三方账号")
            val user = Store.users.firstOrNull { thirdIds(it)[r.b("type")] == openId }
                ?: return@post coded(LoginBean(), "100206", "第三方账号未绑定手机号")
            loginBean(user, r)
        }
        post("user-center/v1/users/third_bind") { r ->
            val phone = r.b("phoneNumber").orEmpty()
            if (!PHONE.matches(phone)) fail("100101", "手机号格式错误")
            val openId = r.b("openId") ?: fail("100205", "缺少第三方账号")
            Store.checkCode(phone, r.b("verificationCode"))
            val user = Store.userByPhone(phone) ?: Store.createUser(phone).apply {
                nickName = r.b("nickName") ?: nickName
                headImgUrl = r.b("headImgUrl")
                sex = r.b("sex")
            }
            Store.table("thirdBindings").removeIf { it.str("type") == r.b("type") && it.str("openId") == openId }
            Store.table("thirdBindings") += obj("type" to r.b("type"), "openId" to openId, "userId" to user.id)
            loginBean(user, r)
        }
        get("user-center/v1/users/{hash}") { r -> ok(UserInfoBean(userInfo(Store.user(r, r.param("hash"))))) }
        put("user-center/v1/users/{hash}") { r ->
            val user = Store.user(r, r.param("hash"))
            r.b("nickName")?.let {
                if (it.isBlank() || it.length > 20) fail("100302", "昵称需为1-20个字符")
                user.nickName = it
            }
            r.b("sex")?.let { user.sex = it }
            r.b("headImgUrl")?.let { user.headImgUrl = it }
            r.b("birthday")?.let { user.birthday = it }
            r.b("email")?.let { user.email = it }
            r.b("name")?.let { user.name = it }
            r.b("provinceName")?.let { user.provinceName = it }
            r.b("cityName")?.let { user.cityName = it }
            ok()
        }
        post("user-center/v1/users/userName/{hash}") { r ->
            val user = Store.user(r, r.param("hash"))
            val phone = r.b("phoneNumber").orEmpty()
            if (!PHONE.matches(phone)) fail("100101", "手机号格式错误")
            if (Store.userByPhone(phone)?.let { it != user } == true) fail("100105", "该手机号已注册")
            Store.checkCode(phone, r.b("verificationCode"))
            user.phone = phone
            // the account's sessions end: it logs in again with the new number
            Store.sessions.values.filter { it.userId == user.id && it.state == "ACTIVE" }.forEach { it.state = "ENDED" }
            ok()
        }
        get("user-center/v1/security_code/{hash}") { r ->
            val user = Store.user(r, r.param("hash"))
            ok(CheckExistCode(CheckExistData((user.securityCode != null).toString())))
        }
        post("user-center/v1/security_code") { r ->
            val user = Store.user(r, r.b("hash"))
            val code = r.b("securityCode").orEmpty()
            if (!Regex("^\\d{4}$").matches(code)) fail("100403", "安全码需为4位数字")
            user.securityCode = code
            ok()
        }
        post("user-center/v1/security_code/check") { r ->
            val user = Store.user(r, r.b("hash"))
            if (r.header("appid")?.let { it != user.id.toString() } == true) throw ApiError("401", "登录已过期", 401)
            checkSecurityCode(user, r.b("securityCode"))
            ok()
        }
        post("user-center/v1/engineStartTime") { r ->
            val user = sessionUserById(r.b("userId"))
            val minutes = r.b("engineStartTime")?.toDoubleOrNull()?.toInt()
            if (minutes == null || minutes !in 1..60) fail("100501", "启动时长无效")
            user.engineStartTime = minutes.toString()
            user.engineStartTimeSetAt = System.currentTimeMillis()
            ok()
        }
        get("user-center/v1/engineStartTime/{userId}") { r ->
            val user = sessionUserById(r.param("userId"))
            ok(EngineStartTimeModel(engineStartTimeData(user.id.toString(), user.id.toString(), user.engineStartTime,
                user.engineStartTimeSetAt.takeIf { it > 0 }?.toString())))
        }
        get("user-center/v1/getOnlineStatus") { r ->
            val vehicle = Store.vehicleByVin(r.q("vin")) ?: fail("160001", "车辆不存在")
            val login = Store.table("headUnitLogins").lastOrNull { it.str("vin") == vehicle.vin && (r.q("loginFrom") ?: "HU") == "HU" }
            val user = Store.userById(login?.get("userId")?.asLong)
            ok(OnlineStatusModel(OnlineStatusData(user != null, user?.headImgUrl, user?.hash, user?.nickName, null,
                user?.phone, vehicle.simPhoneNumber, vehicle.iccid)))
        }
        get("user-center/v1/login/hide_for_app") { ok(HideBean(Store.seed.getAsJsonObject("config").get("hideWrittenOff").asInt)) }
        post("user-center/v1/users/feedback") { r -> feedback(r) }
        post("message-push/bind") { r ->
            val user = sessionUserById(r.b("accountId"))
            Store.table("pushBindings").removeIf { it.str("deviceId") == r.b("deviceId") }
            Store.table("pushBindings") += obj("userId" to user.id, "deviceId" to r.b("deviceId"),
                "devicePushId" to r.b("devicePushId"), "deviceType" to r.b("deviceType"))
            ok()
        }
        post("user-center/v1/login/QRcode") { r ->
            val user = Store.userOfToken(r.b("token") ?: throw ApiError("401", "登录已过期", 401))
            if (r.b("hash") != null && r.b("hash") != user.hash) throw ApiError("401", "登录已过期", 401)
            val vehicle = Store.usableVehicle(user, r.b("vin"))
            if (r.b("deviceId").isNullOrEmpty()) fail("100601", "二维码无效")
            Store.table("headUnitLogins") += obj("vin" to vehicle.vin, "userId" to user.id, "deviceId" to r.b("deviceId"),
                "time" to System.currentTimeMillis())
            ok()
        }
        get("user-vehicle-lifecycle/v2/realname/queryRealNameStatus") { r ->
            ok(RealnameModel((Store.vehicleByVin(r.q("vin")) ?: fail("160001", "车辆不存在")).realNameStatus))
        }
        get("user-vehicle-lifecycle/v1/realname/switch") {
            ok(RealnameSwitch(Store.seed.getAsJsonObject("config").get("realNameSwitch").asBoolean))
        }
    }

    /** Third-party accounts of a user: seed accounts plus those bound here, type → open id. */
    private fun thirdIds(user: User): Map<String?, String?> =
        (Store.seed.arr("thirdParty").map { it.asJsonObject }.filter { it.str("phone") == user.phone }
            .map { it.str("type") to it.str("unionid") } +
            Store.table("thirdBindings").filter { it.get("userId").asLong == user.id }.map { it.str("type") to it.str("openId") })
            .toMap()

    private fun loginBean(user: User, r: Req): LoginBean {
        val session = Store.login(user, r.b("deviceId"), r.b("loginFrom") ?: r.b("type"))
        return ok(LoginBean(LoginData(user.hash, session.token)))
    }

    fun userInfo(user: User) = UserInfoData(
        birthday = user.birthday, cityName = user.cityName, createTime = user.createTime.toString(), email = user.email,
        hash = user.hash, headImgUrl = user.headImgUrl, id = user.id.toString(), isDeleted = "0", name = user.name,
        nickName = user.nickName, phoneNumber = user.phone, provinceName = user.provinceName, sex = user.sex,
        status = "NORMAL", loginHistoryUntil = LoginHistoryUntil(user.lastLoginFrom, user.lastLoginAt.toString()),
        vehicleNumber = Store.bindingsOf(user).count { it.type != "APPEAL" }.toString(),
    )

    fun checkSecurityCode(user: User, code: String?) {
        val set = user.securityCode ?: fail("100401", "请先设置安全码")
        if (code != set) fail("100402", "安全码错误")
    }

    /** The user with this id, who must have a live session. */
    fun sessionUserById(id: String?): User {
        val user = Store.userById(id?.toLongOrNull()) ?: throw ApiError("401", "登录已过期", 401)
        if (Store.sessions.values.none { it.userId == user.id && it.state == "ACTIVE" }) throw ApiError("401", "登录已过期", 401)
        return user
    }

    /** Stores a feedback (app or vehicle feedback, with picture and log paths). */
    fun feedback(r: Req): Any {
        if (r.b("description").isNullOrBlank() && r.b("logUrl").isNullOrBlank()) fail("100701", "请填写反馈内容")
        val paths = r.bList("picUrls") + listOfNotNull(r.b("logUrl"))
        paths.firstOrNull { it !in Store.files }?.let { fail("100702", "文件不存在: $it") }
        Store.table("feedback") += r.json.deepCopy().apply { addProperty("createTime", System.currentTimeMillis()) }
        return ok()
    }
}
