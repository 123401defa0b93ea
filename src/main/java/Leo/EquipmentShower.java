/*
 * Shows a caption that drifts up the screen, optionally with an equipment icon in a framed square
 * beneath it, and then removes itself from the fight display's equipShowerVector. Nothing is drawn
 * or advanced until started is set. Positions are in screen units scaled by CCanvas.screenScale2
 * and offset by CamRec.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;

public final class EquipmentShower {

    private int frameCount = 0;
    private int centerX;
    private int textY;
    private String text;
    private EquipmentEntry equipment;
    public boolean started;

    public EquipmentShower(String title, EquipmentEntry equip) {
        text = title;
        equipment = equip;
        centerX = CCanvas.width / 2;
        textY = CCanvas.height - 50;
    }

    public void draw(Graphics g) {
        if (started) {
            if (equipment == null) {
                CustomFont.font3.drawString(g, text, CamRec.x + centerX * CCanvas.screenScale2, CamRec.y + textY * CCanvas.screenScale2, 3);
            } else {
                CustomFont.font3.drawString(g, text, CamRec.x + centerX * CCanvas.screenScale2, CamRec.y + textY * CCanvas.screenScale2, 3);
                int x = CamRec.x + centerX * CCanvas.screenScale2;
                int y = CamRec.y + (textY + 17) * CCanvas.screenScale2;
                int sz = 20 * CCanvas.screenScale2;
                g.setColor(-12620645);
                g.fillRoundRect(x - 2, y - 2, sz, sz, 4, 4);
                g.setColor(-2684);
                g.fillRect(x - 1, y - 1, sz - 2, sz - 2);
                equipment.drawIcon(g, x, y);
            }
        }
    }

    /**
     * Each update raises the caption 2 units. After 80 updates, 160 units in all, it takes itself
     * out of the vector, so the caller must have added it there.
     */
    public void update() {
        if (started) {
            frameCount++;
            textY -= 2;
            if (frameCount == 80) {
                frameCount = 0;
                CCanvas.fightDisplay.equipShowerVector.removeElement(this);
            }
        }
    }
}
