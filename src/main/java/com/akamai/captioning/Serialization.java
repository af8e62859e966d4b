package com.akamai.captioning;

import android.util.Log;

import com.akamai.ccextractor.Subtitle;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Serialization {

    /**
     * Reads one record starting at start_pos: little-endian start time and end time in ms, then
     * 512 bytes of zero-padded UTF-8 text. Any field that does not fit is left at its Subtitle
     * default.
     */
    static public Subtitle deserialize(byte[] inData, int start_pos, int buffer_size) {

        Subtitle out = new Subtitle();
        int offSet = start_pos;

        byte[] startTimeBuffer = ReadBytes(inData, offSet, offSet + 4);
        if (startTimeBuffer != null) {
            offSet += 4;
            int startTime = ByteBuffer.wrap(startTimeBuffer).order(ByteOrder.LITTLE_ENDIAN).getInt();

            byte[] endTimeBuffer = ReadBytes(inData, offSet, offSet + 4);

            if (endTimeBuffer != null) {
                offSet += 4;

                int endTime = ByteBuffer.wrap(endTimeBuffer).order(ByteOrder.LITTLE_ENDIAN).getInt();

                out.SetStartTimeMS(startTime);
                out.SetEndTimeMS(endTime);
                byte[] subtitlesString = ReadBytes(inData, offSet, offSet + 512);
                if (subtitlesString != null) {
                    String sub = NormalizeBytes(subtitlesString);
                    if (sub.length() != 0) {
                        out.SetText(sub);
                        Log.i("Deserialization result: ", sub);
                    }
                }
            }
        }

        return out;
    }

    /**
     * Copies the half-open range [startPos, endPos). Returns null for null input or a negative or
     * reversed range, but an endPos past the array end throws ArrayIndexOutOfBoundsException.
     */
    static public byte[] ReadBytes(byte[] inData, int startPos, int endPos) {

        byte[] outData = null;

        if (inData != null && startPos >= 0 && endPos >= 0 && startPos <= endPos) {

            outData = new byte[endPos - startPos];

            int j = 0;
            for (int i = startPos; i < endPos; i++) {
                outData[j] = inData[i];
                j++;
            }
        }

        return outData;
    }

    /**
     * Drops trailing zero padding before decoding, so an all-zero field gives "", which
     * deserialize treats as no text.
     */
    static public String NormalizeBytes(byte[] data) {

        String res = "";
        // Index of the last non-zero byte, -1 if all bytes are zero.
        int point = -1;
        for (int i = data.length - 1; i >= 0; i--) {
            if (data[i] != 0) {
                point = i;
                break;
            }
        }
        // Zero bytes in the middle of the text are kept; only the trailing run is cut.
        if (point >= 0) {
            try {
                res = new String(data, 0, point + 1, "UTF-8");
            } catch (UnsupportedEncodingException e) {

            }
        }

        return res;
    }
}
