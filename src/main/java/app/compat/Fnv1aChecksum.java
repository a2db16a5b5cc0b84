/*
 * Computes a 64-bit FNV-1a hash through the standard Checksum interface. Each byte is XORed into
 * the running value, which is then multiplied by the 64-bit FNV prime.
 */
package app.compat;

import java.util.zip.Checksum;

public class Fnv1aChecksum implements Checksum {
    private long hash;

    public long getValue() {
        return this.hash;
    }

    public void reset() {
        // 64-bit FNV offset basis
        this.hash = 0xcbf29ce484222325L;
    }

    /**
     * Only the low eight bits of value are hashed, as the Checksum contract for single bytes
     * expects.
     */
    public void update(int value) {
        this.hash = (this.hash ^ (long) (value & 255)) * 1099511628211L;
    }

    public void update(byte[] bytes, int offset, int length) {
        int end = offset + length;
        while (offset < end) {
            this.hash = (this.hash ^ (((long) bytes[offset]) & 255)) * 1099511628211L;
            offset++;
        }
    }
}
