// Stand-in for the backend's vehicle-center service: vehicle records and licence plates, model configuration,
// the "send to car" reminder switch, Bluetooth-key records and agreements, dealers and the division list.
package backend

import com.nx.isuzu.model.CarInfoData
import com.nx.isuzu.model.CarInfoModel
import com.nx.isuzu.model.DealerListData
import com.nx.isuzu.model.DealerListModel
import com.nx.isuzu.model.DealerListPageData
import com.nx.isuzu.model.DealerRangeInfoData
import com.nx.isuzu.model.DealerRangeInfoModel
import com.nx.isuzu.model.DealerRangeInfoPageData
import com.nx.isuzu.model.MallConfigData
import com.nx.isuzu.model.MallConfigModel
import com.nx.kv.mlocationinfo.model.CityDivision
import com.nx.kv.mlocationinfo.model.CityListData
import com.nx.kv.mlocationinfo.model.CityListModel
import com.nx.kv.mlocationinfo.model.CityListPageData
import com.nx.kv.muserinfo.model.BleBean
import com.nx.kv.muserinfo.model.BleBeanModel
import com.nx.kv.muserinfo.model.BlueAgreementBean
import com.nx.kv.muserinfo.model.BlueAgreementModel
import com.nx.kv.muserinfo.model.CarRemindConfig
import com.nx.kv.muserinfo.model.KRemindData

object VehicleCenter : RouteGroup {
    private val PLATE = Regex("^[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}$")

    override fun register(routes: Routes) = with(routes) {
        get("vehicle-center/v1/vehicle/byParam") { r ->
            val v = Store.vehicleByVin(r.q("vin")) ?: fail("160001", "未查询到车辆信息")
            val m = v.model
            ok(CarInfoModel(CarInfoData(createTime = v.createTime.toString(), id = v.id, licensePlate = v.licensePlate,
                modelId = m.str("modelCode"), modelName = m.str("modelName"), ownerName = v.owner?.str("name"),
                seriesId = m.str("seriesName"), seriesName = m.str("seriesName"), vehicleModelId = m.str("modelCode"),
                vehicleModelName = m.str("modelName"), vin = v.vin, brandId = m.str("brandName"), brandName = m.str("brandName"),
                installDeviceInfo = listOfNotNull(obj("type" to "TBOX", "iccid" to v.iccid), v.ble?.let { obj("type" to "BLE", "sn" to it.str("sn")) }))))
        }
        put("vehicle-center/v1/vehicle/{vehicleId}") { r ->
            val v = Store.vehicleById(r.param("vehicleId")) ?: fail("160001", "未查询到车辆信息")
            if (r.b("vin") != null && !v.vin.equals(r.b("vin"), true)) fail("160002", "车架号与车辆不符")
            val plate = r.b("licensePlate").orEmpty().trim().uppercase()
            if (!PLATE.matches(plate)) fail("160003", "车牌号格式错误")
            v.licensePlate = plate
            ok()
        }
        get("vehicle-center/v1/model/mall_config") { r ->
            val m = Store.seed.arr("models").map { it.asJsonObject }.firstOrNull { it.str("modelCode") == r.q("modelCode") }
                ?: fail("160004", "车型不存在")
            val data = MallConfigData(null, m.get("mallDisplay").asBoolean, m.str("modelCode"), m.str("modelCode"), null,
                m.get("remoteUpgrade").asBoolean, m.get("remoteHealth").asBoolean)
            // the same path answers the model's "send to car" flag (CarModelConfig reads data.sendToCarConfig)
            BackendServer.gson.toJsonTree(ok(MallConfigModel(data))).asJsonObject.apply {
                getAsJsonObject("data").addProperty("sendToCarConfig", m.get("sendToCar").asBoolean)
            }
        }
        get("vehicle-center/v1/vehicle/sendToCar/config") { r -> remindConfig(Store.user(r, r.q("hash"))) }
        put("vehicle-center/v1/vehicle/sendToCar/config") { r ->
            val user = Store.user(r, r.q("hash"))
            user.remindSwitch = !user.remindSwitch
            remindConfig(user)
        }
        get("vehicle-center/v1/bluetooth/getByVehicle") { r ->
            // the app sends the vin and the vehicle's id (no token, no user hash): the pair names a bound vehicle
            val v = Store.vehicles.firstOrNull { it.vin == r.q("vin") && it.id == r.q("vehicleId") && Store.ownerBinding(it) != null }
                ?: throw ApiError("160301", "车辆未绑定")
            val ble = v.ble ?: return@get ok(BleBeanModel())
            val active = Store.table("bleActivations").any { it.str("vin") == v.vin }
            ok(BleBeanModel(BleBean(id = "BLE" + v.id, createTime = v.createTime.toString(), factoryNo = ble.str("factoryNo").orEmpty(),
                bleMacAddress = ble.str("bleMacAddress").orEmpty(), keyFactor = ble.str("keyFactor").orEmpty(),
                sn = ble.str("sn").orEmpty(), bleProviderNo = ble.str("bleProviderNo").orEmpty(), vehicleId = v.id, vin = v.vin,
                status = if (active) "ACTIVE" else "INACTIVE", isDeleted = "0", deleted = "false")))
        }
        get("vehicle-center/v1/bluetooth/agreement") { r ->
            val user = Store.user(r, r.q("userHash"))
            val a = Store.table("bleAgreements").lastOrNull { it.str("userHash") == user.hash && it.str("vin").equals(r.q("vin"), true) }
                ?: return@get ok(BlueAgreementModel())
            ok(BlueAgreementModel(BlueAgreementBean(a.str("id")!!, a.str("createTime")!!, a.str("createTime")!!, user.hash,
                a.str("vin")!!, a.str("appVersion").orEmpty(), a.str("deviceType").orEmpty(), a.str("deviceOsVersion").orEmpty(),
                a.str("deviceId").orEmpty(), a.str("agreementTime").orEmpty(), Store.vehicleByVin(a.str("vin"))?.id.orEmpty())))
        }
        post("vehicle-center/v1/bluetooth/agreement") { r ->
            val user = Store.user(r, r.b("userHash"))
            val v = Store.usableVehicle(user, r.b("vin"))
            Store.table("bleAgreements") += r.json.deepCopy().apply {
                addProperty("id", Store.nextId().toString()); addProperty("vin", v.vin)
                addProperty("createTime", System.currentTimeMillis().toString())
            }
            ok()
        }
        post("vehicle-center/v1/bluetooth/active") { r ->
            val user = Store.user(r, r.b("userHash"))
            val v = Store.usableVehicle(user, r.b("vin"))
            if (v.ble == null || v.ble?.str("sn") != r.b("sn")) fail("190001", "蓝牙设备不匹配")
            if (Store.table("bleAgreements").none { it.str("userHash") == user.hash && it.str("vin") == v.vin }) {
                fail("190002", "请先签署蓝牙钥匙授权书")
            }
            Store.table("bleActivations") += obj("vin" to v.vin, "userId" to user.id, "time" to System.currentTimeMillis())
            ok()
        }
        get("vehicle-center/v1/dealer") { r ->
            val page = Page(dealers(r, null), r.qInt("pageIndex", 1), r.qInt("pageSize", 10))
            ok(DealerListModel(DealerListData(page.items.map { gson(it, DealerListPageData::class.java) }.toMutableList(),
                page.pageIndex.toString(), page.pageSize.toString(), page.totalCount.toString(), page.totalPage.toString())))
        }
        get("vehicle-center/v1/dealer/getDealerByRange") { r ->
            val page = Page(dealers(r, r.q("distance")?.toDoubleOrNull() ?: 50.0), r.qInt("pageIndex", 1), r.qInt("pageSize", 10))
            ok(DealerRangeInfoModel(DealerRangeInfoData(page.items.map { gson(it, DealerRangeInfoPageData::class.java) },
                page.pageIndex.toDouble(), page.pageSize.toDouble(), page.totalCount.toDouble(), page.totalPage.toDouble())))
        }
        get("common-data/v1/divisions") {
            val dealers = Store.seed.arr("dealers").map { it.asJsonObject }
            ok(CityListModel(CityListData(dealers.groupBy { it.str("provinceName") }.map { (province, list) ->
                CityListPageData(province, list.mapNotNull { it.str("cityName") }.distinct().map { CityDivision(it) })
            })))
        }
    }

    private fun remindConfig(user: User) =
        ok(CarRemindConfig(KRemindData(user.createTime.toString(), user.hash, user.id.toInt(), user.remindSwitch, null)))

    /** Dealers matching the filters, nearest first (within [rangeKm] when given). */
    private fun dealers(r: Req, rangeKm: Double?): List<com.google.gson.JsonObject> {
        val lat = r.q("latitude")?.toDoubleOrNull()
        val lon = r.q("longitude")?.toDoubleOrNull()
        fun distance(d: com.google.gson.JsonObject) =
            if (lat == null || lon == null || (lat == 0.0 && lon == 0.0)) 0.0
            else distanceKm(lat, lon, d.str("latitude")!!.toDouble(), d.str("longitude")!!.toDouble())
        val keyword = r.q("keyWord")?.trim().orEmpty()
        return Store.seed.arr("dealers").map { it.asJsonObject }.filter { d ->
            (keyword.isEmpty() || listOf("name", "shortName", "address").any { d.str(it).orEmpty().contains(keyword) }) &&
                (r.q("dealerType") == null || d.str("dealerType") == r.q("dealerType")) &&
                (r.q("cityName") == null || d.str("cityName") == r.q("cityName")) &&
                (r.q("status") == null || d.str("status") == r.q("status")) &&
                (r.q("maintainFlag") != "true" || d.get("maintain")?.asBoolean == true) &&
                (rangeKm == null || distance(d) <= rangeKm)
        }.sortedBy { distance(it) }
    }

    private fun <T> gson(o: com.google.gson.JsonObject, type: Class<T>): T = BackendServer.gson.fromJson(o, type)
}
