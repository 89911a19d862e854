/*
 * Runs a benchmark comparing two encoding engines over the requested number of samples.
 */
package com.cylenex.mycompress.ui.contract

interface BenchmarkGateway {
    suspend fun runDualEngineBenchmark(sampleCount: Int): DualBenchmarkResult
}
