package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * An image set read from a ".is" text file: one line per image, "name path frames", the frames
 * being equal-width columns of the PNG. A font set holds the line "font size rrggbb" instead and
 * is registered under its file name for Font.
 */
public class ImageBank {

    private static final Hashtable named = new Hashtable();
    private final Hashtable images = new Hashtable();
    private final Vector assets = new Vector();
    /** Size word and colour of a font set, or null. */
    String[] fontSpec;

    public ImageBank(final String path, final boolean loadNow, final boolean register) {
        final String text = readText(path);
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            final String[] words = split(text.substring(start, end).trim());
            start = end + 1;
            if (words.length == 3 && words[0].equals("font")) {
                fontSpec = new String[]{words[1], words[2]};
            } else if (words.length == 3) {
                final ImageAsset asset = new ImageAsset(words[1], Integer.parseInt(words[2]));
                images.put(words[0], asset);
                assets.addElement(asset);
            }
        }
        if (register) {
            named.put(path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')), this);
        }
        if (loadNow) {
            load();
        }
    }

    static ImageBank find(final String name) {
        return (ImageBank) named.get(name);
    }

    public ImageAsset getImage(final String name) {
        return (ImageAsset) images.get(name);
    }

    public void load() {
        for (int i = 0; i < assets.size(); ++i) {
            ((ImageAsset) assets.elementAt(i)).load();
        }
    }

    /** The image at path, or null when it is missing or unreadable. */
    public static Image loadImage(final String path) {
        try {
            return Image.createImage(path);
        } catch (Exception ex) {
            return null;
        }
    }

    private static String readText(final String path) {
        final StringBuffer buf = new StringBuffer();
        try {
            final InputStream in = ImageBank.class.getResourceAsStream(path);
            for (int c = in.read(); c != -1; c = in.read()) {
                buf.append((char) c);
            }
            in.close();
        } catch (Exception ex) {
            System.out.println("Cannot read " + path);
        }
        return buf.toString();
    }

    private static String[] split(final String line) {
        final Vector words = new Vector();
        int start = 0;
        while (start < line.length()) {
            int end = line.indexOf(' ', start);
            if (end == -1) {
                end = line.length();
            }
            if (end > start) {
                words.addElement(line.substring(start, end));
            }
            start = end + 1;
        }
        final String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }
}
