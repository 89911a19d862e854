/*
 * Checks that the DataStore settings gateway clamps out-of-range values on write and mirrors the
 * theme mode into a separate SharedPreferences file. It also checks that a JSON backup round-trips
 * without the output folder and last update check. Import is a merge: keys missing from the JSON
 * keep their current values, invalid JSON returns false, an unknown enum name is ignored and an
 * explicit null clears a nullable field.
 */
package com.cylenex.mycompress.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cylenex.mycompress.data.settings.DataStoreSettingsGateway
import com.cylenex.mycompress.ui.contract.AccentPalette
import com.cylenex.mycompress.ui.contract.AppThemeMode
import com.cylenex.mycompress.ui.contract.ArchiveFormat
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.OriginalsPolicy
import com.cylenex.mycompress.ui.contract.QualityPreset
import com.cylenex.mycompress.ui.contract.VideoQualityPreset
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DataStoreSettingsGatewayTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val gateway = DataStoreSettingsGateway(context)

    @Test
    fun updateClampsAndBackupRoundTrips() = runBlocking {
        val custom = CompressSettings(
            themeMode = AppThemeMode.DARK, accentPalette = AccentPalette.CUSTOM, customPrimaryArgb = 0x00123456,
            defaultPreset = QualityPreset.SMALL, customQuality = 150, videoPreset = VideoQualityPreset.HIGH,
            customVideoBitrateKbps = 3000, videoCustomBitrateKbps = 100, archiveLevel = 30, archiveFormat = ArchiveFormat.ZIP_FALLBACK,
            originalsPolicy = OriginalsPolicy.KEEP_ORIGINAL, targetPhotoSizeKb = 500, outputBaseTreeUri = "content://tree/out",
            lastUpdateCheckEpochMillis = 77,
        )
        gateway.updateSettings(custom)
        val stored = gateway.settings.first()
        // Clamping on write: the colour gains full alpha, quality 150 drops to 100, bitrate 100
        // rises to 400 and archive level 30 drops to 19.
        assertEquals(custom.copy(customPrimaryArgb = 0xFF123456.toInt(), customQuality = 100, videoCustomBitrateKbps = 400, archiveLevel = 19), stored)
        // The theme is also stored by enum name in a plain SharedPreferences file.
        assertEquals("DARK", context.getSharedPreferences("my_compress_fast_theme", 0).getString("theme_mode", null))

        val backup = gateway.exportBackupJson()
        gateway.updateSettings(CompressSettings())
        assertEquals(CompressSettings(), gateway.settings.first())
        assertTrue(gateway.importBackupJson(backup))
        // The backup leaves out the output tree URI and the update-check time, so they come back
        // as null and 0 rather than the exported values.
        assertEquals(stored.copy(outputBaseTreeUri = null, lastUpdateCheckEpochMillis = 0), gateway.settings.first())
    }

    @Test
    fun importMergesOntoCurrentValues() = runBlocking {
        gateway.updateSettings(CompressSettings(targetPhotoSizeKb = 500))
        // Rejected input changes nothing, which is why targetPhotoSizeKb is still 500 below.
        assertFalse(gateway.importBackupJson("not json"))
        assertTrue(
            gateway.importBackupJson(
                """{"customVideoBitrateKbps":3000,"customQuality":5,"archiveLevel":0,"themeMode":"NEON",
                "customPrimaryHex":"#112233","customPrimaryArgb":5,"customSurfaceTintArgb":4473924}""",
            ),
        )
        // The JSON key customVideoBitrateKbps arrives as videoCustomBitrateKbps 3000 with
        // videoPreset CUSTOM. Quality 5 clamps up to 10 and level 0 to 1. NEON leaves the theme at
        // its default. The hex colour beats customPrimaryArgb 5. 4473924 is 0x444444 and gains
        // full alpha.
        assertEquals(
            CompressSettings(
                targetPhotoSizeKb = 500, videoPreset = VideoQualityPreset.CUSTOM, videoCustomBitrateKbps = 3000, customQuality = 10,
                archiveLevel = 1, customPrimaryArgb = 0xFF112233.toInt(), customSurfaceTintArgb = 0xFF444444.toInt(),
            ),
            gateway.settings.first(),
        )
        // An explicit JSON null clears the field rather than leaving it unchanged.
        assertTrue(gateway.importBackupJson("""{"targetPhotoSizeKb":null}"""))
        assertNull(gateway.settings.first().targetPhotoSizeKb)
    }
}
