package com.seldatix.dqdic.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Plain wire form that non-Java peers can read: an int is 4 bytes and a char 2 bytes, both
 * big-endian; a string is the int count of its UTF-8 bytes, then those bytes.
 */
public class ByteUtil
{
	public static void writeInt(OutputStream out, int v) throws IOException {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
	
	public static int readInt(InputStream in) throws IOException {
		return (readByte(in) << 24) | (readByte(in) << 16) | (readByte(in) << 8) | readByte(in);
	}
	
	public static void writeChar(OutputStream out, char c) throws IOException {
		out.write(c >>> 8);
		out.write(c);
	}
	
	public static char readChar(InputStream in) throws IOException {
		return (char) ((readByte(in) << 8) | readByte(in));
	}
	
	public static void writeString(OutputStream out, String s) throws IOException {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		writeInt(out, bytes.length);
		out.write(bytes);
	}
	
	public static String readString(InputStream in) throws IOException {
		byte[] bytes = new byte[readInt(in)];
		for(int i=0; i<bytes.length; i++){
			bytes[i] = (byte) readByte(in);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
	
	private static int readByte(InputStream in) throws IOException {
		int b = in.read();
		if( b == -1 ) throw new EOFException("Cannot read data, reach to the end of input.");
		return b;
	}
}
