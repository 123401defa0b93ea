/*
 * A dialog base holding up to three buttons; paint and update forward to each button that is not
 * null, in the order left, mid, right.
 */
package Leo;

/**
 * Base of the dialog boxes shown over the screen through CCanvas.activeBox. It only holds the
 * three buttons; the subclasses lay them out.
 */
public abstract class Box {

    public GameButton left, mid, right;

    public void paint(Graphics g) {
        if (left != null) {
            left.paint(g);
        }
        if (mid != null) {
            mid.paint(g);
        }
        if (right != null) {
            right.paint(g);
        }
    }

    public void update() {
        if (left != null) {
            left.update();
        }
        if (mid != null) {
            mid.update();
        }
        if (right != null) {
            right.update();
        }
    }
}
