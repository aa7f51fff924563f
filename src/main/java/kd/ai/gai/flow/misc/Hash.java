/*
 * Reads the UTF-8 bytes in four-byte blocks, folds in the one to three trailing bytes, then mixes
 * in the length and finalizes; mur16 formats that hash for a UUID.
 */
package kd.ai.gai.flow.misc;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * MurmurHash3 (x86, 32 bits, seed 0) of the UTF-8 bytes of a text.
 */
public final class Hash {

    private Hash() {
    }

    public static int mur32(String s) {
        byte[] data = s.getBytes(StandardCharsets.UTF_8);
        int h = 0;
        // For example, 7 bytes give n = 4: one block, then a 3-byte tail.
        int n = data.length & ~3;
        for (int i = 0; i < n; i += 4) {
            // Little-endian; the top byte needs no mask because its sign bits shift out.
            int k = (data[i] & 0xff) | (data[i + 1] & 0xff) << 8 | (data[i + 2] & 0xff) << 16 | data[i + 3] << 24;
            h ^= mix(k);
            h = Integer.rotateLeft(h, 13) * 5 + 0xe6546b64;
        }
        int k = 0;
        // Cases fall through, so a 3-byte tail takes bytes n+2, n+1 and n.
        switch (data.length & 3) {
            case 3:
                k ^= (data[n + 2] & 0xff) << 16;
            case 2:
                k ^= (data[n + 1] & 0xff) << 8;
            case 1:
                k ^= data[n] & 0xff;
                h ^= mix(k);
        }
        h ^= data.length;
        h ^= h >>> 16;
        h *= 0x85ebca6b;
        h ^= h >>> 13;
        h *= 0xc2b2ae35;
        return h ^ (h >>> 16);
    }

    private static int mix(int k) {
        return Integer.rotateLeft(k * 0xcc9e2d51, 15) * 0x1b873593;
    }

    /**
     * mur32 of the UUID's text as 8 hex digits.
     */
    public static String mur16(UUID u) {
        // Always 8 digits, since negative hashes print as unsigned.
        return String.format("%08x", mur32(u.toString()));
    }
}
