// Stand-in for the backend's maintenance-service: appointments (book, list, detail, cancel, rate), repair
// progress, the maintenance programme by mileage, owner's and warranty manuals, and spare parts.
package backend

import com.google.gson.JsonObject
import com.nx.isuzu.model.Data
import com.nx.isuzu.model.DealerInfo
import com.nx.isuzu.model.FittingDetailAttributes
import com.nx.isuzu.model.FittingDetailData
import com.nx.isuzu.model.FittingDetailModel
import com.nx.isuzu.model.FittingModel
import com.nx.isuzu.model.FittingModelAttribute
import com.nx.isuzu.model.FittingModelData
import com.nx.isuzu.model.FittingModelPageData
import com.nx.isuzu.model.HandleBookData
import com.nx.isuzu.model.HandleBookModel
import com.nx.isuzu.model.HandleBookPageData
import com.nx.isuzu.model.Item
import com.nx.isuzu.model.MaintainDetailData
import com.nx.isuzu.model.MaintainDetailDealerInfo
import com.nx.isuzu.model.MaintainDetailEvaluate
import com.nx.isuzu.model.MaintainDetailModel
import com.nx.isuzu.model.MaintainDetailSettlement
import com.nx.isuzu.model.MaintenanceBookModel
import com.nx.isuzu.model.MaintenanceHistoryListData
import com.nx.isuzu.model.MaintenanceHistoryListModel
import com.nx.isuzu.model.MaintenanceHistoryListPageData
import com.nx.isuzu.model.MaintenanceProcessData
import com.nx.isuzu.model.MaintenanceProcessMaintenanceInfo
import com.nx.isuzu.model.MaintenanceProcessModel
import com.nx.isuzu.model.MaintenanceProcessProblem
import com.nx.isuzu.model.MaintenanceProcessRepairInfo
import com.nx.isuzu.model.MaintenanceProcessRepairItem
import com.nx.isuzu.model.MaintenanceProcessRepairMaterial
import com.nx.isuzu.model.MaintenanceProcessServiceStationInfo
import com.nx.isuzu.model.MaintenanceProcessVehicleInfo
import com.nx.isuzu.model.UploadMaintenanceModel

object MaintenanceService : RouteGroup {
    private val OPEN = setOf("WAIT", "CONFIRMED", "WAITING", "UNDERWAY")
    private const val DAY = 86_400_000L

    private val records get() = Store.table("appointments")

    override fun register(routes: Routes) = with(routes) {
        seedRecords()
        post("maintenance-service/v1/subscribeMaintenance") { r ->
            val user = Store.user(r, r.b("hash"))
            val v = Store.usableVehicle(user, r.b("vin"))
            if (r.b("type") !in setOf("MAINTAIN", "REPAIR")) fail("200005", "请选择预约类型")
            dealer(r.b("dealerCode")) ?: fail("200006", "请选择预约服务站")
            val time = r.b("appointmentTime")?.toLongOrNull() ?: fail("200007", "预约时间格式错误")
            if (time <= System.currentTimeMillis()) fail("200007", "预约时间须晚于当前时间")
            if (!Regex("^1\\d{10}$").matches(r.b("userPhone").orEmpty())) fail("100101", "手机号格式错误")
            if (records.any { it.str("vin") == v.vin && it.str("status") in OPEN }) fail("200001", "该车辆已有未完成的预约")
            val id = Store.nextId().toString()
            records += r.json.deepCopy().apply {
                addProperty("id", id); addProperty("vin", v.vin); addProperty("hash", user.hash); addProperty("status", "WAIT")
                addProperty("orderId", "YY$id"); addProperty("createTime", System.currentTimeMillis())
            }
            MessageCenter.send(user, 3, "预约提交成功", "您已预约${dealer(r.b("dealerCode"))!!.str("name")}的${typeName(r.b("type"))}服务，等待服务站确认。", v.vin)
            ok(UploadMaintenanceModel(id))
        }
        get("maintenance-service/v1/getMaintainInfoList") { r ->
            val user = Store.user(r, r.q("hash"))
            val statuses = r.q("status")?.split(',')?.map { it.trim() }
            var list = records.filter { it.str("hash") == user.hash && (statuses == null || it.str("status") in statuses) }
                .sortedByDescending { it.get("createTime").asLong }
            if (r.q("latelyFlag") == "true") list = list.take(1)
            val page = Page(list, r.qInt("pageIndex", 1), r.qInt("pageSize", 10))
            ok(MaintenanceHistoryListModel(MaintenanceHistoryListData(page.items.map { a ->
                val d = dealer(a.str("dealerCode"))
                MaintenanceHistoryListPageData(a.str("appointmentTime"), a.str("dealerCode"),
                    d?.let { DealerInfo(it.str("address"), it.str("dealerType"), it.str("hotPhone"), it.str("id"), it.str("name"),
                        null, null, it.str("salePhone"), it.str("servicePhone"), it.str("shortName")) },
                    a.str("hash"), a.str("id"), a.str("license"), a.str("orderId"), a.str("remark"), a.str("status"), a.str("type"),
                    a.str("userGender"), a.str("userName"), a.str("userPhone"), a.str("vin"), a.str("cause"))
            }, page.pageIndex.toString(), page.pageSize.toString(), page.totalCount.toString(), page.totalPage.toString())))
        }
        get("maintenance-service/v1/getMaintainDetailedInfo/{maintainId}") { r ->
            val a = record(r.param("maintainId"))
            val d = dealer(a.str("dealerCode"))
            val settlement = a.arr("settlement").map { it.asJsonObject }
            ok(MaintainDetailModel(MaintainDetailData(a.str("appointmentTime"), a.str("cause"), a.str("dealerCode"),
                d?.let { MaintainDetailDealerInfo(it.str("address"), it.str("dealerType"), it.str("hotPhone"), it.str("id"), it.str("name"),
                    null, null, it.str("salePhone"), it.str("servicePhone"), it.str("shortName")) },
                a.str("endTime"), a.getAsJsonObject("evaluate")?.let { MaintainDetailEvaluate(it.str("content"), it.str("score")) },
                a.str("endTime"), a.str("hash"), a.str("id"), a.str("license"), a.str("orderId"), a.str("remark"),
                settlement.map { MaintainDetailSettlement(it.str("content"), it.str("price")) }, a.str("startTime"), a.str("status"),
                settlement.sumOf { it.str("price")?.toDoubleOrNull() ?: 0.0 }.takeIf { settlement.isNotEmpty() }?.let { "%.2f".format(it) },
                a.str("type"), a.str("userGender"), a.str("userName"), a.str("userPhone"), a.str("vin"))))
        }
        post("maintenance-service/v1/maintenanceConfirm/{maintainId}") { r ->
            val a = record(r.param("maintainId"))
            if (a.str("status") !in setOf("WAIT", "CONFIRMED")) fail("200002", "当前状态不可取消")
            a.addProperty("status", "CANCEL")
            a.addProperty("cause", r.b("remark"))
            ok()
        }
        post("maintenance-service/v1/maintenanceEvaluation/{maintainId}") { r ->
            val a = record(r.param("maintainId"))
            if (a.str("status") != "FINISH") fail("200003", "服务完成后才能评价")
            if (a.has("evaluate")) fail("200004", "已评价")
            val score = r.b("score")?.toDoubleOrNull()?.toInt()
            if (score == null || score !in 1..5) fail("200008", "请选择评分")
            a.add("evaluate", obj("score" to score.toString(), "content" to r.b("content")))
            ok()
        }
        get("maintenance-service/v1/maintainProgram/getHandbookInfo/{mileage}") { r ->
            val mileage = r.param("mileage").toDoubleOrNull() ?: 0.0
            val programme = Store.seed.arr("maintenanceProgram").map { it.asJsonObject }
            val next = programme.firstOrNull { it.get("mileage").asDouble > mileage }
            ok(MaintenanceBookModel(programme.map { p ->
                Data("${p.get("mileage").asInt}公里保养", p.get("mileage").asInt.toString(), if (p == next) "下次保养" else null,
                    p.strList("items").map { Item(it) })
            }))
        }
        get("maintenance-service/v1/handbook") { r -> manuals(r, false) }
        get("maintenance-service/v1/warranty/handbook") { r -> manuals(r, true) }
        get("maintenance-service/v1/progress") { r ->
            val user = Store.user(r, r.q("hash"))
            ok(MaintenanceProcessModel(records.filter { it.str("hash") == user.hash && it.str("status") in setOf("WAITING", "UNDERWAY", "FINISH") }
                .sortedByDescending { it.get("createTime").asLong }.map { progress(it) }))
        }
        get("maintenance-service/v1/parts/user") { r ->
            val keyword = r.q("keyWord")?.trim().orEmpty()
            val model = Store.vehicleByVin(r.q("vin"))?.modelCode
            val list = parts().filter { p ->
                (keyword.isEmpty() || p.str("name")!!.contains(keyword, true) || p.str("code")!!.contains(keyword, true)) &&
                    (model == null || model in p.strList("models"))
            }
            val page = Page(list, r.qInt("pageIndex", 1), r.qInt("pageSize", 10))
            ok(FittingModel(FittingModelData(null, ((page.pageIndex - 1) * page.pageSize).toString(), page.items.map { p ->
                FittingModelPageData(p.getAsJsonObject("attributes").entrySet().map { FittingModelAttribute(it.key, it.value.asString) },
                    clicks(p.str("id")).toString(), p.str("code"), null, p.str("id"), p.str("name"), p.str("picture"), p.str("price"), "ON")
            }, page.pageIndex.toString(), page.pageSize.toString(), page.totalCount.toString(), page.totalPage.toString())))
        }
        get("maintenance-service/v1/parts") { r ->
            val p = parts().firstOrNull { it.str("id") == r.q("partsId") } ?: fail("200009", "配件不存在")
            val a = p.getAsJsonObject("attributes")
            ok(FittingDetailModel(listOf(FittingDetailData(FittingDetailAttributes(a.str("外径"), a.str("厚度")), p.str("code"),
                p.str("id"), p.str("name"), p.str("picture")))))
        }
        put("maintenance-service/v1/parts/click/{partsId}") { r ->
            parts().firstOrNull { it.str("id") == r.param("partsId") } ?: fail("200009", "配件不存在")
            Store.table("partClicks") += obj("id" to r.param("partsId"))
            ok()
        }
    }

    /** The seed's past appointments, placed relative to now and owned by the seed users. */
    private fun seedRecords() {
        Store.seed.arr("appointments").forEach { e ->
            val s = e.asJsonObject
            val user = Store.userByPhone(s.str("phone"))!!
            val time = System.currentTimeMillis() - s.get("daysAgo").asLong * DAY
            records += s.deepCopy().apply {
                remove("phone"); remove("daysAgo")
                addProperty("id", Store.nextId().toString()); addProperty("hash", user.hash); addProperty("userPhone", user.phone)
                addProperty("userName", user.name); addProperty("appointmentTime", time.toString()); addProperty("createTime", time - DAY)
                addProperty("startTime", time.toString()); addProperty("orderId", "YY" + get("id").asString)
                if (s.str("status") == "FINISH") addProperty("endTime", (time + 3 * 3600_000).toString())
            }
        }
    }

    private fun record(id: String) = records.firstOrNull { it.str("id") == id } ?: fail("200010", "预约不存在")
    private fun dealer(code: String?) = Store.seed.arr("dealers").map { it.asJsonObject }.firstOrNull { it.str("code") == code }
    private fun typeName(type: String?) = if (type == "MAINTAIN") "保养" else "维修"
    private fun parts() = Store.seed.arr("parts").map { it.asJsonObject }
    private fun clicks(id: String?) = Store.table("partClicks").count { it.str("id") == id }

    /** Manuals for the models of the user's vehicles, the default vehicle's first. */
    private fun manuals(r: Req, warranty: Boolean): HandleBookModel {
        val user = Store.user(r, r.q("hash"))
        val mine = Store.bindingsOf(user).sortedByDescending { it.isDefault }.map { it.vehicle.modelCode }.distinct()
        val list = Store.seed.arr("manuals").map { it.asJsonObject }
            .filter { it.get("warranty").asBoolean == warranty && it.str("modelCode") in mine && (r.q("status") == null || it.str("status") == r.q("status")) }
            .sortedBy { mine.indexOf(it.str("modelCode")) }
        val page = Page(list, r.qInt("pageIndex", 1), r.qInt("pageSize", 10))
        return ok(HandleBookModel(HandleBookData(page.items.map {
            HandleBookPageData(it.str("file"), it.str("id"), it.str("materialCodes"), it.str("name"), it.str("status"),
                isDefault = it.str("modelCode") == mine.firstOrNull())
        }, page.pageIndex.toString(), page.pageSize.toString(), page.totalCount.toString(), page.totalPage.toString())))
    }

    private fun progress(a: JsonObject): MaintenanceProcessData {
        val d = dealer(a.str("dealerCode"))
        val v = Store.vehicleByVin(a.str("vin"))
        val problems = a.arr("settlement").map { it.asJsonObject }.map { s ->
            MaintenanceProcessProblem(s.str("code"), s.str("content"),
                listOf(MaintenanceProcessRepairItem(s.str("code"), s.str("content"), if (a.str("status") == "FINISH") "DONE" else "DOING",
                    s.str("price")?.toFloatOrNull() ?: 0F, s.str("hours")?.toFloatOrNull() ?: 1F)),
                s.arr("materials").map { it.asJsonObject }.map { m ->
                    MaintenanceProcessRepairMaterial(m.str("name"), m.str("number"), m.str("price")?.toFloatOrNull() ?: 0F, m.str("price"))
                })
        }
        val next = Store.seed.arr("maintenanceProgram").map { it.asJsonObject.get("mileage").asDouble }.firstOrNull { it > (v?.mileage ?: 0.0) }
        return MaintenanceProcessData(
            MaintenanceProcessMaintenanceInfo(a.str("startTime"), a.str("userPhone"), a.str("orderId"), a.str("userName")),
            when (a.str("status")) { "WAITING" -> "1"; "UNDERWAY" -> "2"; else -> "4" }, a.str("endTime"), problems,
            MaintenanceProcessRepairInfo(a.str("endTime"), a.str("startTime"), d?.str("contactName"),
                "%.2f".format(a.arr("settlement").sumOf { it.asJsonObject.str("price")?.toDoubleOrNull() ?: 0.0 })),
            MaintenanceProcessServiceStationInfo(d?.str("code"), d?.str("name"), d?.str("contactName"), d?.str("longitude"),
                d?.str("latitude"), d?.str("address"), d?.str("servicePhone")),
            MaintenanceProcessVehicleInfo(v?.mileage?.let { "%.0f".format(it) }, v?.licensePlate, null, v?.vin, null, next?.let { "%.0f".format(it) }),
            a.str("id"), typeName(a.str("type")),
        )
    }
}
