/*
 * Writes numbers, strings and one byte with BinaryOutput, then reads them back in the same order
 * with BinaryInput and checks each value.
 */
package cn.fenrovex.agp.platform.utils.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class BinaryOutputTest {

    @Test
    void whatBinaryOutputWritesBinaryInputReadsBack() throws Exception {
        // 300 exceeds 255, so the length prefix uses more than its low byte.
        String longText = "x".repeat(300);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinaryOutput out = new BinaryOutput(bytes);
        out.writeLong(1734567890123L);
        out.writeInt(-42);
        out.writeString("admin");
        // Non-ASCII text checks that writer and reader use the same charset for the bytes.
        out.writeString("中文 é");
        out.writeString("");
        out.writeString(null);
        out.writeString(longText);
        out.writeByte(7);

        BinaryInput in = new BinaryInput(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(1734567890123L, in.readLong());
        assertEquals(-42, in.readInt());
        assertEquals("admin", in.readString());
        assertEquals("中文 é", in.readString());
        assertEquals("", in.readString());
        // BinaryInput has no null: an absent string reads as ""
        assertEquals("", in.readString());
        assertEquals(longText, in.readString());
        assertEquals(7, in.readByte());
        // After the last byte the stream is exhausted, and readByte then returns -1.
        assertEquals(-1, in.readByte());
    }
}
