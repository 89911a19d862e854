/*
 * Renders several Compose sections of the compression app through one callable class whose
 * `classId` picks which body runs. The sections are the auto-compress home card, the seven-day
 * trash bottom sheet, the bottom navigation bar, the compression history card, the watched-folder
 * list, the photo target-size selector and a settings section in a motion box. Each body reads the
 * `ComposerImpl` from the second argument and, where it has one, an int of change flags from the
 * third. Most bodies check those flags to decide whether to skip recomposition. Only the
 * navigation bar uses the first argument, as its `RowScope`. The three stored values mean
 * something different in each case and are cast to whatever that case needs.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.ButtonKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.NavigationBarKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.`Anchor$$ExternalSyntheticOutline0`
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.DpKt
import androidx.navigation.NavHostController
import com.cylenex.mycompress.ui.components.AppCardDefaults
import com.cylenex.mycompress.ui.components.`ComposableSingletons$CommonComponentsKt`
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.icons.MyCompressIcons
import com.cylenex.mycompress.ui.navigation.`ComposableSingletons$MyCompressNavHostKt`
import com.cylenex.mycompress.ui.navigation.`MyCompressNavHostKt$MyCompressNavHost$5$1$$ExternalSyntheticLambda0`
import kotlin.ResultKt
import kotlinx.coroutines.android.`HandlerContext$$ExternalSyntheticLambda0`
import okio.Okio

/**
 * The fields are untyped because each `classId` reads them differently: a UI state, a list, a
 * route string, callbacks, a `NavHostController`, a `State`, a `MutableState` or
 * `CompressSettings`. If a `classId` is paired with the wrong values, the first cast in its body
 * throws a `ClassCastException`.
 */
@Suppress("UNCHECKED_CAST")
class HomeScreenSection(
    @JvmField val state: Any?,
    @JvmField val onAddAutoCompressFolder: Any?,
    @JvmField val onRunAutoScanNow: Any?,
    @JvmField val classId: Int
) : (Any?, Any?, Any?) -> Unit {

    // Bottom-sheet content: the listed items, the per-item action and the optional header action.
    constructor(
        items: List<*>?,
        onItemAction: ((Any?) -> Unit)?,
        onHeaderAction: (() -> Unit)?
    ) : this(items, onHeaderAction, onItemAction, 1)

    /**
     * Every branch returns `Unit`. All composer groups a branch opens must be closed within that
     * same branch, so the slot table stays balanced for the caller.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Unit = when (classId) {
        // Home card: passes the watched folders, the scan-running flag and both callbacks straight
        // to `AutoCompressHomeCard`.
        0 -> {
            val composer = p2 as ComposerImpl
            val flags = (p3 as Number).toInt()
            // The body is skipped only when the change flags equal 16 under the mask 0x11 and the
            // composer reports that skipping is allowed. In every other case it recomposes.
            if ((flags and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // Here `state` must be a `MyCompressUiState`, and both callbacks take no
                // arguments.
                val st = state as MyCompressUiState
                ResultKt.AutoCompressHomeCard(
                    st.watchedFolders,
                    st.isAutoScanRunning,
                    onAddAutoCompressFolder as () -> Unit,
                    onRunAutoScanNow as () -> Unit,
                    composer,
                    0
                )
            }
            Unit
        }

        // Trash bottom sheet built by the secondary constructor. At that point `state` holds the
        // item list, `onAddAutoCompressFolder` holds the optional header action and
        // `onRunAutoScanNow` holds the per-item action.
        1 -> {
            val composer = p2 as ComposerImpl
            val flags = (p3 as Number).toInt()
            if ((flags and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                val fillMaxWidth = SizeKt.FillWholeMaxWidth
                // Full width, with 20 horizontal padding and 28 bottom padding. The default masks,
                // 2 and then 7, leave the vertical padding and the start, top and end padding at
                // their defaults.
                val sheetModifier = SpacerKt.`padding_qDBjuR0$default`(
                    SpacerKt.`padding_VpY3zN4$default`(fillMaxWidth, 20f, 0f, 2),
                    0f,
                    0f,
                    0f,
                    28f,
                    7
                )
                val topArrangement = Arrangement.Top
                val startAlignment = Alignment.Start

                // Outer column
                val columnPolicy = ColumnKt.columnMeasurePolicy(topArrangement, startAlignment, composer, 0)
                // Every layout node below follows the same order: read the key hash, locals and
                // modifier, start a reusable node, create it on insert or reuse it otherwise, then
                // set the measure policy, the locals, the key hash and the modifier.
                val columnKeyHash = composer.compoundKeyHash
                val columnLocals = composer.currentCompositionLocalScope()
                val columnModifier = Actual_jvmKt.materializeModifier(composer, sheetModifier)
                val nodeConstructor = ComposeUiNode.Constructor
                // The check is computed once and reused for the row and the title column. All
                // three nodes need the same applier.
                val validApplier = composer.applier is Applier<*>
                if (!validApplier) {
                    AnchoredGroupPath.invalidApplier()
                    throw NullPointerException()
                }
                // This reusable node stays open until the final `composer.end(true)`. The header
                // row and the title column nest inside it.
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(nodeConstructor)
                } else {
                    composer.useNode()
                }
                val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                AnchoredGroupPath.set_impl(composer, columnPolicy, setMeasurePolicy)
                val setCompositionLocals = ComposeUiNode.SetResolvedCompositionLocals
                AnchoredGroupPath.set_impl(composer, columnLocals, setCompositionLocals)
                val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                // The key hash is written only on first insertion or when the remembered value
                // differs, so an unchanged hash causes no node update.
                if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
                    `Anchor$$ExternalSyntheticOutline0`.m(columnKeyHash, composer, columnKeyHash, setKeyHash)
                }
                val setModifier = ComposeUiNode.SetModifier
                AnchoredGroupPath.set_impl(composer, columnModifier, setModifier)

                // Header row
                val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
                // The header row centres its children vertically and lays them out from the start,
                // so the title column comes first and the header button sits after it.
                val rowKeyHash = composer.compoundKeyHash
                val rowLocals = composer.currentCompositionLocalScope()
                val rowModifier = Actual_jvmKt.materializeModifier(composer, fillMaxWidth)
                if (!validApplier) {
                    AnchoredGroupPath.invalidApplier()
                    throw NullPointerException()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(nodeConstructor)
                } else {
                    composer.useNode()
                }
                AnchoredGroupPath.set_impl(composer, rowPolicy, setMeasurePolicy)
                AnchoredGroupPath.set_impl(composer, rowLocals, setCompositionLocals)
                if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                    `Anchor$$ExternalSyntheticOutline0`.m(rowKeyHash, composer, rowKeyHash, setKeyHash)
                }
                AnchoredGroupPath.set_impl(composer, rowModifier, setModifier)

                // Weighted title column
                if (!(1.0f > 0.0)) {
                    val message = StringBuilder("invalid weight ").append(1.0f)
                        .append("; must be greater than zero").toString()
                    throw IllegalArgumentException(message)
                }
                // With weight 1 and fill set, the title column takes all the row width the button
                // leaves over, which pushes the button to the row's end.
                val weightModifier = LayoutWeightElement(Okio.coerceAtMost(1.0f, Float.MAX_VALUE), true)
                val titlePolicy = ColumnKt.columnMeasurePolicy(topArrangement, startAlignment, composer, 0)
                val titleKeyHash = composer.compoundKeyHash
                val titleLocals = composer.currentCompositionLocalScope()
                val titleModifier = Actual_jvmKt.materializeModifier(composer, weightModifier)
                if (!validApplier) {
                    AnchoredGroupPath.invalidApplier()
                    throw NullPointerException()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(nodeConstructor)
                } else {
                    composer.useNode()
                }
                AnchoredGroupPath.set_impl(composer, titlePolicy, setMeasurePolicy)
                AnchoredGroupPath.set_impl(composer, titleLocals, setCompositionLocals)
                if (composer.inserting || composer.rememberedValue() != titleKeyHash) {
                    `Anchor$$ExternalSyntheticOutline0`.m(titleKeyHash, composer, titleKeyHash, setKeyHash)
                }
                AnchoredGroupPath.set_impl(composer, titleModifier, setModifier)
                // The title uses `titleLarge` and the subtitle uses `bodySmall`, both read from
                // the current `LocalTypography`. The subtitle's colour is `onSurfaceVariant`.
                val typographyLocal = TypographyKt.LocalTypography
                TextKt.Text__4IGK_g(
                    "7-Day Safety Trash", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, (composer.consume(typographyLocal) as Typography).titleLarge,
                    composer, 6, 0, 65534
                )
                // A 2-unit spacer separates the title from the subtitle inside the weighted
                // column.
                SpacerKt.Spacer(composer, SizeKt.height_3ABfNKs(Modifier, 2f))
                val bodySmall = (composer.consume(typographyLocal) as Typography).bodySmall
                val colorSchemeLocal = ColorSchemeKt.LocalColorScheme
                TextKt.Text__4IGK_g(
                    "Originals auto-clean after 7 days. Restore anytime.", null,
                    (composer.consume(colorSchemeLocal) as ColorScheme).onSurfaceVariant, 0L, null, null, null,
                    0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 6, 0, 65530
                )
                // Closes the title column's node. The row stays open so the header action can join
                // it.
                composer.end(true)

                // Header action, only while there are items
                composer.startReplaceGroup(-1149850227)
                // An empty list hides the header action and, below, swaps the lazy list for a
                // placeholder surface.
                val items = state as List<*>
                // A button appears only when both conditions hold: the list has items and a header
                // action was given. A null action with items present shows nothing.
                if (!items.isEmpty()) {
                    val onHeaderAction = onAddAutoCompressFolder as (() -> Unit)?
                    if (onHeaderAction != null) {
                        ButtonKt.TextButton(
                            onHeaderAction, null, false, null, null, null, null, null, null,
                            `ComposableSingletons$CommonComponentsKt`.lambda_7, composer, 805306368, 510
                        )
                    }
                }
                // Closes the replace group opened for the conditional button, so the slot count
                // matches whether or not the button was emitted.
                composer.end(false)
                // Closes the header row node. The 14-unit spacer after it then lands in the outer
                // column.
                composer.end(true)
                SpacerKt.Spacer(composer, SizeKt.height_3ABfNKs(Modifier, 14f))

                // Each branch has its own replace group key. Switching between empty and non-empty
                // therefore replaces that content instead of reusing the other branch's slots.
                if (items.isEmpty()) {
                    composer.startReplaceGroup(1171901648)
                    // The placeholder uses the inner card shape and `surfaceVariant` at 45% alpha,
                    // filled by the `lambda_8` content.
                    SurfaceKt.Surface_T9BRK9s(
                        fillMaxWidth,
                        AppCardDefaults.InnerShape,
                        Color.`copy_wmQWz5c$default`(
                            0.45f,
                            (composer.consume(colorSchemeLocal) as ColorScheme).surfaceVariant
                        ),
                        0L,
                        0f,
                        0f,
                        null,
                        `ComposableSingletons$CommonComponentsKt`.lambda_8,
                        composer,
                        12582966,
                        120
                    )
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(1172484169)
                    // List items are spaced 10 units apart.
                    val spacing = Arrangement.SpacedAligned(10f)
                    composer.startReplaceGroup(-932003875)
                    // The list-content lambda is rebuilt only when the item list instance or the
                    // item action changes. Otherwise the remembered one is reused, which avoids
                    // handing `LazyColumn` a new content lambda on every recomposition.
                    val itemsChanged = composer.changedInstance(items)
                    val onItemAction = onRunAutoScanNow as (Any?) -> Unit
                    val contentChanged = itemsChanged or composer.changed(onItemAction)
                    var listContent = composer.rememberedValue()
                    // `Composer.Empty` marks a slot that has never been written, so the first
                    // composition always creates and stores the lambda.
                    if (contentChanged || listContent === Composer.Empty) {
                        listContent = `HandlerContext$$ExternalSyntheticLambda0`(items, 1, onItemAction)
                        composer.updateRememberedValue(listContent)
                    }
                    composer.end(false)
                    // The lazy list fills the width and is built from the remembered content
                    // lambda, which was created from the items, the value 1 and the item action.
                    DpKt.LazyColumn(
                        fillMaxWidth, null, null, false, spacing, null, null, false,
                        listContent as (Any?) -> Unit, composer, 24582, 238
                    )
                    composer.end(false)
                }
                // Closes the outer column node opened at the start of this branch.
                composer.end(true)
            }
            Unit
        }

        // Navigation bar: `state` is the current route, `onAddAutoCompressFolder` the
        // `NavHostController`, and `onRunAutoScanNow` a `State` used by the activity icon.
        2 -> {
            val scope = p1 as RowScope
            val composer = p2 as ComposerImpl
            var flags = (p3 as Number).toInt()
            // When the caller left the scope's change bits empty, they are filled from
            // `composer.changed(scope)`: 4 if it changed, 2 if not. The skip test below then uses
            // real information about the scope.
            if ((flags and 6) == 0) {
                flags = flags or if (composer.changed(scope)) 4 else 2
            }
            // Skipping needs the masked flags under 0x13 to equal 18, together with a composer
            // that allows skipping.
            if ((flags and 0x13) == 18 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                val route = state as String
                // Each item is selected by exact string equality with its route, so a route
                // outside "home", "activity" and "settings" leaves all three unselected.
                val selected = route == "home"
                composer.startReplaceGroup(-279874331)
                val routeChanged = composer.changed(route)
                val navController = onAddAutoCompressFolder as NavHostController
                // The click lambda is remembered and rebuilt only when the route or the controller
                // instance changes. The third argument, 0, 1 or 2, tells the three lambdas apart.
                val homeChanged = routeChanged or composer.changedInstance(navController)
                var onHomeClick = composer.rememberedValue()
                // An unwritten slot reads as `Composer.Empty`, which forces creation on the first
                // pass.
                if (homeChanged || onHomeClick === Composer.Empty) {
                    onHomeClick = `MyCompressNavHostKt$MyCompressNavHost$5$1$$ExternalSyntheticLambda0`(
                        route,
                        navController,
                        0
                    )
                    composer.updateRememberedValue(onHomeClick)
                }
                composer.end(false)
                // Each item keeps the row-scope bits, `flags and 0xe`, from this lambda's flags,
                // and the fixed bits 0x180c00 are added on top.
                val itemFlags = (flags and 0xe) or 0x180c00
                NavigationBarKt.NavigationBarItem(
                    scope, selected, onHomeClick as () -> Unit,
                    `ComposableSingletons$MyCompressNavHostKt`.lambda_1, null, false,
                    `ComposableSingletons$MyCompressNavHostKt`.lambda_2, false, null, null, composer, itemFlags
                )

                // Same pattern for the activity item. Its icon is a composable lambda built from
                // the `State` held in `onRunAutoScanNow`, so the icon can depend on that state.
                val selected2 = route == "activity"
                composer.startReplaceGroup(-279863543)
                val activityChanged = composer.changed(route) or composer.changedInstance(navController)
                var onActivityClick = composer.rememberedValue()
                if (activityChanged || onActivityClick === Composer.Empty) {
                    onActivityClick = `MyCompressNavHostKt$MyCompressNavHost$5$1$$ExternalSyntheticLambda0`(
                        route,
                        navController,
                        1
                    )
                    composer.updateRememberedValue(onActivityClick)
                }
                composer.end(false)
                // Unlike the other two items, this icon comes from `rememberComposableLambda` and
                // is not a shared singleton.
                NavigationBarKt.NavigationBarItem(
                    scope, selected2, onActivityClick as () -> Unit,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        -1608321119,
                        `HomeScreenKt$PrimaryActionCard$1$1`(1, onRunAutoScanNow as State<*>),
                        composer
                    ),
                    null, false, `ComposableSingletons$MyCompressNavHostKt`.lambda_4, false, null, null,
                    composer, itemFlags
                )

                // The settings item uses tag 2 and the singleton icon and label lambdas `lambda_5`
                // and `lambda_6`.
                val selected3 = route == "settings"
                composer.startReplaceGroup(-279839255)
                val settingsChanged = composer.changed(route) or composer.changedInstance(navController)
                var onSettingsClick = composer.rememberedValue()
                if (settingsChanged || onSettingsClick === Composer.Empty) {
                    onSettingsClick = `MyCompressNavHostKt$MyCompressNavHost$5$1$$ExternalSyntheticLambda0`(
                        route,
                        navController,
                        2
                    )
                    composer.updateRememberedValue(onSettingsClick)
                }
                composer.end(false)
                NavigationBarKt.NavigationBarItem(
                    scope, selected3, onSettingsClick as () -> Unit,
                    `ComposableSingletons$MyCompressNavHostKt`.lambda_5, null, false,
                    `ComposableSingletons$MyCompressNavHostKt`.lambda_6, false, null, null, composer, itemFlags
                )
            }
            Unit
        }

        // History card: `state` is the UI state, `onAddAutoCompressFolder` a no-argument callback
        // and `onRunAutoScanNow` a `String` handed to the card content.
        3 -> {
            val composer = p2 as ComposerImpl
            val flags = (p3 as Number).toInt()
            if ((flags and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                val st = state as MyCompressUiState
                // The title is built from the count of recent history entries and the two text
                // pieces around it.
                val title = `Anchor$$ExternalSyntheticOutline0`.m(
                    st.recentHistory.size,
                    "Compression History (",
                    ")"
                )
                val leadingIcon = MyCompressIcons.SqueezedFileLogo
                // The replace group around the conditional lambda keeps the slot layout stable
                // whether or not the accessory is created.
                composer.startReplaceGroup(-780748355)
                // The header accessory exists only when there is history. With an empty history,
                // null is passed and the card shows no accessory.
                val headerAccessory = if (!st.recentHistory.isEmpty()) {
                    ThreadMap_jvmKt.rememberComposableLambda(
                        884275778,
                        `HomeScreenKt$HomeScreen$3`(onAddAutoCompressFolder as () -> Unit, 5),
                        composer
                    )
                } else {
                    null
                }
                composer.end(false)
                // The card receives the title, a fixed subtitle, the logo icon, the optional
                // accessory and content built from the state and the string.
                Okio.AppSectionCard_y12PT0E(
                    null, title, "Verified smaller outputs saved to Compressed/", leadingIcon,
                    headerAccessory, 0L, 0L, 0f, 0f,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        482651580,
                        `ActivityScreenKt$ActivityScreen$4$1$1$6$2`(st, 0, onRunAutoScanNow as String),
                        composer
                    ),
                    composer, 805306752, 481
                )
            }
            Unit
        }

        // Watched-folder list: it composes without any skip check, so it recomposes every time it
        // is invoked.
        4 -> {
            val composer = p2 as ComposerImpl
            // The folders stack in a column with 6 units of spacing.
            val columnPolicy = ColumnKt.columnMeasurePolicy(
                Arrangement.SpacedAligned(6f),
                Alignment.Start,
                composer,
                6
            )
            val columnKeyHash = composer.compoundKeyHash
            val columnLocals = composer.currentCompositionLocalScope()
            val columnModifier = Actual_jvmKt.materializeModifier(composer, Modifier)
            val nodeConstructor = ComposeUiNode.Constructor
            // Without the expected applier type, the node cannot be created, and this branch
            // throws.
            if (composer.applier !is Applier<*>) {
                AnchoredGroupPath.invalidApplier()
                throw NullPointerException()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeConstructor)
            } else {
                composer.useNode()
            }
            AnchoredGroupPath.set_impl(composer, columnPolicy, ComposeUiNode.SetMeasurePolicy)
            AnchoredGroupPath.set_impl(composer, columnLocals, ComposeUiNode.SetResolvedCompositionLocals)
            val setKeyHash = ComposeUiNode.SetCompositeKeyHash
            if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
                `Anchor$$ExternalSyntheticOutline0`.m(columnKeyHash, composer, columnKeyHash, setKeyHash)
            }
            AnchoredGroupPath.set_impl(composer, columnModifier, ComposeUiNode.SetModifier)
            // A replace group wraps the loop, so a change in the folder count is confined to this
            // group.
            composer.startReplaceGroup(-658298087)
            // Each folder gets one full-width surface. An empty folder list leaves the column with
            // no children.
            for (folder in (state as MyCompressUiState).watchedFolders) {
                // Shape and colour are recomputed for every folder: corners of 11 and
                // `surfaceVariant` at 42% alpha.
                val shape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(11f)
                val color = Color.`copy_wmQWz5c$default`(
                    0.42f,
                    (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).surfaceVariant
                )
                // The surface content gets the folder, a two-argument callback and a one-argument
                // callback, with tag 2.
                SurfaceKt.Surface_T9BRK9s(
                    SizeKt.FillWholeMaxWidth, shape, color, 0L, 0f, 0f, null,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        410827943,
                        `HomeScreenKt$StatChip$1`(
                            folder,
                            onAddAutoCompressFolder as (Any?, Any?) -> Unit,
                            onRunAutoScanNow as (Any?) -> Unit,
                            2
                        ),
                        composer
                    ),
                    composer, 12582918, 120
                )
            }
            // Closes the loop's replace group first, then the column node. The order must mirror
            // how they were opened.
            composer.end(false)
            composer.end(true)
            Unit
        }

        // Photo target selector: `state` is the selection callback, `onAddAutoCompressFolder` a
        // `MutableState` and `onRunAutoScanNow` the current `CompressSettings`.
        5 -> {
            val composer = p2 as ComposerImpl
            val photoTargetChoices = CompressSettings.PHOTO_TARGET_SIZE_CHOICES_KB
            // Finds the first choice whose second value equals `targetPhotoSizeKb`. If none match,
            // `indexOfFirst` returns -1 and `coerceAtLeast(0)` turns it into 0, so the first
            // segment shows as selected.
            val selected = photoTargetChoices
                .indexOfFirst {
                    (it as Pair<*, *>).second == (onRunAutoScanNow as CompressSettings).targetPhotoSizeKb
                }
                .coerceAtLeast(0)
            // Segment labels are the first values of the choice pairs, in list order, so each
            // label index lines up with the selected index.
            val labels = ArrayList<String>(photoTargetChoices.size).apply {
                val chunkIterator = photoTargetChoices.iterator()
                while (chunkIterator.hasNext()) {
                    add((chunkIterator.next() as Pair<*, *>).first as String)
                }
            }
            composer.startReplaceGroup(301468022)
            val choicesChanged = composer.changedInstance(photoTargetChoices)
            // The selection lambda is remembered and rebuilt only when the choices instance, the
            // callback or the `MutableState` changes.
            val onTargetSelected = state as (Any?) -> Unit
            val callbackChanged = choicesChanged or composer.changed(onTargetSelected)
            val draftState = onAddAutoCompressFolder as MutableState<*>
            val changed = callbackChanged or composer.changed(draftState)
            var rememberedValue = composer.rememberedValue()
            // On first composition the slot reads as `Composer.Empty`, so the lambda is always
            // created once.
            if (changed || rememberedValue === Composer.Empty) {
                rememberedValue = `CompressScreenKt$CompressScreen$11$1$1$2$2$5$$ExternalSyntheticLambda0`(
                    photoTargetChoices,
                    onTargetSelected,
                    draftState,
                    1
                )
                composer.updateRememberedValue(rememberedValue)
            }
            composer.end(false)
            // The segmented row receives the labels, the selected index and the remembered
            // selection lambda. It does not check whether this body can be skipped.
            Okio.CompactSegmentedRow(
                labels,
                selected,
                rememberedValue as (Any?) -> Unit,
                null,
                false,
                composer,
                0,
                24
            )
            Unit
        }

        else -> {
            val composer = p2 as ComposerImpl
            val flags = (p3 as Number).toInt()
            if ((flags and 0x11) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // The boxed content is built from `CompressSettings` in `state` and two
                // one-argument callbacks, with tag 4. It is skipped under the same flag rule as
                // the other skippable branches.
                SettingsScreenKt.SectionMotionBox(
                    SectionMotionStyle.SQUEEZE_UNFOLD,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        159050329,
                        `HomeScreenKt$StatChip$1`(
                            state as CompressSettings,
                            onAddAutoCompressFolder as (Any?) -> Unit,
                            onRunAutoScanNow as (Any?) -> Unit,
                            4
                        ),
                        composer
                    ),
                    composer,
                    54
                )
            }
            Unit
        }
    }
}
