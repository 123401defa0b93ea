/*
 * Drives the room waiting screen (FightWaitDisplay) with taps and checks each action against the
 * server's room record, often with a second connected client (Peer) acting as the other player.
 * When peerOwnsTheRoom is used, the peer opens the room first, so the player joins it without
 * owning it. Tests that call playNow alone leave the player as the room's owner. The screen is
 * read from CCanvas statics on every call, and server-side changes are awaited rather than
 * asserted at once, because they reach the client over the connection.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import android.view.inputmethod.EditorInfo;
import host.GameHost;
import org.junit.Test;
import server.GameServer;
import server.Lobby;

import java.io.DataInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LobbyWaitTest extends LobbyCase {
    private static FightWaitDisplay room() {
        // Read fresh from CCanvas on every call, so the lambdas passed to await always look at the
        // current screen object.
        return CCanvas.fightWaitDisplay;
    }

    private static User me() {
        // myIndex is the player's slot in userVector. These tests treat the online flag of the
        // User in that slot as the player's ready mark.
        return room().userVector.elementAt(room().myIndex);
    }

    private static GameButton b(String name) throws Exception {
        return waitButton(name);
    }

    private Lobby.Room serverRoom() {
        // Looks the room up on the server by the player's iddb. It returns null once the player is
        // in no room, which the leaving test waits for.
        return server.lobby.roomOf(TerrainMidlet.myUser.iddb);
    }

    /** A peer owns an area (play now), then the player takes play now and lands in it. */
    private Peer peerOwnsTheRoom() throws Exception {
        Peer p = new Peer(server, "bob");
        // The peer sends 28 and waits for its 22 reply before the player plays now. The peer is
        // therefore seated first, and the assertion below can expect it to own the room.
        p.send(28, o -> o.writeByte(0));
        p.next(22);
        playNow("ann");
        assertEquals(p.account.iddb, room().bossIDDB);
        return p;
    }

    @Test
    public void readyNeedsTheBetAndReachesTheOthers() throws Exception {
        try (Peer p = peerOwnsTheRoom()) {
            // Tapping sanSangBtn as a non-owner sends the peer a 25 message carrying the player's
            // iddb followed by true.
            tap(b("sanSangBtn"));
            DataInputStream d = p.next(25);
            assertEquals(TerrainMidlet.myUser.iddb, d.readInt());
            assertTrue(d.readBoolean());
            await("ready on screen", () -> me().online && CCanvas.activeBox == null);
            // The peer's account is raised to 5000 so that its 2000 bet is within its means. The
            // player's own account is expected not to cover that bet.
            p.account.xu = 5000;
            p.send(19, o -> o.writeInt(2000));
            // A bet change clears the player's ready mark, so online must turn false at the same
            // time as xuCuoc reaches 2000.
            await("the new bet", () -> (Integer) get(room(), "xuCuoc") == 2000 && !me().online);
            // The button ignores taps while countdown is above zero. Tapping earlier would test
            // that pause instead of the bet check.
            await("the ready button's pause", () -> room().countdown == 0);
            tap(b("sanSangBtn"));
            awaitAlert(GameString.sanSangErr1());
            // The client refuses with sanSangErr1, so the server's member stays not ready.
            assertFalse(serverRoom().member(TerrainMidlet.myUser.iddb).ready);
        }
    }

    @Test
    public void otherPlayersChangesAppearAndChatGoesBothWays() throws Exception {
        try (Peer p = peerOwnsTheRoom()) {
            // Kept for the leave check, which looks up the peer's name by id after the peer is
            // gone.
            int bob = p.account.iddb;
            // switch team: the player moves to a slot of the other side
            int from = room().myIndex;
            // Sides follow slot parity: a player moving from slot 1 must land on an even slot. The
            // server's member slot must match the client's index.
            tap(b("doiPheBtn"));
            await("the other side", () -> room().myIndex % 2 != from % 2 && CCanvas.activeBox == null);
            assertEquals(room().myIndex, serverRoom().member(TerrainMidlet.myUser.iddb).slot);
            // the peer's chat shows as a bubble
            p.send(26, o -> o.writeUTF("chào"));
            // A chat from the peer shows up as a ChatBox among CCanvas.miniDisplays.
            await("the bubble", () -> CCanvas.miniDisplays.stream().anyMatch(m -> m instanceof ChatBox));
            // the player's chat line reaches the peer
            tap(b("chatBtn"));
            // The text is sent when the field reports IME_ACTION_DONE. The peer then receives a 30
            // message with the player's iddb and the text.
            typeInEdit(room().chatTxtField, "xin chào").onEditorAction(EditorInfo.IME_ACTION_DONE);
            DataInputStream d = p.next(30);
            assertEquals(TerrainMidlet.myUser.iddb, d.readInt());
            assertEquals("xin chào", d.readUTF());
            // the peer leaves: the player owns the room
            p.send(13, o -> { });
            // After the peer leaves with an empty 13 message, getName returns "" for its id, and
            // ownership passes to the only player left.
            await("the peer gone", () -> room().getName(bob).equals("")
                    && room().bossIDDB == TerrainMidlet.myUser.iddb);
        }
    }

    @Test
    public void theOwnerSetsBetPasswordNameAndPlayerCount() throws Exception {
        playNow("ann");
        // Played alone, the player opens the room and owns it. r is the server's record, which the
        // awaits below poll.
        Lobby.Room r = serverRoom();
        // Each setting starts again from menuBtn. Row 0 opens room settings, and the next row
        // picks bet (0), password (1), player count (2) or name (3).
        tap(b("menuBtn"));
        menuRow(0); // room settings
        menuRow(0); // bet
        answer("50");
        await("the bet on the server", () -> r.bet == 50);
        tap(b("menuBtn"));
        menuRow(0);
        menuRow(1); // password
        answer("abc");
        await("the password on the server", () -> r.password.equals("abc"));
        // An alert stays up after the password is set. It is closed so the next tap reaches
        // menuBtn.
        CCanvas.destroyAlert();
        tap(b("menuBtn"));
        menuRow(0);
        menuRow(2); // player count
        menuRow(3); // 1 vs 1
        // Row 3 of the player-count list is stored by the server as maxPlayers 2.
        await("the player count on the server", () -> r.maxPlayers == 2);
        tap(b("menuBtn"));
        menuRow(0);
        menuRow(3); // name
        answer("Vui");
        await("the name on the server", () -> r.name.equals("Vui"));
        // The new name also reaches RegionSelectDisplay.regionName on the client.
        assertEquals("Vui", RegionSelectDisplay.regionName);
    }

    @Test
    public void theOwnerAddsAFriendAndKicksOnlyAPlayerWhoIsNotReady() throws Exception {
        playNow("ann");
        GameServer.Account bobAcc = server.addAccount("bob", "pw");
        // Bob joins through the server's lobby directly, with no client of his own, and lands in
        // slot 1 of the owner's room.
        Lobby.Member bob = server.lobby.join(bobAcc, serverRoom().roomId, serverRoom().areaId);
        await("bob in slot 1", () -> room().userVector.elementAt(1).iddb == bobAcc.iddb);
        tapSlot(1);
        menuRow(0); // add friend
        awaitAlert(GameString.success());
        // After row 0 of the slot menu, the server's account for the player lists bob's iddb among
        // its friends.
        assertTrue(serverRoom().member(TerrainMidlet.myUser.iddb).account.friends.contains(bobAcc.iddb));
        CCanvas.destroyAlert();
        // Readiness is set on the server. The client only learns of it as slot 1's online flag,
        // hence the await.
        server.lobby.ready(bob, true);
        await("bob ready", () -> room().userVector.elementAt(1).online);
        tapSlot(1);
        menuRow(1); // kick: refused on the client, nothing is sent
        await("the menu closed", () -> !CCanvas.menuMNG.show);
        // Bob is still a member on the server after the menu has closed.
        assertNotNull(serverRoom().member(bobAcc.iddb));
        server.lobby.ready(bob, false);
        await("bob not ready", () -> !room().userVector.elementAt(1).online);
        tapSlot(1);
        menuRow(1);
        await("bob kicked", () -> serverRoom().member(bobAcc.iddb) == null);
        // An emptied slot keeps its User object, with iddb set to -1.
        assertEquals(-1, room().userVector.elementAt(1).iddb);
    }

    @Test
    public void theOwnerFindsAndInvitesAPlayer() throws Exception {
        // The peer is logged in but in no room, so it appears in the player list and can receive
        // the invite.
        try (Peer p = new Peer(server, "bob")) {
            playNow("ann");
            // Slot 3 is empty for a lone owner. Row 0 of its menu opens the player search.
            tapSlot(3);
            menuRow(0); // find players
            awaitDisplay(CCanvas.playerShowDisplay);
            PlayerShowDisplay list = CCanvas.playerShowDisplay;
            assertEquals("bob", list.players.get(0).name);
            int khungY = get(list, "khungY");
            int itemH = get(list, "itemH");
            // Taps the centre of the list's first row: half the screen width across, and half a
            // row height below khungY.
            GameHost.tap(CCanvas.width / 2, khungY + itemH / 2);
            String invite = p.next(2).readUTF();
            // The invite text the peer receives in message 2 starts with the inviter's name and
            // the server's room id.
            assertTrue(invite, invite.startsWith("ann mời bạn vào Phòng " + serverRoom().roomId));
        }
    }

    @Test
    public void fightItemsGoIntoTheSlotsAndOutWithTheStart() throws Exception {
        ItemShopDisplay.getItem(2).num = 3; // stock: the shop's data
        playNow("ann");
        // The slot pitch is the frame image plus 2 pixels. Tapping half a pitch in and one and a
        // half pitches below itemY hits the first cell of the second row.
        int kw = CustomDisplay.getWidth(CustomDisplay.khungImage) + 2;
        int kh = CustomDisplay.getHeight(CustomDisplay.khungImage) + 2;
        GameHost.tap(room().itemX + kw / 2, room().itemY + kh + kh / 2); // slot 4
        await("the picker", () -> room().isItemSelect && room().itemSelectReady);
        ItemManager m = FightWaitDisplay.itemMNG;
        int x = get(m, "x");
        int y = get(m, "y");
        // Targets the picker cell for item 2: two item widths right of the picker's x, plus half a
        // frame, on the first row.
        int cx = x + 2 * ItemShopDisplay.itemW + CustomDisplay.getWidth(CustomDisplay.khungImage) / 2;
        int cy = y + CustomDisplay.getHeight(CustomDisplay.khungImage) / 2;
        // The same cell is tapped twice, and only then is the picker expected to be shut with item
        // 2 in slot 4.
        GameHost.tap(cx, cy);
        GameHost.tap(cx, cy);
        await("item 2 in slot 4", () -> room().itemSelect[4] == 2 && !room().isItemSelect);
        tap(b("batDauBtn")); // start: the items go first
        // The server's member holds item 2 at index 4, the slot that was picked.
        await("the items on the server", () -> serverRoom().member(TerrainMidlet.myUser.iddb).items[4] == 2);
    }

    @Test
    public void leavingTheRoomReturnsToTheMenu() throws Exception {
        playNow("ann");
        // backBtn leaves the room. The menu shows again, and the server no longer finds a room for
        // the player.
        tap(b("backBtn"));
        awaitDisplay(CCanvas.gameMenuDisplay);
        await("out of the room", () -> serverRoom() == null);
    }
}
