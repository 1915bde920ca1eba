package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static helpers shared by the game: images and clips, random numbers, arrows and text lines.
 */
public class GameUtil {
    static Random random = new Random();
    /** Transforms 0 none, 1 mirrored left-right, 2 flipped top-bottom, 3 both. */
    static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180};

    /** "/logo0" loads "/res/logo0.png"; a missing image is printed and gives null. */
    static Image loadImage(String name) {
        try {
            return Image.createImage("/res" + name + ".png");
        } catch (Exception e) {
            System.out.println("loadImage " + name + " = " + e);
        }
        return null;
    }

    /** The region at xy of size wh of the image at path. */
    static Image loadImageRegion(String path, int[] xy, int[] wh) {
        try {
            return Image.createImage(Image.createImage(path), xy[0], xy[1], wh[0], wh[1], Sprite.TRANS_NONE);
        } catch (Exception e) {
            System.out.println("loadImageRegion " + path + " = " + e);
        }
        return null;
    }

    static void drawRegion(Graphics g, int sx, int sy, int w, int h, int dx, int dy, int transform, Image img) {
        g.drawRegion(img, sx, sy, w, h, TRANSFORMS[transform], dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws clip {x, y, w, h} of img at x, y. */
    static void drawClip(Graphics g, short[] clip, int x, int y, int transform, Image img) {
        drawRegion(g, clip[0], clip[1], clip[2], clip[3], x, y, transform, img);
    }

    static void drawClipMirrored(Graphics g, short[] clip, int x, int y, int transform, Image img) {
        drawRegion(g, clip[0], clip[1], clip[2], clip[3], x, y, transform ^ 1, img);
    }

    static int indexOf(byte[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** 0 to n - 1. */
    static int randomInt(int n) {
        return random.nextInt(n);
    }

    /** a to b, both included. */
    static int randomRange(int a, int b) {
        return a + randomInt(b - a + 1);
    }

    /** A small filled arrow centred on x, y; dir 0 up, 1 down, 2 left, 3 right. */
    static void drawArrow(Graphics g, int x, int y, int dir, int colour) {
        int[] dx = {0, 0, -6, 6};
        int[] dy = {-6, 6, 0, 0};
        g.setColor(colour);
        g.fillTriangle(x + dx[dir], y + dy[dir], x - dy[dir] - dx[dir], y - dx[dir] - dy[dir], x + dy[dir] - dx[dir], y + dx[dir] - dy[dir]);
    }

    /** Lines no wider than width, breaking at sep as StoryText.splitLines does; "" never breaks early. */
    static String[] splitText(String s, Font font, int width, String sep) {
        return StoryText.splitLines(s, font, width, sep.length() == 0 ? '\0' : sep.charAt(0));
    }
}
