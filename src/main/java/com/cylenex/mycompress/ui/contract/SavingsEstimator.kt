/*
 * Estimates how many bytes a compression job would save by applying a heuristic saving ratio to
 * each file's original size and summing the results. estimateSavedBytes picks a ratio per media
 * kind: computePhotoSavingRatio for photos, fixed formulas for PNGs, a format-based ratio for
 * archives, and estimateVideoSavingRatio for videos, which may in turn model bitrates through
 * estimateVideoSample. resolutionSavingsBoost supplies the extra saving for a resolution cap to
 * every path. All functions are pure, with no state kept between calls.
 */
package com.cylenex.mycompress.ui.contract

import kotlin.math.pow
import kotlin.math.roundToInt

object SavingsEstimator {
    /**
     * Files with non-positive size, duplicates when skipDuplicates is set, and ALREADY_COMPRESSED files each add 0,
     * so a list of only such files also returns 0.
     */
    fun estimateSavedBytes(
        files: List<CompressFileItem>,
        options: CompressJobOptions,
        settings: CompressSettings,
        quality: Int,
    ): Long {
        if (files.isEmpty()) return 0L
        val q = quality.coerceIn(10, 100)
        val resBoost = resolutionSavingsBoost(options.maxResolution)
        val videoResBoost = resolutionSavingsBoost(options.videoMaxResolution)
        val photoSaving = computePhotoSavingRatio(q, options.maxResolution, options.turboModeEnabled, settings)
        // The first two archive formats scale with the configured zstd level; the third uses a fixed ratio.
        val archiveSaving = when (options.archiveFormat.ordinal) {
            // Level 3 gives 0.55, level 19 gives 0.55 + 16 × 0.008 = 0.678, and level 1 gives 0.534.
            0, 1 -> (0.55f + (options.archiveZstdLevel.coerceIn(1, 19) - 3) * 0.008f).coerceIn(0.48f, 0.72f)
            2 -> 0.48f
            else -> throw NoWhenBranchMatchedException()
        }
        val targetPhotoSizeBytes = options.targetPhotoSizeKb
            ?.takeIf { it > 0 }
            ?.times(1024L)
        return files.sumOf { item ->
            if (item.originalSizeBytes <= 0L) return@sumOf 0L
            if (options.skipDuplicates && item.duplicateOfName != null) return@sumOf 0L
            val savedBytes = when (item.kind) {
                MediaKind.IMAGE -> {
                    val isPng = item.mimeType.equals("image/png", ignoreCase = true) ||
                        item.name.endsWith(".png", ignoreCase = true)
                    // With no resolution cap, WebP conversion saves 0.38; under FHD_1080P (boost 0.22) it
                    // saves 0.62 × 0.22 + 0.38 ≈ 0.516, while lossless PNG goes from 0.15 to 0.337.
                    val pngConvertSaving = 0.62f * resBoost + 0.38f
                    val pngLosslessSaving = 0.15f + (0.85f * resBoost)
                    val baseImageSaving = when {
                        isPng && options.convertPngToWebp -> pngConvertSaving
                        isPng -> pngLosslessSaving
                        else -> photoSaving
                    }
                    val baseSaved = (item.originalSizeBytes * baseImageSaving).toLong()
                    // The target applies only to non-PNG images larger than it: a 1,000,000-byte photo
                    // with a 204,800-byte target counts 795,200 saved, and the larger of this and the
                    // ratio estimate is kept.
                    val targetSaved = targetPhotoSizeBytes
                        ?.takeIf { !isPng && item.originalSizeBytes > it }
                        ?.let { item.originalSizeBytes - it }
                        ?.coerceAtLeast(0L)
                    maxOf(baseSaved, targetSaved ?: 0L)
                }
                MediaKind.VIDEO -> {
                    val videoSaving = estimateVideoSavingRatio(item, options, q, videoResBoost)
                    (item.originalSizeBytes * videoSaving).toLong()
                }
                MediaKind.ARCHIVE_CANDIDATE -> (item.originalSizeBytes * archiveSaving).toLong()
                MediaKind.ALREADY_COMPRESSED -> 0L
            }
            savedBytes
        }.coerceAtLeast(0L)
    }

    private fun estimateVideoSavingRatio(
        item: CompressFileItem,
        options: CompressJobOptions,
        quality: Int,
        resolutionBoost: Float,
    ): Float {
        val durationMs = item.durationMillis ?: 0L
        val preset = options.videoPreset
        val optimizedCustomBitrate = options.customVideoBitrateKbps
            ?.takeIf { item.originalSizeBytes > 0L }
        // With a custom bitrate, the output is bitrate × duration; a duration of 500 ms or less is
        // inferred from size at 16 Mbit/s, clamped to 1..600 s. For example, 2000 kbps without HEVC
        // becomes 2360 + 96 = 2456 kbps, or 307,000 bytes/s, so 60 s is 18,420,000 bytes and a
        // 50,000,000-byte file saves 0.6316.
        if (optimizedCustomBitrate != null) {
            val durationSec = if (durationMs > 500L) {
                durationMs / 1000.0
            } else {
                ((item.originalSizeBytes * 8.0) / 16_000_000.0).coerceIn(1.0, 600.0)
            }
            val codecFactor = if (options.preferHevcHardware) 1.0 else 1.18
            val audioKbps = if (options.removeVideoAudio) 0 else 96
            val targetBytes = (((optimizedCustomBitrate * codecFactor) + audioKbps) * 1_000.0 / 8.0) * durationSec
            if (targetBytes >= item.originalSizeBytes) return 0f
            return (1.0 - (targetBytes / item.originalSizeBytes.toDouble())).toFloat().coerceIn(0f, 0.92f)
        }
        // This path is reached only when no custom bitrate is set, so the sample gets null (CUSTOM
        // then uses 4000 kbps), and the source is assumed to be 1920x1080.
        if (durationMs >= 500L && item.originalSizeBytes > 0L && preset != VideoQualityPreset.BALANCED) {
            val sample = estimateVideoSample(
                sizeBytes = item.originalSizeBytes,
                durationMs = durationMs,
                width = 1920,
                height = 1080,
                videoPreset = preset,
                customBitrateKbps = options.customVideoBitrateKbps,
                videoMaxResolution = options.videoMaxResolution,
                preferHevc = options.preferHevcHardware,
                removeAudio = options.removeVideoAudio,
            )
            return (sample.savedBytes.toFloat() / item.originalSizeBytes)
                .coerceIn(0f, 0.92f)
        }
        // Fallback: at quality 80 without HEVC, 20 / 18 ≈ 1.111, which raised to 0.72 is ≈ 1.079, and
        // × 0.6 × 0.86 gives a base ≈ 0.557; a FHD_1080P cap lifts it to 0.557 + 0.85 × 0.22 × 0.443 ≈
        // 0.64.
        val codecSaving = if (options.preferHevcHardware) 1.0f else 0.86f
        val audioSaving = if (options.removeVideoAudio) 0.03f else 0f
        val qualitySaving = (100 - quality).coerceIn(3, 90) / 18f
        val base = qualitySaving.pow(0.72f) * 0.6f * codecSaving + audioSaving
        return (0.85f * resolutionBoost * (1f - base) + base).coerceIn(0.12f, 0.9f)
    }

    /** Estimates output size and savings for a single video of the given size, duration and dimensions. */
    fun estimateVideoSample(
        sizeBytes: Long,
        durationMs: Long,
        width: Int,
        height: Int,
        videoPreset: VideoQualityPreset,
        customBitrateKbps: Int?,
        videoMaxResolution: MaxResolution,
        preferHevc: Boolean,
        removeAudio: Boolean,
    ): SingleMediaEstimate {
        val originalBytes = sizeBytes.coerceAtLeast(65_536L)
        val durationSec = durationMs.coerceAtLeast(1_000L) / 1000.0
        val sourceBitrate = (originalBytes * 8.0 / durationSec).coerceIn(100_000.0, 120_000_000.0)
        // Audio is assumed to be 22% of the bitrate, up to 96 kbit/s: a 100,000,000-byte, 100 s file
        // is 8 Mbit/s, with 96 kbit/s of audio and 7.904 Mbit/s of video.
        val sourceAudioBitrate = minOf(96_000.0, sourceBitrate * 0.22)
        val sourceVideoBitrate = (sourceBitrate - sourceAudioBitrate).coerceAtLeast(64_000.0)
        val longEdge = maxOf(width.coerceAtLeast(320), height.coerceAtLeast(240))
        val maxLongEdge = videoMaxResolution.maxLongEdgePx
        val (outWidth, outHeight) = if (maxLongEdge != null && longEdge > maxLongEdge) {
            val scale = maxLongEdge.toDouble() / longEdge
            width * scale to height * scale
        } else {
            width.toDouble() to height.toDouble()
        }
        // Pixel count relative to 1920x1080.
        val pixelFactor = (outHeight * outWidth / 2_073_600.0).coerceIn(0.1, 4.2)
        val codecFactor = if (preferHevc) 1.0 else 1.25
        val resBoost = resolutionSavingsBoost(videoMaxResolution)
        val bitrateKbps = if (videoPreset == VideoQualityPreset.CUSTOM) {
            customBitrateKbps ?: 4000
        } else {
            customBitrateKbps
        }
        // Continuing that example, 4000 kbps without HEVC is 4,720,000 bit/s, which is below 92% of
        // the source video (7,271,680), so it is used as is.
        val targetVideoBitrate = if (bitrateKbps != null && bitrateKbps > 0) {
            val customCodecFactor = if (preferHevc) 1.0 else 1.18
            minOf(
                bitrateKbps.coerceIn(150, 50_000) * 1000.0 * customCodecFactor,
                (sourceVideoBitrate * 0.92).coerceAtLeast(64_000.0),
            )
        } else {
            val presetBitrate = videoPreset.base1080pHevcKbps * 1000.0 * pixelFactor * codecFactor
            val sourceFactor = if (preferHevc) 1.0 else 1.14
            // The cap is a preset fraction of the source video bitrate, shrunk for lower resolution
            // caps (SD_480P gives 1 − 0.6 × 0.42 = 0.748), and the preset target cannot exceed it.
            val resolutionFactor = (1.0 - resBoost * 0.42).coerceIn(0.45, 1.0)
            val cap = sourceVideoBitrate *
                (videoPreset.maxSourceFraction * sourceFactor * resolutionFactor).coerceIn(0.14, 0.9)
            minOf(presetBitrate, cap.coerceAtLeast(64_000.0))
        }
        val audioBitrate = if (removeAudio) 0.0 else minOf(96_000.0, sourceAudioBitrate)
        // Bits per second / 8 × seconds: (4,720,000 + 96,000) / 8 × 100 = 60,200,000 bytes, so
        // 39,800,000 are saved, or 40%.
        val estimatedRaw = ((targetVideoBitrate + audioBitrate) / 8.0 * durationSec).toLong()
        val estimatedBytes = if (estimatedRaw >= originalBytes) {
            originalBytes
        } else {
            estimatedRaw.coerceAtLeast(16_384L)
        }
        val savedBytes = (originalBytes - estimatedBytes).coerceAtLeast(0L)
        val savedPercent = (savedBytes * 100.0 / originalBytes).roundToInt().coerceIn(0, 94)
        return SingleMediaEstimate(originalBytes, estimatedBytes, savedBytes, savedPercent)
    }

    /**
     * Lower caps give larger values; most callers use the result as a weight that moves a ratio r
     * toward 1, as r + (1 − r) × boost.
     */
    fun resolutionSavingsBoost(maxResolution: MaxResolution): Float = when (maxResolution) {
        MaxResolution.ORIGINAL -> 0.00f
        MaxResolution.UHD_4K -> 0.06f
        MaxResolution.FHD_1080P -> 0.22f
        MaxResolution.HD_720P -> 0.42f
        MaxResolution.SD_480P -> 0.60f
    }

    /** Estimated fraction of bytes saved on a photo at the given quality and resolution cap. */
    fun computePhotoSavingRatio(
        quality: Int,
        maxResolution: MaxResolution,
        turboEnabled: Boolean,
        settings: CompressSettings,
    ): Float {
        val q = quality.coerceIn(10, 100)
        val resBoost = resolutionSavingsBoost(maxResolution)
        val baseReduction = 1.15f
        // Quality 82 adds nothing, quality 50 adds 0.32 × 1.15 = 0.368, and quality 100 subtracts
        // 0.207.
        val qualityStep = ((82 - q) / 100f) * baseReduction
        val fp = if (turboEnabled) {
            settings.calibratedTurboSavingRatioQ82
        } else {
            settings.calibratedMozJpegSavingRatioQ82
        }.coerceIn(0.25f, 0.85f)
        val estimated = qualityStep + fp
        // With a stored ratio of 0.5 at quality 50, the estimate is 0.868; FHD_1080P raises it to 0.868 +
        // 0.132 × 0.22 ≈ 0.897, and the result is kept within 0.08..0.92.
        val resWeighted = (1.0f - estimated) * resBoost + estimated
        return resWeighted.coerceIn(0.08f, 0.92f)
    }
}
