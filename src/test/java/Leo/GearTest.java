/*
 * Equipment tests. Each test enters through ShopCase with an account setup, opens the equipment
 * screen from the game menu and taps bag cells, the bag's bottom buttons and alert buttons. It
 * then checks the client's own character (me()), the bag entries and the server account. The
 * server fills character 0's bag the same way every time, so tests refer to cells by index. The
 * grid and panel geometry is read from private fields of EquipmentDisplay, CofferDisplay and
 * UpgrageDisplay, so taps land where those screens draw.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import host.GameHost;
import org.junit.Test;
import server.GameServer;

import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The bag of character 0 from the stand-in: 0-4 worn pieces, 5 a second gun (level 5), 6 an expired wing, 7 chest, 8 coin bag, 9 seven blue stones. */
public class GearTest extends ShopCase {

    /** Main menu → Start → Equipment. */
    private static EquipmentDisplay openEquip() throws Exception {
        menu(0);
        menu(4);
        // The static equipDisplay is returned. The cancel test keeps this reference and reads it
        // again after reopening the screen.
        awaitDisplay(CCanvas.equipDisplay);
        return CCanvas.equipDisplay;
    }

    /** Taps bag cell i (a second tap on the selected cell runs its action). */
    private static void bagCell(int i) throws Exception {
        // The grid origin is the frame corner plus the screen's item offsets. cell gets that
        // origin, the cell width and nRowItem, all of them private statics read through get.
        int w = get(EquipmentDisplay.class, "itemW");
        cell(i, EquipmentDisplay.khungItemX + (Integer) get(EquipmentDisplay.class, "itemAddX"),
                EquipmentDisplay.khungItemY + (Integer) get(EquipmentDisplay.class, "itemAddY"), w,
                get(EquipmentDisplay.class, "nRowItem"));
    }

    /** The bag's bottom buttons reach into the list, whose touch handling takes a tap there: a player taps their lower edge. */
    private static void tapLow(GameButton b) {
        // The tap goes half the bttask image height, less one, below b.y; with a 40-pixel image it
        // lands 19 pixels below the button's y.
        GameHost.tap(b.x, b.y + CustomDisplay.getHeight(CustomDisplay.bttaskImage) / 2 - 1);
    }

    /** Character 0 wears nothing in slot s: neither the stand-in's account nor its list of worn pieces holds one. */
    private void bare(GameServer.Account a, int s) {
        try {
            // Entry 4 of the server's private areas array has a private gear(Account) method. Row
            // 0 (character 0), slot s of the worn table it returns is zeroed, and the account's
            // own equip entry is set to -1, so both records the server keeps agree that the slot
            // is empty.
            Object shop = ((Object[]) get(server, "areas"))[4];
            java.lang.reflect.Method gear = shop.getClass().getDeclaredMethod("gear", GameServer.Account.class);
            gear.setAccessible(true);
            ((int[][]) get(gear.invoke(shop, a), "worn"))[0][s] = 0;
        } catch (Exception e) {
            // Reflection errors are wrapped unchecked because bare runs inside a Consumer, which
            // cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
        a.equip[0][s] = -1;
    }

    @Test
    public void wearsAPieceAndAppliesTheChangeOnLeaving() throws Exception {
        // Level 5 meets the level the gun in cell 5 requires (the novice test gets that
        // requirement as an alert).
        enter("wearer", a -> a.level = 5);
        EquipmentDisplay d = openEquip();
        EquipmentEntry gun = d.bagEntries.get(5);
        // The first tap selects the cell and shows the stat change; the second tap on the selected
        // cell puts the piece on.
        bagCell(5);
        assertEquals(1, me().invChange[0]); // the stat the second gun would add
        bagCell(5);
        assertEquals(gun.dbKey, me().nvEquip.entrys[0].dbKey);
        // Leaving with a change pending asks whether to save it; button 0 of that alert accepts.
        tap(d.buttons2[0]);
        awaitAlert(GameString.saveChanges());
        alertButton(0);
        // equip[0][0] becomes 1 only when the server's reply arrives, and the box must also be
        // gone before the next tap.
        await("the server's answer", () -> me().equip[0][0] == 1 && CCanvas.activeBox == null);
        assertEquals(gun.dbKey, me().nvEquip.entrys[0].dbKey);
        assertNotNull(NVData.bigImage[0]); // the worn pieces' pictures, drawn on the character
        // A second tap on the same button leaves at once, because nothing is pending any more.
        tap(d.buttons2[0]);
        awaitDisplay(CCanvas.gameMenuDisplay);
        assertEquals(gun.dbKey, me().nvEquip.entrys[0].dbKey);
    }

    @Test
    public void aPieceWornIntoAnEmptySlotComesOffAgainOnCancel() throws Exception {
        // Slot 4 is emptied on the server, so the client's worn list starts with null there.
        enter("tryer", a -> bare(a, 4));
        EquipmentDisplay d = openEquip();
        assertNull(me().nvEquip.entrys[4]);
        bagCell(4);
        bagCell(4);
        assertEquals(d.bagEntries.get(4).dbKey, me().nvEquip.entrys[4].dbKey);
        tap(d.buttons2[0]);
        awaitAlert(GameString.saveChanges());
        // Cancelling drops the piece that was tried on, and the slot is empty again both on the
        // character and in the worn strip.
        alertButton(2); // cancel
        awaitDisplay(CCanvas.gameMenuDisplay);
        assertNull(me().nvEquip.entrys[4]);
        openEquip();
        assertNull(((EquipmentEntry[]) get(d, "equippedEntries"))[4]); // the worn strip shows the slot empty
    }

    @Test
    public void aPieceAboveThePlayersLevelIsNotWorn() throws Exception {
        // Level 1 is below the level 5 that the gun in cell 5 needs.
        enter("novice", a -> a.level = 1);
        EquipmentDisplay d = openEquip();
        bagCell(5);
        bagCell(5);
        awaitAlert("Cần đạt cấp 5");
        // Slot 0 still holds piece id 0, the one worn before.
        assertEquals(0, me().nvEquip.entrys[0].id);
    }

    @Test
    public void renewsAnExpiredPiece() throws Exception {
        // With 300 xu to start and 200 left afterwards, the renewal costs 100 xu and sets the
        // expiry to 30.
        enter("renewer", a -> a.xu = 300);
        EquipmentDisplay d = openEquip();
        bagCell(6);
        // The renew button only appears after the expired piece is selected, so the test waits for
        // it instead of tapping at once.
        await("the renew button", () -> d.buttons2[5] != null);
        tapLow(d.buttons2[5]);
        awaitAlert("Gia hạn thành công");
        assertEquals(30, d.bagEntries.get(6).exDate);
        assertEquals(200, me().xu);
    }

    @Test
    public void theEquipTabIsBackOnceAPieceThatHasNotExpiredIsChosen() throws Exception {
        enter("looker", a -> { });
        EquipmentDisplay d = openEquip();
        // Renewing is tried in combine mode, where buttons2[3] is the combine button.
        tapLow(d.buttons2[3]); // combine
        bagCell(6); // the expired wing: its renew button takes the tab's place
        await("the renew button", () -> d.buttons2[5] != null);
        // Choosing the gun, which has not expired, clears the renew button from slot 5 and brings
        // back the equip tab in slot 4.
        bagCell(5);
        assertNull(d.buttons2[5]);
        assertNotNull(d.buttons2[4]);
        tapLow(d.buttons2[4]); // back to wearing
        assertFalse(d.combineMode);
    }

    @Test
    public void usesAMaterial() throws Exception {
        // With xu at 0, the 500 afterwards can only come from the coin bag.
        enter("spender", a -> a.xu = 0);
        EquipmentDisplay d = openEquip();
        EquipmentEntry coins = d.bagEntries.get(8);
        bagCell(8);
        bagCell(8);
        awaitAlert("500 xu");
        // The used bag stays in the list with its quantity down to 1.
        assertEquals(1, coins.quantity);
        assertEquals(500, me().xu);
    }

    @Test
    public void combinesStonesWithinTheStockAndFetchesEachIconOnce() throws Exception {
        enter("smith", a -> { });
        // The chest's and the stones' icons are fetched after login, before the equipment screen
        // is opened.
        await("the material icons", () -> CCanvas.equipDisplay.bagEntries.get(9).materialImage != null
                && CCanvas.equipDisplay.bagEntries.get(7).materialImage != null);
        EquipmentDisplay d = openEquip();
        GameHost.step(500);
        // The bag has three materials and the manager keeps three entries, so opening the screen
        // did not fetch any icon a second time.
        assertEquals(3, ((Vector<?>) get(MaterialManager.class, "entrys")).size());
        EquipmentEntry stones = d.bagEntries.get(9);
        tapLow(d.buttons2[3]); // combine
        bagCell(9);
        bagCell(9); // choose a quantity
        assertTrue(d.quantityMode);
        int px = get(d, "panelX"), py = get(d, "panelY"), pw = get(d, "panelW"), ph = get(d, "panelH");
        // This is the right arrow at the panel's right edge, above its middle. For a panel at
        // 100,50 sized 200 by 120 with a 20 by 20 arrow, the tap lands at 292,92.
        int ax = px + pw - CustomDisplay.getWidth(CustomDisplay.rightImage) / 2 + 2, ay = py + ph / 2 - CustomDisplay.getHeight(CustomDisplay.rightImage) + 2;
        GameHost.tap(ax, ay);
        GameHost.tap(ax, ay);
        assertEquals(5, stones.selectedQuantity); // 1, 5, then 10 is past the 7 held
        // The yes button is centred horizontally, near the bottom of the panel.
        GameHost.tap(CCanvas.width / 2 - CustomDisplay.getWidth(CCanvas.yesImage) / 2 + 2, py + ph - CustomDisplay.getHeight(CustomDisplay.tab7Image) + 2);
        assertFalse(d.quantityMode);
        // With a quantity chosen, slot 3 now holds the confirm button.
        tapLow(d.buttons2[3]); // confirm
        awaitAlert("Kết hợp 5 Đá xanh");
        alertButton(0);
        awaitAlert("Kết hợp thành công");
        // 7 stones less the 5 combined leaves 2, and the result is appended at the end of the bag
        // as one stone of id 3.
        assertEquals(2, stones.quantity);
        EquipmentEntry red = d.bagEntries.get(d.bagEntries.size() - 1);
        assertEquals(3, red.id);
        assertEquals(1, red.quantity);
        await("the new stone's icon", () -> red.materialImage != null);
    }

    @Test
    public void aTapBesideTheQuantityPanelUnmarksTheStack() throws Exception {
        enter("dabbler", a -> { });
        EquipmentDisplay d = openEquip();
        EquipmentEntry stones = d.bagEntries.get(9);
        tapLow(d.buttons2[3]); // combine
        bagCell(9);
        bagCell(9); // choose a quantity
        assertTrue(d.quantityMode);
        // A tap inside the bag frame's corner lies outside the quantity panel.
        GameHost.tap(EquipmentDisplay.khungItemX + 10, EquipmentDisplay.khungItemY + 10);
        GameHost.step(200);
        assertFalse(d.quantityMode);
        assertFalse(stones.isSelected);
        assertSame(get(d, "combineButton"), d.buttons2[3]); // no confirm with nothing chosen
    }

    @Test
    public void upgradePointsFromTheWaitingRoomCornerStayAppliedAndTheCharacterSwitches() throws Exception {
        // The 5 points arrive with the login data, so the test waits for them before leaving the
        // menu.
        enter("upgrader", a -> a.point = 5);
        await("the points", () -> me().point == 5);
        menu(0);
        menu(0);
        menu(0); // start, play now, random
        awaitDisplay(CCanvas.fightWaitDisplay);
        // The waiting room's top-left corner opens the upgrade screen.
        GameHost.tap(3, 3); // the corner
        awaitDisplay(CCanvas.upgrageDisplay);
        // The left arrow image's height is used as the size of every arrow, so size/2 aims at each
        // arrow's middle.
        int size = CustomDisplay.getHeight(CustomDisplay.leftImage);
        int plusX = (Integer) get(UpgrageDisplay.class, "addPointX") + size / 2;
        int minusX = (Integer) get(UpgrageDisplay.class, "decPointX") + size / 2;
        int rowY = (Integer) get(UpgrageDisplay.class, "addPointY") + size / 2;
        // Three plus taps and one minus tap leave 2 points pending on ability 0, so 5 - 3 + 1 = 3
        // points are left.
        GameHost.tap(plusX, rowY);
        GameHost.tap(plusX, rowY);
        GameHost.tap(plusX, rowY);
        GameHost.tap(minusX, rowY);
        assertEquals(3, me().point);
        // buttons2[2] applies the points and alert button 0 confirms.
        tap(CCanvas.upgrageDisplay.buttons2[2]);
        alertButton(0);
        await("the applied points", () -> me().abilityAdd[0] == 2);
        // Minus after applying does not take points back; the total stays at 3.
        GameHost.tap(minusX, rowY);
        assertEquals(3, me().point);
        GameHost.tap(plusX, rowY); // pending when the character changes: it goes back
        // The arrow that moves to the next character is aimed at its stored point less (5, 10),
        // plus half the arrow size.
        GameHost.tap((Integer) get(UpgrageDisplay.class, "selectNVRightX") - 5 + size / 2,
                (Integer) get(UpgrageDisplay.class, "selectNVRightY") - 10 + size / 2);
        // The switch is complete only when character 1's bag and shop lists have both arrived
        // (idGlass 1) and no box is open.
        await("character 1's bag and shop", () -> me().nvUser == 1 && CCanvas.activeBox == null
                && CCanvas.equipDisplay.bagEntries.get(0).idGlass == 1
                && ((java.util.List<EquipmentEntry>) get(EquipmentShopDisplay.class, "equipsNV")).get(0).idGlass == 1);
        // The point added after applying was still pending, so the switch took it back: 3 points
        // and 2 applied.
        assertEquals(3, me().point);
        assertEquals(2, me().abilityAdd[0]);
        tap(CCanvas.upgrageDisplay.buttons2[0]);
        awaitDisplay(CCanvas.fightWaitDisplay);
        await("my slot with character 1", () -> CCanvas.fightWaitDisplay.userVector.elementAt(CCanvas.fightWaitDisplay.myIndex).nvUser == 1);
    }

    @Test
    public void theCofferTakesMarkedItemsOutOfTheBag() throws Exception {
        enter("keeper", a -> { });
        EquipmentDisplay d = openEquip();
        bagCell(7);
        // Using the chest opens the coffer screen.
        bagCell(7); // use the chest
        awaitDisplay(CCanvas.cofferDisplay);
        // Cell 5 of the coffer grid is entry 5 of d.entrys, the gun.
        EquipmentEntry gun = d.entrys.get(5);
        int w = get(CofferDisplay.class, "itemW");
        cell(5, CofferDisplay.khungItemX + (Integer) get(CofferDisplay.class, "itemAddX"),
                CofferDisplay.khungItemY + (Integer) get(CofferDisplay.class, "itemAddY"), w,
                get(CofferDisplay.class, "nRowItem"));
        await("the gun marked", () -> gun.isSelected);
        tap(CCanvas.cofferDisplay.buttons2[1]);
        awaitAlert("Gửi 1 món");
        alertButton(0);
        awaitAlert("Đã gửi 1 món");
        // Once stored, the gun is gone from both the screen's list and the static allEntries list.
        assertFalse(d.entrys.contains(gun));
        assertFalse(EquipmentDisplay.allEntries.contains(gun));
    }
}
