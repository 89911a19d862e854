/*
 * Carries whether a benchmark is running, its latest result and an optional message.
 */
package com.cylenex.mycompress.ui.contract

data class BenchmarkState(
    val isRunning: Boolean,
    val lastResult: DualBenchmarkResult?,
    val message: String?,
)
