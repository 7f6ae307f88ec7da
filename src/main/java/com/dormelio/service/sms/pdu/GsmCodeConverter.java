/*
 * Converts bytes between a one-byte-per-character text encoding and GSM codes by table lookup, one
 * byte in and one byte out. Two static maps, filled once when the class loads, drive the two
 * directions: codeToGsm looks each byte up in GSM_CODE_MAP_A_G, and decodeFromGsm looks it up in
 * GSM_CODE_MAP_G_A. Any byte that is not a key passes through unchanged. No bit packing is done,
 * so the output always has the same length as the input.
 */
package com.dormelio.service.sms.pdu;

import java.util.HashMap;
import java.util.Map;

/**
 * Both maps are public and mutable, so a change made by any caller alters conversion for every
 * user of the class.
 */
public class GsmCodeConverter {

    // 编码转换Map
    public static final Map<Byte, Byte> GSM_CODE_MAP_G_A = new HashMap<Byte, Byte>();
    /**
     * Keys and values are Java bytes, which are signed, so an entry written as 0xA3 is stored as
     * -93; lookups still match because the converters box the same signed byte.
     */
    public static final Map<Byte, Byte> GSM_CODE_MAP_A_G = new HashMap<Byte, Byte>();

    static {
        // Decoding table keyed by GSM code; keys not listed, such as 0x1b, 0x20 to 0x5a and every
        // negative byte, are absent and so decode to themselves.
        GSM_CODE_MAP_G_A.put((byte) 0x00, (byte) 0x40);
        GSM_CODE_MAP_G_A.put((byte) 0x01, (byte) 0xA3);
        GSM_CODE_MAP_G_A.put((byte) 0x02, (byte) 0x24);
        GSM_CODE_MAP_G_A.put((byte) 0x03, (byte) 0xA5);
        GSM_CODE_MAP_G_A.put((byte) 0x04, (byte) 0xE8);
        GSM_CODE_MAP_G_A.put((byte) 0x05, (byte) 0xE9);
        GSM_CODE_MAP_G_A.put((byte) 0x06, (byte) 0xF9);
        GSM_CODE_MAP_G_A.put((byte) 0x07, (byte) 0xEC);
        GSM_CODE_MAP_G_A.put((byte) 0x08, (byte) 0xF2);
        GSM_CODE_MAP_G_A.put((byte) 0x09, (byte) 0xC7);
        // Identity entries like this one give the same result as the pass-through for an absent
        // key.
        GSM_CODE_MAP_G_A.put((byte) 0x0a, (byte) 0x0a);
        GSM_CODE_MAP_G_A.put((byte) 0x0b, (byte) 0xD8);
        GSM_CODE_MAP_G_A.put((byte) 0x0c, (byte) 0xF8);
        GSM_CODE_MAP_G_A.put((byte) 0x0d, (byte) 0x0d);
        GSM_CODE_MAP_G_A.put((byte) 0x0e, (byte) 0xC5);
        GSM_CODE_MAP_G_A.put((byte) 0x0f, (byte) 0xE5);
        GSM_CODE_MAP_G_A.put((byte) 0x10, (byte) 0x94); // Δ
        // Lookups are single steps, not swaps: decodeFromGsm turns 0x11 into 0x5F, but turns 0x5f
        // into 0xA7 per the entry further down.
        GSM_CODE_MAP_G_A.put((byte) 0x11, (byte) 0x5F);
        GSM_CODE_MAP_G_A.put((byte) 0x12, (byte) 0xA6);
        GSM_CODE_MAP_G_A.put((byte) 0x13, (byte) 0x93); // Γ
        GSM_CODE_MAP_G_A.put((byte) 0x14, (byte) 0x9B);
        GSM_CODE_MAP_G_A.put((byte) 0x15, (byte) 0xA9);
        GSM_CODE_MAP_G_A.put((byte) 0x16, (byte) 0xA0);
        GSM_CODE_MAP_G_A.put((byte) 0x17, (byte) 0xA8);
        // Keys 0x01 and 0x18 share the value 0xA3, so decoding is not one-to-one, and codeToGsm
        // maps 0xA3 back to 0x01 only.
        GSM_CODE_MAP_G_A.put((byte) 0x18, (byte) 0xA3);
        GSM_CODE_MAP_G_A.put((byte) 0x19, (byte) 0x98);
        GSM_CODE_MAP_G_A.put((byte) 0x1a, (byte) 0x9E);
        GSM_CODE_MAP_G_A.put((byte) 0x1c, (byte) 0xC6);
        GSM_CODE_MAP_G_A.put((byte) 0x1d, (byte) 0xE6);
        GSM_CODE_MAP_G_A.put((byte) 0x1e, (byte) 0xDF);
        GSM_CODE_MAP_G_A.put((byte) 0x1f, (byte) 0xC9);
        GSM_CODE_MAP_G_A.put((byte) 0x5b, (byte) 0xC4);
        GSM_CODE_MAP_G_A.put((byte) 0x5c, (byte) 0xD6);
        GSM_CODE_MAP_G_A.put((byte) 0x5d, (byte) 0xD1);
        GSM_CODE_MAP_G_A.put((byte) 0x5e, (byte) 0xDC);
        GSM_CODE_MAP_G_A.put((byte) 0x5f, (byte) 0xA7);
        GSM_CODE_MAP_G_A.put((byte) 0x60, (byte) 0xBF);
        GSM_CODE_MAP_G_A.put((byte) 0x61, (byte) 0x61);
        GSM_CODE_MAP_G_A.put((byte) 0x62, (byte) 0x62);
        GSM_CODE_MAP_G_A.put((byte) 0x63, (byte) 0x63);
        GSM_CODE_MAP_G_A.put((byte) 0x64, (byte) 0x64);
        GSM_CODE_MAP_G_A.put((byte) 0x65, (byte) 0x65);
        GSM_CODE_MAP_G_A.put((byte) 0x66, (byte) 0x66);
        GSM_CODE_MAP_G_A.put((byte) 0x67, (byte) 0x67);
        GSM_CODE_MAP_G_A.put((byte) 0x68, (byte) 0x68);
        GSM_CODE_MAP_G_A.put((byte) 0x69, (byte) 0x69);
        GSM_CODE_MAP_G_A.put((byte) 0x6a, (byte) 0x6a);
        GSM_CODE_MAP_G_A.put((byte) 0x6b, (byte) 0x6b);
        GSM_CODE_MAP_G_A.put((byte) 0x6c, (byte) 0x6c);
        GSM_CODE_MAP_G_A.put((byte) 0x6d, (byte) 0x6d);
        GSM_CODE_MAP_G_A.put((byte) 0x6e, (byte) 0x6e);
        GSM_CODE_MAP_G_A.put((byte) 0x6f, (byte) 0x6f);
        GSM_CODE_MAP_G_A.put((byte) 0x70, (byte) 0x70);
        GSM_CODE_MAP_G_A.put((byte) 0x71, (byte) 0x71);
        GSM_CODE_MAP_G_A.put((byte) 0x72, (byte) 0x72);
        GSM_CODE_MAP_G_A.put((byte) 0x73, (byte) 0x73);
        GSM_CODE_MAP_G_A.put((byte) 0x74, (byte) 0x74);
        GSM_CODE_MAP_G_A.put((byte) 0x75, (byte) 0x75);
        GSM_CODE_MAP_G_A.put((byte) 0x76, (byte) 0x76);
        GSM_CODE_MAP_G_A.put((byte) 0x77, (byte) 0x77);
        GSM_CODE_MAP_G_A.put((byte) 0x78, (byte) 0x78);
        GSM_CODE_MAP_G_A.put((byte) 0x79, (byte) 0x79);
        GSM_CODE_MAP_G_A.put((byte) 0x7a, (byte) 0x7a);
        GSM_CODE_MAP_G_A.put((byte) 0x7b, (byte) 0xE4);
        GSM_CODE_MAP_G_A.put((byte) 0x7c, (byte) 0xF6);
        GSM_CODE_MAP_G_A.put((byte) 0x7d, (byte) 0xF1);
        GSM_CODE_MAP_G_A.put((byte) 0x7e, (byte) 0xFC);
        GSM_CODE_MAP_G_A.put((byte) 0x7f, (byte) 0xE0);

        // Encoding table keyed by input byte; bytes not listed, such as 0x20 to 0x23 and 0x41 to
        // 0x5a, pass through codeToGsm unchanged, while 0x40 becomes 0x00.
        GSM_CODE_MAP_A_G.put((byte) 0x40, (byte) 0x00);// @
        GSM_CODE_MAP_A_G.put((byte) 0xA3, (byte) 0x01);// £
        GSM_CODE_MAP_A_G.put((byte) 0x24, (byte) 0x02);// $
        GSM_CODE_MAP_A_G.put((byte) 0xA5, (byte) 0x03);// ¥
        GSM_CODE_MAP_A_G.put((byte) 0xE8, (byte) 0x04);// è
        GSM_CODE_MAP_A_G.put((byte) 0xE9, (byte) 0x05);// é
        GSM_CODE_MAP_A_G.put((byte) 0xF9, (byte) 0x06);// ù
        GSM_CODE_MAP_A_G.put((byte) 0xEC, (byte) 0x07);// ì
        GSM_CODE_MAP_A_G.put((byte) 0xF2, (byte) 0x08);// ò
        GSM_CODE_MAP_A_G.put((byte) 0xC7, (byte) 0x09);// Ç
        GSM_CODE_MAP_A_G.put((byte) 0x0a, (byte) 0x0a);
        GSM_CODE_MAP_A_G.put((byte) 0xD8, (byte) 0x0b);// Ø
        GSM_CODE_MAP_A_G.put((byte) 0xF8, (byte) 0x0c);// ø
        GSM_CODE_MAP_A_G.put((byte) 0x0d, (byte) 0x0d);
        GSM_CODE_MAP_A_G.put((byte) 0xC5, (byte) 0x0e);// Å
        GSM_CODE_MAP_A_G.put((byte) 0xE5, (byte) 0x0f);// å
        GSM_CODE_MAP_A_G.put((byte) 0x94, (byte) 0x10);// Δ
        // Round trip example: codeToGsm turns 0x5F into 0x11, and decodeFromGsm turns 0x11 back
        // into 0x5F.
        GSM_CODE_MAP_A_G.put((byte) 0x5F, (byte) 0x11);// _
        GSM_CODE_MAP_A_G.put((byte) 0xA6, (byte) 0x12);
        GSM_CODE_MAP_A_G.put((byte) 0x93, (byte) 0x13);// Γ
        GSM_CODE_MAP_A_G.put((byte) 0x9B, (byte) 0x14);// Λ
        GSM_CODE_MAP_A_G.put((byte) 0xA9, (byte) 0x15);// Ω
        GSM_CODE_MAP_A_G.put((byte) 0xA0, (byte) 0x16);
        GSM_CODE_MAP_A_G.put((byte) 0xA8, (byte) 0x17);// Ψ
        // 0xA3 was already put above with value 0x01, so this guard is always false and 0xA3 keeps
        // encoding to 0x01; no entry in this table yields 0x18.
        if (!GSM_CODE_MAP_A_G.containsKey((byte) 0xA3)) GSM_CODE_MAP_A_G.put((byte) 0xA3, (byte) 0x18);// Σ
        GSM_CODE_MAP_A_G.put((byte) 0x98, (byte) 0x19);// Θ
        GSM_CODE_MAP_A_G.put((byte) 0x9E, (byte) 0x1a);
        GSM_CODE_MAP_A_G.put((byte) 0xC6, (byte) 0x1c);// Æ
        GSM_CODE_MAP_A_G.put((byte) 0xE6, (byte) 0x1d);// æ
        GSM_CODE_MAP_A_G.put((byte) 0xDF, (byte) 0x1e);// ß
        GSM_CODE_MAP_A_G.put((byte) 0xC9, (byte) 0x1f);// É
        GSM_CODE_MAP_A_G.put((byte) 0xc4, (byte) 0x5b);// Ä
        GSM_CODE_MAP_A_G.put((byte) 0xD6, (byte) 0x5c);// Ö
        GSM_CODE_MAP_A_G.put((byte) 0xD1, (byte) 0x5d);// Ñ
        GSM_CODE_MAP_A_G.put((byte) 0xDC, (byte) 0x5e);// Ü
        GSM_CODE_MAP_A_G.put((byte) 0xA7, (byte) 0x5f);// §
        GSM_CODE_MAP_A_G.put((byte) 0xBF, (byte) 0x60);// ¿
        GSM_CODE_MAP_A_G.put((byte) 0x61, (byte) 0x61);// a
        GSM_CODE_MAP_A_G.put((byte) 0x62, (byte) 0x62);// b
        GSM_CODE_MAP_A_G.put((byte) 0x63, (byte) 0x63);// c
        GSM_CODE_MAP_A_G.put((byte) 0x64, (byte) 0x64);// d
        GSM_CODE_MAP_A_G.put((byte) 0x65, (byte) 0x65);// e
        GSM_CODE_MAP_A_G.put((byte) 0x66, (byte) 0x66);// f
        GSM_CODE_MAP_A_G.put((byte) 0x67, (byte) 0x67);// g
        GSM_CODE_MAP_A_G.put((byte) 0x68, (byte) 0x68);// h
        GSM_CODE_MAP_A_G.put((byte) 0x69, (byte) 0x69);// i
        GSM_CODE_MAP_A_G.put((byte) 0x6a, (byte) 0x6a);// j
        GSM_CODE_MAP_A_G.put((byte) 0x6b, (byte) 0x6b);// k
        GSM_CODE_MAP_A_G.put((byte) 0x6c, (byte) 0x6c);// l
        GSM_CODE_MAP_A_G.put((byte) 0x6d, (byte) 0x6d);// m
        GSM_CODE_MAP_A_G.put((byte) 0x6e, (byte) 0x6e);// n
        GSM_CODE_MAP_A_G.put((byte) 0x6f, (byte) 0x6f);// o
        GSM_CODE_MAP_A_G.put((byte) 0x70, (byte) 0x70);// p
        GSM_CODE_MAP_A_G.put((byte) 0x71, (byte) 0x71);// q
        GSM_CODE_MAP_A_G.put((byte) 0x72, (byte) 0x72);// r
        GSM_CODE_MAP_A_G.put((byte) 0x73, (byte) 0x73);// s
        GSM_CODE_MAP_A_G.put((byte) 0x74, (byte) 0x74);// t
        GSM_CODE_MAP_A_G.put((byte) 0x75, (byte) 0x75);// u
        GSM_CODE_MAP_A_G.put((byte) 0x76, (byte) 0x76);// v
        GSM_CODE_MAP_A_G.put((byte) 0x77, (byte) 0x77);// w
        GSM_CODE_MAP_A_G.put((byte) 0x78, (byte) 0x78);// x
        GSM_CODE_MAP_A_G.put((byte) 0x79, (byte) 0x79);// y
        GSM_CODE_MAP_A_G.put((byte) 0x7a, (byte) 0x7a);// z
        GSM_CODE_MAP_A_G.put((byte) 0xE4, (byte) 0x7b);// ä
        GSM_CODE_MAP_A_G.put((byte) 0xF6, (byte) 0x7c);// ö
        GSM_CODE_MAP_A_G.put((byte) 0xF1, (byte) 0x7d);// ñ
        GSM_CODE_MAP_A_G.put((byte) 0xFC, (byte) 0x7e);// ü
        GSM_CODE_MAP_A_G.put((byte) 0xE0, (byte) 0x7f);// à
    }

    /**
     * ascii码转gsm码
     *
     * @param msg
     * @return
     */
    public static byte[] codeToGsm(byte[] msg) {
        // The assert runs only when assertions are enabled; otherwise a null array fails with
        // NullPointerException at msg.length.
        assert (msg != null);

        // A new array of equal length is filled, so the input is never modified and an empty input
        // gives an empty output.
        byte[] gbytes = new byte[msg.length];
        for (int i = 0; i < msg.length; i++) {
            byte b = msg[i];
            // Only listed bytes change; e.g. input 0x40, 0x41 gives 0x00, 0x41, because 0x41 has
            // no entry.
            if (GSM_CODE_MAP_A_G.containsKey(b)) {
                gbytes[i] = GSM_CODE_MAP_A_G.get(b);
            } else {
                gbytes[i] = b;
            }
        }
        return gbytes;
    }

    /**
     * gsm码转ascii码
     *
     * @param msg
     * @return
     */
    public static byte[] decodeFromGsm(byte[] msg) {
        // Follows the same contract as codeToGsm: the null check applies only with assertions on,
        // a fresh array of the same length is returned, and unlisted bytes are copied as they are.
        assert (msg != null);

        byte[] gbytes = new byte[msg.length];
        for (int i = 0; i < msg.length; i++) {
            byte b = msg[i];
            // Example: input 0x00, 0x1b, 0x61 gives 0x40, 0x1b, 0x61, since 0x1b has no entry and
            // 0x61 maps to itself.
            if (GSM_CODE_MAP_G_A.containsKey(b)) {
                gbytes[i] = GSM_CODE_MAP_G_A.get(b);
            } else {
                gbytes[i] = b;
            }
        }
        return gbytes;
    }

}
