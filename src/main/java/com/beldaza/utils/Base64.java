/*
 * Converts between bytes and standard Base64 text that uses the A–Z, a–z, 0–9, +, / alphabet with
 * = padding. encode inserts a space after every fifteen four-character groups. decode copes with
 * this by skipping whitespace and control characters before each group.
 */
package com.beldaza.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64
{
	//alphabet[] 中为64个ascii字符,其下标为0-63
	private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	// class private methods
	private static int decodeChar(char inchar)
	{
		// Maps 'A'-'Z' to 0-25, 'a'-'z' to 26-51 and '0'-'9' to 52-61. '=' counts as 0 so that
		// padded groups still combine, and any other character throws.
		if(inchar >= 0x41 && inchar <= 0x5a) return (inchar - 0x41);
		if(inchar >= 0x61 && inchar <= 0x7a) return (inchar - 0x61 + 26);
		if(inchar >= 0x30 && inchar <= 0x39) return (inchar - 0x30 + 52);
		switch(inchar) {
			case '+': return 62;
			case '/': return 63;
			case '=': return 0;
			default:  throw new RuntimeException("unexpected code: " + inchar);
		}
	}

	private static void decodeInto(String base64, OutputStream aos) throws IOException
	{
		int posn = 0;
		int len = base64.length();

		while(true) {
			while (posn < len && (int)base64.charAt(posn) <= ' ') posn++;

			if (posn == len) break;

			// A group cut short by the end of the string makes charAt throw
			// StringIndexOutOfBoundsException. Whitespace inside a group is not skipped and
			// reaches decodeChar.
			int a1 = Base64.decodeChar(base64.charAt(posn++));
			int a2 = Base64.decodeChar(base64.charAt(posn++));
			int a3 = Base64.decodeChar(base64.charAt(posn++));
			int a4 = Base64.decodeChar(base64.charAt(posn++));

			int res = (a1<<18)+(a2<<12)+(a3<<6)+a4;

			aos.write((res>>16)&0xFF);
			// '=' in the third position means only one real byte was encoded, and in the fourth
			// position two, so output stops at that point.
			if( base64.charAt(posn-2)=='=' ) break;
			aos.write((res>>8)&0xFF);
			if( base64.charAt(posn-1)=='=' ) break;
			aos.write(res&0xFF);
		}
	}

	// class public methods

	public static byte[] decode(String base64)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		try {
			Base64.decodeInto(base64, bytes);
		} catch (IOException e)
		{
			throw(new RuntimeException());
		}
		byte[] result = bytes.toByteArray();
		try
		{
			bytes.close();
		} catch (IOException e){
			System.err.println("Error while decoding BASE64: " + e.toString());
		}
		return result;
	}


	public static String encode(byte[] buf)
	{
		int size = buf.length;
		StringBuffer sb = new StringBuffer(buf.length * 3 / 2);
		int a = 0;
		int i = 0;
		int nword = 0;
		while(i <= size-3)
		{
			int byte0 = buf[i  ]&0xff;
			int byte1 = buf[i+1]&0xff;
			int byte2 = buf[i+2]&0xff;
			int byte3 = byte0<<16|byte1<<8|byte2;
			int c0=byte3>>18&0x3f;
			int c1=byte3>>12&0x3f;
			int c2=byte3>>6&0x3f;
			int c3=byte3&0x3f;
			sb.append(alphabet[c0]);
			sb.append(alphabet[c1]);
			sb.append(alphabet[c2]);
			sb.append(alphabet[c3]);
			i += 3;
			// insert a space after every 15 groups
			if(nword>=14){
				sb.append(" ");nword=0;
			}else{
				nword++;
			}
		}
		// With a equal to 0, this tests for size-2. For example, five bytes leave i=3 after the
		// loop, giving three characters plus one '='. A single leftover byte gives two characters
		// and "==".
		if(i == a+size-2)
		{
			int byte0 = buf[i]&0xff;
			int byte1 = buf[i+1]&0xff;
			int byte3 = byte0<<16|byte1<<8;
			int c0=byte3>>18&0x3f;
			int c1=byte3>>12&0x3f;
			int c2=byte3>>6&0x3f;
			sb.append(alphabet[c0]);
			sb.append(alphabet[c1]);
			sb.append(alphabet[c2]);
			sb.append("=");
		}
		else if(i == a+size-1)
		{
			int byte0 = buf[i]&0xff;
			int byte3 = byte0<<16;
			int c0=byte3>>18&0x3f;
			int c1=byte3>>12&0x3f;
			sb.append(alphabet[c0]);
			sb.append(alphabet[c1]);
			sb.append("==");
		}
		return sb.toString();
	}
}
