// Part of the API stand-in: the pictures and videos it serves itself (covers, comic pages, avatars'
// fallback and short-drama episodes), generated on request so that no outside host is needed:
// plain PNG images, and a small valid MP4 (H.264 Baseline: one I_PCM key frame, then skipped
// P frames) of the requested length.
package stubserver

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.CRC32
import java.util.zip.Deflater

object Media {

    /** An RGB PNG of [width]×[height]; [color] gives each pixel as 0xRRGGBB. */
    fun png(width: Int, height: Int, color: (x: Int, y: Int) -> Int): ByteArray {
        val raw = ByteArrayOutputStream(height * (width * 3 + 1))
        for (y in 0 until height) {
            raw.write(0) // filter: none
            for (x in 0 until width) {
                val c = color(x, y)
                raw.write(c shr 16 and 0xFF)
                raw.write(c shr 8 and 0xFF)
                raw.write(c and 0xFF)
            }
        }
        val deflater = Deflater(Deflater.BEST_SPEED)
        deflater.setInput(raw.toByteArray())
        deflater.finish()
        val packed = ByteArrayOutputStream()
        val buf = ByteArray(8192)
        while (!deflater.finished()) packed.write(buf, 0, deflater.deflate(buf))
        deflater.end()

        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val ihdr = ByteArrayOutputStream().also {
            DataOutputStream(it).apply {
                writeInt(width); writeInt(height)
                writeByte(8); writeByte(2); writeByte(0); writeByte(0); writeByte(0)
            }
        }.toByteArray()
        chunk(out, "IHDR", ihdr)
        chunk(out, "IDAT", packed.toByteArray())
        chunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val d = DataOutputStream(out)
        d.writeInt(data.size)
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        d.write(typeBytes)
        d.write(data)
        val crc = CRC32().apply { update(typeBytes); update(data) }
        d.writeInt(crc.value.toInt())
    }

    /** A cover: a vertical gradient in a colour derived from [seed]. */
    fun cover(seed: Long, width: Int = 240, height: Int = 320): ByteArray {
        val base = palette(seed)
        return png(width, height) { _, y -> shade(base, 0.55 + 0.45 * y / height) }
    }

    /** A comic page: bands in the work's colour and [page] dark marks at the top, so pages differ. */
    fun page(seed: Long, page: Int, width: Int = 360, height: Int = 540): ByteArray {
        val base = palette(seed)
        return png(width, height) { x, y ->
            when {
                y in 16..40 && x in 16 until 16 + page * 30 && (x - 16) % 30 < 22 -> 0x202020
                (y / 60) % 2 == 0 -> shade(base, 0.9)
                else -> shade(base, 0.7)
            }
        }
    }

    private fun palette(seed: Long): Int {
        val colors = intArrayOf(0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x9575CD)
        return colors[Math.floorMod(seed, colors.size.toLong()).toInt()]
    }

    private fun shade(rgb: Int, f: Double): Int {
        val r = ((rgb shr 16 and 0xFF) * f).toInt().coerceIn(0, 255)
        val g = ((rgb shr 8 and 0xFF) * f).toInt().coerceIn(0, 255)
        val b = ((rgb and 0xFF) * f).toInt().coerceIn(0, 255)
        return (r shl 16) or (g shl 8) or b
    }

    // ── MP4 / H.264 ──

    private const val W_MBS = 4
    private const val H_MBS = 4
    private const val FPS = 10

    /**
     * A playable MP4 of [seconds] seconds (64×64, 10 fps): the first frame is an IDR picture made of
     * I_PCM macroblocks in a colour derived from [seed], every further frame repeats it (all
     * macroblocks skipped).
     */
    fun mp4(seed: Long, seconds: Int): ByteArray {
        val frames = (seconds.coerceIn(1, 600)) * FPS
        val sps = nal(0x67, sps())
        val pps = nal(0x68, pps())
        val samples = ArrayList<ByteArray>(frames)
        samples.add(nal(0x65, idrSlice(seed)))
        for (i in 1 until frames) samples.add(nal(0x41, skipSlice(i % 16)))
        return container(sps, pps, samples.map { lengthPrefixed(it) })
    }

    private class Bits {
        val out = ByteArrayOutputStream()
        private var cur = 0
        private var n = 0
        fun bit(b: Int) {
            cur = (cur shl 1) or (b and 1)
            if (++n == 8) { out.write(cur); cur = 0; n = 0 }
        }
        fun bits(v: Int, count: Int) { for (i in count - 1 downTo 0) bit(v shr i and 1) }
        fun ue(v: Int) {
            val x = v + 1
            val len = 32 - Integer.numberOfLeadingZeros(x)
            bits(0, len - 1); bits(x, len)
        }
        fun se(v: Int) = ue(if (v <= 0) -2 * v else 2 * v - 1)
        fun align() { while (n != 0) bit(0) }
        fun trailing() { bit(1); align() }
        fun bytes(): ByteArray = out.toByteArray()
    }

    private fun sps(): ByteArray = Bits().apply {
        bits(66, 8)        // profile_idc: Baseline
        bits(0xC0, 8)      // constraint_set0/1
        bits(20, 8)        // level_idc 2.0
        ue(0)              // seq_parameter_set_id
        ue(0)              // log2_max_frame_num_minus4 (frame_num: 4 bits)
        ue(2)              // pic_order_cnt_type 2
        ue(1)              // max_num_ref_frames
        bit(0)             // gaps_in_frame_num_value_allowed_flag
        ue(W_MBS - 1)      // pic_width_in_mbs_minus1
        ue(H_MBS - 1)      // pic_height_in_map_units_minus1
        bit(1)             // frame_mbs_only_flag
        bit(1)             // direct_8x8_inference_flag
        bit(0)             // frame_cropping_flag
        bit(0)             // vui_parameters_present_flag
        trailing()
    }.bytes()

    private fun pps(): ByteArray = Bits().apply {
        ue(0); ue(0)       // pps id, sps id
        bit(0)             // entropy_coding_mode_flag: CAVLC
        bit(0)             // bottom_field_pic_order_in_frame_present_flag
        ue(0)              // num_slice_groups_minus1
        ue(0); ue(0)       // num_ref_idx_l0/l1_default_active_minus1
        bit(0); bits(0, 2) // weighted_pred_flag, weighted_bipred_idc
        se(0); se(0); se(0) // pic_init_qp/qs_minus26, chroma_qp_index_offset
        bit(1)             // deblocking_filter_control_present_flag
        bit(0)             // constrained_intra_pred_flag
        bit(0)             // redundant_pic_cnt_present_flag
        trailing()
    }.bytes()

    private fun idrSlice(seed: Long): ByteArray = Bits().apply {
        ue(0)              // first_mb_in_slice
        ue(7)              // slice_type: I
        ue(0)              // pic_parameter_set_id
        bits(0, 4)         // frame_num
        ue(0)              // idr_pic_id
        bit(0); bit(0)     // no_output_of_prior_pics_flag, long_term_reference_flag
        se(0)              // slice_qp_delta
        ue(1)              // disable_deblocking_filter_idc
        val rgb = palette(seed)
        val r = rgb shr 16 and 0xFF; val g = rgb shr 8 and 0xFF; val b = rgb and 0xFF
        val y = (16 + (65.7 * r + 129.1 * g + 25.1 * b) / 256).toInt().coerceIn(16, 235)
        val cb = (128 + (-37.9 * r - 74.5 * g + 112.4 * b) / 256).toInt().coerceIn(16, 240)
        val cr = (128 + (112.4 * r - 94.2 * g - 18.2 * b) / 256).toInt().coerceIn(16, 240)
        for (mb in 0 until W_MBS * H_MBS) {
            ue(25)         // mb_type: I_PCM
            align()        // pcm_alignment_zero_bit
            val lum = (y + (mb % 2) * 12).coerceAtMost(235)
            repeat(256) { bits(lum, 8) }
            repeat(64) { bits(cb, 8) }
            repeat(64) { bits(cr, 8) }
        }
        trailing()
    }.bytes()

    private fun skipSlice(frameNum: Int): ByteArray = Bits().apply {
        ue(0)              // first_mb_in_slice
        ue(5)              // slice_type: P
        ue(0)              // pic_parameter_set_id
        bits(frameNum, 4)  // frame_num
        bit(0)             // num_ref_idx_active_override_flag
        bit(0)             // ref_pic_list_modification_flag_l0
        bit(0)             // adaptive_ref_pic_marking_mode_flag
        se(0)              // slice_qp_delta
        ue(1)              // disable_deblocking_filter_idc
        ue(W_MBS * H_MBS)  // mb_skip_run: the whole picture
        trailing()
    }.bytes()

    /** NAL unit: header byte, then the payload with emulation-prevention bytes. */
    private fun nal(header: Int, rbsp: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(header)
        var zeros = 0
        for (x in rbsp) {
            val v = x.toInt() and 0xFF
            if (zeros >= 2 && v <= 3) { out.write(3); zeros = 0 }
            out.write(v)
            zeros = if (v == 0) zeros + 1 else 0
        }
        return out.toByteArray()
    }

    private fun lengthPrefixed(nal: ByteArray): ByteArray =
        ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(nal.size); write(nal) } }.toByteArray()

    private fun box(type: String, vararg parts: ByteArray): ByteArray {
        val size = 8 + parts.sumOf { it.size }
        return ByteArrayOutputStream(size).also { o ->
            DataOutputStream(o).apply { writeInt(size); write(type.toByteArray(Charsets.US_ASCII)) }
            parts.forEach { o.write(it) }
        }.toByteArray()
    }

    private fun fields(block: DataOutputStream.() -> Unit): ByteArray =
        ByteArrayOutputStream().also { DataOutputStream(it).block() }.toByteArray()

    private val matrix = intArrayOf(0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000)

    private fun container(sps: ByteArray, pps: ByteArray, samples: List<ByteArray>): ByteArray {
        val width = W_MBS * 16
        val height = H_MBS * 16
        val durationMs = samples.size * 1000 / FPS
        val ftyp = box("ftyp", fields {
            write("isom".toByteArray()); writeInt(0x200)
            listOf("isom", "iso2", "avc1", "mp41").forEach { write(it.toByteArray()) }
        })
        fun moov(chunkOffset: Int): ByteArray {
            val mvhd = box("mvhd", fields {
                writeInt(0); writeInt(0); writeInt(0)
                writeInt(1000); writeInt(durationMs)
                writeInt(0x00010000); writeShort(0x0100); write(ByteArray(10))
                matrix.forEach { writeInt(it) }
                write(ByteArray(24)); writeInt(2)
            })
            val tkhd = box("tkhd", fields {
                writeInt(3); writeInt(0); writeInt(0)
                writeInt(1); writeInt(0); writeInt(durationMs)
                write(ByteArray(8)); writeShort(0); writeShort(0); writeShort(0); writeShort(0)
                matrix.forEach { writeInt(it) }
                writeInt(width shl 16); writeInt(height shl 16)
            })
            val mdhd = box("mdhd", fields {
                writeInt(0); writeInt(0); writeInt(0)
                writeInt(1000); writeInt(durationMs)
                writeShort(0x55C4); writeShort(0)
            })
            val hdlr = box("hdlr", fields {
                writeInt(0); writeInt(0); write("vide".toByteArray()); write(ByteArray(12))
                write("VideoHandler".toByteArray()); writeByte(0)
            })
            val vmhd = box("vmhd", fields { writeInt(1); writeShort(0); writeShort(0); writeShort(0); writeShort(0) })
            val dinf = box("dinf", box("dref", fields { writeInt(0); writeInt(1) }, box("url ", fields { writeInt(1) })))
            val avcC = box("avcC", fields {
                writeByte(1); writeByte(66); writeByte(0xC0); writeByte(20)
                writeByte(0xFF); writeByte(0xE1)
                writeShort(sps.size); write(sps)
                writeByte(1); writeShort(pps.size); write(pps)
            })
            val avc1 = box("avc1", fields {
                write(ByteArray(6)); writeShort(1)
                writeShort(0); writeShort(0); write(ByteArray(12))
                writeShort(width); writeShort(height)
                writeInt(0x00480000); writeInt(0x00480000); writeInt(0)
                writeShort(1); write(ByteArray(32)); writeShort(0x18); writeShort(-1)
            }, avcC)
            val stsd = box("stsd", fields { writeInt(0); writeInt(1) }, avc1)
            val stts = box("stts", fields { writeInt(0); writeInt(1); writeInt(samples.size); writeInt(1000 / FPS) })
            val stss = box("stss", fields { writeInt(0); writeInt(1); writeInt(1) })
            val stsc = box("stsc", fields { writeInt(0); writeInt(1); writeInt(1); writeInt(samples.size); writeInt(1) })
            val stsz = box("stsz", fields { writeInt(0); writeInt(0); writeInt(samples.size); samples.forEach { writeInt(it.size) } })
            val stco = box("stco", fields { writeInt(0); writeInt(1); writeInt(chunkOffset) })
            val stbl = box("stbl", stsd, stts, stss, stsc, stsz, stco)
            val minf = box("minf", vmhd, dinf, stbl)
            val trak = box("trak", tkhd, box("mdia", mdhd, hdlr, minf))
            return box("moov", mvhd, trak)
        }
        val moovSize = moov(0).size
        val moov = moov(ftyp.size + moovSize + 8)
        val data = ByteArrayOutputStream().also { o -> samples.forEach { o.write(it) } }.toByteArray()
        return ftyp + moov + box("mdat", data)
    }
}
