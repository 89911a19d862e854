/*
 * Stores the app's CompressSettings in a Preferences DataStore, exposes them as a flow, and
 * exports or imports them as a JSON backup. Reads go through settings, which maps each stored key
 * to one field and falls back to a default when the key is missing or holds an unknown enum name.
 * Writes go through updateSettings, which clamps ranged values and overwrites every key in one
 * edit. importBackupJson takes the current snapshot, merges the JSON onto it and saves the result
 * through updateSettings, so imported values pass the same clamping. updateSettings also copies
 * the theme fields into a separate SharedPreferences file and a volatile in-memory field.
 *
 * Declares one Preferences DataStore, stored under the name settings, as a Context extension.
 */
package com.cylenex.mycompress.data.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.cylenex.mycompress.ui.contract.AccentPalette
import com.cylenex.mycompress.ui.contract.AppThemeMode
import com.cylenex.mycompress.ui.contract.ArchiveFormat
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.OriginalsPolicy
import com.cylenex.mycompress.ui.contract.QualityPreset
import com.cylenex.mycompress.ui.contract.SettingsGateway
import com.cylenex.mycompress.ui.contract.VideoQualityPreset
import com.cylenex.mycompress.ui.contract.forceOpaqueArgb
import com.cylenex.mycompress.ui.theme.formatHexRgb
import com.cylenex.mycompress.ui.theme.parseHexRgbOrNull
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONObject

/**
 * The delegate gives one instance per file name, and SupervisorJob keeps one failed child from
 * cancelling the IO scope.
 */
private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "settings",
    scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
)

/**
 * Implements SettingsGateway on top of context.settingsDataStore. The only state it holds is the
 * lazily opened theme SharedPreferences and the last settings passed to updateSettings.
 */
class DataStoreSettingsGateway(
    val context: Context
) : SettingsGateway {

    /**
     * A second store, the private file "my_compress_fast_theme", that holds only the five theme
     * fields. They are written under the same key strings as the DataStore keys. The file is opened
     * on first access: the application's warm theme seed read or the first updateSettings call.
     */
    val fastThemePrefs: SharedPreferences by lazy {
        context.getSharedPreferences("my_compress_fast_theme", Context.MODE_PRIVATE)
    }

    @Volatile
    var cachedWarmThemeSeed: CompressSettings? = null

    /**
     * One CompressSettings per DataStore emission. Enum fields are parsed with valueOf inside
     * runCatching, so a stored name that no longer matches a constant gives the default instead of
     * an error. Nullable integer fields treat zero or negative values as null, matching the -1
     * that updateSettings stores for null. For example, a stored target_photo_size_kb of -1 reads
     * back as null.
     */
    override val settings: Flow<CompressSettings> = context.settingsDataStore.data
        .catch { throwable ->
            if (throwable is IOException) {
                // A read failure is turned into an all-defaults settings object instead of an
                // error. After the catch emits, the upstream is finished, so collectors get that
                // one default value and then the flow completes.
                emit(emptyPreferences())
            } else {
                // Exceptions other than IOException still reach the collector.
                throw throwable
            }
        }
        .map { prefs ->
            CompressSettings(
                themeMode = prefs[KEY_THEME_MODE]
                    ?.let { value -> runCatching { AppThemeMode.valueOf(value) }.getOrNull() }
                    ?: AppThemeMode.SYSTEM,
                accentPalette = prefs[KEY_ACCENT_PALETTE]
                    ?.let { value -> runCatching { AccentPalette.valueOf(value) }.getOrNull() }
                    ?: AccentPalette.EMERALD,
                customPrimaryArgb = (
                    prefs[KEY_CUSTOM_PRIMARY_ARGB] ?: CompressAppDefaults.DefaultCustomPrimaryArgb
                ).forceOpaqueArgb(),
                useCustomSurfaceTint = prefs[KEY_USE_CUSTOM_SURFACE_TINT]
                    ?: CompressAppDefaults.DefaultUseCustomSurfaceTint,
                customSurfaceTintArgb = (
                    prefs[KEY_CUSTOM_SURFACE_TINT_ARGB] ?: CompressAppDefaults.DefaultCustomSurfaceTintArgb
                ).forceOpaqueArgb(),
                defaultPreset = prefs[KEY_PRESET]?.let { value -> runCatching { QualityPreset.valueOf(value) }.getOrNull() } ?: QualityPreset.BALANCED,
                customQuality = prefs[KEY_CUSTOM_QUALITY] ?: 82,
                defaultMaxResolution = prefs[KEY_MAX_RES]?.let { value -> runCatching { MaxResolution.valueOf(value) }.getOrNull() } ?: MaxResolution.ORIGINAL,
                turboModeEnabled = prefs[KEY_TURBO_MODE] ?: CompressAppDefaults.ExperimentalImageSpeedEnabledByDefault,
                convertPngToWebp = prefs[KEY_PNG_TO_WEBP]
                    ?: CompressAppDefaults.DefaultPngToWebpEnabled,
                keepExif = prefs[KEY_KEEP_EXIF] ?: false,
                customVideoBitrateKbps = prefs[KEY_CUSTOM_VIDEO_BITRATE]?.takeIf { it > 0 },
                targetPhotoSizeKb = prefs[KEY_TARGET_PHOTO_SIZE_KB]?.takeIf { it > 0 },
                videoPreset = prefs[KEY_VIDEO_PRESET]?.let { value -> runCatching { VideoQualityPreset.valueOf(value) }.getOrNull() } ?: VideoQualityPreset.BALANCED,
                videoCustomBitrateKbps = prefs[KEY_VIDEO_CUSTOM_BITRATE] ?: 5500,
                videoMaxResolution = prefs[KEY_VIDEO_MAX_RES]?.let { value -> runCatching { MaxResolution.valueOf(value) }.getOrNull() } ?: MaxResolution.ORIGINAL,
                preferHevcHardware = prefs[KEY_PREFER_HEVC]
                    ?: CompressAppDefaults.ExperimentalVideoSpeedEnabledByDefault,
                removeVideoAudio = prefs[KEY_REMOVE_VIDEO_AUDIO] ?: false,
                archiveLevel = prefs[KEY_ARCHIVE_LEVEL] ?: 12,
                archiveFormat = prefs[KEY_ARCHIVE_FORMAT]?.let { value -> runCatching { ArchiveFormat.valueOf(value) }.getOrNull() } ?: ArchiveFormat.TAR_ZSTD,
                originalsPolicy = prefs[KEY_ORIGINALS_POLICY]?.let { value -> runCatching { OriginalsPolicy.valueOf(value) }.getOrNull() } ?: OriginalsPolicy.MOVE_TO_TRASH_7_DAYS,
                notificationsEnabled = prefs[KEY_NOTIFICATIONS] ?: CompressAppDefaults.DefaultBackgroundNotificationsEnabled,
                skipDuplicatesByDefault = prefs[KEY_SKIP_DUPLICATES] ?: CompressAppDefaults.DefaultSkipDuplicatesEnabled,
                outputBaseTreeUri = prefs[KEY_OUTPUT_BASE_URI]?.ifBlank { null },
                outputBaseLabel = prefs[KEY_OUTPUT_BASE_LABEL] ?: CompressSettings().outputBaseLabel,
                calibratedMozJpegSavingRatioQ82 = prefs[KEY_CAL_MOZJPEG_RATIO]?.coerceIn(0.01f, 0.95f) ?: 0f,
                calibratedTurboSavingRatioQ82 = prefs[KEY_CAL_TURBO_RATIO]?.coerceIn(0.01f, 0.95f) ?: 0f,
                autoChargingOnly = prefs[KEY_AUTO_CHARGING_ONLY] ?: false,
                autoIdleOnly = prefs[KEY_AUTO_IDLE_ONLY] ?: false,
                checkUpdatesEnabled = prefs[KEY_CHECK_UPDATES_ENABLED]
                    ?: CompressAppDefaults.DefaultCheckUpdatesEnabled,
                lastUpdateCheckEpochMillis = prefs[KEY_LAST_UPDATE_CHECK_MILLIS] ?: 0L,
                dismissedUpdateVersionCode = prefs[KEY_DISMISSED_UPDATE_VERSION_CODE] ?: 0
            )
        }
        .distinctUntilChanged()

    /**
     * Serialises one snapshot taken with first(). Enums are written by name, and both colours are
     * written as an int and as a hex string. The output tree URI, its label is kept, the last
     * update-check time and the dismissed version code are not written. toString(2) pretty-prints
     * the JSON with two-space indentation.
     */
    override suspend fun exportBackupJson(): String {
        val current = settings.first()
        return JSONObject().apply {
            // importBackupJson does not read schemaVersion. It parses any JSON that has a subset
            // of these keys.
            put("schemaVersion", 6)
            put("themeMode", current.themeMode.name)
            put("accentPalette", current.accentPalette.name)
            put("customPrimaryArgb", current.customPrimaryArgb)
            put("customPrimaryHex", current.customPrimaryArgb.formatHexRgb())
            put("useCustomSurfaceTint", current.useCustomSurfaceTint)
            put("customSurfaceTintArgb", current.customSurfaceTintArgb)
            put("customSurfaceTintHex", current.customSurfaceTintArgb.formatHexRgb())
            put("defaultPreset", current.defaultPreset.name)
            put("customQuality", current.customQuality)
            put("defaultMaxResolution", current.defaultMaxResolution.name)
            put("turboModeEnabled", current.turboModeEnabled)
            put("convertPngToWebp", current.convertPngToWebp)
            put("keepExif", current.keepExif)
            // JSONObject.NULL keeps the key present with a null value. The import reads this
            // through isNull as "no custom bitrate".
            put("customVideoBitrateKbps", current.customVideoBitrateKbps ?: JSONObject.NULL)
            put("targetPhotoSizeKb", current.targetPhotoSizeKb ?: JSONObject.NULL)
            put("videoPreset", current.videoPreset.name)
            put("videoCustomBitrateKbps", current.videoCustomBitrateKbps)
            put("videoMaxResolution", current.videoMaxResolution.name)
            put("preferHevcHardware", current.preferHevcHardware)
            put("removeVideoAudio", current.removeVideoAudio)
            put("archiveLevel", current.archiveLevel)
            put("archiveFormat", current.archiveFormat.name)
            put("originalsPolicy", current.originalsPolicy.name)
            put("notificationsEnabled", current.notificationsEnabled)
            put("skipDuplicatesByDefault", current.skipDuplicatesByDefault)
            put("outputBaseLabel", current.outputBaseLabel)
            put("calibratedMozJpegSavingRatioQ82", current.calibratedMozJpegSavingRatioQ82)
            put("calibratedTurboSavingRatioQ82", current.calibratedTurboSavingRatioQ82)
            put("autoChargingOnly", current.autoChargingOnly)
            put("autoIdleOnly", current.autoIdleOnly)
            put("checkUpdatesEnabled", current.checkUpdatesEnabled)
        }.toString(2)
    }

    /**
     * Returns false, and writes nothing, if the text is not a JSON object. It also returns false
     * if anything else inside runCatching throws, including the DataStore write. A key that is
     * missing or unreadable keeps the value from the snapshot taken before import. Only the few
     * fields handled before the copy need special handling.
     */
    override suspend fun importBackupJson(rawJson: String): Boolean {
        return runCatching {
            val json = JSONObject(rawJson)
            val currentBeforeImport = settings.first()
            // isNull is true both for a missing key and for an explicit JSON null. Otherwise
            // optInt yields -1 for a non-numeric value, and any value of 0 or less becomes null.
            // For example, 3000 gives 3000 and "abc" gives null.
            val importedCustomVideoBitrate = if (json.isNull("customVideoBitrateKbps")) {
                null
            } else {
                json.optInt("customVideoBitrateKbps", -1).takeIf { it > 0 }
            }
            // Unlike the bitrate above, a missing key and an explicit null differ here. A missing
            // key keeps the current target, null clears it, and a positive number replaces it.
            val importedTargetPhotoSizeKb = when {
                json.has("targetPhotoSizeKb") && !json.isNull("targetPhotoSizeKb") ->
                    json.optInt("targetPhotoSizeKb", -1).takeIf { it > 0 }
                !json.has("targetPhotoSizeKb") -> currentBeforeImport.targetPhotoSizeKb
                else -> null
            }
            // The hex string is tried first. If it yields no colour, the int field is used and
            // forced opaque. If that key is missing too, the current colour stays. optString
            // returns "" when the key is absent.
            val importedCustomPrimaryArgb = json.optString("customPrimaryHex", "")
                .parseHexRgbOrNull()
                ?: json.takeIf { it.has("customPrimaryArgb") }?.optInt("customPrimaryArgb")?.forceOpaqueArgb()
                ?: currentBeforeImport.customPrimaryArgb
            // Uses the same precedence as the primary colour: hex, then the int field forced
            // opaque, then the current value.
            val importedCustomSurfaceTintArgb = json.optString("customSurfaceTintHex", "")
                .parseHexRgbOrNull()
                ?: json.takeIf { it.has("customSurfaceTintArgb") }?.optInt("customSurfaceTintArgb")?.forceOpaqueArgb()
                ?: currentBeforeImport.customSurfaceTintArgb

            // videoPreset is read with no fallback, so a missing key gives "" and valueOf throws.
            // In that case the preset becomes CUSTOM when a positive customVideoBitrateKbps was
            // imported, and otherwise stays as it is. videoCustomBitrateKbps falls back to that
            // imported bitrate, then to the current value, and is clamped to 400..25000. For
            // example, {"customVideoBitrateKbps":3000} alone gives CUSTOM at 3000 kbps.
            // customVideoBitrateKbps is only kept when the backup also has a videoPreset key.
            // customQuality is clamped to 10..100 and archiveLevel to 1..19.
            updateSettings(
                currentBeforeImport.copy(
                    themeMode = runCatching { AppThemeMode.valueOf(json.optString("themeMode", currentBeforeImport.themeMode.name)) }
                        .getOrDefault(currentBeforeImport.themeMode),
                    accentPalette = runCatching { AccentPalette.valueOf(json.optString("accentPalette", currentBeforeImport.accentPalette.name)) }
                        .getOrDefault(currentBeforeImport.accentPalette),
                    customPrimaryArgb = importedCustomPrimaryArgb,
                    useCustomSurfaceTint = json.optBoolean("useCustomSurfaceTint", currentBeforeImport.useCustomSurfaceTint),
                    customSurfaceTintArgb = importedCustomSurfaceTintArgb,
                    defaultPreset = runCatching { QualityPreset.valueOf(json.optString("defaultPreset", currentBeforeImport.defaultPreset.name)) }
                        .getOrDefault(currentBeforeImport.defaultPreset),
                    customQuality = json.optInt("customQuality", currentBeforeImport.customQuality).coerceIn(10, 100),
                    defaultMaxResolution = runCatching { MaxResolution.valueOf(json.optString("defaultMaxResolution", currentBeforeImport.defaultMaxResolution.name)) }
                        .getOrDefault(currentBeforeImport.defaultMaxResolution),
                    turboModeEnabled = json.optBoolean("turboModeEnabled", currentBeforeImport.turboModeEnabled),
                    convertPngToWebp = json.optBoolean("convertPngToWebp", currentBeforeImport.convertPngToWebp),
                    keepExif = json.optBoolean("keepExif", currentBeforeImport.keepExif),
                    targetPhotoSizeKb = importedTargetPhotoSizeKb,
                    videoPreset = runCatching { VideoQualityPreset.valueOf(json.optString("videoPreset")) }
                        .getOrElse { if (importedCustomVideoBitrate != null) VideoQualityPreset.CUSTOM else currentBeforeImport.videoPreset },
                    videoCustomBitrateKbps = json.optInt("videoCustomBitrateKbps", importedCustomVideoBitrate ?: currentBeforeImport.videoCustomBitrateKbps).coerceIn(400, 25_000),
                    customVideoBitrateKbps = importedCustomVideoBitrate.takeIf { json.has("videoPreset") },
                    videoMaxResolution = runCatching { MaxResolution.valueOf(json.optString("videoMaxResolution", currentBeforeImport.videoMaxResolution.name)) }
                        .getOrDefault(currentBeforeImport.videoMaxResolution),
                    preferHevcHardware = json.optBoolean("preferHevcHardware", currentBeforeImport.preferHevcHardware),
                    removeVideoAudio = json.optBoolean("removeVideoAudio", currentBeforeImport.removeVideoAudio),
                    archiveLevel = json.optInt("archiveLevel", currentBeforeImport.archiveLevel).coerceIn(1, 19),
                    archiveFormat = runCatching { ArchiveFormat.valueOf(json.optString("archiveFormat", currentBeforeImport.archiveFormat.name)) }
                        .getOrDefault(currentBeforeImport.archiveFormat),
                    originalsPolicy = runCatching { OriginalsPolicy.valueOf(json.optString("originalsPolicy", currentBeforeImport.originalsPolicy.name)) }
                        .getOrDefault(currentBeforeImport.originalsPolicy),
                    notificationsEnabled = json.optBoolean("notificationsEnabled", currentBeforeImport.notificationsEnabled),
                    skipDuplicatesByDefault = json.optBoolean("skipDuplicatesByDefault", currentBeforeImport.skipDuplicatesByDefault),
                    // Output location, calibration ratios and update-check state keep their current values.
                    autoChargingOnly = json.optBoolean("autoChargingOnly", currentBeforeImport.autoChargingOnly),
                    autoIdleOnly = json.optBoolean("autoIdleOnly", currentBeforeImport.autoIdleOnly),
                    checkUpdatesEnabled = json.optBoolean("checkUpdatesEnabled", currentBeforeImport.checkUpdatesEnabled)
                )
            )
            // Reached only when parsing and updateSettings both finished without throwing.
            true
        }.getOrElse { false }
    }

    /**
     * Overwrites every stored key from the given object, so callers must pass a complete settings
     * object, usually a copy of the current one. Both colours are forced opaque before anything is
     * stored or cached.
     */
    override suspend fun updateSettings(settings: CompressSettings) {
        val safeCustomPrimaryArgb = settings.customPrimaryArgb.forceOpaqueArgb()
        val safeSurfaceTintArgb = settings.customSurfaceTintArgb.forceOpaqueArgb()
        val safeSettings = settings.copy(
            customPrimaryArgb = safeCustomPrimaryArgb,
            customSurfaceTintArgb = safeSurfaceTintArgb
        )

        // The cache and the SharedPreferences copy are set before the DataStore edit. They already
        // hold the new theme even if that edit later throws.
        cachedWarmThemeSeed = safeSettings

        // A failure in the SharedPreferences write is swallowed, so the DataStore edit below still
        // runs. apply() commits to memory at once and writes to disk in the background.
        runCatching {
            // KEY_*.name is the DataStore key string, such as "theme_mode", so both stores use
            // identical key names.
            fastThemePrefs.edit()
                .putString(KEY_THEME_MODE.name, safeSettings.themeMode.name)
                .putString(KEY_ACCENT_PALETTE.name, safeSettings.accentPalette.name)
                .putInt(KEY_CUSTOM_PRIMARY_ARGB.name, safeCustomPrimaryArgb)
                .putBoolean(KEY_USE_CUSTOM_SURFACE_TINT.name, safeSettings.useCustomSurfaceTint)
                .putInt(KEY_CUSTOM_SURFACE_TINT_ARGB.name, safeSurfaceTintArgb)
                .apply()
        }

        // edit suspends until the whole transform has been written as one transaction, and
        // settings then emits the new values.
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_THEME_MODE] = safeSettings.themeMode.name
            prefs[KEY_ACCENT_PALETTE] = safeSettings.accentPalette.name
            prefs[KEY_CUSTOM_PRIMARY_ARGB] = safeCustomPrimaryArgb
            prefs[KEY_USE_CUSTOM_SURFACE_TINT] = safeSettings.useCustomSurfaceTint
            prefs[KEY_CUSTOM_SURFACE_TINT_ARGB] = safeSurfaceTintArgb
            prefs[KEY_PRESET] = safeSettings.defaultPreset.name
            // The clamp repeats the import's 10..100 range, so direct callers get the same bounds.
            // For example, 150 is stored as 100.
            prefs[KEY_CUSTOM_QUALITY] = safeSettings.customQuality.coerceIn(10, 100)
            prefs[KEY_MAX_RES] = safeSettings.defaultMaxResolution.name
            prefs[KEY_TURBO_MODE] = safeSettings.turboModeEnabled
            prefs[KEY_PNG_TO_WEBP] = safeSettings.convertPngToWebp
            prefs[KEY_KEEP_EXIF] = safeSettings.keepExif
            // -1 stands in for null, because a preferences key cannot hold null. settings maps any
            // value of 0 or less back to null.
            prefs[KEY_CUSTOM_VIDEO_BITRATE] = safeSettings.customVideoBitrateKbps ?: -1
            // Zero and negative targets are stored as -1 too, so they also read back as null.
            prefs[KEY_TARGET_PHOTO_SIZE_KB] = safeSettings.targetPhotoSizeKb?.takeIf { it > 0 } ?: -1
            prefs[KEY_VIDEO_PRESET] = safeSettings.videoPreset.name
            // Clamped to 400..25000 kbps. For example, 30000 is stored as 25000 and 100 as 400.
            prefs[KEY_VIDEO_CUSTOM_BITRATE] = safeSettings.videoCustomBitrateKbps.coerceIn(400, 25_000)
            prefs[KEY_VIDEO_MAX_RES] = safeSettings.videoMaxResolution.name
            prefs[KEY_PREFER_HEVC] = safeSettings.preferHevcHardware
            prefs[KEY_REMOVE_VIDEO_AUDIO] = safeSettings.removeVideoAudio
            // Clamped to 1..19. For example, 0 is stored as 1.
            prefs[KEY_ARCHIVE_LEVEL] = safeSettings.archiveLevel.coerceIn(1, 19)
            prefs[KEY_ARCHIVE_FORMAT] = safeSettings.archiveFormat.name
            prefs[KEY_ORIGINALS_POLICY] = safeSettings.originalsPolicy.name
            prefs[KEY_NOTIFICATIONS] = safeSettings.notificationsEnabled
            prefs[KEY_SKIP_DUPLICATES] = safeSettings.skipDuplicatesByDefault
            // null is stored as "", and settings turns a blank string back into null through
            // ifBlank.
            prefs[KEY_OUTPUT_BASE_URI] = safeSettings.outputBaseTreeUri ?: ""
            prefs[KEY_OUTPUT_BASE_LABEL] = safeSettings.outputBaseLabel
            // The ratios are stored as given and clamped to 0.01..0.95 only on read. A stored 0
            // therefore reads back as 0.01, and only a missing key reads as 0.
            prefs[KEY_CAL_MOZJPEG_RATIO] = safeSettings.calibratedMozJpegSavingRatioQ82
            prefs[KEY_CAL_TURBO_RATIO] = safeSettings.calibratedTurboSavingRatioQ82
            prefs[KEY_AUTO_CHARGING_ONLY] = safeSettings.autoChargingOnly
            prefs[KEY_AUTO_IDLE_ONLY] = safeSettings.autoIdleOnly
            prefs[KEY_CHECK_UPDATES_ENABLED] = safeSettings.checkUpdatesEnabled
            prefs[KEY_LAST_UPDATE_CHECK_MILLIS] = safeSettings.lastUpdateCheckEpochMillis
            prefs[KEY_DISMISSED_UPDATE_VERSION_CODE] = safeSettings.dismissedUpdateVersionCode
        }
    }

    /**
     * These key strings are the names on disk. If one is changed, values already stored under the
     * old name are no longer read, and the field reverts to its default.
     */
    private companion object {
        val KEY_THEME_MODE = stringPreferencesKey("theme_mode")
        val KEY_ACCENT_PALETTE = stringPreferencesKey("accent_palette")
        val KEY_CUSTOM_PRIMARY_ARGB = intPreferencesKey("custom_primary_argb")
        val KEY_USE_CUSTOM_SURFACE_TINT = booleanPreferencesKey("use_custom_surface_tint")
        val KEY_CUSTOM_SURFACE_TINT_ARGB = intPreferencesKey("custom_surface_tint_argb")
        val KEY_PRESET = stringPreferencesKey("default_preset")
        val KEY_CUSTOM_QUALITY = intPreferencesKey("custom_quality")
        val KEY_MAX_RES = stringPreferencesKey("default_max_resolution")
        val KEY_TURBO_MODE = booleanPreferencesKey("turbo_mode_enabled")
        val KEY_PNG_TO_WEBP = booleanPreferencesKey("convert_png_to_webp")
        val KEY_KEEP_EXIF = booleanPreferencesKey("keep_exif")
        val KEY_CUSTOM_VIDEO_BITRATE = intPreferencesKey("custom_video_bitrate_kbps")
        val KEY_TARGET_PHOTO_SIZE_KB = intPreferencesKey("target_photo_size_kb")
        val KEY_VIDEO_PRESET = stringPreferencesKey("video_preset")
        val KEY_VIDEO_CUSTOM_BITRATE = intPreferencesKey("video_custom_bitrate_kbps_v6")
        val KEY_VIDEO_MAX_RES = stringPreferencesKey("video_max_resolution")
        val KEY_PREFER_HEVC = booleanPreferencesKey("prefer_hevc_hardware")
        val KEY_REMOVE_VIDEO_AUDIO = booleanPreferencesKey("remove_video_audio")
        val KEY_ARCHIVE_LEVEL = intPreferencesKey("archive_level")
        val KEY_ARCHIVE_FORMAT = stringPreferencesKey("archive_format")
        val KEY_ORIGINALS_POLICY = stringPreferencesKey("originals_policy")
        val KEY_NOTIFICATIONS = booleanPreferencesKey("notifications_enabled")
        val KEY_SKIP_DUPLICATES = booleanPreferencesKey("skip_duplicates")
        val KEY_OUTPUT_BASE_URI = stringPreferencesKey("output_base_tree_uri")
        val KEY_OUTPUT_BASE_LABEL = stringPreferencesKey("output_base_label")
        val KEY_CAL_MOZJPEG_RATIO = floatPreferencesKey("cal_mozjpeg_ratio_q82")
        val KEY_CAL_TURBO_RATIO = floatPreferencesKey("cal_turbo_ratio_q82")
        val KEY_AUTO_CHARGING_ONLY = booleanPreferencesKey("auto_charging_only")
        val KEY_AUTO_IDLE_ONLY = booleanPreferencesKey("auto_idle_only")
        val KEY_CHECK_UPDATES_ENABLED = booleanPreferencesKey("check_updates_enabled")
        val KEY_LAST_UPDATE_CHECK_MILLIS = longPreferencesKey("last_update_check_millis")
        val KEY_DISMISSED_UPDATE_VERSION_CODE = intPreferencesKey("dismissed_update_version_code")
    }
}
