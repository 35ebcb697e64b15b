package cn.fenrovex.agp.platform.utils.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes what BinaryInput reads: numbers as length-prefixed decimal text, strings as a 4-byte
 * little-endian length followed by the bytes in the platform default charset.
 */
public class BinaryOutput {
	OutputStream out;

	public BinaryOutput(OutputStream out) {
		this.out = out;
	}

	/**
	 * OutputStream.write keeps only the low 8 bits of v.
	 */
	public void writeByte(int v) throws IOException {
		out.write(v);
	}

	/**
	 * Written as text, so -42 takes four length bytes plus three characters.
	 */
	public void writeInt(int v) throws IOException {
		writeString(Integer.toString(v));
	}

	public void writeLong(long v) throws IOException {
		writeString(Long.toString(v));
	}

	/**
	 * null is written as length -1 (four 0xFF bytes), which BinaryInput reads back as "".
	 */
	public void writeString(String str) throws IOException {
		if (str == null) {
			writeLength(-1);
			return;
		}
		// getBytes() uses the platform default charset, and the reader must share it.
		byte[] b = str.getBytes();
		writeLength(b.length);
		out.write(b);
	}

	private void writeLength(int len) throws IOException {
		// Low byte first: 300 (0x12C) is written as 2C 01 00 00.
		out.write(len & 0xff);
		out.write((len >> 8) & 0xff);
		out.write((len >> 16) & 0xff);
		out.write((len >> 24) & 0xff);
	}
}
