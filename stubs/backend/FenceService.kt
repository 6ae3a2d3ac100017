// Stand-in for the backend's fence service: a user's electronic fences around a vehicle (create, list, edit,
// switch on or off, delete).
package backend

import com.google.gson.JsonObject
import com.nx.kv.mlocationinfo.model.CreateFenceModel
import com.nx.kv.mlocationinfo.model.FenceData
import com.nx.kv.mlocationinfo.model.FenceListData
import com.nx.kv.mlocationinfo.model.FenceListModel
import com.nx.kv.mlocationinfo.model.FenceListPageData

object FenceService : RouteGroup {
    private const val MAX_FENCES = 6
    private val fences get() = Store.table("fences")

    override fun register(routes: Routes) = with(routes) {
        post("fence/api/v1") { r ->
            val user = Store.user(r, r.b("hash"))
            val v = Store.usableVehicle(user, r.b("vin"))
            if (fences.count { it.str("hash") == user.hash && it.str("vin") == v.vin } >= MAX_FENCES) fail("230001", "最多设置${MAX_FENCES}个围栏")
            val fence = JsonObject().apply { addProperty("id", Store.nextId().toString()); addProperty("status", "VALID") }
            apply(fence, r)
            fence.addProperty("hash", user.hash); fence.addProperty("vin", v.vin)
            fence.addProperty("createTime", System.currentTimeMillis().toString())
            fences += fence
            ok(CreateFenceModel(FenceData(fence.str("id"))))
        }
        put("fence/api/v1/{fenceId}") { r ->
            val fence = fence(r.param("fenceId"))
            r.b("hash")?.let { if (Store.user(r, it).hash != fence.str("hash")) fail("230003", "围栏不存在") }
            apply(fence, r)
            ok()
        }
        delete("fence/api/v1/{fenceId}") { r ->
            fences.remove(fence(r.param("fenceId")))
            ok()
        }
        get("fence/api/v1") { r ->
            val user = Store.user(r, r.q("hash"))
            val list = fences.filter {
                it.str("hash") == user.hash && (r.q("vin") == null || it.str("vin") == r.q("vin")) &&
                    (r.q("type") == null || it.str("type") == r.q("type")) && it.str("name").orEmpty().contains(r.q("name").orEmpty())
            }
            val page = Page(list, r.qInt("pageIndex", 1), r.qInt("pageSize", 10))
            ok(FenceListModel(FenceListData(null, null, page.items.map { BackendServer.gson.fromJson(it, FenceListPageData::class.java) },
                page.pageIndex.toString(), page.pageSize.toString(), page.totalCount.toString(), page.totalPage.toString())))
        }
    }

    private fun fence(id: String) = fences.firstOrNull { it.str("id") == id } ?: fail("230003", "围栏不存在")

    /** Copies the fields the request sets, after checking them. */
    private fun apply(fence: JsonObject, r: Req) {
        r.b("status")?.let { if (it !in setOf("VALID", "INVALID")) fail("230004", "围栏状态无效") }
        r.b("radius")?.let { if ((it.toDoubleOrNull() ?: 0.0) <= 0.0) fail("230005", "围栏半径无效") }
        val lat = r.b("centerLatitude")?.toDoubleOrNull()
        val lon = r.b("centerLongitude")?.toDoubleOrNull()
        if (r.b("centerLatitude") != null && (lat == null || lon == null || lat !in -90.0..90.0 || lon !in -180.0..180.0)) fail("230006", "围栏中心无效")
        if (r.b("isIn") != null && r.b("isIn") != "true" && r.b("isOut") != "true") fail("230007", "请选择提醒类型")
        listOf("name", "centerAddr", "centerLatitude", "centerLongitude", "radius", "isIn", "isOut", "createBy", "type", "systemType", "status")
            .forEach { key -> r.b(key)?.let { fence.addProperty(key, it) } }
        if (!fence.has("type")) fence.addProperty("type", "POINT")
        fence.addProperty("updateTime", System.currentTimeMillis().toString())
    }
}
