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
            p.send(28, o -> o.writeByte(0)); // play now: bob owns an area
            p.next(22);
            playNow("ann");
            tap(waitButton("sanSangBtn"));
            p.next(25);
            p.send(20, o -> { }); // bob starts
            p.next(40);
            p.send(59, o -> o.writeByte(0)); // bob's map is in
            awaitLong("the fight", () -> CCanvas.display == CCanvas.fightDisplay && FightManage.elements[0] != null
                    && FightManage.elements[0].isLuot);
            p.send(26, o -> o.writeUTF("chào"));
            await("bob's line", () -> CCanvas.fightDisplay.chatVector.contains("bob: chào"));
            tap((GameButton) get(CCanvas.fightDisplay, "chatBtn"));
            typeInEdit(CCanvas.fightWaitDisplay.chatTxtField, "gg").onEditorAction(EditorInfo.IME_ACTION_DONE);
            await("my line on my screen", () -> CCanvas.fightDisplay.chatVector.contains("ann: gg"));
            DataInputStream d = p.next(30);
            assertEquals(TerrainMidlet.myUser.iddb, d.readInt());
            assertEquals("gg", d.readUTF());
        }
    }
}
