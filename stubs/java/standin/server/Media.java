// Stand-in part: the files the hospital's nurse signing backend (com.torromex.nurse.http.Api) hands
// out: a one-page PDF per document, a short WAV voice recording, PNG signet and captcha images.
// All are made by code from the seed data.
package standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class Media {

    /** A minimal valid one-page PDF (A4) showing the given ASCII lines. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 60 780 Td 18 TL\n");
        for (String line : lines) {
            String ascii = line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)");
            text.append('(').append(ascii).append(") Tj T*\n");
        }
        text.append("ET\n");
        String stream = text.toString();
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] "
                + "/Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        objects.add("<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n"
                + stream + "endstream");
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            out.append(String.format("%010d 00000 n \n", off));
        }
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A mono 8 kHz 16-bit PCM WAV: a tone of the given length. */
    static byte[] wav(double seconds, double hz) {
        int rate = 8000;
        int samples = (int) (rate * seconds);
        int dataLen = samples * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + dataLen);
        writeAscii(out, "RIFF");
        le32(out, 36 + dataLen);
        writeAscii(out, "WAVEfmt ");
        le32(out, 16);
        le16(out, 1);
        le16(out, 1);
        le32(out, rate);
        le32(out, rate * 2);
        le16(out, 2);
        le16(out, 16);
        writeAscii(out, "data");
        le32(out, dataLen);
        for (int i = 0; i < samples; i++) {
            le16(out, (int) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        le16(out, v & 0xffff);
        le16(out, (v >> 16) & 0xffff);
    }

    /** A red seal-like PNG (frame, circle and a mark derived from the seed) for a signet. */
    static byte[] signet(int seed) {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xD0, 0x20, 0x20));
        g.drawOval(6, 6, 108, 108);
        g.drawOval(9, 9, 102, 102);
        int[] xs = new int[5];
        int[] ys = new int[5];
        for (int i = 0; i < 5; i++) {
            double a = -Math.PI / 2 + i * 4 * Math.PI / 5 + (seed % 7) * 0.05;
            xs[i] = 60 + (int) (30 * Math.cos(a));
            ys[i] = 60 + (int) (30 * Math.sin(a));
        }
        g.fillPolygon(xs, ys, 5);
        g.dispose();
        return png(img);
    }

    /** The patient's mini-program code (a WeChat service): a PNG card carrying the link the patient opens. */
    static byte[] linkCard(String link) {
        BufferedImage img = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 320);
        g.setColor(Color.BLACK);
        g.drawRect(8, 8, 303, 303);
        int y = 150;
        for (int i = 0; i < link.length(); i += 34, y += 16) {
            g.drawString(link.substring(i, Math.min(link.length(), i + 34)), 20, y);
        }
        g.dispose();
        return png(img);
    }

    /** Block-puzzle captcha: background with a hole at (x, y) and the matching 50x50 piece. */
    static byte[][] puzzle(int x, int y, long seed) {
        int w = 310;
        int h = 155;
        int size = 50;
        BufferedImage bg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.util.Random r = new java.util.Random(seed);
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int c = ((i / 20 + j / 20) % 2 == 0 ? 0x4a7bb7 : 0x6fa3d8) ^ (r.nextInt(16) * 0x010101);
                bg.setRGB(i, j, c);
            }
        }
        BufferedImage piece = new BufferedImage(size, h, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                piece.setRGB(i, y + j, 0xff000000 | bg.getRGB(x + i, y + j));
                bg.setRGB(x + i, y + j, 0x202020);
            }
        }
        return new byte[][]{png(bg), png(piece)};
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private Media() {
    }
}
