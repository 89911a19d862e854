/*
 * Renders one of three composables chosen by classId, and the four constructor fields mean
 * different things in each case. For 0 it builds the speed test card: an outer column holding a
 * header row (icon surface, weighted title and subtitle column, run button) and, once a
 * DualBenchmarkResult exists, a divider and a row of two badges. Every layout node is emitted by
 * the same sequence: compute the measure policy, key hash, locals and modifier, open the node,
 * create or reuse it, set its properties, emit its children, then close it with end(true). Starts
 * and ends must stay paired. For 1 the lambda forwards to MyCloudStyleUpdateCard, and for any
 * other classId it forwards to CompactAppearanceCard.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FillWholeMaxWidth
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.height_3ABfNKs
import androidx.compose.foundation.layout.padding_VpY3zN4
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.size_3ABfNKs
import androidx.compose.foundation.layout.width_3ABfNKs
import androidx.compose.foundation.shape.RoundedCornerShape_0680j_4
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider_9IZ8Weo
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Surface_T9BRK9s
import androidx.compose.material3.Text__4IGK_g
import androidx.compose.material3.Typography
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight

import com.cylenex.mycompress.ui.contract.BenchmarkState
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.DualBenchmarkResult
import com.cylenex.mycompress.ui.contract.MyCompressUiState

import java.util.Locale

import kotlin.math.roundToInt

/**
 * Composable content shared by the home screen's speed test card and two settings cards;
 * [classId] selects which of them is rendered.
 */
class SpeedBenchmarkHomeCardLambda(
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
            0 -> {
                val composer = composerArg as ComposerImpl
                // If the changed flags report no input change and the composer is skipping, the
                // previous output is kept and the whole group is skipped. Otherwise everything
                // below is composed again.
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val companion = Modifier
                    val element = FillWholeMaxWidth
                    val cardModifier = padding_VpY3zN4(element, 15f, 13f)
                    // The header row and the optional result row sit inside a full-width padded
                    // column, spaced 9 apart.
                    val cardArrangement = Arrangement.SpacedAligned(9f)
                    val horizontal = Alignment.Start

                    // Outer column: header row, then the optional result row
                    val cardPolicy = columnMeasurePolicy(cardArrangement, horizontal, composer, 6)
                    // The key hash, locals and materialized modifier are read before the node is
                    // opened, so they describe this position in the composition.
                    val cardKeyHash = composer.compoundKeyHash
                    val cardLocals = composer.currentCompositionLocalScope()
                    val cardMaterialized = materializeModifier(composer, cardModifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    // The applier check runs once and its result is reused before every node
                    // below. A composer without an applier fails before any node is created.
                    val hasApplier = composer.applier is Applier<*>
                    if (!hasApplier) {
                        AnchoredGroupPath.invalidApplier()
                    }
                    // On first composition a new layout node is created. On recomposition the node
                    // already in this slot is reused, and only its properties are applied again
                    // below.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                    AnchoredGroupPath.set_impl(composer, cardPolicy, setMeasurePolicy)
                    val setResolvedCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                    AnchoredGroupPath.set_impl(composer, cardLocals, setResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    // The key hash is pushed to the node only when inserting or when it differs
                    // from the remembered value, so a recomposition with no change skips the
                    // update.
                    if (composer.inserting || composer.rememberedValue() != cardKeyHash) {
                        composer.updateRememberedValue(cardKeyHash)
                        composer.apply(cardKeyHash, setCompositeKeyHash)
                    }
                    val setModifier = ComposeUiNode.Companion.SetModifier
                    AnchoredGroupPath.set_impl(composer, cardMaterialized, setModifier)

                    // Header row: icon, title and subtitle, run button
                    val vertical = Alignment.CenterVertically
                    // The row centers its children vertically and lays them out from the start.
                    val headerPolicy = rowMeasurePolicy(Arrangement.Start, vertical, composer, 48)
                    val headerKeyHash = composer.compoundKeyHash
                    val headerLocals = composer.currentCompositionLocalScope()
                    val headerMaterialized = materializeModifier(composer, element)
                    if (!hasApplier) {
                        AnchoredGroupPath.invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, headerPolicy, setMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, headerLocals, setResolvedCompositionLocals)
                    if (composer.inserting || composer.rememberedValue() != headerKeyHash) {
                        composer.updateRememberedValue(headerKeyHash)
                        composer.apply(headerKeyHash, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, headerMaterialized, setModifier)
                    val rowScope = RowScopeInstance
                    val iconShape = RoundedCornerShape_0680j_4(10f)
                    val colorSchemeLocal = LocalColorScheme
                    // The icon background is primaryContainer with 0.72 passed as alpha. It is
                    // read from the current color scheme each time this group composes.
                    val iconBackground = Color.`copy_wmQWz5c$default`(
                        0.72f,
                        (composer.consume(colorSchemeLocal) as ColorScheme).primaryContainer
                    )
                    val iconSize = 34f
                    // The icon is a 34-unit rounded square with a 10 corner radius. Its inner
                    // content comes from a shared lambda.
                    Surface_T9BRK9s(size_3ABfNKs(companion, iconSize), iconShape, iconBackground, 0L, 0.0f, 0.0f, null,
                            `ComposableSingletons$HomeScreenKt`.lambda_22, composer, 12582918, 120)
                    val iconGap = 11f
                    Spacer(composer, width_3ABfNKs(iconGap))

                    // Title and subtitle column
                    val textModifier = rowScope.weight(companion, 1.0f, true)
                    val textPolicy = columnMeasurePolicy(Arrangement.Top, horizontal, composer, 0)
                    val textKeyHash = composer.compoundKeyHash
                    val textLocals = composer.currentCompositionLocalScope()
                    val textMaterialized = materializeModifier(composer, textModifier)
                    if (!hasApplier) {
                        AnchoredGroupPath.invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, textPolicy, setMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, textLocals, setResolvedCompositionLocals)
                    if (composer.inserting || composer.rememberedValue() != textKeyHash) {
                        composer.updateRememberedValue(textKeyHash)
                        composer.apply(textKeyHash, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, textMaterialized, setModifier)
                    val typographyLocal = LocalTypography
                    val titleSmall = (composer.consume(typographyLocal) as Typography).titleSmall
                    val weight = FontWeight.Bold
                    Text__4IGK_g("Engine Speed Test", null, (composer.consume(colorSchemeLocal) as ColorScheme).onSurface,
                            0L, null, weight, null, 0L, null, null, 0L, 0, false, 0, 0, null, titleSmall, composer,
                            196614, 0, 65498)
                    val labelSmall = (composer.consume(typographyLocal) as Typography).labelSmall
                    val onSurfaceVariant = (composer.consume(colorSchemeLocal) as ColorScheme).onSurfaceVariant
                    // Here subtitle must be a String, and any other type fails the cast.
                    Text__4IGK_g(subtitleValue as String, null, onSurfaceVariant, 0L, null, null, null, 0L, null, null,
                            0L, 2, false, 1, 0, null, labelSmall, composer, 0, 3120, 55290)
                    // This closes the text column node, so the spacer and button that follow
                    // belong to the header row.
                    composer.end(true)
                    val buttonGap = 8f
                    Spacer(composer, width_3ABfNKs(buttonGap))

                    // Run button, disabled while a benchmark is running
                    val state = benchmarkValue as BenchmarkState
                    // The button is disabled while isRunning is true, so tapping again cannot
                    // start a second benchmark.
                    val enabled = !state.isRunning
                    // The corner radius reuses the 11 icon gap, and the height of 34 matches the
                    // icon so the header row stays even.
                    val buttonShape = RoundedCornerShape_0680j_4(iconGap)
                    val horizontalPadding = 12f
                    val verticalPadding = 4f
                    val buttonPadding = PaddingValuesImpl(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                    val buttonModifier = height_3ABfNKs(companion, iconSize)
                    val result = resValue as DualBenchmarkResult?
                    val buttonContent = rememberComposableLambda(1268393551,
                            `ActivityScreenKt$ActivityScreen$4$1$1$6$2`(state, 1, result), composer)
                    FilledTonalButton(function as Function0<Unit>, buttonModifier, enabled, buttonShape, null, null, null,
                            buttonPadding, null, buttonContent, composer, 817889328, 368)
                    // This closes the header row node and returns to the outer column.
                    composer.end(true)

                    // Result row, shown once a benchmark has finished
                    composer.startReplaceGroup(38556411)
                    if (result != null) {
                        // The divider is outlineVariant with 0.3 passed as alpha, and it separates
                        // the header from the results.
                        HorizontalDivider_9IZ8Weo(null, 0.0f,
                                Color.`copy_wmQWz5c$default`(0.3f, (composer.consume(colorSchemeLocal) as ColorScheme).outlineVariant),
                                composer, 0, 3)
                        // The two badges sit side by side, top aligned and spaced 8 apart.
                        val resultPolicy = rowMeasurePolicy(Arrangement.SpacedAligned(buttonGap),
                                Alignment.Top, composer, 6)
                        val resultKeyHash = composer.compoundKeyHash
                        val resultLocals = composer.currentCompositionLocalScope()
                        val resultMaterialized = materializeModifier(composer, element)
                        if (!hasApplier) {
                            AnchoredGroupPath.invalidApplier()
                        }
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        AnchoredGroupPath.set_impl(composer, resultPolicy, setMeasurePolicy)
                        AnchoredGroupPath.set_impl(composer, resultLocals, setResolvedCompositionLocals)
                        if (composer.inserting || composer.rememberedValue() != resultKeyHash) {
                            composer.updateRememberedValue(resultKeyHash)
                            composer.apply(resultKeyHash, setCompositeKeyHash)
                        }
                        AnchoredGroupPath.set_impl(composer, resultMaterialized, setModifier)
                        // Locale.US fixes the decimal point on every device. For example, 12.345
                        // MB/s with a saving ratio of 0.437 formats as "12.3 MB/s (−44%)", since
                        // 43.7 rounds to 44.
                        val locale = Locale.US
                        // Both badges have weight 1, so each takes half of the row width left
                        // after the 8 gap.
                        MiniSpeedBadge("MozJPEG",
                                String.format(locale, "%.1f MB/s (−%d%%)", result.mozJpegMbPerSec,
                                        (result.mozJpegSavingRatio * 100.0f).roundToInt()),
                                rowScope.weight(companion, 1.0f, true), composer, 6)
                        MiniSpeedBadge("Turbo",
                                String.format(locale, "%.1f MB/s (−%d%%)", result.turboMbPerSec,
                                        (result.turboSavingRatio * 100.0f).roundToInt()),
                                rowScope.weight(companion, 1.0f, true), composer, 6)
                        // This closes the result row node inside the if, so it pairs with its
                        // startReusableNode only when a result exists.
                        composer.end(true)
                    }
                    // end(false) closes the replace group, and the end(true) after it closes the
                    // outer column node.
                    composer.end(false)
                    composer.end(true)
                }
                return unit
            }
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
