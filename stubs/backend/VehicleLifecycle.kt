// Stand-in for the backend's user-vehicle-lifecycle service: owner check by VIN, binding and unbinding, the user's
// vehicle list and default vehicle, owner appeals and vehicle sharing (authorizations).
package backend

import com.google.gson.JsonObject
import com.nx.isuzu.model.AppealCarModel
import com.nx.isuzu.model.AppealData
import com.nx.isuzu.model.AppealModel
import com.nx.isuzu.model.AuthorizedListData
import com.nx.isuzu.model.AuthorizedListModel
import com.nx.isuzu.model.AuthorizedListPageData
import com.nx.isuzu.model.CheckVinData
import com.nx.isuzu.model.CheckVinInstalleviceInfo
import com.nx.isuzu.model.CheckVinModel
import com.nx.isuzu.model.CheckVinOwnerInfo
import com.nx.isuzu.model.CheckVinVehicleInfo
import com.nx.isuzu.model.SaveUserVehicleDataModel
import com.nx.isuzu.model.SaveUserVehicleModel
import com.nx.kv.muserinfo.model.CarModelBean
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.muserinfo.model.CarsModel

object VehicleLifecycle : RouteGroup {
    private const val MAX_SHARES = 5
    private val ID_NUMBER = Regex("^[0-9A-Z]{17}[0-9X]$", RegexOption.IGNORE_CASE)
    /** The enterprise form asks for the organisation code's last 8 characters. */
    private val ORG_CODE_TAIL = Regex("^[0-9A-Z]{8}$", RegexOption.IGNORE_CASE)

    override fun register(routes: Routes) = with(routes) {
        get("user-vehicle-lifecycle/v1/vehilces/ownerInfo") { r -> checkVin(r) }
        get("user-vehicle-lifecycle/v2/vehilces/ownerInfo") { r -> checkVin(r) }
        post("user-vehicle-lifecycle/v1/vehilces/saveUserVehicle") { r -> bind(r) }
        delete("user-vehicle-lifecycle/v1/vehilces/saveUserVehicle/{bindId}") { r -> unbind(r) }
        get("user-vehicle-lifecycle/v2/vehilces/user_vehicle") { r ->
            val user = Store.user(r, r.q("hash"))
            val page = Page(Store.bindingsOf(user).sortedBy { it.time }, r.qInt("pageIndex", 1), r.qInt("pageSize", 10))
            ok(CarsModel(CarModelBean(null, null, page.items.map { pageData(it) }, page.pageIndex.toString(),
                page.pageSize.toString(), page.totalCount.toString(), page.totalPage.toString())))
        }
        post("user-vehicle-lifecycle/v1/vehilces/user_vehicle/set_default") { r ->
            val user = Store.user(r, r.b("hash"))
            val target = Store.bindingsOf(user).firstOrNull { it.vehicle.id == r.b("vehicleId") } ?: fail("160301", "车辆未绑定")
            Store.bindingsOf(user).forEach { it.isDefault = it == target }
            ok()
        }
        post("user-vehicle-lifecycle/v1/vehilces/appeal") { r -> appeal(r) }
        get("user-vehicle-lifecycle/v1/vehilces/appeal/{appealId}") { r ->
            val b = appealBinding(r.param("appealId"))
            val a = Store.table("appeals").first { it.str("id") == b.appealId }
            ok(AppealModel(AppealData(b.vehicle.id, a.str("IDPic1"), a.str("IDPic2"), a.str("facePic"), a.str("drivingLicense1"),
                a.str("drivingLicense2"), a.str("phoneNumber"), a.str("appealType"), a.str("reason"), b.appealId, b.status,
                a.str("IDPic1"), a.str("IDPic2"))))
        }
        delete("user-vehicle-lifecycle/v1/vehilces/appeal/{appealId}") { r ->
            val b = appealBinding(r.param("appealId"))
            if (b.status == "SUCCEED") fail("160503", "申诉已通过，不能撤销")
            Store.bindings.remove(b)
            ok()
        }
        post("user-vehicle-lifecycle/v1/vehilces/authorized") { r -> share(r) }
        get("user-vehicle-lifecycle/v1/vehilces/authorized") { r ->
            val user = Store.user(r, r.q("hash"))
            val shares = Store.bindings.filter { it.type == "AUTHORIZED" && it.sharedBy == user.id }
            val page = Page(shares, r.qInt("pageIndex", 1), r.qInt("pageSize", 10))
            ok(AuthorizedListModel(AuthorizedListData(page.items.map { AuthorizedListPageData(Store.userById(it.userId)?.phone, it.id) }
                .toMutableList(), page.pageIndex.toString(), page.pageSize.toString(), page.totalCount.toString(), page.totalPage.toString())))
        }
        delete("user-vehicle-lifecycle/v1/vehilces/authorized/{vin}/auth/{mobile}") { r ->
            val user = Store.userByPhone(r.param("mobile")) ?: fail("160602", "授权不存在")
            val share = Store.bindings.firstOrNull { it.type == "AUTHORIZED" && it.userId == user.id && it.vehicle.vin == r.param("vin") }
                ?: fail("160602", "授权不存在")
            Store.bindings.remove(share)
            ok()
        }
    }

    /** Who may bind the vehicle whose VIN ends with the given characters (8 or all 17). */
    private fun checkVin(r: Req): CheckVinModel {
        val user = Store.user(r, r.q("hash"))
        val key = r.q("vin").orEmpty().uppercase()
        val vehicle = Store.vehicles.firstOrNull { key.length >= 8 && it.vin.endsWith(key) }
            ?: return coded(CheckVinModel(CheckVinData()), "160001", "未查询到车辆信息，请核对车架号")
        val owner = vehicle.owner
        val phone = owner?.str(if (owner.str("type") == "ENTERPRISE") "contactPhoneNumber" else "phoneNumber")
        val (code, appeal, text) = when {
            Store.binding(user, vehicle.vin) != null -> Triple("000001", null, "车辆已绑定")
            Store.ownerBinding(vehicle) != null -> Triple("160201", "4", "该车辆已被其他账号绑定，可提交申诉")
            owner == null -> Triple("000002", null, "新车主")
            phone.isNullOrEmpty() -> Triple("160202", "1", "车主联系电话为空，可提交申诉")
            phone != user.phone -> Triple("160203", "2", "车主手机号与当前账号不一致，可提交申诉")
            else -> Triple("000000", null, "success")
        }
        val ownerInfo = owner?.let {
            CheckVinOwnerInfo(name = it.str("name"), type = it.str("type"), contactName = it.str("contactName"),
                contactPhoneNumber = it.str("contactPhoneNumber"), phoneNumber = it.str("phoneNumber"), status = "NORMAL")
        }
        val vehicleInfo = CheckVinVehicleInfo(brandName = vehicle.model.str("brandName"), iccid = vehicle.iccid,
            id = vehicle.id, licensePlate = vehicle.licensePlate, modelName = vehicle.model.str("modelName"),
            seriesName = vehicle.model.str("seriesName"), vin = vehicle.vin, vehicleConnectedFlag = if (vehicle.connected) 0 else 1,
            installDeviceInfo = listOf(CheckVinInstalleviceInfo(imei = "IMEI" + vehicle.vin.takeLast(8), type = "TBOX", vehicleId = vehicle.id)))
        return coded(CheckVinModel(CheckVinData(ownerInfo, vehicleInfo, vehicle.realNameStatus.toString(), appeal, text, phone)), code, text)
    }

    private fun bind(r: Req): SaveUserVehicleModel {
        val user = Store.user(r, r.b("hash"))
        val vehicle = Store.vehicleByVin(r.b("vin")) ?: fail("160001", "未查询到车辆信息")
        if (Store.binding(user, vehicle.vin) != null) fail("160104", "车辆已绑定")
        if (Store.ownerBinding(vehicle) != null) {
            return coded(SaveUserVehicleModel(SaveUserVehicleDataModel("4", "车辆已被绑定")), "160201", "该车辆已被其他账号绑定，可提交申诉")
        }
        val idNumber = r.b("idNumber").orEmpty().trim()
        val enterprise = r.b("newOwner") != "true" && vehicle.owner?.str("type") == "ENTERPRISE"
        if (!(if (enterprise) ORG_CODE_TAIL else ID_NUMBER).matches(idNumber)) fail("160103", "证件号码格式错误")
        if (r.b("newOwner") == "true") {
            if (vehicle.owner != null) fail("160103", "车辆已登记车主")
            vehicle.owner = obj("type" to "PERSONAL", "name" to (r.b("ownerName") ?: user.name), "idNumber" to idNumber,
                "phoneNumber" to user.phone)
        } else {
            val owner = vehicle.owner ?: fail("160103", "车辆未登记车主")
            val expected = owner.str("idNumber")?.let { if (enterprise) it.takeLast(8) else it }
            if (!expected.equals(idNumber, true)) fail("160103", "车主信息不匹配")
            val phone = owner.str(if (owner.str("type") == "ENTERPRISE") "contactPhoneNumber" else "phoneNumber")
            if (phone != user.phone) {
                return coded(SaveUserVehicleModel(SaveUserVehicleDataModel("2", "车主手机号不一致")), "160203", "车主手机号与当前账号不一致，可提交申诉")
            }
        }
        val first = Store.bindingsOf(user).none { it.isDefault }
        Store.bindings += Binding(Store.nextId().toString(), user.id, vehicle, "OWNER").apply { isDefault = first }
        return ok(SaveUserVehicleModel())
    }

    /** Unbinds with the SMS code sent to the user's phone (and the owner's ID number for an owned vehicle). */
    private fun unbind(r: Req): Any {
        val binding = Store.bindings.firstOrNull { it.id == r.param("bindId") } ?: fail("160301", "车辆未绑定")
        val user = Store.userById(binding.userId)!!
        if (r.b("phoneNumber") != user.phone) throw ApiError("401", "登录已过期", 401)
        Store.user(r, user.hash)
        Store.checkCode(user.phone, r.b("verifyCode"))
        if (binding.type != "AUTHORIZED") {
            if (binding.vehicle.realNameStatus == 1) fail("160402", "实名认证车辆请通过实名认证页面解绑")
            val idNumber = binding.vehicle.owner?.str("idNumber")
            if (idNumber != null && !idNumber.equals(r.b("idNumber")?.trim(), true)) fail("160103", "车主证件号码不匹配")
            // the keys the owner shared go with the vehicle
            Store.bindings.removeIf { it.type == "AUTHORIZED" && it.vehicle == binding.vehicle && it.sharedBy == user.id }
        }
        Store.bindings.remove(binding)
        if (binding.isDefault) Store.bindingsOf(user).firstOrNull()?.isDefault = true
        return ok()
    }

    private fun appeal(r: Req): AppealCarModel {
        val user = Store.user(r, r.b("hash"))
        val vehicle = Store.vehicleById(r.b("vehicleId")) ?: fail("160001", "未查询到车辆信息")
        if (r.b("reason").isNullOrBlank()) fail("160504", "请填写申诉原因")
        listOf("drivingLicense1", "drivingLicense2", "IDPic1", "IDPic2").forEach {
            if (r.b(it) !in Store.files) fail("160505", "请上传证件照片")
        }
        if (Store.bindings.any { it.userId == user.id && it.vehicle == vehicle && it.type == "APPEAL" && it.status == "DOING" }) {
            fail("160502", "申诉处理中")
        }
        Store.bindings.removeIf { it.userId == user.id && it.vehicle == vehicle && it.type == "APPEAL" }
        val id = Store.nextId().toString()
        Store.table("appeals") += r.json.deepCopy().apply { addProperty("id", id) }
        Store.bindings += Binding(Store.nextId().toString(), user.id, vehicle, "APPEAL").apply { status = "DOING"; appealId = id }
        return ok(AppealCarModel(id))
    }

    /** The appeal as the app names it: by its row in the vehicle list (relationId). */
    private fun appealBinding(id: String): Binding =
        Store.bindings.firstOrNull { it.type == "APPEAL" && it.id == id } ?: fail("160506", "申诉不存在")

    /** The owner lends the vehicle to a phone number for a time range, with the functions allowed. */
    private fun share(r: Req): Any {
        val user = Store.user(r, r.b("hash"))
        val own = Store.binding(user, r.b("vin"))?.takeIf { it.type != "AUTHORIZED" } ?: fail("160603", "仅车主可授权")
        val mobile = r.b("authMobile").orEmpty()
        if (!Regex("^1\\d{10}$").matches(mobile)) fail("100101", "手机号格式错误")
        if (mobile == user.phone) fail("160604", "不能授权给自己")
        val start = r.b("time")?.toDoubleOrNull()?.toLong() ?: System.currentTimeMillis()
        val end = r.b("expiryTime")?.toDoubleOrNull()?.toLong() ?: fail("160605", "请选择授权时间")
        if (end <= start || end <= System.currentTimeMillis()) fail("160605", "授权时间无效")
        val active = Store.bindings.filter { it.type == "AUTHORIZED" && it.vehicle == own.vehicle && (it.expiryTime ?: 0) > System.currentTimeMillis() }
        val friend = Store.userByPhone(mobile) ?: Store.createUser(mobile)
        active.firstOrNull { it.userId == friend.id }?.let { Store.bindings.remove(it) }
            ?: run { if (active.size >= MAX_SHARES) fail("160601", "授权用户已达上限") }
        Store.bindings += Binding(Store.nextId().toString(), friend.id, own.vehicle, "AUTHORIZED").apply {
            expiryTime = end; functionIds = r.bList("functionIds"); sharedBy = user.id
            isDefault = Store.bindingsOf(friend).none { it.isDefault }
        }
        return ok()
    }

    fun pageData(b: Binding): CarModelPageData {
        val v = b.vehicle
        val owner = v.owner
        val appeal = b.appealId?.let { id -> Store.table("appeals").firstOrNull { it.str("id") == id } }
        return CarModelPageData(
            isDefault = b.isDefault.toString(), licensePlate = v.licensePlate, modelName = v.model.str("modelName"),
            ownerId = Store.ownerBinding(v)?.userId?.toString(), ownerName = owner?.str("name"), relationId = b.id,
            seriesName = v.model.str("seriesName"), simPhoneNumber = v.simPhoneNumber, status = b.status,
            time = b.time.toString(), type = b.type, vehicleId = v.id, vin = v.vin, iccid = v.iccid, modelCode = v.modelCode,
            energyType = v.energyType, expiryTime = b.expiryTime?.toString(), bleMacAddress = v.ble?.str("bleMacAddress"),
            realNameStatus = v.realNameStatus, realNameStatusStr = if (v.realNameStatus == 1) "已实名" else "未实名",
            authType = if (b.type == "AUTHORIZED") "ACCREDIT" else null, authStatus = if (b.type == "AUTHORIZED") "SUCCEED" else null,
            appealTypel = appeal?.str("appealType"), idNumber = owner?.str("idNumber"),
        )
    }

}
