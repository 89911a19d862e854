/*
 * Wires the compress screen into a navigation host by passing the current UI state, view model
 * actions and caller-supplied file actions into CompressScreen. The class captures state,
 * navigation controller, view model and callbacks when it is constructed. Its invoke extension
 * serves as the content for a back-stack entry. Settings changes and batch controls go to view
 * model methods, the back action pops the navigation stack, and the open, share and destination
 * actions pass through unchanged.
 */
package com.cylenex.mycompress.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.screens.CompressScreen
import com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel

/**
 * Every value is read from these constructor properties, so the screen shows the effectiveState
 * captured when this instance was built.
 */
class CompressRouteContent(
    private val effectiveState: MyCompressUiState,
    private val navController: NavHostController,
    private val viewModel: MyCompressViewModel,
    private val openDestinationAction: () -> Unit,
    private val onOpenCompressedFile: (String, String) -> Unit,
    private val onShareCompressedFile: (String, String) -> Unit,
    private val onShareMultipleCompressedFiles: (List<Pair<String, String>>) -> Unit,
) {
    /**
     * As an operator extension on AnimatedContentScope, an instance can be called like a function
     * inside animated navigation content, receiving the back-stack entry being shown.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        Box(
            modifier = Modifier.padding(bottom = 0.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Each remember keyed on navController or viewModel returns the same lambda or method
            // reference across recompositions until that key changes, so CompressScreen receives
            // stable parameters. Some parameters map to differently named methods, such as
            // onSetJobKeepMetadata to setJobKeepExif and onSetJobRemoveDuplicateImages to
            // setJobSkipDuplicates.
            CompressScreen(
                state = effectiveState,
                onNavigate = remember(navController) { { navController.popBackStack() } },
                onSelectJobPreset = remember(viewModel) { viewModel::selectJobPreset },
                onSetJobCustomQuality = remember(viewModel) { viewModel::setJobCustomQuality },
                onSetJobMaxResolution = remember(viewModel) { viewModel::setJobMaxResolution },
                onSetJobTargetPhotoSizeKb = remember(viewModel) { viewModel::setJobTargetPhotoSizeKb },
                onSelectJobVideoPreset = remember(viewModel) { viewModel::selectJobVideoPreset },
                onSetJobVideoBitrateKbps = remember(viewModel) { viewModel::setJobVideoBitrateKbps },
                onSetJobVideoMaxResolution = remember(viewModel) { viewModel::setJobVideoMaxResolution },
                onSetJobVideoCodec = remember(viewModel) { viewModel::setJobVideoCodec },
                onSetJobRemoveVideoAudio = remember(viewModel) { viewModel::setJobRemoveVideoAudio },
                onSetJobTurboMode = remember(viewModel) { viewModel::setJobTurboMode },
                onSetJobConvertPngToWebp = remember(viewModel) { viewModel::setJobConvertPngToWebp },
                onSetJobKeepMetadata = remember(viewModel) { viewModel::setJobKeepExif },
                onSetJobRemoveDuplicateImages = remember(viewModel) { viewModel::setJobSkipDuplicates },
                onSetJobArchiveFormat = remember(viewModel) { viewModel::setJobArchiveFormat },
                onStartCompression = remember(viewModel) { viewModel::startBatch },
                onPauseCompression = remember(viewModel) { viewModel::pauseBatch },
                onResumeCompression = remember(viewModel) { viewModel::resumeBatch },
                onCancelCompression = remember(viewModel) { viewModel::cancelBatch },
                onOpenDestinationFolder = openDestinationAction,
                onOpenCompressedFile = onOpenCompressedFile,
                onShareCompressedFile = onShareCompressedFile,
                onShareMultipleCompressedFiles = onShareMultipleCompressedFiles,
            )
        }
    }

}
