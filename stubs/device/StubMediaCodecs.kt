/*
 * Stands in for the Android device's media decoders, which Robolectric lacks: registers an AAC
 * decoder (the only codec of the stand-in backend's streams) with Robolectric's MediaCodecList and
 * MediaCodec shadows. It ignores the compressed frame and puts out one frame of silent 16-bit
 * PCM, so ExoPlayer's audio renderer, and with it the playback position, runs as on a device.
 * Robolectric resets these shadows after each test: install before each launch.
 */
package stubs.device

import android.media.MediaFormat
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

object StubMediaCodecs {
    private const val NAME = "stub.aac.decoder"
    private const val MIME = "audio/mp4a-latm"
    private const val PCM_FRAME_BYTES = 1024 * 2

    fun install() {
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MIME) }
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder()
                .setName(NAME)
                .setIsEncoder(false)
                .setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false).build(),
                )
                .build(),
        )
        val codec = ShadowMediaCodec.CodecConfig(4096, PCM_FRAME_BYTES) { input, output ->
            input.position(input.limit())
            output.put(ByteArray(PCM_FRAME_BYTES))
        }
        ShadowMediaCodec.addDecoder(NAME, codec)
        ShadowMediaCodec.addDecoder(MIME, codec)
    }
}
