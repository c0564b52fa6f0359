// Stand-in for the Nordic DFU library's scan-record parser (not served), under the short name the
// code calls: a(scanRecord, offset) reads the unsigned 16-bit value at offset, low byte first, as
// advertisement data stores UUIDs.
package no.nordicsemi.android.c.a;

public class a {

    public static int a(byte[] scanRecord, int offset) {
        return (scanRecord[offset] & 0xFF) | ((scanRecord[offset + 1] & 0xFF) << 8);
    }
}
