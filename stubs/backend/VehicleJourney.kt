// Stand-in for the backend's vehicle-journey service: journeys computed from their track points, trajectories,
// driving reports over a period, and the per-vehicle journey recording switch.
package backend

import com.google.gson.JsonObject
import com.nx.isuzu.model.JourneyDataData
import com.nx.isuzu.model.JourneyDataModel
import com.nx.kv.muserinfo.model.CarJoneralList
import com.nx.kv.muserinfo.model.CarJourneyData
import com.nx.kv.muserinfo.model.CarJourneyPageData
import com.nx.kv.muserinfo.model.CarJourneySwitch
import com.nx.kv.muserinfo.model.CarJourneySwitchInner
import com.nx.kv.muserinfo.model.TrajectoryData
import com.nx.kv.muserinfo.model.TrajectoryDataModel

object VehicleJourney : RouteGroup {
    private const val BASE = "vehicle-journey/v1/vehicle/"
    private const val TIRED_MS = 4 * 3600_000L
    private const val DAY = 86_400_000L

    /** A recorded point: time, position, speed (km/h) and the driving events flagged there. */
    class Point(val time: Long, val lat: Double, val lon: Double, val speed: Double, val flags: String)

    class Journey(val vin: String, val start: Long, val startAddress: String?, val endAddress: String?, val points: List<Point>) {
        val end = points.last().time
        val mileage = points.zipWithNext { a, b -> distanceKm(a.lat, a.lon, b.lat, b.lon) }.sum()
        fun count(flag: String) = points.count { flag in it.flags }
    }

    private val journeys = mutableListOf<Journey>()

    override fun register(routes: Routes) = with(routes) {
        journeys.clear()
        Store.seed.arr("journeys").map { it.asJsonObject }.forEach { j ->
            val day = System.currentTimeMillis() / DAY * DAY - j.get("daysAgo").asLong * DAY
            val start = day + j.get("startMinute").asLong * 60_000
            journeys += Journey(j.str("vin")!!, start, j.str("startAddress"), j.str("endAddress"), j.arr("points").map {
                val p = it.asJsonArray
                Point(start + p[3].asLong * 1000, p[0].asDouble, p[1].asDouble, p[2].asDouble, if (p.size() > 4) p[4].asString else "")
            })
        }
        get(BASE + "journey/getJourneyDataV2") { r ->
            val v = Store.vehicleByVin(r.q("vin")) ?: fail("160001", "未查询到车辆信息")
            val page = Page(inRange(v.vin, r).sortedByDescending { it.start }, r.qInt("pageIndex", 1), r.qInt("pageSize", 10))
            var odometer = v.mileage
            val startMileage = inRange(v.vin, null).sortedByDescending { it.start }.associateWith { j -> (odometer - j.mileage).also { odometer = it } }
            ok(CarJoneralList(CarJourneyData(null, null, page.items.map { j ->
                val duration = j.end - j.start
                CarJourneyPageData(avgSpeed = fmt(if (duration > 0) j.mileage / (duration / 3600_000.0) else 0.0),
                    brakeAbruptlyCount = j.count("B").toString(), duration = duration.toString(), endAddress = j.endAddress,
                    endMileage = fmt(startMileage.getValue(j) + j.mileage), endTime = j.end.toString(), energyType = v.energyType,
                    maxSpeed = fmt(j.points.maxOf { it.speed }), mileage = fmt(j.mileage), rapidSpeedUpCount = j.count("A").toString(),
                    rapidTurnCount = j.count("T").toString(), speedingCount = j.count("S").toString(), startAddress = j.startAddress,
                    startMileage = fmt(startMileage.getValue(j)), startTime = j.start.toString(), tiredlyDriving = duration > TIRED_MS,
                    vin = v.vin, avgFuel = v.model.str("fuelPer100km"))
            }, page.pageIndex.toString(), page.pageSize.toString(), page.totalCount.toString(), page.totalPage.toString())))
        }
        get(BASE + "location/getTrajectoryData/{vin}") { r ->
            val from = r.q("startTime")?.toLongOrNull() ?: 0
            val to = r.q("endTime")?.toLongOrNull() ?: Long.MAX_VALUE
            val points = journeys.filter { it.vin.equals(r.param("vin"), true) }.flatMap { it.points }.filter { it.time in from..to }.sortedBy { it.time }
            ok(TrajectoryDataModel(points.map {
                TrajectoryData(it.time.toString(), flag(it, "B"), it.lat, it.lon, flag(it, "A"), flag(it, "T"), fmt(it.speed), flag(it, "S"), r.param("vin"))
            }))
        }
        get(BASE + "journey/getJourneyData/{vin}") { r ->
            val v = Store.vehicleByVin(r.param("vin")) ?: fail("160001", "未查询到车辆信息")
            val list = inRange(v.vin, r)
            val time = list.sumOf { it.end - it.start }
            val km = list.sumOf { it.mileage }
            ok(JourneyDataModel(JourneyDataData(v.model.str("fuelPer100km"), fmt(if (time > 0) km / (time / 3600_000.0) else 0.0),
                list.sumOf { it.count("B") }.toString(), list.size.toString(), fmt(km), time.toString(),
                fmt(list.flatMap { it.points }.maxOfOrNull { it.speed } ?: 0.0), list.sumOf { it.count("P") }.toString(),
                list.sumOf { it.count("A") }.toString(), list.sumOf { it.count("S") }.toString(),
                list.count { it.end - it.start > TIRED_MS }.toString())))
        }
        get(BASE + "journey/getJourneySwitch") { r ->
            val v = Store.vehicleByVin(r.q("vin")) ?: fail("160001", "未查询到车辆信息")
            ok(CarJourneySwitch(CarJourneySwitchInner(v.vin, switch(v.vin)?.get("status")?.asInt ?: 1)))
        }
        post(BASE + "journey/updateJourneySwitch") { r ->
            val v = Store.vehicleByVin(r.b("vin")) ?: fail("160001", "未查询到车辆信息")
            val status = r.b("status")?.toDoubleOrNull()?.toInt()
            if (status != 0 && status != 1) fail("220001", "开关状态无效")
            Store.table("journeySwitches").removeIf { it.str("vin") == v.vin }
            Store.table("journeySwitches") += obj("vin" to v.vin, "status" to status, "time" to System.currentTimeMillis())
            ok()
        }
    }

    private fun switch(vin: String): JsonObject? = Store.table("journeySwitches").firstOrNull { it.str("vin") == vin }

    /** A vehicle's journeys starting within the request's [startTime, endTime] (all when not given). */
    private fun inRange(vin: String, r: Req?): List<Journey> {
        val from = r?.q("startTime")?.toLongOrNull() ?: 0
        val to = r?.q("endTime")?.toLongOrNull() ?: Long.MAX_VALUE
        return journeys.filter { it.vin == vin && it.start in from..to }
    }

    private fun flag(p: Point, f: String) = if (f in p.flags) "1" else "0"
    private fun fmt(value: Double) = "%.1f".format(value)
}
