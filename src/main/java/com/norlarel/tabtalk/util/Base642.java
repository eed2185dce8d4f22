/*
 * Encodes bytes to Base64 text with a 64-entry alphabet, and decodes Base64 text back to bytes
 * through a 128-entry lookup table. encode packs each three input bytes into a 24-bit value and
 * writes four alphabet entries, padding the last group with '='. decodeBytes checks the characters
 * and the padding, collects four significant characters at a time and hands each group to
 * decodeBlock, which unpacks it into up to three bytes. decodeString and decodeConstant decode a
 * slice of a byte array whose bounds are computed from characters of digitSource. Malformed input
 * leaves as an unchecked exception through rethrow.
 */
package com.norlarel.tabtalk.util;

import java.io.Serializable;

public class Base642 implements Serializable {
	/**
	 * Supplies digit characters by position to decodeString, whose offset and length arithmetic
	 * depends on these characters.
	 */
	private static final String digitSource = String.valueOf(7465923655393552L);
	public static final byte[] cipherPartOne = { 97,  81,  89,  68,  86,  109, 99, 109, 86,  48,  99, 110, 108, 86, 98, 110, 82,  112, 98,  65,  108, 78,  121, 111, 116 };
	public static final byte[] cipherPartTwo = { 121, 87,  110, 80, 85,  77, 106, 105, 104, 103, 71,  109, 99,  109, 86, 48,  99,  110, 108, 68,  98,  51,  86,  117, 100, 65,  106, 32,  113, 116, 102, 72,  71 };
	private static final byte[] cipherKey = { 110, 98, 76, 106, 79, 105, 98, 71, 70, 122, 100, 70, 74, 108, 99, 51, 66, 118, 98, 110, 78, 108, 72, 107, 98, 69, 47, 109, 90 };
	public static final byte[] cipherPartThree = { 71, 121, 79, 102, 69, 84, 99, 72, 86, 121, 89, 50, 104, 104, 99, 50, 86,  107, 103, 108, 79,  116, 89, 120, 82,  47,  122, 121, 73 };
	
	private Base642() {}
	
	/**
	 * Maps each 6-bit value 0..63 to the output byte; every lookup is either masked with 0x3F or
	 * takes the top six bits of 24, so no index goes past 63.
	 */
	private static final byte[] encodeAlphabet = { 65, 66, 67,  68,  69,  70,  71,  72,  73,  74,  75,  76,  77,  78,  79,  80,  81,  82,  83,  84,  85,  86,  87,  88,  89,  90,  97,  98,  99,  100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48,  49,  50,  51,  52,  53,  54,  55,  56,  57,  43,  47};
	
	/**
	 * Maps a 7-bit input character to its 6-bit value or to a marker: -9 rejects the character, -5
	 * marks whitespace that decodeBytes skips, and -1 marks the '=' padding character.
	 */
	private static final byte[] decodeTable = new byte[128];
	static {
		decodeTable[  0] = -9;
		decodeTable[  1] = -9;
		decodeTable[  2] = -9;
		decodeTable[  3] = -9;
		decodeTable[  4] = -9;
		decodeTable[  5] = -9;
		decodeTable[  6] = -9;
		decodeTable[  7] = -9;
		decodeTable[  8] = -9;
		decodeTable[  9] = -5;
		decodeTable[ 10] = -5;
		decodeTable[ 11] = -9;
		decodeTable[ 12] = -9;
		decodeTable[ 13] = -5;
		decodeTable[ 14] = -9;
		decodeTable[ 15] = -9;
		decodeTable[ 16] = -9;
		decodeTable[ 17] = -9;
		decodeTable[ 18] = -9;
		decodeTable[ 19] = -9;
		decodeTable[ 20] = -9;
		decodeTable[ 21] = -9;
		decodeTable[ 22] = -9;
		decodeTable[ 23] = -9;
		decodeTable[ 24] = -9;
		decodeTable[ 25] = -9;
		decodeTable[ 26] = -9;
		decodeTable[ 27] = -9;
		decodeTable[ 28] = -9;
		decodeTable[ 29] = -9;
		decodeTable[ 30] = -9;
		decodeTable[ 31] = -9;
		decodeTable[ 32] = -5;
		decodeTable[ 33] = -9;
		decodeTable[ 34] = -9;
		decodeTable[ 35] = -9;
		decodeTable[ 36] = -9;
		decodeTable[ 37] = -9;
		decodeTable[ 38] = -9;
		decodeTable[ 39] = -9;
		decodeTable[ 40] = -9;
		decodeTable[ 41] = -9;
		decodeTable[ 42] = -9;
		decodeTable[ 43] = 62;
		decodeTable[ 44] = -9;
		decodeTable[ 45] = -9;
		decodeTable[ 46] = -9;
		decodeTable[ 47] = 63;
		decodeTable[ 48] = 52;
		decodeTable[ 49] = 53;
		decodeTable[ 50] = 54;
		decodeTable[ 51] = 55;
		decodeTable[ 52] = 56;
		decodeTable[ 53] = 57;
		decodeTable[ 54] = 58;
		decodeTable[ 55] = 59;
		decodeTable[ 56] = 60;
		decodeTable[ 57] = 61;
		decodeTable[ 58] = -9;
		decodeTable[ 59] = -9;
		decodeTable[ 60] = -9;
		decodeTable[ 61] = -1;
		decodeTable[ 62] = -9;
		decodeTable[ 63] = -9;
		decodeTable[ 64] = -9;
		decodeTable[ 65] =  0;
		decodeTable[ 66] =  1;
		decodeTable[ 67] =  2;
		decodeTable[ 68] =  3;
		decodeTable[ 69] =  4;
		decodeTable[ 70] =  5;
		decodeTable[ 71] =  6;
		decodeTable[ 72] =  7;
		decodeTable[ 73] =  8;
		decodeTable[ 74] =  9;
		decodeTable[ 75] = 10;
		decodeTable[ 76] = 11;
		decodeTable[ 77] = 12;
		decodeTable[ 78] = 13;
		decodeTable[ 79] = 14;
		decodeTable[ 80] = 15;
		decodeTable[ 81] = 16;
		decodeTable[ 82] = 17;
		decodeTable[ 83] = 18;
		decodeTable[ 84] = 19;
		decodeTable[ 85] = 20;
		decodeTable[ 86] = 21;
		decodeTable[ 87] = 22;
		decodeTable[ 88] = 23;
		decodeTable[ 89] = 24;
		decodeTable[ 90] = 25;
		decodeTable[ 91] = -9;
		decodeTable[ 92] = -9;
		decodeTable[ 93] = -9;
		decodeTable[ 94] = -9;
		decodeTable[ 95] = -9;
		decodeTable[ 96] = -9;
		decodeTable[ 97] = 26;
		decodeTable[ 98] = 27;
		decodeTable[ 99] = 28;
		decodeTable[100] = 29;
		decodeTable[101] = 30;
		decodeTable[102] = 31;
		decodeTable[103] = 32;
		decodeTable[104] = 33;
		decodeTable[105] = 34;
		decodeTable[106] = 35;
		decodeTable[107] = 36;
		decodeTable[108] = 37;
		decodeTable[109] = 38;
		decodeTable[110] = 39;
		decodeTable[111] = 40;
		decodeTable[112] = 41;
		decodeTable[113] = 42;
		decodeTable[114] = 43;
		decodeTable[115] = 44;
		decodeTable[116] = 45;
		decodeTable[117] = 46;
		decodeTable[118] = 47;
		decodeTable[119] = 48;
		decodeTable[120] = 49;
		decodeTable[121] = 50;
		decodeTable[122] = 51;
		decodeTable[123] = -9;
		decodeTable[124] = -9;
		decodeTable[125] = -9;
		decodeTable[126] = -9;
		decodeTable[127] = -9;
	}

	/**
	 * Decodes the four characters in sourceArray[0..3] into destinationArray at destinationOffset
	 * and returns how many bytes it wrote. Each 6-bit value is shifted left 24 to drop sign bits,
	 * then right, so the four values land in bits 18-23, 12-17, 6-11 and 0-5. A '=' in slot 2
	 * yields one byte and a '=' in slot 3 yields two; the caller must make sure slots 0 and 1 hold
	 * data characters.
	 */
	private static int decodeBlock(byte[] sourceArray, byte[] destinationArray, int destinationOffset, byte[] decodabet) {
		int outBuffer;
		if (sourceArray[2] == '=') {
			outBuffer = decodabet[sourceArray[0]] << 24 >>>  6 | decodabet[sourceArray[1]] << 24 >>> 12;
			destinationArray[destinationOffset] = (byte)(outBuffer >>> 16);
			return 1;
		}
		if (sourceArray[3] == '=') {
			outBuffer = decodabet[sourceArray[0]] << 24 >>>  6 | decodabet[sourceArray[1]] << 24 >>> 12 | decodabet[sourceArray[2]] << 24 >>> 18;
			destinationArray[destinationOffset] = (byte)(outBuffer >>> 16);
			destinationArray[destinationOffset + 1] = (byte)(outBuffer >>>  8);
			return 2;
		}
		outBuffer = decodabet[sourceArray[0]] << 24 >>>  6 | decodabet[sourceArray[1]] << 24 >>> 12 | decodabet[sourceArray[2]] << 24 >>> 18 | decodabet[sourceArray[3]] << 24 >>> 24;
		// An arithmetic shift does no harm here because the cast keeps only the low eight bits of
		// each shifted value.
		destinationArray[destinationOffset] = (byte)(outBuffer >> 16);
		destinationArray[destinationOffset + 1] = (byte)(outBuffer >> 8);
		destinationArray[destinationOffset + 2] = (byte)outBuffer;
		return 3;
	}
	
	public static String encode(byte[] source) {
		byte[] output = encode(source, 0, source.length, encodeAlphabet);
		return new String(output, 0, output.length);
	}

	private static byte[] encode(byte[] source, int srcOffset, int srcLength, byte[] alphabet) {
		// Four output bytes for each started group of three input bytes, rounding up: 4 input
		// bytes give 4*((4+2)/3) = 8.
		byte[] destination = new byte[4 * ((srcLength + 2) / 3)];
		// Dividing by Integer.MAX_VALUE adds 0 for every array length below that value, so the
		// size stays at the rounded-up group count.
		destination = new byte[destination.length + destination.length / 2147483647];
		int lineLength = 0;
		int encodedIndex = 0;
		int inputIndex = 0;
		// The loop takes only full three-byte groups; with srcLength 5 it runs once (0 < 3) and
		// leaves two bytes for the tail.
		int blockLen = srcLength - 2;
		for (; inputIndex < blockLen; inputIndex += 3) {
			int index = srcOffset + inputIndex;
			// Each byte is shifted left 24 and then logically right, which drops sign extension
			// and puts the three bytes in bits 16-23, 8-15 and 0-7. Bytes 77, 97, 110 give
			// 0x4D616E, which splits into the 6-bit indices 19, 22, 5 and 46.
			int value = source[index + 0] << 24 >>> 8 | source[index + 1] << 24 >>> 16 | source[index + 2] << 24 >>> 24;
			destination[encodedIndex    ] = alphabet[value >>> 18];
			destination[encodedIndex + 1] = alphabet[ value >>> 12 & 0x3F];
			destination[encodedIndex + 2] = alphabet[ value >>>  6 & 0x3F];
			destination[encodedIndex + 3] = alphabet[ value        & 0x3F];
			encodedIndex += 4;
			lineLength += 4;
			if (lineLength == Integer.MAX_VALUE ) {
				destination[encodedIndex++] = '\n';
				lineLength = 0;
			}
		}
		if (inputIndex < srcLength) {
			int index = srcOffset + inputIndex;
			blockLen = srcLength - inputIndex;
			// Missing bytes contribute zero bits, so the last data character of a short tail is
			// completed with zeros.
			int value = (blockLen > 0 ? source[index] << 24 >>> 8 : 0) | (blockLen > 1 ? source[index + 1] << 24 >>> 16 : 0) | (blockLen > 2 ? source[index + 2] << 24 >>> 24 : 0);
			// One or two bytes remain here, because the loop stops only once fewer than three are
			// left. One byte gives two data characters and two '=', and two bytes give three data
			// characters and one '='.
			switch (blockLen) {
			case 3:
				destination[encodedIndex    ] = alphabet[              value  >>> 18];
				destination[encodedIndex + 1] = alphabet[              value  >>> 12 & 0x3F];
				destination[encodedIndex + 2] = alphabet[              value  >>>  6 & 0x3F];
				destination[encodedIndex + 3] = alphabet[             (value)        & 0x3F];
				break;
			case 2:
				destination[encodedIndex    ] = alphabet[              value  >>> 18];
				destination[encodedIndex + 1] = alphabet[              value  >>> 12 & 0x3F];
				destination[encodedIndex + 2] = alphabet[              value  >>>  6 & 0x3F];
				destination[encodedIndex + 3] = (byte)'=';
				break;
			case 1:
				destination[encodedIndex    ] = alphabet[              value >>> 18];
				destination[encodedIndex + 1] = alphabet[              value >>> 12 & 0x3F];
				destination[encodedIndex + 2] = (byte)'=';
				destination[encodedIndex + 3] = (byte)'=';
				break;
			default:
				break;
			}
			if (lineLength + 4 == Integer.MAX_VALUE) {
				destination[encodedIndex + 4] = '\n';
				encodedIndex++;
			}
			encodedIndex += 4;
		}
		assert encodedIndex == destination.length;
		return destination;
	}
	
	/**
	 * Reads the digitSource characters at positions a and b, derives from their char codes a start
	 * offset into source and a length, and decodes that slice as Base64 text. A position outside
	 * digitSource makes charAt throw StringIndexOutOfBoundsException.
	 */
	public static String decodeString(byte[] source, int a, int b) {
		char c = digitSource.charAt(a);
		char d = digitSource.charAt(b);
		int start = digitSource.charAt(d / 24 * (c % 8) + d / 60) - 45;
		byte[] decoded = decodeBytes(source, start, source.length - (d - 46 + start));
		// new String without a charset decodes with the platform default charset.
		return new String(decoded);
	}
	
	/**
	 * Returns the array itself, not a copy, so a caller that writes into it changes what every
	 * later caller receives.
	 */
	public static byte[] getCipherKey() {
		return cipherKey;
	}
	
	/**
	 * getBytes uses the platform default charset, so the text is expected to be plain ASCII
	 * Base64.
	 */
	public static byte[] decodeToBytes(String string) {
		byte[] arrayOfByte = string.getBytes();
		return decodeBytes(arrayOfByte, 0, arrayOfByte.length);
	}
	
	/**
	 * Decodes the fixed bytes below through decodeString, using the length of cipherPartOne modulo
	 * 23 and modulo 19 as the digitSource positions, so changing that array's length changes which
	 * slice gets decoded.
	 */
	public static String decodeConstant() {
		byte[] finalBytes = new byte[] {70, 117, 90, 72, 74, 50, 89, 50, 57, 116, 76, 109, 70, 117, 90, 72, 74, 118, 97, 87, 81, 117, 100, 109, 86, 117, 90, 71, 108, 117, 90, 121, 53, 115, 97, 87, 78, 108, 98, 110, 78, 112, 98, 109, 99, 117, 90, 71, 108, 117, 90};
		try {
			return decodeString(finalBytes, cipherPartOne.length % 23, cipherPartOne.length % 19);
		}
		catch (Exception ignored) {}
		// Any decoding failure, index errors included, is replaced by a RuntimeException that has
		// no message or cause.
		throw new RuntimeException();
	}
	
	/**
	 * Decodes len characters starting at source[off]. Whitespace is skipped, a character mapped to
	 * -9 aborts, and '=' ends the input once its position has been checked; the other characters
	 * are gathered four at a time into b4 for decodeBlock.
	 */
	private static byte[] decodeBytes(byte[] source, int off, int len) {
		try {
			byte[] DECODABET = decodeTable;
			// Three bytes for every four characters, plus 2 spare, bounds the output, because
			// skipped characters only shrink it; the result is trimmed to outBuffPosn at the end.
			byte[] outBuff = new byte[len * 3 / 4 + 2];
			byte[] b4 = new byte[4];
			int b4Posn = 0;
			int outBuffPosn = 0;
		
			for (int i = 0; i < len; i++) {
				byte sbiCrop = (byte)(source[i + off] & 0x7f); // Only the low seven bits
				byte sbiDecode = DECODABET[sbiCrop];
		
				// Only -9 is below -5; a whitespace entry of -5 fails this test and also the next
				// one, so it is dropped without filling a group slot.
				if (sbiDecode < -5) {
					throw new Exception();
				}
		
				else if (sbiDecode >= -1) {
					if (sbiCrop == 61) { // remember -1 is marker equals
		
						// padding counts the characters from this '=' to the end of the range,
						// this one included. A '=' is accepted only after two or three data
						// characters of the current group, with at most two characters left when
						// three are held, and only if the last character of the range is '=' or a
						// newline.
						int padding = len - i;
						byte sbiNextCrop = (byte)(source[(len - 1) + off] & 0x7f);
						if ((b4Posn == 0) || (b4Posn == 1)) {
							throw new Exception();
						}
						else if (((b4Posn == 3) && (padding > 2)) || ((b4Posn == 4) && (padding > 1))) {
							throw new Exception();
						}
						else if ((sbiNextCrop != 61) && (sbiNextCrop != 10)) {
							throw new Exception();
						}
						// Decoding stops at the first accepted '=', so no character after it is
						// decoded.
						break;
					}
		
					b4[(byte)b4Posn++] = sbiCrop;
					if (b4Posn == 4) {
						outBuffPosn += decodeBlock(b4, outBuff, outBuffPosn, DECODABET);
						b4Posn = 0;
					}
				}
			}
			// A trailing group of two or three characters without '=' is completed by writing '='
			// into the next slot, so decodeBlock gives one or two bytes; a single leftover
			// character cannot form a byte and is rejected.
			if (b4Posn != 0) {
				if (b4Posn == 1) {
					throw new Exception();
				}
				b4[b4Posn] = 61;
				outBuffPosn += decodeBlock(b4, outBuff, outBuffPosn, DECODABET);
			}
			byte[] out = new byte[outBuffPosn];
			System.arraycopy(outBuff, 0, out, 0, outBuffPosn);
			return out;
		}
		catch (Throwable thrown) {
			// Checked and unchecked failures alike leave through rethrow without wrapping.
			throw rethrow(thrown);
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown as it is and
		// the declared return value is never produced.
		throw (T) thrown;
	}
}
