package unnamed;

public final class Gradient {

    /** The RGB colour at pos (16.16, 0 to 1.0) between from and to, channel by channel. */
    public static int colorAt(final int pos, final int from, final int to) {
        int color = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            final int a = (from >> shift) & 0xFF;
            final int b = (to >> shift) & 0xFF;
            color |= (a + (int) ((long) (b - a) * pos >> 16)) << shift;
        }
        return color;
    }
}
