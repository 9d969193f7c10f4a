package com.startapp.networkTest.c.a;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * Builds ICMP (or ICMPv6) echo requests of one type.
 */
public class b {

    private static final Random random = new Random();

    private final byte type;

    public b(byte type) {
        this.type = type;
    }

    /**
     * A fresh random payload, so that each request's hash differs.
     */
    public static byte[] a(int size) {
        byte[] payload = new byte[size];
        random.nextBytes(payload);
        return payload;
    }

    /**
     * Type, code 0, checksum, identifier, sequence, then the payload; positioned at 0 with the
     * limit at its end.
     */
    public final ByteBuffer a(short sequence, short identifier, byte[] payload) {
        ByteBuffer packet = ByteBuffer.allocate(8 + payload.length);
        packet.put(type).put((byte) 0).putShort((short) 0).putShort(identifier).putShort(sequence).put(payload);
        // One's complement of the one's complement sum of the 16-bit words.
        byte[] bytes = packet.array();
        int sum = 0;
        for (int i = 0; i < bytes.length; i += 2) {
            sum += (bytes[i] & 0xff) << 8 | (i + 1 < bytes.length ? bytes[i + 1] & 0xff : 0);
        }
        while ((sum >> 16) != 0) {
            sum = (sum & 0xffff) + (sum >> 16);
        }
        packet.putShort(2, (short) ~sum);
        packet.flip();
        return packet;
    }
}
