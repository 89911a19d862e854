/*
 * Stand-in for the phone's video codecs (device hardware) under Robolectric, whose MediaCodec only
 * copies bytes: puts JCodec's pure-Java H.264 decoder and encoder behind ShadowMediaCodec and lists
 * them in ShadowMediaCodecList. The decoder takes Annex B samples with SPS/PPS as csd-0/csd-1 and
 * gives I420 frames; the encoder takes NV12 frames and gives Annex B Baseline access units, its SPS
 * and PPS as csd-0/csd-1 of its output format. JCodec's rate control has a floor, so outputs can run
 * over the configured bitrate. Frames up to 1920×1088. Call install() before anything reads
 * MediaCodecList.
 */
package com.cylenex.mycompress.stubs

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import java.nio.ByteBuffer
import org.jcodec.codecs.h264.H264Decoder
import org.jcodec.codecs.h264.H264Encoder
import org.jcodec.codecs.h264.H264Utils
import org.jcodec.codecs.h264.encode.H264FixedRateControl
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.jcodec.common.model.Rect
import org.jcodec.common.model.Size
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

object JCodecMediaCodecs {
    private const val AVC = "video/avc"
    private const val FRAME_BYTES = 1920 * 1088 * 3 / 2
    private const val SAMPLE_BYTES = 2 shl 20

    @JvmStatic
    fun install() {
        val decoder = ShadowMediaCodec.CodecConfig(SAMPLE_BYTES, FRAME_BYTES, Decoder())
        val encoder = ShadowMediaCodec.CodecConfig(FRAME_BYTES, SAMPLE_BYTES, Encoder())
        for (key in listOf(AVC, "jcodec.avc.decoder")) ShadowMediaCodec.addDecoder(key, decoder)
        for (key in listOf(AVC, "jcodec.avc.encoder")) ShadowMediaCodec.addEncoder(key, encoder)
        for ((name, isEncoder) in listOf("jcodec.avc.decoder" to false, "jcodec.avc.encoder" to true)) {
            val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(AVC, 1920, 1088))
                .setIsEncoder(isEncoder)
                .setColorFormats(intArrayOf(if (isEncoder) CodecCapabilities.COLOR_FormatYUV420SemiPlanar else CodecCapabilities.COLOR_FormatYUV420Planar))
                .build()
            ShadowMediaCodecList.addCodec(
                MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(isEncoder).setCapabilities(capabilities).build(),
            )
        }
    }

    /** JCodec pictures hold each sample as its value minus 128. */
    private fun flip(value: Byte): Byte = (value.toInt() xor 0x80).toByte()

    private fun bytes(format: MediaFormat, key: String): ByteArray =
        format.getByteBuffer(key)?.let { ByteArray(it.remaining()).also { out -> it.duplicate().get(out) } } ?: ByteArray(0)

    /** H.264 to I420 at stride = width, one frame out per access unit in (streams without B-frames). */
    private class Decoder : ShadowMediaCodec.CodecConfig.Codec {
        private var decoder = H264Decoder()
        private var parameterSets = ByteArray(0)
        private var width = 0
        private var height = 0
        private var planes = Array(3) { ByteArray(0) }

        override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
            width = format.getInteger(MediaFormat.KEY_WIDTH)
            height = format.getInteger(MediaFormat.KEY_HEIGHT)
            decoder = H264Decoder()
            parameterSets = bytes(format, "csd-0") + bytes(format, "csd-1")
            planes = Picture.create((width + 15) and 15.inv(), (height + 15) and 15.inv(), ColorSpace.YUV420J).data
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, CodecCapabilities.COLOR_FormatYUV420Planar)
            format.setInteger(MediaFormat.KEY_STRIDE, width)
            format.setInteger(MediaFormat.KEY_SLICE_HEIGHT, height)
        }

        override fun process(input: ByteBuffer, output: ByteBuffer) {
            if (!input.hasRemaining()) return
            val unit = ByteBuffer.allocate(parameterSets.size + input.remaining()).put(parameterSets).put(input)
            unit.flip()
            val picture = decoder.decodeFrame(unit, planes) ?: return
            for (plane in 0..2) {
                val shift = if (plane == 0) 0 else 1
                val data = picture.getPlaneData(plane)
                val planeWidth = picture.getPlaneWidth(plane)
                for (y in 0 until (height shr shift)) {
                    for (x in 0 until (width shr shift)) output.put(flip(data[y * planeWidth + x]))
                }
            }
        }
    }

    /** NV12 at stride = width to H.264 Baseline, an IDR frame every key interval. */
    private class Encoder : ShadowMediaCodec.CodecConfig.Codec {
        private var encoder = H264Encoder.createH264Encoder()
        private var picture = Picture.create(16, 16, ColorSpace.YUV420J)
        private val scratch = ByteBuffer.allocate(SAMPLE_BYTES)

        override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
            val width = format.getInteger(MediaFormat.KEY_WIDTH)
            val height = format.getInteger(MediaFormat.KEY_HEIGHT)
            val fps = format.getInteger(MediaFormat.KEY_FRAME_RATE)
            val macroblocks = ((width + 15) shr 4) * ((height + 15) shr 4)
            encoder = H264Encoder(H264FixedRateControl(format.getInteger(MediaFormat.KEY_BIT_RATE) / fps / macroblocks))
            encoder.keyInterval = fps * format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL)
            // A short motion search (JCodec's default is 16) keeps test encodes to seconds.
            encoder.motionSearchRange = 4
            picture = Picture.createCropped(
                (width + 15) and 15.inv(), (height + 15) and 15.inv(), ColorSpace.YUV420J, Rect(0, 0, width, height),
            )
            val start = byteArrayOf(0, 0, 0, 1)
            val sps = H264Utils.writeSPS(encoder.initSPS(Size(width, height)), 256)
            val pps = H264Utils.writePPS(encoder.initPPS(), 256)
            format.setByteBuffer("csd-0", ByteBuffer.wrap(start + 0x67.toByte() + ByteArray(sps.remaining()).also { sps.get(it) }))
            format.setByteBuffer("csd-1", ByteBuffer.wrap(start + 0x68.toByte() + ByteArray(pps.remaining()).also { pps.get(it) }))
        }

        override fun process(input: ByteBuffer, output: ByteBuffer) {
            if (!input.hasRemaining()) return
            val base = input.position()
            val width = picture.croppedWidth
            val height = picture.croppedHeight
            val luma = picture.getPlaneData(0)
            val stride = picture.getPlaneWidth(0)
            for (y in 0 until height) {
                for (x in 0 until width) luma[y * stride + x] = flip(input.get(base + y * width + x))
            }
            val chroma = base + width * height
            for (y in 0 until height / 2) {
                for (x in 0 until width / 2) {
                    picture.getPlaneData(1)[y * stride / 2 + x] = flip(input.get(chroma + y * width + 2 * x))
                    picture.getPlaneData(2)[y * stride / 2 + x] = flip(input.get(chroma + y * width + 2 * x + 1))
                }
            }
            scratch.clear()
            output.put(encoder.encodeFrame(picture, scratch).data)
        }
    }
}
