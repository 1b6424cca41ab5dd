/*
 * A rectangle in shorts: top-left corner plus width and height.
 */
package unnamed;

public class Bounds {

    public short left;
    public short top;
    public short width;
    public short height;
}
