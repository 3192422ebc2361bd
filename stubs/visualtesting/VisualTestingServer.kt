// Stand-in for the visual testing server (the maker's service can't be had): keeps reference images by app and reference.
package visualtesting

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * PUT /<app>/<reference> keeps the body as the reference image, GET serves it back (404 when it
 * holds none). Listens on 127.0.0.1 on the given port, 0 for a free one.
 */
class VisualTestingServer(port: Int, private val folder: File) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url: String = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try { handle(exchange) } catch (e: Exception) { exchange.sendResponseHeaders(500, -1) } finally { exchange.close() }
        }
    }

    fun start() = server.start()
    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val segments = try {
            exchange.requestURI.rawPath.split('/').drop(1).map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
        } catch (e: IllegalArgumentException) { return exchange.sendResponseHeaders(400, -1) }
        if (segments.size != 2 || segments.any { it.isEmpty() || it == "." || it == ".." || it.contains('/') || it.contains('\\') })
            return exchange.sendResponseHeaders(400, -1)
        val file = File(File(folder, segments[0]), segments[1] + ".png")
        when (exchange.requestMethod) {
            "GET" -> if (!file.isFile) exchange.sendResponseHeaders(404, -1) else {
                exchange.responseHeaders.set("Content-Type", "image/png")
                exchange.sendResponseHeaders(200, file.length())
                file.inputStream().use { it.copyTo(exchange.responseBody) }
            }
            "PUT" -> {
                file.parentFile.mkdirs()
                file.outputStream().use { exchange.requestBody.copyTo(it) }
                exchange.sendResponseHeaders(200, -1)
            }
            else -> exchange.sendResponseHeaders(405, -1)
        }
    }
}

/** Starts the server by hand: [port (8765)] [folder (visual-testing-references)]. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8765
    val folder = File(args.getOrNull(1) ?: "visual-testing-references")
    val server = VisualTestingServer(port, folder)
    server.start()
    println("Visual testing server at ${server.url}, keeping images in ${folder.absolutePath}")
}
