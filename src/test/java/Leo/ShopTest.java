/*
 * Buys from each of the four shops through real taps, then checks both the alert shown and the
 * balance afterwards. Each test prepares an account with enter, reaches a shop with openShop,
 * selects a cell with pick, presses buttons2[1] and then answers the currency question and, where
 * one opens, the quantity box. pick and menuRow work out their tap points from private layout
 * fields of the shop displays and of MenuManager, read by reflection through get. Renaming or
 * moving those fields therefore breaks the taps, not the shop.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import host.GameHost;
import org.junit.Test;
import server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ShopTest extends ShopCase {

    /** Main menu → Shop → the given shop entry (0 items, 1 equipment, 2 special, 3 clan). */
    private void openShop(int entry, CustomDisplay d) throws Exception {
        // Entry is shifted by one, so entry 0 (items) taps row 1 of the shop menu and entry 3
        // (clan) taps row 4.
        menu(1);
        menu(entry + 1);
        awaitDisplay(d);
    }

    /** Taps the shop's cell showing the item with this id, then its "Mua" button. */
    private void pick(ItemShopDisplay d, int id) throws Exception {
        // A linear scan with no bound: an id absent from entrys ends in the exception elementAt
        // throws, not in a clear assertion.
        int i = 0;
        while (d.entrys.elementAt(i).id != id) {
            i++;
        }
        int itemW = ItemShopDisplay.itemW;
        // The grid origin is the frame x plus the item offset, and the first row's centre line is
        // listY plus half a cell; cell gets the index, that origin, the cell width and the row
        // count.
        cell(i, ItemShopDisplay.khungItemX + (Integer) get(ItemShopDisplay.class, "itemAddX"),
                (Integer) get(ItemShopDisplay.class, "listY") + itemW / 2, itemW, get(ItemShopDisplay.class, "nRowItem"));
        assertEquals(i, d.select);
    }

    /** Row i of the centred menu the clan shop asks the currency with. */
    private static void menuRow(int i) throws Exception {
        MenuManager m = CCanvas.menuMNG;
        int x = get(m, "x"), y = get(m, "y"), w = get(m, "w"), h = get(m, "itemH");
        // Taps the centre of row i: for example, y 100, row height 30 and i 0 give 100 + 0 + 15 =
        // 115.
        GameHost.tap(x + w / 2, y + i * h + h / 2);
    }

    @Test
    public void buysFightItemsForXu() throws Exception {
        enter("buyer", a -> a.xu = 1000);
        openShop(0, CCanvas.itemShopDisplay);
        pick(CCanvas.itemShopDisplay, 3);
        tap(CCanvas.itemShopDisplay.buttons2[1]);
        alertButton(0); // xu
        GameHost.type("2");
        tap(CCanvas.textBox.left);
        awaitAlert("Mua thành công");
        // A count of 3 after buying two means one was held before; 2 × 150 xu leaves 1000 − 300 =
        // 700.
        assertEquals(3, ItemShopDisplay.getItem(3).num);
        assertEquals(1000 - 2 * 150, me().xu);
    }

    @Test
    public void aPriceOfMinusOneHidesThatCurrencyAndShortMoneyIsRefused() throws Exception {
        enter("poor", a -> a.xu = 100);
        openShop(0, CCanvas.itemShopDisplay);
        pick(CCanvas.itemShopDisplay, 2); // 100 xu, not sold for luong
        tap(CCanvas.itemShopDisplay.buttons2[1]);
        // Waits for the question box itself, because with the luong price at -1 its side buttons
        // are absent (left and right are null).
        await("the currency question", () -> CCanvas.activeBox == CCanvas.alertBox);
        assertNull(CCanvas.alertBox.left);
        assertNull(CCanvas.alertBox.right);
        alertButton(1);
        GameHost.type("2");
        tap(CCanvas.textBox.left);
        // Two at 100 xu cost 200 against the 100 held, so nothing changes: the count stays 1 and
        // the xu stay 100.
        awaitAlert("không đủ tiền");
        assertEquals(1, ItemShopDisplay.getItem(2).num);
        assertEquals(100, me().xu);
    }

    @Test
    public void buysEquipmentOfTheCurrentCharacterOnlyIntoTheBag() throws Exception {
        enter("gearbuyer", a -> {
            a.xu = 5000;
            a.nvUser = 2;
        });
        openShop(1, CCanvas.equipShopDisplay);
        java.util.ArrayList<EquipmentEntry> shown = get(EquipmentShopDisplay.class, "equipsNV");
        // Exactly 10 entries, all with idGlass 2, show the list is filtered to the character set
        // in nvUser.
        assertEquals(10, shown.size());
        for (EquipmentEntry e : shown) {
            assertEquals(2, e.idGlass);
        }
        int itemW = get(EquipmentShopDisplay.class, "itemW");
        cell(1, EquipmentShopDisplay.khungItemX + (Integer) get(EquipmentShopDisplay.class, "itemAddX"),
                EquipmentShopDisplay.khungItemY + (Integer) get(EquipmentShopDisplay.class, "itemAddY"), itemW,
                get(EquipmentShopDisplay.class, "nRowItem"));
        await("the second gun selected", () -> CCanvas.equipShopDisplay.selectedEntry == shown.get(1));
        tap(CCanvas.equipShopDisplay.buttons2[1]);
        alertButton(0); // xu
        awaitAlert("Mua thành công");
        assertEquals(3000, me().xu);
        EquipmentEntry bought = null;
        // The bag may already hold copies of this gun, so among the matching entries the one with
        // the highest dbKey counts as the new one.
        for (EquipmentEntry e : CCanvas.equipDisplay.bagEntries) {
            if (!e.isMaterial && e.idGlass == 2 && e.idGlassEntry == 0 && e.id == 1 && e.exDate == 30
                    && (bought == null || e.dbKey > bought.dbKey)) {
                bought = e;
            }
        }
        assertNotNull(bought);
        assertTrue(EquipmentDisplay.allEntries.contains(bought));
    }

    @Test
    public void buysSpecialItemsForLuong() throws Exception {
        enter("special", a -> a.luong = 120);
        openShop(2, CCanvas.speShopDisplay);
        pick(CCanvas.speShopDisplay, 1); // luong only
        tap(CCanvas.speShopDisplay.buttons2[1]);
        alertButton(1);
        GameHost.type("2");
        tap(CCanvas.textBox.left);
        awaitAlert("Bạn có 2 Thẻ đổi tên");
        // 120 − 20 = 100 luong for two cards, so 50 each.
        assertEquals(20, me().luong);
    }

    @Test
    public void clanItemsAreSoldToClanMembersOnly() throws Exception {
        GameServer.Account a = enter("member", x -> x.xu = 6000);
        openShop(3, CCanvas.teamItemShopDisplay);
        pick(CCanvas.teamItemShopDisplay, 0);
        await("the currency menu", () -> CCanvas.menuMNG.show);
        menuRow(0); // xu
        awaitAlert("chưa gia nhập biệt đội");
        // The server account is changed while the client stays logged in, so the second try is
        // judged with clanId 7 and needs no new login.
        a.clanId = 7;
        tap(CCanvas.alertBox.mid);
        pick(CCanvas.teamItemShopDisplay, 0);
        await("the currency menu", () -> CCanvas.menuMNG.show);
        menuRow(0);
        awaitAlert("Biệt đội đã có Cờ biệt đội");
        // The second try is charged: 6000 − 1000 = 5000 xu.
        assertEquals(1000, me().xu);
    }
}
