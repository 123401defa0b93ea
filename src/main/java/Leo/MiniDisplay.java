/*
 * Base for small overlays; show adds this to the canvas's miniDisplays list.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

public abstract class MiniDisplay {
    public void show() {
        CCanvas.miniDisplays.add(this);
    }

    public void update() {}

    public abstract void paint(Graphics g);
}
