/*
 * Stand-in for the SDK's game server (captcha image): draws a digit code into a small RGB PNG
 * with a 3x5 pixel font, encoded by hand (no AWT needed).
 */
package com.sp.stub.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class SPCaptchaPng {
    private static final String[] FONT = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111"};
    private static final int SCALE = 4;

    private SPCaptchaPng() {
    }

    static byte[] render(String digits) {
        int cell = 4 * SCALE;
        int width = SCALE + digits.length() * cell;
        int height = 7 * SCALE;
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0; y < height; y++) {
            int row = y * (1 + width * 3);
            raw[row] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                boolean ink = false;
                int digitIndex = (x - SCALE) / cell;
                int gx = ((x - SCALE) % cell) / SCALE;
                int gy = (y - SCALE) / SCALE;
                if (x >= SCALE && digitIndex < digits.length() && gx < 3 && y >= SCALE && gy < 5) {
                    char c = digits.charAt(digitIndex);
                    ink = c >= '0' && c <= '9' && FONT[c - '0'].charAt(gy * 3 + gx) == '1';
                }
                int p = row + 1 + x * 3;
                raw[p] = (byte) (ink ? 0x20 : 0xF0);
                raw[p + 1] = (byte) (ink ? 0x40 : 0xF0);
                raw[p + 2] = (byte) (ink ? 0x90 : 0xE0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, width);
        putInt(ihdr, 4, height);
        ihdr[8] = 8;  // bit depth
        ihdr[9] = 2;  // colour type RGB
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", deflate(raw));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            out.write(buf, 0, n);
        }
        deflater.end();
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
