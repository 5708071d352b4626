/**
 * Stand-in for the app's backend (part of the replacement server): the pictures it serves, drawn
 * as small PNGs (image codes, covers, avatars, banners, share codes). Text is drawn from a built-in
 * digit pattern, so no font is needed.
 */
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

final class Images {

    /** 5x7 patterns of the digits 0-9. */
    private static final String[] DIGITS = {
            "01110100011001110101110011000101110",
            "00100011000010000100001000010001110",
            "01110100010000100010001000100011111",
            "11111000100010000010000011000101110",
            "00010001100101010010111110001000010",
            "11111100001111000001000011000101110",
            "00110010001000011110100011000101110",
            "11111000010001000100010000100001000",
            "01110100011000101110100011000101110",
            "01110100011000101111000010001001100"};

    private Images() {
    }

    /** The image code: the digits drawn with some jitter over noise lines. */
    static byte[] captcha(String code) {
        Random rnd = new Random();
        int w = 120;
        int h = 44;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F4F8));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + rnd.nextInt(80), 150 + rnd.nextInt(80), 150 + rnd.nextInt(80)));
            g.drawLine(rnd.nextInt(w), rnd.nextInt(h), rnd.nextInt(w), rnd.nextInt(h));
        }
        int cell = 4;
        for (int k = 0; k < code.length(); k++) {
            String pattern = DIGITS[code.charAt(k) - '0'];
            int x0 = 10 + k * 27 + rnd.nextInt(4);
            int y0 = 6 + rnd.nextInt(6);
            g.setColor(new Color(rnd.nextInt(120), rnd.nextInt(120), 60 + rnd.nextInt(120)));
            for (int i = 0; i < 35; i++) {
                if (pattern.charAt(i) == '1') {
                    g.fillRect(x0 + (i % 5) * cell, y0 + (i / 5) * cell, cell, cell);
                }
            }
        }
        g.dispose();
        return png(img);
    }

    /**
     * A picture by name: "acode_&lt;id&gt;" a square code pattern made from the id, "avatar..." and
     * "expert_..." (people) a round face, anything else a cover: colours and shapes taken from the name.
     */
    static byte[] picture(String name) {
        if (name.startsWith("acode_")) {
            return code(name);
        }
        int hash = name.hashCode();
        Random rnd = new Random(hash);
        Color base = Color.getHSBColor(rnd.nextFloat(), 0.45f, 0.9f);
        boolean avatar = name.startsWith("avatar") || name.startsWith("expert_");
        int w = avatar ? 160 : 320;
        int h = avatar ? 160 : 180;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(base);
        g.fillRect(0, 0, w, h);
        if (avatar) {
            g.setColor(base.darker());
            g.fillOval(50, 28, 60, 60);
            g.fillOval(25, 96, 110, 100);
        } else {
            for (int i = 0; i < 5; i++) {
                g.setColor(Color.getHSBColor(rnd.nextFloat(), 0.35f, 1f));
                int s = 30 + rnd.nextInt(70);
                g.fillOval(rnd.nextInt(w), rnd.nextInt(h), s, s);
            }
            g.setColor(new Color(255, 255, 255, 200));
            g.setStroke(new BasicStroke(4));
            g.drawOval(w / 2 - 26, h / 2 - 26, 52, 52);
            g.fillPolygon(new int[]{w / 2 - 8, w / 2 - 8, w / 2 + 14}, new int[]{h / 2 - 13, h / 2 + 13, h / 2}, 3);
        }
        g.dispose();
        return png(img);
    }

    /** A 21x21 square code: three corner marks and modules from the MD5 of the name. */
    private static byte[] code(String name) {
        String md5 = Store.md5(name) + Store.md5(name + "#") + Store.md5(name + "##");
        int n = 21;
        int m = 10;
        BufferedImage img = new BufferedImage((n + 2) * m, (n + 2) * m, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        int bit = 0;
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                boolean on;
                int fx = x < 7 ? x : x >= n - 7 ? x - (n - 7) : -1;
                int fy = y < 7 ? y : y >= n - 7 ? y - (n - 7) : -1;
                if (fx >= 0 && fy >= 0 && !(x >= n - 7 && y >= n - 7)) {
                    on = fx == 0 || fx == 6 || fy == 0 || fy == 6 || (fx >= 2 && fx <= 4 && fy >= 2 && fy <= 4);
                } else {
                    int nibble = Character.digit(md5.charAt((bit / 4) % md5.length()), 16);
                    on = ((nibble >> (bit % 4)) & 1) == 1;
                    bit++;
                }
                if (on) {
                    g.fillRect((x + 1) * m, (y + 1) * m, m, m);
                }
            }
        }
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
