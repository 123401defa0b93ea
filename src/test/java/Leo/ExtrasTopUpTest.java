/*
 * Drives the Top-up screen's charge list against the test server and checks that no route credits
 * the account. openTopUp opens the screen from the main menu and reads its private entries by
 * reflection, and tapRow taps a row's middle from the display's own geometry. Each route is
 * followed to its end: the link opens a browser intent, the card row checks both typed fields in
 * turn, SMS rows send a text through the platform SmsManager, and charge rows record a request.
 * assertUnpaid ties them together by checking that every recorded charge is unpaid and that both
 * balances are unchanged on the server and on the client.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import android.telephony.SmsManager;
import host.GameHost;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import server.Extras;
import server.GameServer;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExtrasTopUpTest extends SocialCase {

    /** Main menu, Top-up: the charge list from the stand-in. */
    private static ArrayList<MoneyChargeEntry> openTopUp() throws Exception {
        menu(3);
        await("the charge list", () -> CCanvas.display == CCanvas.moneyChargeDisplay && CCanvas.activeBox == null);
        return get(CCanvas.moneyChargeDisplay, "entrys");
    }

    private static void tapRow(int i) throws Exception {
        int itemH = get(MoneyChargeDisplay.class, "itemH");
        int khungY = get(MoneyChargeDisplay.class, "khungY");
        // Unlike the missions list, these rows have no 20 px offset: row i spans khungY + i·itemH
        // to one itemH further down.
        GameHost.tap(CCanvas.width / 2, khungY + i * itemH + itemH / 2);
    }

    private void assertUnpaid(GameServer.Account me, int xu, int luong) throws Exception {
        for (Extras.Charge ch : extras().charges) {
            // The product code is used as the failure message, so a failure names the charge that
            // was paid.
            assertFalse(ch.product, ch.paid);
        }
        assertEquals(xu, me.xu);
        assertEquals(luong, me.luong);
        // The client's user copy must match too, so no credit reached the device either.
        assertEquals(xu, TerrainMidlet.myUser.xu);
        assertEquals(luong, TerrainMidlet.myUser.luong);
    }

    @Test
    public void theLinkRowOpensThePageAndTheCardRowChecksBothFields() throws Exception {
        GameServer.Account me = loginAs("tester", a -> { });
        // Four rows in this order: the link, the card, an SMS and a charge request.
        assertEquals(4, openTopUp().size());

        tapRow(0);
        // The link row asks before leaving the game; only after yes is the browser started with
        // the user name in its query.
        awaitAlert(GameString.thoatRa());
        yes();
        await("the browser", () -> shadowOf(GameHost.activity).peekNextStartedActivity() != null);
        assertEquals("http://127.0.0.1/napxu?user=tester", shadowOf(GameHost.activity).getNextStartedActivity().getData().toString());

        tapRow(1);
        // An empty serial is refused with an alert, and after yes the serial is asked for again.
        answer("");
        awaitAlert(GameString.noSerial());
        yes();
        answer("12345678");
        // With a serial given, an empty card code is refused the same way; the code is asked for
        // after the serial.
        answer("");
        awaitAlert(GameString.noCardCode());
        yes();
        answer("99998888");
        // Both fields filled, the server records a card charge and answers that it is unpaid.
        awaitAlert("chưa thanh toán");
        Extras.Charge ch = extras().charges.get(0);
        assertEquals("card", ch.route);
        assertEquals("VT", ch.product);
        // 1000 xu and 100 luong are the new account's amounts; they stay as they were.
        assertUnpaid(me, 1000, 100);
    }

    @Test
    public void anSmsAndAChargeRequestStayUnpaid() throws Exception {
        GameServer.Account me = loginAs("tester", a -> { });
        openTopUp();
        tapRow(2);
        awaitAlert(GameString.areYouSure());
        yes();
        awaitAlert("chưa thanh toán");
        // Robolectric's SmsManager shadow keeps the last text the app sent, so its number and body
        // can be checked without a phone.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("8085", sms.getDestinationAddress());
        assertEquals("NAP SMS10 tester 1", sms.getText());
        yes();

        tapRow(3);
        awaitAlert(GameString.areYouSure());
        yes();
        // The charge request is numbered after the SMS charge, making it the second recorded
        // charge.
        awaitAlert("#2 (G100) chưa thanh toán");
        assertEquals(2, extras().charges.size());
        // Frames are stepped so that a late credit would show before the balances are checked.
        GameHost.step(500);
        assertUnpaid(me, 1000, 100);
    }

    @Test
    public void theBuiltInRowsSendTheirCode() throws Exception {
        GameServer.Account me = loginAs("tester", a -> { });
        // With the server's configured rows cleared, the client shows its six built-in rows
        // instead.
        extras().chargeRows.clear();
        ArrayList<MoneyChargeEntry> rows = openTopUp();
        assertEquals(6, rows.size());
        tapRow(0);
        awaitAlert(GameString.areYouSure());
        yes();
        // The built-in row sends its own code as the product, which the server records unpaid.
        awaitAlert("(099X) chưa thanh toán");
        assertEquals("099X", extras().charges.get(0).product);
        assertUnpaid(me, 1000, 100);
    }
}
