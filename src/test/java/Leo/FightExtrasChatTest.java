/*
 * Checks fight chat both ways with a second client. A Peer owns the room and starts the fight; its
 * line has to appear in the fight's chat list under its name. A line typed in the chat field has
 * to show locally and reach the peer as a message carrying my account id and the text.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import android.view.inputmethod.EditorInfo;
import org.junit.Test;

import java.io.DataInputStream;

import static org.junit.Assert.assertEquals;

public class FightExtrasChatTest extends FightExtrasCase {
    @Test
    public void aLineTypedInTheFightIsSentAndLinesFromOthersAppear() throws Exception {
        try (Peer p = new Peer(server, "bob")) {
            fightWithPeer(p);
            // The peer's line reaches my fight's chat list with the sender's name in front.
            p.send(26, o -> o.writeUTF("chào"));
            await("bob's line", () -> CCanvas.fightDisplay.chatVector.contains("bob: chào"));
            tap((GameButton) get(CCanvas.fightDisplay, "chatBtn"));
            // The fight reuses the waiting room's chat field; the done action is what sends the
            // line.
            typeInEdit(CCanvas.fightWaitDisplay.chatTxtField, "gg").onEditorAction(EditorInfo.IME_ACTION_DONE);
            await("my line on my screen", () -> CCanvas.fightDisplay.chatVector.contains("ann: gg"));
            // The message reaching the peer holds my account id first, then the text.
            DataInputStream d = p.next(30);
            assertEquals(TerrainMidlet.myUser.iddb, d.readInt());
            assertEquals("gg", d.readUTF());
        }
    }
}
