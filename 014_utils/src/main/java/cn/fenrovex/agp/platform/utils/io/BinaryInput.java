/*
 * Reads a text-based record format: each numeric or char value comes as a string with a four-byte
 * little-endian length prefix and is then parsed. Booleans and bytes are single raw bytes, and
 * strings decode with the platform default charset. The nested DataInput offers the same methods
 * over a DataInputStream, but with its fixed-width big-endian encodings and a two-byte string
 * length.
 */
package cn.fenrovex.agp.platform.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class BinaryInput {
	InputStream in;
	
	public BinaryInput(InputStream in) {
		this.in = in;
	}
	
	public void read(byte[] b) throws IOException{
		read(b, 0, b.length);
	}
	
	public void read(byte[] b, int off, int len) throws IOException{
		// Reads until len bytes are in; an early end of stream throws EOFException.
		if (in.readNBytes(b, off, len) < len) {
			throw new EOFException();
		}
	}
	
	/**
	 * Returns how many bytes the stream actually skipped, which can be fewer than n.
	 */
	public int skip(int n) throws IOException {
		long v = in.skip(n);
		return (int) v;
	}
	
	/**
	 * Only a byte of exactly 1 is true; any other byte, and end of stream (-1), gives false.
	 */
	public boolean readBoolean() throws IOException{
		int v = in.read();
		return (v==1)?true:false;
	}
	
	public byte readByte() throws IOException {
		int v = in.read();
		return (byte)v;
	}
	
	/**
	 * Reads a length-prefixed decimal string like readInt, not a single raw byte.
	 */
	public int readUnsignedByte() throws IOException {
		return readInt();
	}
	
	public short readShort() throws IOException {
		int v = readInt();
		return (short)v;
	}
	
	public int readUnsignedShort() throws IOException {
		return readInt();
	}
	
	/**
	 * Returns the first char of the decoded string, or char 0 for an empty string.
	 */
	public char readChar() throws IOException {
		String str = readString();
		return (str.length() > 0)?str.charAt(0):(char)0;
	}
	
	public int readInt() throws IOException {
		String str = readString();
		// A string that is not a decimal int makes parseInt throw NumberFormatException.
		return Integer.parseInt(str);
	}
	
	public long readLong() throws IOException {
		String str = readString();
		return Long.parseLong(str);
	}
	
	public String readString() throws IOException {
		byte len1 = (byte)in.read();
		byte len2 = (byte)in.read();
		byte len3 = (byte)in.read();
		byte len4 = (byte)in.read();
		// All four bytes equal to -1, either from end of stream or a length written as 0xFFFFFFFF,
		// give an empty string instead of an error.
		if (len1 <= -1 && len2 <= -1 && len3 <= -1 && len4 <= -1) {
			return "";
		}
		int len = bytesToInt(len1, len2, len3, len4);
		if (len < 0) {
			throw new IOException("Invalid string length: " + len);
		}
		byte[] b = readBytes(len);
		return new String(b);
	}
	
	/**
	 * Reads at most 8192 bytes per call and stops at end of stream, so a cut-off stream yields
	 * fewer than len bytes.
	 */
	private byte[] readBytes(int len) throws IOException {
		int chunk = Math.min(len, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buf = new byte[chunk];
		int remaining = len;
		while (remaining > 0) {
			int n = in.read(buf, 0, Math.min(remaining, buf.length));
			if (n < 0) {
				break;
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	// little-endian
	public static int bytesToInt(byte b1, byte b2, byte b3, byte b4){
	    // Byte 1 is the lowest; bytes 0x2C, 0x01, 0x00, 0x00 give 44 + 256 = 300, and masking with
	    // 0xff stops sign extension of negative bytes.
	    return ( b1 & 0xff) | ((b2 & 0xff) << 8)
	        | ((b3 & 0xff) << 16) | ((b4 & 0xff) << 24);
	}
	
	public float readFloat() throws IOException {
		String str = readString();
		return Float.parseFloat(str);
	}
	
	public double readDouble() throws IOException {
		String str = readString();
		return Double.parseDouble(str);
	}
	
	public static class DataInput{
		DataInputStream in;
		
		public DataInput(DataInputStream in) {
			this.in = in;
		}
		
		public void read(byte[] b) throws IOException{
			in.readFully(b);
		}
		
		public void read(byte[] b, int off, int len) throws IOException{
			in.readFully(b, off, len);
		}
		
		public int skip(int n) throws IOException {
			long v = in.skip(n);
			return (int) v;
		}
		
		public boolean readBoolean() throws IOException{
			int v = in.read();
			return (v==1)?true:false;
		}
		
		public byte readByte() throws IOException {
			int v = in.read();
			return (byte)v;
		}
		
		/**
		 * Reads a full four-byte int from the stream, not one byte.
		 */
		public int readUnsignedByte() throws IOException {
			return readInt();
		}
		
		public short readShort() throws IOException {
			return in.readShort();
		}
		
		public int readUnsignedShort() throws IOException {
			return readInt();
		}
		
		public char readChar() throws IOException {
			// Reads a single byte and sign-extends it, so byte -1 becomes char 0xFFFF.
			return (char)in.readByte();
		}
		
		public int readInt() throws IOException {
			return in.readInt();
		}
		
		public long readLong() throws IOException {
			return in.readLong();
		}
		
		public String readString() throws IOException {
			// The length is a signed big-endian short, so strings cap at 32767 bytes and any
			// negative length returns an empty string.
			short len = in.readShort();
			if (len <= -1) {
				return "";
			}
			byte[] b = new byte[len];
			// Reads exactly len bytes.
			in.readFully(b);
			return new String(b);
		}
		
		public float readFloat() throws IOException {
			return in.readFloat();
		}
		
		public double readDouble() throws IOException {
			return in.readDouble();
		}
		
	}
	
}
