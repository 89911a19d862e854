/*
 * Re-encodes one MP4 video into a smaller MP4 at a planned size and bitrate. Mp4Extractor reads the
 * source over its file descriptor, MediaCodec decodes and encodes in ByteBuffer mode with each YUV
 * frame scaled on the CPU between the layouts the two codecs' formats declare, and Mp4Muxer writes
 * the output, copying the audio samples as they are unless the job removes audio. probeVideo reads
 * only the header, for the inspection step.
 */
package com.cylenex.mycompress.engine.video

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecList
import android.media.MediaFormat
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.container.Mp4OrientationData
import androidx.media3.extractor.DefaultExtractorInput
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import androidx.media3.extractor.mp4.Mp4Extractor
import androidx.media3.muxer.BufferInfo
import androidx.media3.muxer.Mp4Muxer
import com.cylenex.mycompress.ui.contract.CompressJobOptions
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.nio.ByteBuffer
import kotlin.coroutines.coroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.ensureActive

/** Output size, bitrate and codec MIME type chosen for one video. */
internal data class VideoEncodePlan(val width: Int, val height: Int, val bitrateBps: Int, val mimeType: String)

/**
 * Holds only a Context, used to open content URIs, so one instance can process many videos in
 * turn.
 */
class VideoCompressionEngine(private val context: Context) {

    /** Reads display size, bitrate and duration from the MP4 header without decoding. */
    fun probeVideo(uri: Uri, sizeBytes: Long): ProbedVideoInfo {
        val tracks = Mp4Tracks({}, { _, _, _, _, _ -> })
        readMp4(uri, tracks) { tracks.ready }
        val video = checkNotNull(tracks.video) { "No video track" }.format
        val turned = video.rotationDegrees % 180 != 0
        return ProbedVideoInfo(
            if (turned) video.height else video.width,
            if (turned) video.width else video.height,
            sourceBitrate(video, sizeBytes, tracks.durationUs),
            tracks.durationUs / 1000,
        )
    }

    /**
     * Reports progress from 5 up to 95 as the video samples go through, and overwrites tempFile.
     * It throws IllegalStateException when the input holds no MP4 video track, and stops with
     * CancellationException when the batch is cancelled.
     */
    internal suspend fun compressToTempFile(
        sourceUri: Uri,
        originalBytes: Long,
        options: CompressJobOptions,
        tempFile: File,
        onProgress: ((Int) -> Unit)?,
    ): VideoEncodeResult {
        onProgress?.invoke(5)
        val job = coroutineContext
        FileOutputStream(tempFile).use { out ->
            val muxer = Mp4Muxer.Builder(out).setAttemptStreamableOutputEnabled(false).build()
            val transcode = Transcode(muxer, options, originalBytes, onProgress)
            try {
                readMp4(sourceUri, transcode.tracks) { job.ensureActive(); false }
                transcode.finish()
                muxer.close()
            } finally {
                transcode.decoder?.release()
                transcode.encoder?.release()
            }
            val plan = transcode.plan
            val turned = transcode.tracks.video!!.format.rotationDegrees % 180 != 0
            return VideoEncodeResult(
                if (turned) plan.height else plan.width,
                if (turned) plan.width else plan.height,
                tempFile.length(),
                if (plan.mimeType == MimeTypes.VIDEO_H265) "HW H.265" else "HW H.264",
            )
        }
    }

    /** Runs Mp4Extractor over the URI's file descriptor until the input ends or [stop] says so. */
    private fun readMp4(uri: Uri, output: ExtractorOutput, stop: () -> Boolean) {
        val fd = context.contentResolver.openFileDescriptor(uri, "r") ?: throw FileNotFoundException(uri.toString())
        fd.use {
            FileInputStream(fd.fileDescriptor).channel.use { channel ->
                val reader = DataReader { buffer, offset, length ->
                    if (length == 0) 0 else channel.read(ByteBuffer.wrap(buffer, offset, length)).let { if (it < 0) C.RESULT_END_OF_INPUT else it }
                }
                val extractor = Mp4Extractor()
                val seek = PositionHolder()
                var input = DefaultExtractorInput(reader, 0, channel.size())
                extractor.init(output)
                try {
                    while (!stop()) {
                        when (extractor.read(input, seek)) {
                            Extractor.RESULT_END_OF_INPUT -> return
                            Extractor.RESULT_SEEK -> {
                                channel.position(seek.position)
                                input = DefaultExtractorInput(reader, seek.position, channel.size())
                            }
                        }
                    }
                } finally {
                    extractor.release()
                }
            }
        }
    }

    /**
     * One source to one output: the extractor's video samples go through the decoder, the scaler
     * and the encoder into the muxer, its audio samples straight into the muxer.
     */
    private inner class Transcode(
        private val muxer: Mp4Muxer,
        private val options: CompressJobOptions,
        private val originalBytes: Long,
        private val onProgress: ((Int) -> Unit)?,
    ) {
        val tracks = Mp4Tracks(::setUp, ::onSample)
        lateinit var plan: VideoEncodePlan
        var decoder: MediaCodec? = null
        var encoder: MediaCodec? = null
        private val decodedInfo = MediaCodec.BufferInfo()
        private val encodedInfo = MediaCodec.BufferInfo()
        private var decodedLayout: YuvLayout? = null
        private lateinit var encoderLayout: YuvLayout
        private var videoTrack = -1
        private var audioTrack = -1
        private var lastProgress = 5

        /** Plans the output once the header is read, then sets up both codecs and the audio track. */
        private fun setUp() {
            val source = checkNotNull(tracks.video) { "No video track" }.format
            val hevcEncoder = if (options.preferHevcHardware) encoderFor(MimeTypes.VIDEO_H265) else null
            val encoderInfo = hevcEncoder ?: checkNotNull(encoderFor(MimeTypes.VIDEO_H264)) { "No H.264 encoder" }
            plan = planEncode(
                source.width, source.height, sourceBitrate(source, originalBytes, tracks.durationUs), options,
                hevcEncoder != null,
            )
            decoder = MediaCodec.createDecoderByType(source.sampleMimeType!!).apply {
                val format = MediaFormat.createVideoFormat(source.sampleMimeType!!, source.width, source.height)
                source.initializationData.forEachIndexed { i, csd -> format.setByteBuffer("csd-$i", ByteBuffer.wrap(csd)) }
                if (source.maxInputSize > 0) format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, source.maxInputSize)
                configure(format, null, null, 0)
                start()
            }
            val colors = encoderInfo.getCapabilitiesForType(plan.mimeType).colorFormats
            encoder = MediaCodec.createByCodecName(encoderInfo.name).apply {
                val format = MediaFormat.createVideoFormat(plan.mimeType, plan.width, plan.height)
                format.setInteger(
                    MediaFormat.KEY_COLOR_FORMAT,
                    colors.firstOrNull {
                        it == CodecCapabilities.COLOR_FormatYUV420SemiPlanar || it == CodecCapabilities.COLOR_FormatYUV420Planar
                    } ?: CodecCapabilities.COLOR_FormatYUV420Flexible,
                )
                format.setInteger(MediaFormat.KEY_BIT_RATE, plan.bitrateBps)
                format.setInteger(MediaFormat.KEY_FRAME_RATE, if (source.frameRate > 0) source.frameRate.roundToInt() else 30)
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
                configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                encoderLayout = YuvLayout(inputFormat, plan.width, plan.height)
                start()
            }
            if (source.rotationDegrees != 0) muxer.addMetadataEntry(Mp4OrientationData(source.rotationDegrees))
            val audio = tracks.audio
            if (audio != null && !options.removeVideoAudio) audioTrack = muxer.addTrack(audio.format)
        }

        private fun onSample(track: Mp4Tracks.Track, data: ByteArray, size: Int, timeUs: Long, flags: Int) {
            if (track === tracks.audio && audioTrack >= 0) {
                muxer.writeSampleData(audioTrack, ByteBuffer.wrap(data, 0, size), BufferInfo(timeUs, size, flags))
            }
            if (track !== tracks.video) return
            queueInput(decoder!!, timeUs, 0) { it.put(data, 0, size); size }
            drainDecoder(false)
            if (tracks.durationUs > 0) {
                val progress = (5 + 90 * timeUs / tracks.durationUs).toInt().coerceIn(5, 95)
                if (progress != lastProgress) onProgress?.invoke(progress)
                lastProgress = progress
            }
        }

        /** Ends both streams and writes out every frame still inside the codecs. */
        fun finish() {
            checkNotNull(decoder) { "No MP4 header" }
            queueInput(decoder!!, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM) { 0 }
            drainDecoder(true)
            drainEncoder(true)
            check(videoTrack >= 0) { "No video frames encoded" }
        }

        /** Waits for an input buffer of [codec], draining its output meanwhile, and queues what [fill] writes. */
        private inline fun queueInput(codec: MediaCodec, timeUs: Long, flags: Int, fill: (ByteBuffer) -> Int) {
            while (true) {
                val index = codec.dequeueInputBuffer(TIMEOUT_US)
                if (index >= 0) {
                    codec.queueInputBuffer(index, 0, fill(codec.getInputBuffer(index)!!), timeUs, flags)
                    return
                }
                if (codec === decoder) drainDecoder(false) else drainEncoder(false)
            }
        }

        /** Hands each decoded frame to the encoder; until end of stream when [untilEos], else while frames are ready. */
        private fun drainDecoder(untilEos: Boolean) {
            val codec = decoder!!
            while (true) {
                val index = codec.dequeueOutputBuffer(decodedInfo, if (untilEos) TIMEOUT_US else 0)
                when {
                    index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        val format = codec.outputFormat
                        decodedLayout = YuvLayout(
                            format, format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT),
                        )
                    }
                    index >= 0 -> {
                        val eos = decodedInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                        if (decodedInfo.size > 0) {
                            val frame = codec.getOutputBuffer(index)!!.slice()
                            queueInput(encoder!!, decodedInfo.presentationTimeUs, 0) { scaleFrame(frame, it) }
                        }
                        codec.releaseOutputBuffer(index, false)
                        if (eos) {
                            queueInput(encoder!!, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM) { 0 }
                            return
                        }
                    }
                    !untilEos -> return
                }
            }
        }

        /** Writes encoded frames to the muxer; until end of stream when [untilEos], else while frames are ready. */
        private fun drainEncoder(untilEos: Boolean) {
            val codec = encoder!!
            while (true) {
                val index = codec.dequeueOutputBuffer(encodedInfo, if (untilEos) TIMEOUT_US else 0)
                when {
                    index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        val format = codec.outputFormat
                        val csd = listOf("csd-0", "csd-1").mapNotNull { key ->
                            format.getByteBuffer(key)?.let { ByteArray(it.remaining()).also { bytes -> it.duplicate().get(bytes) } }
                        }
                        videoTrack = muxer.addTrack(
                            Format.Builder().setSampleMimeType(plan.mimeType).setWidth(plan.width).setHeight(plan.height)
                                .setInitializationData(csd).build(),
                        )
                    }
                    index >= 0 -> {
                        val info = encodedInfo
                        if (info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                            val data = codec.getOutputBuffer(index)!!
                            data.limit(info.offset + info.size).position(info.offset)
                            // Mp4Muxer drops video until the first key frame, and some encoders leave the flag off.
                            val key = info.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME != 0 ||
                                containsIdr(data, plan.mimeType == MimeTypes.VIDEO_H265)
                            muxer.writeSampleData(
                                videoTrack, data, BufferInfo(info.presentationTimeUs, info.size, if (key) C.BUFFER_FLAG_KEY_FRAME else 0),
                            )
                        }
                        codec.releaseOutputBuffer(index, false)
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                    }
                    !untilEos -> return
                }
            }
        }

        /** Scales one decoded frame into an encoder input buffer, plane by plane; returns the bytes queued. */
        private fun scaleFrame(src: ByteBuffer, dst: ByteBuffer): Int {
            val from = checkNotNull(decodedLayout) { "Decoder format not reported" }
            val to = encoderLayout
            for (plane in 0..2) {
                val shift = if (plane == 0) 0 else 1
                scalePlane(
                    src, from.plane(plane), (from.width + shift) shr shift, (from.height + shift) shr shift,
                    dst, to.plane(plane), (to.width + shift) shr shift, (to.height + shift) shr shift,
                )
            }
            return to.frameBytes
        }
    }

    companion object {
        private const val TIMEOUT_US = 10_000L

        /** Pixels of a 1920×1080 frame, the size the presets' base bitrates are given for. */
        private const val FHD_PIXELS = 2_073_600.0

        /**
         * The long edge is capped by the job's video max resolution and both sides are rounded to
         * even. The bitrate is the custom one when set, else the preset's 1080p HEVC bitrate scaled
         * by the output's pixels, either raised for H.264, then capped at the source bitrate times
         * the preset's fraction.
         */
        internal fun planEncode(
            width: Int,
            height: Int,
            sourceBitrateBps: Int,
            options: CompressJobOptions,
            hevc: Boolean,
        ): VideoEncodePlan {
            val maxEdge = options.videoMaxResolution.maxLongEdgePx ?: Int.MAX_VALUE
            val scale = minOf(1.0, maxEdge.toDouble() / maxOf(width, height))
            val outWidth = (width * scale / 2).roundToInt() * 2
            val outHeight = (height * scale / 2).roundToInt() * 2
            val preset = options.videoPreset
            val wanted = options.customVideoBitrateKbps?.takeIf { it > 0 }?.let { it * 1000.0 * (if (hevc) 1.0 else 1.18) }
                ?: (preset.base1080pHevcKbps * 1000.0 * outWidth * outHeight / FHD_PIXELS * (if (hevc) 1.0 else 1.25))
            val cap = if (sourceBitrateBps > 0) sourceBitrateBps * preset.maxSourceFraction.toDouble() else wanted
            return VideoEncodePlan(
                outWidth, outHeight, minOf(wanted, cap).toInt(), if (hevc) MimeTypes.VIDEO_H265 else MimeTypes.VIDEO_H264,
            )
        }

        /** The first encoder MediaCodecList offers for [mimeType], or null. */
        private fun encoderFor(mimeType: String): MediaCodecInfo? =
            MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.firstOrNull { info ->
                info.isEncoder && info.supportedTypes.any { it.equals(mimeType, ignoreCase = true) }
            }

        /** The video track's stated bitrate, else the whole file's average over its duration; 0 when neither is known. */
        private fun sourceBitrate(video: Format, fileBytes: Long, durationUs: Long): Int = when {
            video.bitrate > 0 -> video.bitrate
            durationUs > 0 -> (fileBytes * 8_000_000 / durationUs).toInt()
            else -> 0
        }

        /** True when the Annex B access unit holds an IDR slice (H.264 type 5) or an IRAP picture (H.265 types 16 to 23). */
        private fun containsIdr(data: ByteBuffer, hevc: Boolean): Boolean {
            for (i in data.position() until data.limit() - 3) {
                if (data.get(i).toInt() != 0 || data.get(i + 1).toInt() != 0 || data.get(i + 2).toInt() != 1) continue
                val header = data.get(i + 3).toInt()
                if (if (hevc) (header shr 1 and 0x3F) in 16..23 else header and 0x1F == 5) return true
            }
            return false
        }

        /** Bilinear scale of one plane, sw × sh in [src], into dw × dh in [dst]. */
        private fun scalePlane(src: ByteBuffer, s: Plane, sw: Int, sh: Int, dst: ByteBuffer, d: Plane, dw: Int, dh: Int) {
            val xScale = sw.toFloat() / dw
            val yScale = sh.toFloat() / dh
            for (y in 0 until dh) {
                val fy = ((y + 0.5f) * yScale - 0.5f).coerceIn(0f, sh - 1f)
                val y0 = fy.toInt()
                val wy = fy - y0
                val row0 = s.base + y0 * s.rowStride
                val row1 = s.base + minOf(y0 + 1, sh - 1) * s.rowStride
                for (x in 0 until dw) {
                    val fx = ((x + 0.5f) * xScale - 0.5f).coerceIn(0f, sw - 1f)
                    val x0 = fx.toInt()
                    val wx = fx - x0
                    val c0 = x0 * s.pixelStride
                    val c1 = minOf(x0 + 1, sw - 1) * s.pixelStride
                    val top = (src.get(row0 + c0).toInt() and 0xFF) * (1 - wx) + (src.get(row0 + c1).toInt() and 0xFF) * wx
                    val bottom = (src.get(row1 + c0).toInt() and 0xFF) * (1 - wx) + (src.get(row1 + c1).toInt() and 0xFF) * wx
                    dst.put(d.base + y * d.rowStride + x * d.pixelStride, (top + (bottom - top) * wy + 0.5f).toInt().toByte())
                }
            }
        }
    }
}

/** Where one plane's pixels sit in a frame buffer: the first one's offset, bytes per row and per pixel. */
private class Plane(val base: Int, val rowStride: Int, val pixelStride: Int)

/**
 * Where a codec keeps one YUV 4:2:0 frame in its buffer, as its format declares: planar (I420) or
 * semi-planar (NV12, taken for any other colour format), row stride, rows per plane and the crop.
 */
private class YuvLayout(format: MediaFormat, codedWidth: Int, codedHeight: Int) {
    private fun int(format: MediaFormat, key: String, default: Int) = if (format.containsKey(key)) format.getInteger(key) else default

    private val stride = int(format, MediaFormat.KEY_STRIDE, codedWidth).coerceAtLeast(codedWidth)
    private val sliceHeight = int(format, MediaFormat.KEY_SLICE_HEIGHT, codedHeight).coerceAtLeast(codedHeight)
    private val left = int(format, "crop-left", 0)
    private val top = int(format, "crop-top", 0)
    val width = int(format, "crop-right", codedWidth - 1) - left + 1
    val height = int(format, "crop-bottom", codedHeight - 1) - top + 1
    private val planar = int(format, MediaFormat.KEY_COLOR_FORMAT, 0) == CodecCapabilities.COLOR_FormatYUV420Planar
    val frameBytes = stride * sliceHeight * 3 / 2

    /** Plane 0 is Y, 1 is U and 2 is V. */
    fun plane(index: Int): Plane {
        val chroma = stride * sliceHeight
        return when {
            index == 0 -> Plane(top * stride + left, stride, 1)
            planar -> Plane(chroma + (index - 1) * (stride / 2) * (sliceHeight / 2) + top / 2 * (stride / 2) + left / 2, stride / 2, 1)
            else -> Plane(chroma + top / 2 * stride + left / 2 * 2 + index - 1, stride, 2)
        }
    }
}

/**
 * Receives what Mp4Extractor finds: the first video and the first audio track, the duration once
 * the header is read (then [onReady] runs), and every sample, handed whole to [onSample].
 */
private class Mp4Tracks(
    private val onReady: () -> Unit,
    private val onSample: (Track, ByteArray, Int, Long, Int) -> Unit,
) : ExtractorOutput {
    var video: Track? = null
    var audio: Track? = null
    var durationUs = C.TIME_UNSET
    var ready = false

    override fun track(id: Int, type: Int): TrackOutput = Track().also {
        if (type == C.TRACK_TYPE_VIDEO && video == null) video = it
        if (type == C.TRACK_TYPE_AUDIO && audio == null) audio = it
    }

    override fun endTracks() = Unit

    override fun seekMap(seekMap: SeekMap) {
        durationUs = seekMap.durationUs
        ready = true
        onReady()
    }

    /** Gathers one sample's bytes, which the extractor writes in parts, until its metadata arrives. */
    inner class Track : TrackOutput {
        lateinit var format: Format
        private var data = ByteArray(1 shl 16)
        private var size = 0

        private fun room(length: Int) {
            if (size + length > data.size) data = data.copyOf(maxOf(data.size * 2, size + length))
        }

        override fun format(format: Format) {
            this.format = format
        }

        override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int): Int {
            room(length)
            val read = input.read(data, size, length)
            if (read == C.RESULT_END_OF_INPUT) {
                if (allowEndOfInput) return read
                throw EOFException()
            }
            size += read
            return read
        }

        override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) {
            room(length)
            data.readBytes(this.data, size, length)
            size += length
        }

        override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) {
            // The sample ends offset bytes before the data written so far; those belong to the next one.
            val start = this.size - offset - size
            onSample(this, if (start == 0) data else data.copyOfRange(start, start + size), size, timeUs, flags)
            data.copyInto(data, 0, this.size - offset, this.size)
            this.size = offset
        }
    }
}
