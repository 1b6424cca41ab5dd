package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A framed image: frameCount equal-width frames side by side. Its size is kept while it is
 * unloaded so that layouts stay put.
 */
public class ImageAsset {

    /** Set when draw has left a clip on the Graphics that other drawing must reset. */
    public static boolean clipPending;
    public int frameCount;
    private final String path;
    private Image image;
    private int width;
    private int height;

    ImageAsset(final String path, final int frameCount) {
        this.path = path;
        this.frameCount = frameCount;
    }

    public static ImageAsset fromFile(final String path) {
        final ImageAsset asset = new ImageAsset(path, 1);
        asset.load();
        return asset;
    }

    public void load() {
        if (image == null) {
            image = ImageBank.loadImage(path);
            if (image != null) {
                width = image.getWidth();
                height = image.getHeight();
            }
        }
    }

    public void unload() {
        image = null;
    }

    public int getWidth(final int frame) {
        return width / frameCount;
    }

    public int getHeight(final int frame) {
        return height;
    }

    /** Draws one frame by clipping to it; nothing while unloaded. */
    public void draw(final Graphics g, final int frame, final int x, final int y) {
        if (image == null) {
            return;
        }
        final int w = getWidth(frame);
        g.setClip(x, y, w, height);
        clipPending = true;
        g.drawImage(image, x - frame * w, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Gives drawing that is not clipped to a frame the whole screen again. */
    public static void resetClip(final Graphics g) {
        if (clipPending) {
            g.setClip(0, 0, GameCanvas.screenWidth * 2, GameCanvas.screenHeight * 2);
            clipPending = false;
        }
    }
}
