/*
 * Runs the Node stub server as a child process and publishes its addresses through system
 * properties. The app reads sal.baseUrl and sal.updateUrl from these properties. A start call from
 * the same owner returns at once, while a new owner stops the old process first.
 */
package cz.brivanex.sal

import java.io.File
import java.net.ServerSocket
import java.net.URL
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * The stub club server (stubs/server.js), started fresh for each test class. Its ports are chosen
 * once per JVM, because the app reads its server and update addresses once.
 */
object Stub {
    /**
     * The system property caches the port, so each later call in this JVM returns the first free
     * port found.
     */
    private fun port(name: String) = System.getProperty(name)
        ?: ServerSocket(0).use { it.localPort.toString() }.also { System.setProperty(name, it) }

    val url get() = "http://127.0.0.1:${port("sal.stubPort")}"

    fun start(owner: String, env: Map<String, String> = emptyMap()) {
        if (System.getProperty("sal.stubOwner") == owner) return
        stop()
        val process = ProcessBuilder("node", "stubs/server.js")
            .redirectErrorStream(true)
            .redirectOutput(File("target/stub.log"))
            .apply {
                environment() += env + mapOf(
                    "PORT" to port("sal.stubPort"),
                    "HTTPS_PORT" to port("sal.stubHttpsPort"),
                    "TLS_PFX" to "target/stub-tls.p12",
                    "TLS_PASS" to "changeit",
                )
            }.start()
        System.setProperty("sal.stubPid", process.pid().toString())
        System.setProperty("sal.stubOwner", owner)
        System.setProperty("sal.baseUrl", url)
        System.setProperty("sal.updateUrl", "$url/updates/version.json")
        val deadline = System.currentTimeMillis() + 10_000
        // Polls /__state every 50 ms until it answers, failing with the stub's log if the process
        // dies or 10 s pass.
        while (runCatching { state() }.isFailure) {
            check(process.isAlive && System.currentTimeMillis() < deadline) { File("target/stub.log").readText() }
            Thread.sleep(50)
        }
    }

    fun stop() {
        System.getProperty("sal.stubPid")?.let { pid ->
            ProcessHandle.of(pid.toLong()).ifPresent { it.destroy(); it.onExit().get() }
        }
        // Clearing the owner makes the next start launch a fresh server.
        System.clearProperty("sal.stubOwner")
    }

    /** The server's whole state, to check what a job changed. */
    fun state(): JsonObject = Json.parseToJsonElement(URL("$url/__state").readText()).jsonObject

    init {
        Runtime.getRuntime().addShutdownHook(Thread { stop() })
    }
}
