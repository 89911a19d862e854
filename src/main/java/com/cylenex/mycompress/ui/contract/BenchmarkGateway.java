/*
 * Runs a benchmark comparing two encoding engines over the requested number of samples.
 */
package com.cylenex.mycompress.ui.contract;

import kotlin.coroutines.Continuation;

public interface BenchmarkGateway {
    Object runDualEngineBenchmark(int sampleCount, Continuation continuation);
}
