/*
 * Encodes each benchmark sample with a given plan and options, verifies that the output decodes,
 * and returns the bytes written. The internal function launches one coroutine per sample on cpuIo
 * and awaits them all. The private helper handles a single sample and always deletes its output.
 */
package com.cylenex.mycompress.engine.benchmark

import android.net.Uri

import com.cylenex.mycompress.engine.image.ImageEncodePlan
import com.cylenex.mycompress.ui.contract.CompressJobOptions

import java.io.File

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Encodes every sample in parallel and deletes each temp output immediately —
 * peak benchmark workspace stays small (inputs + in-flight encodes), not N×output.
 */
internal suspend fun DeviceBenchmarkGateway.encodeBenchmarkOutputs(
    sampleFiles: List<File>,
    benchDir: File,
    outputPrefix: String,
    plan: ImageEncodePlan,
    options: CompressJobOptions
): List<Long> = coroutineScope {
    // Sizes come back in sampleFiles order, and a failure in any child cancels the others and
    // propagates.
    sampleFiles.mapIndexed { idx, srcFile ->
        async(cpuIo) {
            encodeBenchmarkOutput(benchDir, outputPrefix, idx, srcFile, plan, options)
        }
    }.awaitAll()
}

private suspend fun DeviceBenchmarkGateway.encodeBenchmarkOutput(
    benchDir: File,
    outputPrefix: String,
    idx: Int,
    srcFile: File,
    plan: ImageEncodePlan,
    options: CompressJobOptions
): Long {
    // The prefix and index give each pass and sample a unique name, e.g. "moz_out_3.jpg".
    val outFile = File(benchDir, "${outputPrefix}_out_$idx.jpg")
    try {
        val result = imageEngine.compressToTempFile(
            Uri.fromFile(srcFile),
            plan,
            options,
            outFile,
            null
        )
        // A failed decode throws IllegalStateException instead of reporting a size.
        check(imageEngine.verifyEncodedImage(outFile)) {
            "Benchmark output failed decode verification ($outputPrefix #$idx)"
        }
        return result.bytesWritten
    } finally {
        // The output is deleted on both success and failure, after bytesWritten has been read.
        runCatching { outFile.delete() }
    }
}
