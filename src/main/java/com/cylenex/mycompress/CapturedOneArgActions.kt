/*
 * Runs one of several single-argument actions chosen by classId, pairing the caller's argument p0
 * with a value captured at construction. One branch launches a media delete consent request, one
 * paints an animated shine over drawn content, and two forward to a captured callback or float
 * state. The remaining branches are pure transforms that take the current CompressSettings and
 * return a copy with one setting changed from the captured value, leaving the passed object
 * untouched.
 */
package com.cylenex.mycompress

class CapturedOneArgActions(
    private val classId: Int,
    private val captured: Any?,
) : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        when (classId) {
            0 -> {
                val intentSender = p0 as android.content.IntentSender
                // Any exception from building or launching the request is recorded as non-fatal
                // under "deleteConsentLaunch" instead of propagating, and Unit is returned either
                // way.
                runCatching {
                    val request = androidx.activity.result.IntentSenderRequest.Builder(intentSender).build()
                    (captured as com.cylenex.mycompress.MainActivity).mediaDeleteConsentLauncher.launch(request)
                }.onFailure { error ->
                    com.cylenex.mycompress.diagnostics.CrashReporter.recordNonFatal("deleteConsentLaunch", error)
                }
                return kotlin.Unit
            }
            1 -> {
                val scope = p0 as androidx.compose.ui.graphics.drawscope.ContentDrawScope
                // The content is drawn first so that the gradient band is painted on top of it.
                scope.drawContent()
                val progress = ((captured as androidx.compose.animation.core.Animatable<*, *>).value as Number).toFloat()
                // Outside -0.4..1.4 nothing is painted, and this range lets the band enter and
                // leave off the edges of the view.
                if (progress !in -0.4f..1.4f) return kotlin.Unit
                val left = scope.size.width * progress
                val shine = scope.size.width * 0.38f
                // For example, a width of 1000 and progress 0.5 give left 500 and shine 380, so a
                // diagonal transparent, white at 0.34 alpha, transparent gradient runs from (120,
                // 0) to (880, height).
                scope.drawRect(brush = androidx.compose.ui.graphics.Brush.linearGradient(colors = listOf(androidx.compose.ui.graphics.Color.Transparent, androidx.compose.ui.graphics.Color.White.copy(alpha = 0.34f), androidx.compose.ui.graphics.Color.Transparent).toList(), start = androidx.compose.ui.geometry.Offset(x = left - shine, y = 0f), end = androidx.compose.ui.geometry.Offset(x = left + shine, y = scope.size.height)))
                return kotlin.Unit
            }
            2 -> {
                val offset = p0 as androidx.compose.ui.geometry.Offset
                (captured as () -> Unit).invoke()
                return kotlin.Unit
            }
            3 -> {
                val newHue = p0 as Float
                (captured as androidx.compose.runtime.MutableFloatState).floatValue = newHue
                return kotlin.Unit
            }
            // A null or non-positive target clears the limit, so 0 becomes null and 250 stays 250.
            4 -> return (p0 as com.cylenex.mycompress.ui.contract.CompressSettings).copy(targetPhotoSizeKb = (captured as kotlin.Int?)?.takeIf { it > 0 })
            5 -> {
                val settings = p0 as com.cylenex.mycompress.ui.contract.CompressSettings
                val preset = captured as com.cylenex.mycompress.ui.contract.QualityPreset
                return settings.copy(
                    defaultPreset = preset,
                    customQuality = if (preset == com.cylenex.mycompress.ui.contract.QualityPreset.CUSTOM) settings.customQuality else preset.defaultQuality,
                )
            }
            6 -> {
                val settings = p0 as com.cylenex.mycompress.ui.contract.CompressSettings
                // Only the codec's preferHevc flag is copied into the settings.
                return settings.copy(preferHevcHardware = (captured as com.cylenex.mycompress.ui.contract.VideoCodec).preferHevc)
            }
            7 -> {
                val settings = p0 as com.cylenex.mycompress.ui.contract.CompressSettings
                return settings.copy(originalsPolicy = captured as com.cylenex.mycompress.ui.contract.OriginalsPolicy)
            }
            8 -> {
                val settings = p0 as com.cylenex.mycompress.ui.contract.CompressSettings
                return settings.copy(themeMode = captured as com.cylenex.mycompress.ui.contract.AppThemeMode)
            }
            9 -> {
                val settings = p0 as com.cylenex.mycompress.ui.contract.CompressSettings
                val preset = captured as com.cylenex.mycompress.ui.contract.VideoQualityPreset
                return settings.copy(
                    videoPreset = preset,
                    customVideoBitrateKbps = if (preset == com.cylenex.mycompress.ui.contract.VideoQualityPreset.CUSTOM) settings.videoCustomBitrateKbps.coerceIn(400..25_000) else null,
                )
            }
            else -> {
                val settings = p0 as com.cylenex.mycompress.ui.contract.CompressSettings
                return settings.copy(archiveFormat = captured as com.cylenex.mycompress.ui.contract.ArchiveFormat)
            }
        }
    }
}
