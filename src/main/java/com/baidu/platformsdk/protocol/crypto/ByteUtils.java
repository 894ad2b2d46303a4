/*
 * Converts ints, shorts and floats to and from 4- or 2-byte arrays in little- or big-endian order,
 * and maps strings to bytes and bytes to chars. Floats go through their raw int bits, so each
 * float helper reuses the matching int helper. The reverse helpers write a value in one order and
 * read it back in the other, which swaps its bytes.
 */
package com.baidu.platformsdk.protocol.crypto;

public class ByteUtils {
	
	// int -> byte数组，小头法（低字节在前，高字节在后）
	public static byte[] intToBytesLE(int i)
	{
		byte[] bytes = new byte[4];
		bytes[0] = (byte)( i & 0xff);
		bytes[1] = (byte)((i >> 8) & 0xff);
		bytes[2] = (byte)((i >> 16) & 0xff);
		bytes[3] = (byte)((i >> 24) & 0xff);
		return bytes;
	}
	
	// short -> byte数组，小头法（低字节在前，高字节在后）
	public static byte[] shortToBytesLE(short s)
	{
		byte[] bytes = new byte[2];
		bytes[0] = (byte)( s & 0xff);
		bytes[1] = (byte)((s >> 8) & 0xff);

		return bytes;
	}
	
	// float -> byte数组，小头法（低字节在前，高字节在后）
	public static byte[] floatToBytesLE(float v){
		return intToBytesLE(Float.floatToRawIntBits(v));
	}
	
	// int -> byte数组, 大端法（高字节在前，低字节在后）
	public static byte[] intToBytesBE(int value) 
	{ 
	    byte[] src = new byte[4];
	    src[3] =  (byte) (value & 0xFF);
	    src[2] =  (byte) ((value>>8) & 0xFF);
	    src[1] =  (byte) ((value>>16) & 0xFF);
	    src[0] =  (byte) ((value>>24) & 0xFF);
	    return src;
	}
	
	// short -> byte数组, 大端法（高字节在前，低字节在后）
	public static byte[] shortToBytesBE(short value) 
	{
	    byte[] src = new byte[2];
	    src[1] = (byte) (value & 0xFF);
	    src[0] = (byte) ((value >> 8) & 0xFF);
	    return src;
	}
	
	public static byte[] floatToBytesBE(float v){
		return intToBytesBE(Float.floatToRawIntBits(v));
	}
	
	/**
	 * 左对齐，以空格填充
	 */
	public static byte[] padString(String s, int size){
		
		// Length is measured in encoded bytes, not chars, so a multibyte character counts more
		// than once. A string already at or over size comes back unpadded and untruncated.
		while(s.getBytes().length < size)
			s += " ";
		return s.getBytes();
	}
	
	/**
	 * 用默认编码转换成byte[]
	 */
	public static byte[] stringToBytes(String s){
		
		return s.getBytes();
	}
	
	/**
	 * 每个字节按0-255转换成一个char
	 */
	public static String bytesToString(byte[] s){
		
		StringBuffer sb = new StringBuffer("");
		for(int i = 0; i < s.length; i++){
			
			int t;
			// Adding 256 maps negative bytes to 128–255, so byte -1 becomes char 255 and each byte
			// yields exactly one char.
			if(s[i] < 0) t = 256 + s[i];
			else t = s[i];
			sb.append((char)t);
		}
		return sb.toString();
	}
	
	// byte数组 -> int，大头法（高字节在前，低字节在后） 
	public static int bytesToIntBE(byte[] b){
		
		int t = 0;
		// Adds each of the first three bytes and multiplies by 256 after each, then adds the
		// fourth: {0x01,0x02,0x03,0x04} gives 0x01020304. Only b[0..3] are read, so shorter arrays
		// throw. The last multiply can overflow, but it wraps to the correct signed int bits.
		for(int i = 0; i < 3; i++){
			
			if(b[i] >= 0)
				t += b[i];
			else
				t += 256 + b[i];
			
			t *= 256;
		}
		if(b[3] >= 0)
			t += b[3];
		else
			t += 256 + b[3];
		
		return t;
	}
	
	// byte数组 -> int，小头法（低字节在前，高字节在后）
	public static int bytesToIntLE(byte[] b){
		
		int t = 0;
		for(int i = 0; i < 3; i++){
			// Reads b[3] down to b[1] before adding b[0], so {0x04,0x03,0x02,0x01} gives
			// 0x01020304.
			if(b[3 - i] >= 0)
				t += b[3 - i];
			else
				t += 256 + b[3 - i];
			
			t *= 256;
		}
		if(b[0] >= 0)
			t += b[0];
		else
			t += 256 + b[0];
		
		return t;
	}
	
	// byte数组 -> short，大头法（高字节在前，低字节在后）
	public static short bytesToShortBE(byte[] b){
		
		int t = 0;
		
		if(b[0] >= 0)
			t += b[0];
		else 
			t += 256 + b[0];
		
		t *= 256;
		
		if(b[1] >= 0)
			t += b[1];
		else 
			t += 256 + b[1];
		
		// The cast keeps the low 16 bits, so {0xFF,0xFE} yields -2.
		return (short) t;
	}
	
	// byte数组 -> short，小头法（低字节在前，高字节在后）
	public static short bytesToShortLE(byte[] b){
		
		int t = 0;
		
		if(b[1] >= 0)
			t += b[1];
		else 
			t += 256 + b[1];
		
		t *= 256;
		
		if (b[0] >= 0)
			t += b[0];
		else 
			t += 256 + b[0];

		return (short) t;
	}
	
	// byte数组 -> float, 大头法，和intToBytesBE(int value)相对应
	public static float bytesToFloatBE(byte[] b){
		
		return Float.intBitsToFloat(bytesToIntBE(b));
	}
	
	// byte数组 -> float, 小头法，和intToBytesLE(int i)相对应
	public static float bytesToFloatLE(byte[] b){
		
		return Float.intBitsToFloat(bytesToIntLE(b));
	}
	
	// 反转byte[]
	public static byte[] reverseBytes(byte[] b){
		
		int size = b.length;
		byte[] t = new byte[size];
		
		for(int i = 0; i < size; i++)
			t[size - i - 1] = b[i];
		
		return t;
	}
	
	public static int reverseInt(int a){
		
		// Writing little-endian and reading big-endian swaps the byte order: 0x01020304 becomes
		// 0x04030201.
		return bytesToIntBE(intToBytesLE(a));
	}
	
	public static short reverseShort(short a){
		
		return bytesToShortBE(shortToBytesLE(a));
	}
	
	public static float reverseFloat(float a){
		
		return bytesToFloatBE(floatToBytesLE(a));
	}
}
