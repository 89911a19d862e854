/*
 * Pairs a download stream and its size with a connection-closing callback.
 */
package com.cylenex.mycompress.engine.update

import java.io.InputStream

data class RemoteApkStream(
    val inputStream: InputStream,
    val contentLengthBytes: Long,
    val closeConnection: () -> Unit
)
