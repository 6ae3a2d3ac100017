// Stand-in for the backend's remote-service and the vehicles' T-boxes: the command dictionary, remote commands
// that the vehicle executes and whose status polling reads, the real-time vehicle state they change, engine run
// time, remote health checks and OTA upgrade tasks.
package backend

import com.google.gson.JsonObject
import com.nx.isuzu.model.CheckData
import com.nx.isuzu.model.CheckInfo
import com.nx.isuzu.model.CheckInfoBean
import com.nx.isuzu.model.DomainContainer
import com.nx.isuzu.model.DtcBean
import com.nx.isuzu.model.NewTaskBean
import com.nx.isuzu.model.OtaCmdResponse
import com.nx.isuzu.model.OtaTaskModel
import com.nx.isuzu.model.TraceObject
import com.nx.isuzu.model.VehicleCheckHistory
import com.nx.kv.muserinfo.model.CarCurrentLocationData
import com.nx.kv.muserinfo.model.CarCurrentLocationModel
import com.nx.kv.muserinfo.model.CarRealTimeData
import com.nx.kv.muserinfo.model.CarRealTimeGroupItem
import com.nx.kv.muserinfo.model.CarRealTimeItem
import com.nx.kv.muserinfo.model.CarRealTimeModel
import com.nx.kv.muserinfo.model.CurrentCarModelBean
import com.nx.kv.muserinfo.model.CurrentCarModelGroupItem
import com.nx.kv.muserinfo.model.CurrentCarModelItem
import com.nx.kv.muserinfo.model.CurrentCarsModel
import com.nx.kv.muserinfo.model.EngineTimeData
import com.nx.kv.muserinfo.model.EngineTimeModel
import com.nx.kv.remote.model.CmdListData
import com.nx.kv.remote.model.RemoteCmdData
import com.nx.kv.remote.model.RemoteCmdListModel
import com.nx.kv.remote.model.RemoteListData
import com.nx.kv.remote.model.RemoteListModel
import com.nx.kv.remote.model.RemoteSendData
import com.nx.kv.remote.model.RemoteSendModel
import com.nx.kv.remote.model.RemoteStatusData
import com.nx.kv.remote.model.RemoteStatusModel

object RemoteService : RouteGroup {
    /** How long the vehicle takes to carry out a command, a health check, and an OTA installation. */
    const val EXECUTION_MS = 1000L
    const val CHECK_MS = 3000L
    const val INSTALL_MS = 5000L
    private const val DEFAULT_RUN_MINUTES = 10

    private val AC_MODES = mapOf("00006" to "COOL", "00016" to "HEAT", "00017" to "OFF", "00018" to "AUTO", "00019" to "DEFROST")
    private val LEVEL_PARENTS = listOf("00024", "00029", "00034", "00039", "00044")

    override fun register(routes: Routes) = with(routes) {
        get("remote-service/v2/getCmdDic") { r ->
            val v = Store.vehicleByVin(r.q("vin")) ?: fail("160001", "未查询到车辆信息")
            fun list(key: String) = v.model.strList(key).map { CmdListData(Store.seed.getAsJsonObject("bluetoothCmdIds").str(it) ?: it, commandName(it), it, commandParam(it)) }
            ok(RemoteCmdListModel(RemoteCmdData(list("commands"), list("bluetooth"))))
        }
        get("remote-service/getCmdDic") { r ->
            val v = Store.vehicleByVin(r.q("vin")) ?: fail("160001", "未查询到车辆信息")
            ok(RemoteListModel(v.model.strList("commands").map { RemoteListData(commandParam(it), it, it, commandName(it)) }))
        }
        post("remote-service/v2/sendCommandApp") { r -> send(r) }
        post("remote-service/sendCommandApp") { r -> send(r) }
        get("remote-service/findSendCommandStatus") { r ->
            val cmd = Store.table("commands").firstOrNull { it.str("sendId") == r.q("sendId") } ?: fail("170004", "指令不存在")
            vehicle(cmd.str("vin"))
            ok(RemoteStatusModel(RemoteStatusData(cmd.str("cmdCode"), commandName(cmd.str("cmdCode")!!), cmd.str("cmdType"),
                cmd.str("sendId"), cmd.str("status"), cmd.str("sendId"), cmd.str("failedReason"))))
        }
        get("vehicle-journey/v1/vehicle/condition/getRealtimeData/inspection/{vin}") { r -> ok(CarRealTimeModel(realTime(vehicle(r.param("vin"))))) }
        get("vehicle/condition/getRealtimeData/{vin}") { r ->
            val d = realTime(vehicle(r.param("vin")))
            ok(CurrentCarsModel(CurrentCarModelBean(d.acquisitionTime, d.deviceId, d.energyType,
                d.groupItems?.map { g -> CurrentCarModelGroupItem(g.groupName, g.items?.map { CurrentCarModelItem(it.code, it.name, it.unit, it.value) }) },
                d.latitude.toString(), d.longitude.toString(), d.mileage, d.speed, if (vehicle(r.param("vin")).connected) "ONLINE" else "OFFLINE")))
        }
        get("vehicle-journey/v1/vehicle/location/getRealtimeLocation{vin}") { r ->
            val v = vehicle(r.param("vin"))
            ok(CarCurrentLocationModel(CarCurrentLocationData(v.address, v.latitude.toString(), v.longitude.toString(), v.licensePlate)))
        }
        get("remote-service/engine/stayTime") { r ->
            val v = vehicle(r.q("vin"))
            val now = System.currentTimeMillis()
            val left = if (v.engineRunning) ((v.engineStopAt - now) / 60_000).toInt().coerceAtLeast(0) else 0
            val started = Store.table("commands").lastOrNull { it.str("vin") == v.vin && it.str("cmdCode") == "00005" && it.str("status") == "CMD_SUCCEED" }
            ok(EngineTimeModel(EngineTimeData(left, started?.get("doneAt")?.asLong, if (v.engineRunning) v.engineStopAt else now)))
        }
        get("remote-service/vehiclehealth/sendVehicleHealth/{vin}") { r ->
            val v = vehicle(r.param("vin"))
            if (!v.connected) fail("170002", "车辆不在线")
            val task = obj("taskId" to "HC" + Store.nextId(), "vin" to v.vin, "startedAt" to System.currentTimeMillis())
            Store.table("healthChecks") += task
            ok(CheckInfo(CheckInfoBean(task.str("taskId"), null, v.vin, null)))
        }
        get("remote-service/vehiclehealth") { r ->
            val task = Store.table("healthChecks").firstOrNull { it.str("taskId") == r.q("taskId") && it.str("vin") == r.q("vin") }
                ?: fail("170005", "体检任务不存在")
            val v = vehicle(task.str("vin"))
            val started = task.get("startedAt").asLong
            val done = System.currentTimeMillis() - started >= CHECK_MS
            ok(VehicleCheckHistory(CheckData(task.str("taskId")!!.drop(2).toInt(), v.vin, "APP", task.str("taskId"),
                if (done) started + CHECK_MS else null, if (done) healthRecords(v, started + CHECK_MS) else null,
                if (done) "0" else "-1", null)))
        }
        get("remote-service/ota-api/{vin}") { r ->
            val v = vehicle(r.param("vin"))
            ok(OtaTaskModel(otaTask(v)?.let { t ->
                val state = otaState(v, t)
                NewTaskBean(t.str("taskId"), t.str("taskId"), v.vin, t.str("taskName"), t.str("taskVersion"), t.str("releaseNotes"),
                    t.str("disclaimer"), t.str("ecuList"), null, null, t.str("upgradeTime"), state.str("state"), 0, null,
                    state.get("time")?.asLong, state.str("reserveTime"), null)
            }))
        }
        post("remote-service/ota-api/upgrade/exec") { r ->
            val v = vehicle(r.b("deviceId"))
            val task = otaTask(v)?.takeIf { it.str("taskId") == r.b("taskId") } ?: fail("170006", "升级任务不存在")
            if (r.b("signCode").isNullOrBlank()) fail("170007", "指令签名无效")
            val code = r.b("cmdCode")
            if (code !in setOf("00020", "00021", "00022")) fail("170003", "不支持的升级指令")
            val cmd = newCommand(v, null, code!!, "OTA", r.b("params")).apply {
                addProperty("taskId", task.str("taskId")); addProperty("reserveTime", r.b("reserveTime"))
            }
            ok(OtaCmdResponse(TraceObject(v.vin, true, cmd.str("sendId")!!.toLong())))
        }
    }

    private fun vehicle(vin: String?): Vehicle = (Store.vehicleByVin(vin) ?: fail("160001", "未查询到车辆信息")).also { settleAll(it) }

    private fun commandName(code: String) = Store.seed.getAsJsonObject("commandNames").str(code) ?: code
    private fun commandParam(code: String) = Store.seed.getAsJsonObject("commandParams")?.str(code)

    private fun send(r: Req): RemoteSendModel {
        val user = Store.user(r, r.b("hash"))
        if (r.header("appId")?.let { it != user.id.toString() } == true) throw ApiError("401", "登录已过期", 401)
        val v = Store.usableVehicle(user, r.b("deviceId"))
        UserCenter.checkSecurityCode(user, r.b("securityCode"))
        if (r.b("signCode").isNullOrBlank()) fail("170007", "指令签名无效")
        val code = r.b("cmdCode").orEmpty()
        if (code !in v.model.strList("commands")) fail("170001", "当前车辆不支持该远控")
        if (!v.connected) fail("170002", "车辆不在线")
        val cmd = newCommand(v, user, code, "TBOX", r.b("params"))
        return ok(RemoteSendModel(RemoteSendData(cmd.str("sendId"))))
    }

    private fun newCommand(v: Vehicle, user: User?, code: String, type: String, params: String?): JsonObject {
        val cmd = obj("sendId" to Store.nextId().toString(), "vin" to v.vin, "userId" to user?.id, "cmdCode" to code,
            "cmdType" to type, "params" to params, "status" to "CMD_PROCESSING", "sentAt" to System.currentTimeMillis())
        Store.table("commands") += cmd
        return cmd
    }

    private fun settleAll(v: Vehicle) {
        Store.table("commands").filter { it.str("vin") == v.vin }.forEach { settle(it) }
        if (v.engineRunning && System.currentTimeMillis() >= v.engineStopAt) v.engineRunning = false
    }

    /** Once the vehicle has had time to act, carries the command out on its state and records the result. */
    private fun settle(cmd: JsonObject) {
        if (cmd.str("status") != "CMD_PROCESSING") return
        val doneAt = cmd.get("sentAt").asLong + EXECUTION_MS
        if (System.currentTimeMillis() < doneAt) return
        val v = Store.vehicleByVin(cmd.str("vin"))!!
        if (v.engineRunning && doneAt >= v.engineStopAt) v.engineRunning = false
        val reason = execute(v, cmd, doneAt)
        cmd.addProperty("status", if (reason == null) "CMD_SUCCEED" else "CMD_FAILED")
        reason?.let { cmd.addProperty("failedReason", it) }
        cmd.addProperty("doneAt", doneAt)
    }

    /** Applies a command to the vehicle; returns why it failed, or null. */
    private fun execute(v: Vehicle, cmd: JsonObject, at: Long): String? {
        val code = cmd.str("cmdCode")!!
        val climate = code in AC_MODES || LEVEL_PARENTS.any { p -> code.toInt() in p.toInt()..p.toInt() + 4 }
        when {
            code == "00000" -> { if (v.trunkOpen) return "行李箱未关闭，无法锁车"; v.locked = true }
            code == "00001" -> v.locked = false
            code == "00002" -> {}
            code == "00005" -> {
                if (v.engineRunning) return "发动机已启动"
                if (!v.locked) return "请先锁车再启动发动机"
                val minutes = Store.userById(cmd.get("userId")?.asLong)?.engineStartTime?.toIntOrNull() ?: DEFAULT_RUN_MINUTES
                v.engineRunning = true
                v.engineStopAt = at + minutes * 60_000L
            }
            code == "00015" -> { if (!v.engineRunning) return "发动机未启动"; v.engineRunning = false; v.ac = "OFF" }
            code == "11103" -> { if (v.locked) return "请先解锁车辆"; v.trunkOpen = true }
            code == "00050" -> v.windows = "关闭"
            code == "00051" -> { if (v.locked) return "请先解锁车辆"; v.windows = "开启" }
            code == "00052" -> v.windows = "通风"
            climate && !v.engineRunning -> return "请先启动发动机"
            code in AC_MODES -> v.ac = AC_MODES.getValue(code)
            code in setOf("00020", "00021", "00022") -> return ota(v, cmd, at)
            else -> {
                val parent = LEVEL_PARENTS.lastOrNull { code.toInt() in it.toInt()..it.toInt() + 4 } ?: return null
                val step = code.toInt() - parent.toInt()
                v.levels[parent] = if (step <= 1) "OFF" else "LEVEL_${step - 1}"
                // heating and ventilation of one seat exclude each other
                if (step > 1) mapOf("00024" to "00034", "00034" to "00024", "00029" to "00039", "00039" to "00029")[parent]
                    ?.let { v.levels[it] = "OFF" }
            }
        }
        return null
    }

    private fun otaTask(v: Vehicle): JsonObject? = Store.seed.arr("otaTasks").map { it.asJsonObject }.firstOrNull { it.str("modelCode") == v.modelCode }

    /** The OTA task's state on a vehicle, from the upgrade commands it carried out. */
    private fun otaState(v: Vehicle, task: JsonObject): JsonObject {
        val done = Store.table("commands").filter { it.str("vin") == v.vin && it.str("taskId") == task.str("taskId") && it.str("status") == "CMD_SUCCEED" }
        val last = done.lastOrNull() ?: return obj("state" to "1001")
        val at = last.get("doneAt").asLong
        return when (last.str("cmdCode")) {
            "00021" -> obj("state" to "2001", "time" to at, "reserveTime" to last.str("reserveTime"))
            "00022" -> obj("state" to "2003", "time" to at)
            else -> obj("state" to if (System.currentTimeMillis() < at + INSTALL_MS) "3003" else "3004", "time" to at)
        }
    }

    private fun ota(v: Vehicle, cmd: JsonObject, at: Long): String? {
        val state = otaState(v, otaTask(v)!!).str("state")
        return when (cmd.str("cmdCode")) {
            "00020" -> when {
                state == "3003" || state == "3004" -> "升级已执行"
                v.engineRunning -> "请先熄火再升级"
                else -> null
            }
            "00021" -> if ((cmd.str("reserveTime")?.let { parseTime(it) } ?: 0) <= at) "预约时间无效" else null
            else -> if (state != "2001") "没有预约的升级" else null
        }
    }

    private fun parseTime(text: String): Long? = text.toLongOrNull() ?: runCatching {
        java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).time
    }.getOrNull() ?: runCatching { java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).time }.getOrNull()

    private fun json(vararg pairs: Pair<String, String>) = BackendServer.gson.toJson(linkedMapOf(*pairs))

    /** The T-box's report of the vehicle, as of now. */
    fun realTime(v: Vehicle): CarRealTimeData {
        val lock = if (v.locked) "已锁" else "未锁"
        val sides = listOf("左前", "右前", "左后", "右后")
        val items = listOf(
            CarRealTimeItem("2004001", "发动机状态", null, if (v.engineRunning) "运行" else "熄火"),
            CarRealTimeItem("2004006", "剩余油量", "%", if (v.energyType == "EV") "无效" else v.fuel.toString()),
            CarRealTimeItem("2004008", "手刹状态", null, v.handBrake),
            CarRealTimeItem("2004009", "车门状态", null, json(*(sides.map { "${it}门状态" to "关闭" } + ("行李箱门状态" to if (v.trunkOpen) "开启" else "关闭")).toTypedArray())),
            CarRealTimeItem("2004010", "门锁状态", null, json(*sides.map { "${it}门锁状态" to lock }.toTypedArray())),
            CarRealTimeItem("2004011", "车窗状态", null, json(*sides.map { "${it}窗状态" to v.windows }.toTypedArray())),
            CarRealTimeItem("2004012", "胎压", "kPa", json(*v.tyres.flatMap { (side, p) ->
                listOf("${side}胎胎压" to p.toString(), "${side}胎胎压状态" to if (p < 200) "胎压过低" else "正常")
            }.toTypedArray())),
            CarRealTimeItem("2004014", "尿素液位", "%", v.urea.toString()),
            CarRealTimeItem("2004016", "空调状态", null, json("空调模式" to v.ac)),
            CarRealTimeItem("2004027", "座椅状态", null, json("方向盘加热状态" to v.levels.getValue("00044"),
                "主驾座椅加热档位" to v.levels.getValue("00024"), "副驾座椅加热档位" to v.levels.getValue("00029"),
                "主驾座椅通风档位" to v.levels.getValue("00034"), "副驾座椅通风档位" to v.levels.getValue("00039"))),
        )
        return CarRealTimeData(System.currentTimeMillis().toString(), v.vin, v.energyType,
            listOf(CarRealTimeGroupItem("2004", "车辆状态", items)), v.latitude, v.longitude, "%.1f".format(v.mileage),
            v.fuel.toString(), v.licensePlate, v.soc.toString(), "0", v.address)
    }

    /** The health check's findings, grouped by domain: the seed's known faults and low tyre pressure. */
    private fun healthRecords(v: Vehicle, at: Long): List<DomainContainer> {
        val faults = v.dtcs.map { it.asJsonObject }
        return Store.seed.arr("healthItems").map { it.asJsonObject }.groupBy { it.str("domain") }.map { (domain, ecus) ->
            DomainContainer(domain, ecus.map { e ->
                val fault = faults.firstOrNull { it.str("ecuEn") == e.str("ecuEn") }
                    ?: if (e.str("ecuEn") == "TPMS" && v.tyres.values.any { it < 200 }) obj("signalNumber" to "C1A00", "advise" to "请检查轮胎气压") else null
                DtcBean(domain, e.str("ecuName"), e.str("ecuEn"), if (fault != null) "1" else "0", null, null,
                    fault?.str("signalNumber"), at.toString(), at.toString(), e.str("ecuName"), null, 0, fault?.str("advise"),
                    fault?.str("advise")?.let { arrayListOf(it) })
            })
        }
    }
}
