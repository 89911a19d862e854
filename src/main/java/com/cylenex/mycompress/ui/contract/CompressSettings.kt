/*
 * Holds the user's settings for appearance, default compression, video, archive, privacy, output
 * and update checks as one immutable data class. Two derived getters pick between a custom value
 * and a preset or palette value. toJobOptions turns the compression-related fields into a
 * CompressJobOptions, so appearance, output, charging/idle and update fields never reach a job.
 * The companion supplies the labelled choices offered for the photo target size.
 */
package com.cylenex.mycompress.ui.contract

/**
 * User-tunable settings for appearance, compression defaults, output and updates.
 * Fields are grouped by area; new fields go in the matching group.
 */
data class CompressSettings(
    // --- Appearance ---
    val themeMode: AppThemeMode = AppThemeMode.SYSTEM,
    val accentPalette: AccentPalette = AccentPalette.EMERALD,
    /**
     * Used when [accentPalette] is [AccentPalette.CUSTOM] or [AccentPalette.RANDOM_EACH_LAUNCH].
     */
    val customPrimaryArgb: Int = 0xFF006B5A.toInt(),
    /** When true, [customSurfaceTintArgb] applies. */
    val useCustomSurfaceTint: Boolean = false,
    /** ARGB color used as surface tint when [useCustomSurfaceTint]. */
    val customSurfaceTintArgb: Int = 0xFFF3FAF7.toInt(),

    // --- Default compression preferences ---
    val defaultPreset: QualityPreset = QualityPreset.BALANCED,
    /** Used only when [defaultPreset] == [QualityPreset.CUSTOM]. */
    val customQuality: Int = 82,
    val defaultMaxResolution: MaxResolution = MaxResolution.ORIGINAL,
    val turboModeEnabled: Boolean = false,
    val convertPngToWebp: Boolean = false,
    val keepExif: Boolean = true,
    /** Optional target size in KB for static photos; null means off. */
    val targetPhotoSizeKb: Int? = null,

    // --- Video track ---
    val videoPreset: VideoQualityPreset = VideoQualityPreset.BALANCED,
    val videoCustomBitrateKbps: Int = 4_000,

    /**
     * Optional bitrate override in kbps, used when [videoPreset] is not
     * [VideoQualityPreset.CUSTOM]. `null` or a non-positive value means no override.
     */
    val customVideoBitrateKbps: Int? = null,
    val videoMaxResolution: MaxResolution = MaxResolution.ORIGINAL,
    /** Prefer a hardware HEVC/H.265 encoder when one is available. */
    val preferHevcHardware: Boolean = true,
    /** Strip the audio track at encode time (video-only output). Default off. */
    val removeVideoAudio: Boolean = false,

    // --- Archive track ---
    val archiveLevel: Int = 3,
    val archiveFormat: ArchiveFormat = ArchiveFormat.ZSTD_SINGLE,

    // --- Privacy / persistence ---
    val originalsPolicy: OriginalsPolicy = OriginalsPolicy.MOVE_TO_TRASH_7_DAYS,
    val notificationsEnabled: Boolean = true,
    /** When true, duplicates are skipped by default. On by default. */
    val skipDuplicatesByDefault: Boolean = true,

    // --- Output ---
    /**
     * Persisted tree URI of the output base folder. Null means the default location.
     */
    val outputBaseTreeUri: String? = null,
    /** Display-only label for the output base folder. */
    val outputBaseLabel: String = "Download/Compressed",

    /** Calibrated JPEG saving ratio at quality 82. */
    val calibratedMozJpegSavingRatioQ82: Float = 0.62f,
    val calibratedTurboSavingRatioQ82: Float = 0.50f,
    val autoChargingOnly: Boolean = false,
    /** When true, automatic work runs only while the device is idle. */
    val autoIdleOnly: Boolean = false,

    // --- Update ---
    val checkUpdatesEnabled: Boolean = true,
    val lastUpdateCheckEpochMillis: Long = 0L,
    val dismissedUpdateVersionCode: Int = 0,
) {
    /** Effective quality to feed into [CompressJobOptions]. Custom preset wins when chosen. */
    val effectiveQuality: Int
        get() = if (defaultPreset == QualityPreset.CUSTOM) customQuality else defaultPreset.defaultQuality

    /**
     * Palette seed color: fixed swatch, or a custom slot when [accentPalette] uses [customPrimaryArgb].
     */
    val effectiveAccentArgb: Int
        get() = when (accentPalette) {
            // Both of these palettes read the stored customPrimaryArgb rather than a swatch, so
            // that field must hold a usable color whenever either is selected. Every other palette
            // converts its own swatchHex instead.
            AccentPalette.CUSTOM, AccentPalette.RANDOM_EACH_LAUNCH -> customPrimaryArgb
            else -> accentPalette.swatchHex.toInt()
        }

    /** Builds the job options from these settings. */
    fun toJobOptions(): CompressJobOptions {
        // Resolves the single bitrate value that the job receives. With the CUSTOM preset it comes
        // from videoCustomBitrateKbps. With any other preset it comes only from the optional
        // override, and videoCustomBitrateKbps is ignored.
        val videoKbps = when (videoPreset) {
            // Clamped to 400–25,000 kbps: 100 becomes 400, 30,000 becomes 25,000, and 4,000 stays
            // 4,000. The CUSTOM branch therefore never yields null.
            VideoQualityPreset.CUSTOM ->
                videoCustomBitrateKbps.coerceIn(400, 25_000)
            else -> customVideoBitrateKbps?.takeIf { it > 0 }
        }
        // Quality comes from effectiveQuality. CUSTOM with customQuality 70 gives 70, and any
        // other preset gives that preset's defaultQuality. The customVideoBitrateKbps argument is
        // the resolved videoKbps: for a non-custom preset with an override of 0, -5 or null it is
        // null. skipDuplicatesByDefault is passed as skipDuplicates.
        return CompressJobOptions(
            preset = defaultPreset,
            quality = effectiveQuality,
            maxResolution = defaultMaxResolution,
            turboModeEnabled = turboModeEnabled,
            convertPngToWebp = convertPngToWebp,
            keepExif = keepExif,
            targetPhotoSizeKb = targetPhotoSizeKb,
            videoPreset = videoPreset,
            customVideoBitrateKbps = videoKbps,
            videoMaxResolution = videoMaxResolution,
            preferHevcHardware = preferHevcHardware,
            removeVideoAudio = removeVideoAudio,
            archiveZstdLevel = archiveLevel,
            archiveFormat = archiveFormat,
            skipDuplicates = skipDuplicatesByDefault,
        )
    }

    // Each entry pairs a display label with a value for targetPhotoSizeKb. A megabyte is counted
    // as 1,024 KB, so "2 MB" stores 2,048. The first entry, "Off", stores null, matching the
    // field's meaning of no target.
    companion object {
        /** Label/value choices for [targetPhotoSizeKb]; a null value means off. */
        @JvmField
        val PHOTO_TARGET_SIZE_CHOICES_KB: List<Pair<String, Int?>> = listOf(
            "Off" to null,
            "200 KB" to 200,
            "500 KB" to 500,
            "1 MB" to 1_024,
            "2 MB" to 2_048,
        )
    }
}

/** The same colour with its alpha forced to 0xFF, so a stored colour never draws transparent. */
fun Int.forceOpaqueArgb(): Int = this or 0xFF000000.toInt()
