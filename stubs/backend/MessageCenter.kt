// Stand-in for the backend's message-center: per-user message boxes (seed messages and the ones the other
// services send), unread counts by type, reading and deleting, and destinations sent to a vehicle.
package backend

import com.google.gson.JsonObject
import com.nx.isuzu.model.InfoCenterDetailData
import com.nx.isuzu.model.InfoCenterDetailModel
import com.nx.isuzu.model.InfoListByTypeData
import com.nx.isuzu.model.InfoListByTypeModel
import com.nx.isuzu.model.InfoReadCounData
import com.nx.isuzu.model.InfoReadCountModel
import com.nx.isuzu.model.MessageListData
import com.nx.isuzu.model.MessageModel
import com.nx.isuzu.model.MessagePageData
import com.nx.isuzu.model.MessageUnRead

object MessageCenter : RouteGroup {
    private const val BASE = "message-center/message-center/api/v1/"
    private val messages get() = Store.table("messages")
    private val receipts get() = Store.table("receipts")

    override fun register(routes: Routes) = with(routes) {
        Store.seed.arr("messages").map { it.asJsonObject }.forEach { m ->
            val to = m.str("to")
            messages += m.deepCopy().apply {
                addProperty("id", Store.nextId())
                addProperty("sendTime", System.currentTimeMillis() - m.get("minutesAgo").asLong * 60_000)
                if (to != "all") addProperty("to", Store.userByPhone(to)!!.id.toString())
            }
        }
        get(BASE + "message-request/v3") { r ->
            val user = Store.user(r, r.q("hash"))
            val type = r.q("messageType")?.toIntOrNull()
            val vins = r.qAll("vins").toSet()
            val list = box(user).filter { (m, _) ->
                (type == null || m.get("type").asInt == type) && (vins.isEmpty() || m.str("vin") in vins)
            }
            val page = Page(list, r.qInt("pageIndex", 1), r.qInt("pageSize", 10))
            // one answer for both list readers: MessageModel (numbers, "read") and MessageInfoListModel (text, "isRead")
            val tree = BackendServer.gson.toJsonTree(ok(MessageModel(MessageListData(page.items.map { (m, rc) ->
                MessagePageData(m.get("id").asLong, rc.get("receiverId").asLong, m.str("title"), m.str("content"), m.str("contentShow"),
                    m.str("customData"), m.get("sendTime").asLong, rc.get("read").asBoolean)
            }, page.pageIndex, page.pageSize, page.totalCount, page.totalPage)))).asJsonObject
            tree.getAsJsonObject("data").getAsJsonArray("pageData").forEachIndexed { i, e ->
                e.asJsonObject.addProperty("isRead", page.items[i].second.get("read").asBoolean.toString())
                e.asJsonObject.addProperty("messageType", page.items[i].first.get("type").asInt.toString())
            }
            tree
        }
        get(BASE + "message-request/{id}") { r ->
            val user = Store.user(r, r.q("hash"))
            val (m, rc) = entry(user, r)
            rc.addProperty("read", true)
            ok(InfoCenterDetailModel(InfoCenterDetailData(listOf("app"), m.str("content"), "system", m.get("sendTime").asString,
                m.str("customData"), m.get("id").asString, "system", m.get("sendTime").asString, "PUSH", "SENT", m.str("title"), null)))
        }
        delete(BASE + "message-request/{id}/delete") { r ->
            val user = Store.user(r, r.q("hash"))
            entry(user, r).second.addProperty("deleted", true)
            ok()
        }
        get(BASE + "message-requests/is_read/count/v2") { r ->
            val box = box(Store.user(r, r.q("hash")))
            ok(InfoReadCountModel(types().map { t ->
                InfoReadCounData(box.count { (m, rc) -> m.get("type").asInt.toString() == t.str("key") && !rc.get("read").asBoolean }, t.str("key"), t.str("name"))
            }))
        }
        get(BASE + "message-requests/is_read/count/v3") { r ->
            val v = Store.vehicleByVin(r.q("vin")) ?: fail("160001", "未查询到车辆信息")
            val user = Store.userById(Store.ownerBinding(v)?.userId)
            ok(MessageUnRead(user?.let { u -> box(u).count { (m, rc) -> m.str("vin") == v.vin && !rc.get("read").asBoolean } } ?: 0))
        }
        get(BASE + "message-requests/messageType") {
            ok(InfoListByTypeModel(types().map { InfoListByTypeData(code = it.str("key"), id = it.str("key"), name = it.str("name"), isDeleted = "0") }))
        }
        put(BASE + "message-requests/is_read/all") { r ->
            box(Store.user(r, r.q("hash"))).forEach { it.second.addProperty("read", true) }
            ok()
        }
        post(BASE + "car-message") { r ->
            val v = Store.vehicleByVin(r.b("receiver") ?: r.b("deviceId")) ?: fail("160001", "未查询到车辆信息")
            if (r.b("location").isNullOrBlank()) fail("210001", "缺少目的地")
            Store.table("carMessages") += r.json.deepCopy().apply { addProperty("vin", v.vin); addProperty("time", System.currentTimeMillis()) }
            ok()
        }
    }

    private fun types() = Store.seed.arr("messageTypes").map { it.asJsonObject }

    /** Sends a message to one user (e.g. a booking confirmation). */
    fun send(user: User, type: Int, title: String, content: String, vin: String?) {
        messages += obj("id" to Store.nextId(), "to" to user.id.toString(), "type" to type, "title" to title, "content" to content,
            "vin" to vin, "sendTime" to System.currentTimeMillis())
    }

    /** The user's messages with their receipts, newest first, deleted ones left out. */
    private fun box(user: User): List<Pair<JsonObject, JsonObject>> = messages
        .filter { it.str("to") == "all" || it.str("to") == user.id.toString() }
        .map { m ->
            m to (receipts.firstOrNull { it.get("messageId").asLong == m.get("id").asLong && it.get("userId").asLong == user.id }
                ?: obj("receiverId" to Store.nextId(), "messageId" to m.get("id").asLong, "userId" to user.id, "read" to false, "deleted" to false)
                    .also { receipts += it })
        }
        .filter { !it.second.get("deleted").asBoolean }
        .sortedByDescending { it.first.get("sendTime").asLong }

    private fun entry(user: User, r: Req): Pair<JsonObject, JsonObject> =
        box(user).firstOrNull { (m, rc) ->
            m.get("id").asString == r.param("id") && (r.q("receiverId") == null || rc.get("receiverId").asString == r.q("receiverId"))
        } ?: fail("210002", "消息不存在")
}
