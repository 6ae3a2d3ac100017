// Stand-in for the backend's file-service: uploads into a private bucket, download addresses for stored files,
// the home carousel with its click counts, and app feedback.
package backend

import com.nx.isuzu.model.PhotoListData
import com.nx.isuzu.model.PhotoListModel
import com.nx.isuzu.model.PhotoListPageData
import com.nx.kv.muserinfo.model.UploadData
import com.nx.kv.muserinfo.model.UploadImg
import com.nx.kv.thirdpartyutils.download.bean.CommonUrlBean

object FileService : RouteGroup {
    private const val MAX_BYTES = 20 * 1024 * 1024

    override fun register(routes: Routes) = with(routes) {
        post("file-service/v1/fileOperation/upload") { r ->
            val file = r.parts["file"]?.takeIf { it.bytes.isNotEmpty() } ?: fail("240001", "请选择文件")
            if (file.bytes.size > MAX_BYTES) fail("240003", "文件过大")
            val dir = r.parts["uploadPath"]?.text?.trim('/')?.takeIf { it.isNotEmpty() } ?: "Upload"
            val path = "$dir/${Store.nextId()}_${file.fileName ?: "file"}"
            val type = if (file.fileName.orEmpty().lowercase().endsWith(".png")) "image/png"
                else if (file.fileName.orEmpty().lowercase().matches(Regex(".*\\.jpe?g"))) "image/jpeg" else "application/octet-stream"
            Store.files[path] = file.bytes to type
            ok(UploadImg(UploadData(path)))
        }
        get("file-service/v1/fileOperation/private") { r ->
            val path = r.q("path") ?: fail("240002", "文件不存在")
            if (path !in Store.files) fail("240002", "文件不存在")
            ok(CommonUrlBean(Store.fileUrl(path)))
        }
        get("file-service/v1/fileOperation/download") { r ->
            val (bytes, type) = Store.files[r.q("path")] ?: throw ApiError("240002", "文件不存在", 404)
            Raw(bytes, type)
        }
        get("file-service/v1/carousel") { r ->
            val shelved = r.q("status")?.toBoolean()
            val list = Store.seed.arr("carousel").map { it.asJsonObject }
                .filter { shelved == null || (it.str("status") == "ON") == shelved }.sortedBy { it.get("sortNumber").asInt }
            val page = Page(list, r.qInt("pageIndex", 1), r.qInt("pageSize", 10))
            ok(PhotoListModel(PhotoListData(page.items.map { c ->
                val link = c.str("link")
                PhotoListPageData(c.str("id"), if (link != null && link in Store.files) Store.fileUrl(link) else link, c.str("path"),
                    "点击${Store.table("carouselClicks").count { it.str("id") == c.str("id") }}次", null, null,
                    c.get("sortNumber").asString, c.str("status"))
            }, page.pageIndex.toString(), page.pageSize.toString(), page.totalCount.toString(), page.totalPage.toString())))
        }
        put("file-service/v1/carousel/click/{carouselId}") { r ->
            Store.seed.arr("carousel").map { it.asJsonObject }.firstOrNull { it.str("id") == r.param("carouselId") }
                ?: fail("240004", "轮播图不存在")
            Store.table("carouselClicks") += obj("id" to r.param("carouselId"), "time" to System.currentTimeMillis())
            ok()
        }
        post("file-service/v1/users/feedback") { r -> UserCenter.feedback(r) }
    }
}
