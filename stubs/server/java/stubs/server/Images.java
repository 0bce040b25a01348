package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubs.server.StubServer.Req;
import stubs.server.StubServer.Resp;

/**
 * Images: a file of the same name in the data folder's images/ if there is one, otherwise a PNG
 * painted in a colour taken from the name (channel logos: from the channel's colour).
 */
class Images {

    static Resp route(Req req) {
        String last = req.last().toLowerCase();
        if (!(last.endsWith(".png") || last.endsWith(".jpg") || last.endsWith(".jpeg") || last.endsWith(".gif")))
            return null;
        File f = new File(new File(Data.dir(), "images"), req.last());
        if (f.isFile()) {
            try {
                return new Resp(200, last.endsWith(".png") ? "image/png" : last.endsWith(".gif") ? "image/gif" : "image/jpeg",
                        Files.readAllBytes(f.toPath()));
            } catch (IOException e) {
                return Resp.notFound(req);
            }
        }
        CRC32 crc = new CRC32();
        crc.update(req.last().getBytes(StandardCharsets.UTF_8));
        int rgb = (int) crc.getValue() & 0x7f7f7f;
        return new Resp(200, "image/png", png(320, 180, rgb, (int) (crc.getValue() >>> 24) % 4));
    }

    /** Channel logo, twice as wide as high; the variants (plain, _e, _c) differ by a band. */
    static byte[] logo(String hex, int variant) {
        int rgb;
        try {
            rgb = Integer.parseInt(hex, 16);
        } catch (RuntimeException e) {
            rgb = 0x404040;
        }
        return png(120, 60, rgb, variant);
    }

    /** A w×h PNG in the colour, with a lighter band at a place set by mark. */
    static byte[] png(int w, int h, int rgb, int mark) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                int bandTop = h * (1 + mark) / 6, bandBottom = bandTop + h / 6;
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    int c = y >= bandTop && y < bandBottom ? lighter(rgb) : rgb;
                    for (int x = 0; x < w; x++) {
                        z.write(c >> 16);
                        z.write(c >> 8);
                        z.write(c);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream ih = new DataOutputStream(ihdr);
            ih.writeInt(w);
            ih.writeInt(h);
            ih.write(new byte[] { 8, 2, 0, 0, 0 });
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", raw.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int lighter(int rgb) {
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        return ((r + 255) / 2) << 16 | ((g + 255) / 2) << 8 | (b + 255) / 2;
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
