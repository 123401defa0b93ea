/*
 * Callbacks through which decoded replies and connection events reach the client's screens. They
 * cover error and room-result codes, player lists for the different views, per-user updates keyed
 * by iddb, chat and message entries, SMS and link prompts, and connect, fail and disconnect
 * events. The caller passes the data already parsed, with player lists as ArrayList<User> and
 * small codes as byte, and each implementation decides how to present it.
 */
package Leo;

import java.util.ArrayList;

/**
 * What the message handler and the session call on the client when a reply arrives or the
 * connection changes. ClientManager implements it.
 */
public interface IClientManager
{
	public void onErrorCode(byte code);

	public void showPlayerListWithMessage(byte type, byte page, ArrayList<User> users, String message);

	public void showPlayerListOnTopTeam(byte page, ArrayList<User> users);

	public void onUserKicked(int iddb);

	public void setUserElement(int iddb, byte element);

	public void setUserState(int iddb, boolean state);

	public void addMessage(MessageEntry me);

	public void showChat(String text, int iddb);

	public void sendSms(String body, String number);

	public void showLinkDialog(String content, String link, byte mode);

	public void sendSmsIfConfirmed(String body, boolean isOk, String number);

	public void showPlayerListInFight(ArrayList<User> users);

	public void alert(String s);

	public void showInfoBox(String s);

	public void alertOpenUrl(String text, String url);

	public void showMessage(String s);

	public void kickUserByName(ArrayList<User> users);

	public void connectFail();

	public void connectOK();

	public void showNotice(String s);

	public void showMoneyCharge(ArrayList<MoneyChargeEntry> list);

	public void disconnected();

	public void onRoomResult(byte result);

	public void showGameMenu();
}
