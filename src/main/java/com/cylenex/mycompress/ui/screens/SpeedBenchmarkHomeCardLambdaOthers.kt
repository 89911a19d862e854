/*
 * The two settings variants of SpeedBenchmarkHomeCardLambda (1 forwards to MyCloudStyleUpdateCard,
 * any other classId to CompactAppearanceCard), moved here unchanged so the speed test card could
 * build on its own. Still in compiled form.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.ComposerImpl

import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MyCompressUiState

class SpeedBenchmarkHomeCardLambdaOthers(
    @JvmField val res: Any?,
    @JvmField val benchmark: Any?,
    @JvmField val onRunBenchmark: Function<*>,
    @JvmField val subtitle: Any?,
    @JvmField val classId: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * The composer and changed flags arrive untyped, so each branch casts them itself. Every
     * branch returns Unit, whether it skipped or composed.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val unit = Unit
        val function = onRunBenchmark
        val benchmarkValue = benchmark
        val resValue = res
        val subtitleValue = subtitle
        // In case 0, res is the nullable result, benchmark is the BenchmarkState, onRunBenchmark
        // is the click handler and subtitle is a String. In the other cases the same fields are
        // cast to that card's state and callbacks.
        when (classId) {
            1 -> {
                val composer = composerArg as ComposerImpl
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // In this case subtitle holds a callback with no arguments, benchmark holds a
                    // one-argument callback, and res is the whole MyCompressUiState.
                    val trailingAction = subtitleValue as Function0<Unit>
                    MyCloudStyleUpdateCard(resValue as MyCompressUiState, benchmarkValue as Function1<Any?, Unit>,
                            function as Function0<Unit>, trailingAction, composer, 0)
                }
                return unit
            }
            else -> {
                val composer = composerArg as ComposerImpl
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Here res is CompressSettings and the other three fields are all one-argument
                    // callbacks.
                    val trailingChange = subtitleValue as Function1<Any?, Unit>
                    CompactAppearanceCard(resValue as CompressSettings, benchmarkValue as Function1<Any?, Unit>,
                            function as Function1<Any?, Unit>, trailingChange, composer, 0)
                }
                return unit
            }
        }
    }
}
