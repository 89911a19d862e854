/*
 * Stand-in for the app's release server, which can't be reached from here: an HTTPS server on this
 * machine ("localhost", an ephemeral port) with a self-signed certificate made once per JVM by the JDK's
 * keytool. Under the release base path it serves main/latest.json for one release and the release APK
 * at releases/<file name>, the manifest carrying the APK's real SHA-256 and the APK link (by default
 * the one this server serves). Point the app at it by setting the system property
 * mycompress.update.releaseBase to releaseBase, and trust its certificate through sslContext.
 */
package com.cylenex.mycompress.stubs.update

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.KeyStore
import java.security.MessageDigest
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

class ReleaseServer(
    private val apk: File,
    private val versionCode: Int,
    private val versionName: String,
    private val notes: String = "",
    private val apkLink: String? = null,
) : AutoCloseable {
    private val server = HttpsServer.create(InetSocketAddress("localhost", 0), 0)
    val releaseBase get() = "https://localhost:${server.address.port}$PATH"

    init {
        server.httpsConfigurator = HttpsConfigurator(sslContext)
        server.createContext(PATH) { exchange ->
            exchange.use {
                val body = when (it.requestURI.path.removePrefix(PATH)) {
                    "main/latest.json" -> manifestJson().toByteArray()
                    "releases/${apk.name}" -> apk.readBytes()
                    else -> null
                }
                if (body == null) {
                    it.sendResponseHeaders(404, -1)
                } else {
                    it.sendResponseHeaders(200, body.size.toLong())
                    it.responseBody.write(body)
                }
            }
        }
        server.start()
    }

    private fun manifestJson(): String {
        val sha256 = MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) }
        return """{"versionCode": $versionCode, "versionName": "$versionName", "apkUrl": "${apkLink ?: "${releaseBase}releases/${apk.name}"}",
            |"sha256": "$sha256", "notes": "$notes"}""".trimMargin()
    }

    override fun close() = server.stop(0)

    companion object {
        private const val PATH = "/example-dev/my-compress-releases/"
        private const val PASS = "release-stub"

        /** A key pair and certificate for localhost, serving both as the servers' key and the trusted root. */
        val sslContext: SSLContext by lazy {
            val dir = Files.createTempDirectory("release-stub").toFile()
            val storeFile = File(dir, "stub.p12")
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val process = ProcessBuilder(
                keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
                "-keystore", storeFile.path, "-storepass", PASS, "-keypass", PASS,
            ).redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText()
            check(process.waitFor() == 0) { "keytool failed: $output" }
            val store = KeyStore.getInstance("PKCS12").apply { storeFile.inputStream().use { load(it, PASS.toCharArray()) } }
            dir.deleteRecursively()
            val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, PASS.toCharArray()) }
            val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
            SSLContext.getInstance("TLS").apply { init(keys.keyManagers, trust.trustManagers, null) }
        }
    }
}
