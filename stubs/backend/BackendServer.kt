// Stand-in for the app's backend, which cannot be had: user-center, verify-service, certificate-service,
// user-vehicle-lifecycle, vehicle-center, remote-service, maintenance-service, message-center, vehicle-journey,
// fence, file-service, and the WeChat/QQ/Weibo user-info hosts. A small HTTP server on 127.0.0.1 that keeps its
// state in memory (seeded from seed.json) and computes every answer from the requests it has seen.
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/** A request as the handlers see it: path parameters, query, headers, JSON body and multipart parts. */
class Req(
    val method: String,
    val path: String,
    private val query: Map<String, List<String>>,
    private val headers: Map<String, String>,
    private val body: ByteArray,
    private val contentType: String,
) {
    var params: Map<String, String> = emptyMap()

    fun param(name: String): String = params[name].orEmpty()
    fun q(name: String): String? = query[name]?.firstOrNull()?.takeIf { it.isNotEmpty() && it != "null" }
    fun qAll(name: String): List<String> = query[name].orEmpty()
    fun qInt(name: String, default: Int): Int = q(name)?.toIntOrNull() ?: default
    fun header(name: String): String? = headers[name.lowercase()]?.takeIf { it.isNotEmpty() }

    val json: JsonObject by lazy {
        val text = String(body, Charsets.UTF_8).trim()
        if (!text.startsWith("{")) JsonObject() else JsonParser.parseString(text).asJsonObject
    }

    /** A body field as text (numbers and booleans too), null when absent or JSON null. */
    fun b(name: String): String? = json.get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    fun bList(name: String): List<String> = json.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.filter { !it.isJsonNull }?.map { it.asString }.orEmpty()

    class Part(val name: String, val fileName: String?, val bytes: ByteArray) {
        val text: String get() = String(bytes, Charsets.UTF_8)
    }

    /** multipart/form-data parts by name. */
    val parts: Map<String, Part> by lazy {
        val boundary = Regex("boundary=\"?([^\";]+)").find(contentType)?.groupValues?.get(1) ?: return@lazy emptyMap()
        val text = String(body, Charsets.ISO_8859_1)
        text.split("--$boundary").mapNotNull { chunk ->
            val split = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
            val head = chunk.substring(0, split)
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            Part(name, fileName, chunk.substring(split + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }.associateBy { it.name }
    }
}

/** A raw answer (files, pages) instead of a JSON model. */
class Raw(val bytes: ByteArray, val contentType: String)

/** A refused request: a business code in a 200 answer, or an HTTP status (401 expired, 402 displaced). */
class ApiError(val code: String, message: String, val status: Int = 200) : RuntimeException(message)

fun fail(code: String, message: String): Nothing = throw ApiError(code, message)

/** Marks a model as a success answer. */
fun <T : BaseModel> ok(model: T): T = coded(model, "000000", "success")
fun ok(): BaseModel = ok(BaseModel())
fun <T : BaseModel> coded(model: T, code: String, description: String): T {
    model.code = code
    model.description = description
    return model
}

/** One page of a list, with the counters the paged models carry. */
class Page<T>(all: List<T>, index: Int, size: Int) {
    val pageIndex = index.coerceAtLeast(1)
    val pageSize = size.coerceAtLeast(1)
    val totalCount = all.size
    val totalPage = (totalCount + pageSize - 1) / pageSize
    val items: List<T> = all.drop((pageIndex - 1) * pageSize).take(pageSize)
}

typealias Handler = (Req) -> Any

/** The route table: method + path pattern ("a/{id}/b") → handler. Route groups register into it. */
object Routes {
    private class Route(val method: String, val regex: Regex, val names: List<String>, val handler: Handler)

    private val routes = mutableListOf<Route>()

    fun add(method: String, pattern: String, handler: Handler) {
        val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
        val regex = Regex(pattern.trim('/').split(Regex("\\{\\w+}")).joinToString("([^/]+)") { Regex.escape(it) })
        synchronized(routes) { routes += Route(method, regex, names, handler) }
    }

    fun get(pattern: String, handler: Handler) = add("GET", pattern, handler)
    fun post(pattern: String, handler: Handler) = add("POST", pattern, handler)
    fun put(pattern: String, handler: Handler) = add("PUT", pattern, handler)
    fun delete(pattern: String, handler: Handler) = add("DELETE", pattern, handler)

    fun clear() = synchronized(routes) { routes.clear() }

    fun dispatch(req: Req): Any {
        val path = req.path.trim('/').replace(Regex("/+"), "/")
        val route = synchronized(routes) { routes.firstOrNull { it.method == req.method && it.regex.matches(path) } }
            ?: throw ApiError("404", "no such endpoint: ${req.method} $path", 404)
        val values = route.regex.matchEntire(path)!!.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }
        req.params = route.names.zip(values).toMap()
        return route.handler(req)
    }
}

/** A group of routes (one service) that registers itself into [Routes]. */
interface RouteGroup {
    fun register(routes: Routes)
}

object BackendServer {
    /** The service groups, in order. A further group (e.g. the digital-key server) is added to this list. */
    private val groups: List<RouteGroup> = listOf(
        UserCenter, Certificates, VehicleLifecycle, VehicleCenter, RemoteService,
        MaintenanceService, MessageCenter, VehicleJourney, FenceService, FileService, ThirdPartyUserInfo, DigitalKeyServer,
    )

    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private var server: HttpServer? = null

    /** The running server's address, e.g. http://127.0.0.1:41234 (null when stopped). */
    @Volatile
    var baseUrl: String? = null
        private set

    /** Starts on 127.0.0.1 (a free port when 0) with fresh state from seed.json; returns the base URL. */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun start(port: Int = 0): String {
        stop()
        Store.reset()
        Routes.clear()
        groups.forEach { it.register(Routes) }
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        baseUrl = "http://127.0.0.1:${http.address.port}"
        return baseUrl!!
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        baseUrl = null
    }

    /** The last SMS code sent to a phone (the stand-in's SMS outbox), null if none. */
    @JvmStatic
    fun lastSmsCode(phone: String): String? = synchronized(Store) { Store.sms[phone]?.code }

    private fun handle(exchange: HttpExchange) {
        val status: Int
        val bytes: ByteArray
        var type = "application/json; charset=utf-8"
        try {
            val uri = exchange.requestURI
            val query = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.map {
                val kv = it.split('=', limit = 2)
                URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
            }.groupBy({ it.first }, { it.second })
            val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.firstOrNull().orEmpty() }
            val req = Req(exchange.requestMethod, uri.rawPath, query, headers, exchange.requestBody.readBytes(),
                headers["content-type"].orEmpty())
            val result = synchronized(Store) { Routes.dispatch(req) }
            status = 200
            if (result is Raw) {
                bytes = result.bytes
                type = result.contentType
            } else {
                bytes = gson.toJson(result).toByteArray()
            }
            log("${req.method} ${req.path} -> ${(result as? BaseModel)?.code ?: status}")
        } catch (e: ApiError) {
            respond(exchange, e.status, gson.toJson(coded(BaseModel(), e.code, e.message.orEmpty())).toByteArray(), type)
            log("${exchange.requestMethod} ${exchange.requestURI.path} -> ${e.status}/${e.code} ${e.message}")
            return
        } catch (e: Exception) {
            e.printStackTrace()
            respond(exchange, 500, gson.toJson(coded(BaseModel(), "500", e.toString())).toByteArray(), type)
            return
        }
        respond(exchange, status, bytes, type)
    }

    private fun respond(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun log(line: String) {
        println("[backend] $line")
    }

    /** Runs the stand-in on its own: the port is the first argument (default 8115). */
    @JvmStatic
    fun main(args: Array<String>) {
        val url = start(args.firstOrNull()?.toIntOrNull() ?: 8115)
        println("backend stand-in listening on $url (set -Disuzu.backend=$url); Ctrl-C stops it")
        Thread.currentThread().join()
    }

}
