package unnamed;

/**
 * A screen of the canvas: a list, a text or the game screen.
 */
public class Menu extends MenuElement {

    /** Frees what the screen holds while images are released. */
    public void release() {
    }
}
