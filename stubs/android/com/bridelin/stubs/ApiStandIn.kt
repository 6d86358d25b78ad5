// Stand-in for the app's HTTP API (https://api.service.example/), which can't be reached here: a
// small HTTP server on 127.0.0.1 (an ephemeral port) that keeps clients (seeded from clients.json
// beside this file) and serves the calls the app makes. start() points the app's API client at it
// through the system property bridelin.api.baseUrl.
//   GET  /dashboard-v2/api/v2/user-client/{id}/               the client, 404 for an unknown id
//   POST /dashboard-v2/api/v2/user-client/next-step/          form client_id: records an automatic
//                                                             next step, answers the client
//   PUT  /dashboard-v2/api/v2/user-client/{id}/unmark-lead/   form unmark_type: unmarks the lead,
//                                                             answers the client
//   any other GET                                             200 (the startup check)
// Requests to the client paths without "X-Authorization: Token <token>" get 401; requests lists
// each request with its token (or "guest"); delaySeconds holds every reply back that long.
package com.bridelin.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import org.json.JSONObject

class ApiStandIn private constructor(private val server: HttpServer) {
    val clients = ConcurrentHashMap<Int, JSONObject>()
    val requests = CopyOnWriteArrayList<String>()
    @Volatile var delaySeconds = 0L
    val baseUrl get() = "http://localhost:${server.address.port}/"

    companion object {
        fun start(): ApiStandIn {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            val api = ApiStandIn(server)
            val seed = JSONObject(ApiStandIn::class.java.getResource("clients.json")!!.readText())
            seed.keys().forEach { api.clients[it.toInt()] = seed.getJSONObject(it) }
            server.createContext("/") { exchange -> exchange.use { api.serve(it) } }
            server.executor = Executors.newCachedThreadPool()
            server.start()
            System.setProperty("bridelin.api.baseUrl", api.baseUrl)
            return api
        }
    }

    fun stop() {
        server.stop(0)
        System.clearProperty("bridelin.api.baseUrl")
    }

    private fun serve(exchange: HttpExchange) {
        // The raw target, since a path starting with "//" would parse as an authority
        val path = exchange.requestURI.toString().substringBefore("?").replace(Regex("/+"), "/")
        val method = exchange.requestMethod
        val token = exchange.requestHeaders.getFirst("X-Authorization")?.removePrefix("Token")?.trim()
        requests.add("$method $path ${token ?: "guest"}")
        Thread.sleep(delaySeconds * 1000)
        val form = exchange.requestBody.readBytes().decodeToString().split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val clientPath = path.startsWith("/dashboard-v2/api/v2/user-client/")
        val (status, body) = when {
            clientPath && (token.isNullOrBlank() || token == "null") -> 401 to JSONObject().put("detail", "not authenticated")
            method == "GET" && clientPath -> clientReply(path.split("/")[5].toIntOrNull()) { it }
            method == "POST" && path == "/dashboard-v2/api/v2/user-client/next-step/" ->
                clientReply(form["client_id"]?.toIntOrNull()) {
                    it.put("next_step", JSONObject().put("type", "AUTO").put("created_at", System.currentTimeMillis() / 1000))
                }
            method == "PUT" && path.matches(Regex("/dashboard-v2/api/v2/user-client/\\d+/unmark-lead/")) -> {
                val unmarkType = form["unmark_type"]
                if (unmarkType.isNullOrBlank()) 400 to JSONObject().put("detail", "unmark_type is required")
                else clientReply(path.split("/")[5].toInt()) { it.put("is_lead", false).put("unmark_type", unmarkType) }
            }
            method == "GET" && !clientPath -> 200 to JSONObject().put("status", "ok")
            else -> 404 to JSONObject().put("detail", "not found")
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun clientReply(id: Int?, change: (JSONObject) -> JSONObject): Pair<Int, JSONObject> {
        val client = id?.let { clients[it] } ?: return 404 to JSONObject().put("detail", "no client $id")
        return 200 to synchronized(client) { change(client) }
    }
}
