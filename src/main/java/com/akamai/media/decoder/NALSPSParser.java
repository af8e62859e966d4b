/*
 * Reads the profile, level and luma picture size from an H.264 sequence parameter set held in a
 * byte array, by walking its fields in bitstream order. parse clears the results and sets a shared
 * bit cursor, then reads each field through nextBits, which returns up to 32 bits and moves that
 * cursor forward. Exp-Golomb fields are decoded by counting zero bits one at a time and then
 * reading that many suffix bits. Fields that are not kept are still read so the cursor lands on
 * the next field, and SkipScalingList consumes scaling lists the same way. The getters return what
 * the last parse call stored, or zero before any call.
 */
package com.akamai.media.decoder;

public class NALSPSParser {
    /**
     * Profile and level come from bits 40–47 and 56–63, and both are reset to zero at the start of
     * every parse.
     */
    private int m_profileID;
    private int m_levelID;
    /**
     * Luma size in samples, derived from macroblock counts times 16, or times 32 for a field-coded
     * height.
     */
    private int m_picWidthSampleLuma;
    private int m_picHeightSampleLuma;
    /**
     * Bit cursor into the data, shared by parse, nextBits and SkipScalingList; only successful
     * nextBits calls and explicit increments move it.
     */
    private int currentOperatedOffset = 0;

    public NALSPSParser() {
    }

    public int getProfileId() {
        return m_profileID;
    }

    public int getLevelId() {
        return m_levelID;
    }

    public int getWidth() {
        return m_picWidthSampleLuma;
    }

    public int getHeight() {
        return m_picHeightSampleLuma;
    }

    /**
     * len is the number of valid bytes and must not exceed data.length. Returns false only when
     * num_ref_frames_in_pic_order_cnt_cycle is out of range. Reads past len yield zero bits
     * instead of failing, so truncated input still returns true with whatever was decoded.
     */
    public boolean parse(byte[] data, int len) {
        // Init all fields which we concern about
        m_profileID = 0;
        m_levelID = 0;
        m_picWidthSampleLuma = 0;
        m_picHeightSampleLuma = 0;
        this.currentOperatedOffset = 40;  // profile_idc starts at bit 40

        // nextBits moves the cursor by 8 here, so together with the 8 added below, level is read
        // from bit 56.
        m_profileID = nextBits(data, currentOperatedOffset, 8, len);
        currentOperatedOffset += 8;  // constraint flags
        m_levelID = nextBits(data, currentOperatedOffset, 8, len);
        int leading_zero_bits;
        int value;

        // seq_parameter_set_id
        leading_zero_bits = 0;
        // Each one-bit read moves the cursor, so this loop consumes the leading zeros and the
        // terminating 1. At end of data nextBits returns 0 without moving, so the loop runs to its
        // cap of 32.
        while (nextBits(data, currentOperatedOffset, 1, len) == 0 && leading_zero_bits < 32)
            ++leading_zero_bits;
        // Only the suffix is read here, which is enough to move the cursor past the field.
        value = nextBits(data, currentOperatedOffset, leading_zero_bits, len);

        // For these profile_idc values the H.264 SPS carries chroma format, bit depths, a bypass
        // flag and optional scaling matrices before log2_max_frame_num_minus4.
        if (m_profileID == 100 || m_profileID == 110 || m_profileID == 122 || m_profileID == 144 || m_profileID == 244
                || m_profileID == 44 || m_profileID == 83 || m_profileID == 86 || m_profileID == 118 || m_profileID == 128) {
            // chroma_format_idc
            leading_zero_bits = 0;
            while (nextBits(data, currentOperatedOffset, 1, len) == 0 && leading_zero_bits < 32)
                ++leading_zero_bits;
            // Full Exp-Golomb value 2^n − 1 + suffix. For bits 011, n is 1 and the suffix is 1,
            // giving 2.
            value = (1 << leading_zero_bits) - 1 + nextBits(data, currentOperatedOffset, leading_zero_bits, len);
            // A chroma_format_idc of 3 is followed by separate_colour_plane_flag.
            if (value == 3)
                currentOperatedOffset++;  // skip one bit

            // assume value bit_depth_luma_minus8, bit_depth_chroma_minus8, not used

            leading_zero_bits = 0;
            // bit_depth_luma_minus8 and then bit_depth_chroma_minus8, each consumed as an
            // Exp-Golomb code.
            while (nextBits(data, currentOperatedOffset, 1, len) == 0 && leading_zero_bits < 32)
                ++leading_zero_bits;
            value = nextBits(data, currentOperatedOffset, leading_zero_bits, len);

            leading_zero_bits = 0;
            while (nextBits(data, currentOperatedOffset, 1, len) == 0 && leading_zero_bits < 32)
                ++leading_zero_bits;
            value = nextBits(data, currentOperatedOffset, leading_zero_bits, len);

            currentOperatedOffset += 1;  // transform_bypass_flag

            // seq_scaling_matrix_present_flag; reading it also moves the cursor.
            value = nextBits(data, currentOperatedOffset, 1, len);
            boolean seq_scaling_matrix_present_flag = value != 0;

            if (seq_scaling_matrix_present_flag) {
                // One presence flag per list: the first six lists hold 16 entries and the last two
                // hold 64.
                for (int i = 0; i < 8; ++i) {
                    value = nextBits(data, currentOperatedOffset, 1, len);
                    boolean seq_scaling_list_present_flag = value != 0;
                    if (seq_scaling_list_present_flag) {
                        if (i < 6)
                            SkipScalingList(16, data, currentOperatedOffset, len);
                        else
                            SkipScalingList(64, data, currentOperatedOffset, len);
                    }
                }
            }
        }

        // log2_max_frame_num_minus4
        leading_zero_bits = 0;
        while (nextBits(data, currentOperatedOffset, 1, len) == 0 && leading_zero_bits < 32)
            ++leading_zero_bits;

        value = nextBits(data, currentOperatedOffset, leading_zero_bits, len);

        // pic_order_cnt_type
        leading_zero_bits = 0;
        while (nextBits(data, currentOperatedOffset, 1, len) == 0 && leading_zero_bits < 32)
            ++leading_zero_bits;

        // The full value is needed here because it selects the branch below.
        value = (1 << leading_zero_bits) - 1 + nextBits(data, currentOperatedOffset, leading_zero_bits, len);

        // pic_order_cnt_type == 0
        if (value == 0) {
            // log2_max_pic_order_cnt_lsb_minus4
            leading_zero_bits = 0;
            while (nextBits(data, currentOperatedOffset, 1, len) == 0 && leading_zero_bits < 32)
                ++leading_zero_bits;
            value = nextBits(data, currentOperatedOffset, leading_zero_bits, len);
        }
        // pic_order_cnt_type == 1
        else if (value == 1) {
            currentOperatedOffset++;  // delta_pic_order_always_zero_flag

            // offset_for_non_ref_pic
            leading_zero_bits = 0;
            // offset_for_non_ref_pic and offset_for_top_to_bottom_field are signed codes, but
            // stepping over their bits is all that is needed.
            while (nextBits(data, currentOperatedOffset, 1, len) == 0 && leading_zero_bits < 32)
                ++leading_zero_bits;
            value = nextBits(data, currentOperatedOffset, leading_zero_bits, len);

            // offset_for_top_to_bottom_field
            leading_zero_bits = 0;
            while (nextBits(data, currentOperatedOffset, 1, len) == 0 && leading_zero_bits < 32)
                ++leading_zero_bits;
            value = nextBits(data, currentOperatedOffset, leading_zero_bits, len);

            // num_ref_frames_in_pic_order_cnt_cycle
            leading_zero_bits = 0;
            while (nextBits(data, currentOperatedOffset, 1, len) == 0 && leading_zero_bits < 32)
                ++leading_zero_bits;
            // The full value is needed because it is used as the loop count.
            value = (1 << leading_zero_bits) - 1 + nextBits(data, currentOperatedOffset, leading_zero_bits, len);
            int num_ref_frames_in_pic_order_cnt_cycle = value;
            // num_ref_frames_in_pic_order_cnt_cycle shall be in the range of 0 to 255
            if (num_ref_frames_in_pic_order_cnt_cycle < 0 || num_ref_frames_in_pic_order_cnt_cycle > 255)
                return false;

            // One signed code per cycle entry, so at most 255 are stepped over.
            for (int i = 0; i < num_ref_frames_in_pic_order_cnt_cycle; ++i) {
                // offset_for_ref_frame[i]
                leading_zero_bits = 0;
                while (nextBits(data, currentOperatedOffset, 1, len) == 0 && leading_zero_bits < 32)
                    ++leading_zero_bits;

                value = nextBits(data, currentOperatedOffset, leading_zero_bits, len);
            }
        }

        // max_num_ref_frames
        leading_zero_bits = 0;
        while (nextBits(data, currentOperatedOffset, 1, len) == 0 && leading_zero_bits < 32)
            ++leading_zero_bits;

        value = nextBits(data, currentOperatedOffset, leading_zero_bits, len);

        currentOperatedOffset++;  // gaps_in_frame_num_value_allowed_flag

        // pic_width_in_mbs_minus1
        leading_zero_bits = 0;
        // This loop caps at 128 zeros rather than 32.
        while (nextBits(data, currentOperatedOffset, 1, len) == 0 && leading_zero_bits < 128)
            ++leading_zero_bits;

        // Example: a pic_width_in_mbs_minus1 of 79 is coded with 6 leading zeros and suffix 010000
        // (16), giving 63 + 16 = 79.
        value = (int) (1L << leading_zero_bits & 0xffffffff) - 1 + nextBits(data, currentOperatedOffset, leading_zero_bits, len);
        // Each macroblock is 16 luma samples wide, so 79 gives 80 × 16 = 1280. The short cast
        // keeps only the low 16 bits.
        m_picWidthSampleLuma = (short) ((value + 1) << 4);

        // pic_height_in_map_units_minus1
        leading_zero_bits = 0;
        while (nextBits(data, currentOperatedOffset, 1, len) == 0 && leading_zero_bits < 128)
            ++leading_zero_bits;

        // Same decoding as the width, giving the height in map units.
        value = (int) (1L << leading_zero_bits & 0xffffffff) - 1 + nextBits(data, currentOperatedOffset, leading_zero_bits, len);

        // frame_mbs_only_flag decides how map units convert to sample rows.
        boolean frame_mbs_only_flag = nextBits(data, currentOperatedOffset, 1, len) != 0;

        if (frame_mbs_only_flag) {
            // With frame_mbs_only_flag set, one map unit is one macroblock row
            m_picHeightSampleLuma = (value + 1) << 4;
            if (128 == m_picHeightSampleLuma)   // A coded height of 128 is reported as 120
                m_picHeightSampleLuma = 120;
        } else {
            // Otherwise one map unit is a pair of field macroblock rows
            m_picHeightSampleLuma = (value + 1) << 5;
        }

        return true;
    }

    /**
     * Returns count bits, most significant first, right-aligned in an int, and then moves the
     * cursor by count. A count outside 1..32, or a span ending past len × 8 bits, returns 0 and
     * leaves the cursor where it was.
     */
    private int nextBits(byte[] data, int offset, int count, int len) {
        int ret = 0;
        int maxCnt = len << 3;  // bit count

        if (count == 0 || count < 0 || count > 32 || offset > maxCnt || offset + count > maxCnt)
            return ret;

        int idx = offset >>> 3;
        int bitOffset = offset % 8;

        // Shifting left by bitOffset puts the next unread bit at 0x80; sign extension of the byte
        // only sets bits above it. For byte 10110000 at bitOffset 2, the third bit (1) lands at
        // 0x80.
        long temp = data[idx] << bitOffset;
        int bitCnt = 8 - bitOffset;
        for (int i = 0; i < count; i++) {
            ret <<= 1;
            if ((temp & 0x80) != 0)
                ret |= 1;
            temp <<= 1;

            // only load the next byte while bits remain to be read
            if (--bitCnt == 0 && i + 1 < count) {
                // Refilling only when more bits are needed keeps a read that ends in the final
                // byte from indexing past it.
                idx++;
                temp = data[idx];
                bitCnt = 8;
            }
        }
        // The cursor moves here rather than in the callers, and that is what carries parse from
        // field to field.
        currentOperatedOffset += count;
        return ret;
    }

    /**
     * Consumes one scaling list of s entries. A delta is read only while nextScale is nonzero, so
     * a list can end early in the bitstream.
     */
    private void SkipScalingList(int s, byte[] data, int offset, int len) {
        int lastScale = 8;
        int nextScale = 8;
        for (int i = 0; i < s; ++i) {
            if (nextScale != 0) {
                // delta_scale
                int leading_zero_bits = 0;
                while (nextBits(data, currentOperatedOffset, 1, len) == 0 && leading_zero_bits < 32)
                    ++leading_zero_bits;
                int value = (1 << leading_zero_bits) - 1 + nextBits(data, currentOperatedOffset, leading_zero_bits, len);
                int delta_scale = value;
                // Maps the unsigned code k to a signed delta: odd k gives (k + 1) / 2 and even k
                // gives −k / 2, so 3 gives 2 and 4 gives −2.
                int multi = (delta_scale & 1) != 0 ? 1 : -1;
                value = delta_scale % 2;
                if (value == 0)
                    delta_scale = multi * (delta_scale >> 1);
                else
                    delta_scale = multi * ((delta_scale / 2) + 1);

                // Adding 256 before the modulo keeps negative sums in 0..255; for example, 8 +
                // (−10) gives 254.
                nextScale = (lastScale + delta_scale + 256) % 256;
            }
            // Once nextScale reaches 0, lastScale stays fixed and no more bits are read for this
            // list.
            lastScale = (nextScale == 0 ? lastScale : nextScale);
        }
    }

}
