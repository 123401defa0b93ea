/*
 * Turns server callbacks from IClientManager into changes on the shared static CCanvas screens:
 * alerts, player lists, chat, messages, clan icons and fight-room state. Most handlers first close
 * the open alert with CCanvas.destroyAlert. They then fill a display and show it, passing the
 * screen to return to, which they pick by comparing CCanvas.display against known screens. One
 * shared instance is reached through gI. Two static flags carry state across calls:
 * serverListLoaded stops the fallback server lookup in connectFail once it succeeds, and disLoa
 * turns off info boxes. Links open through Android ACTION_VIEW intents, and login details and the
 * fallback address are kept in Until records.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.SoundPlayer;
import Leo.MA2.V9HPCU.TerrainMidlet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import network.Session_ME;

public final class ClientManager implements IClientManager{
    /**
     * Set only after connectFail has parsed a host:port and started a new connect. Once true,
     * later connect failures skip the lookup and only show the alert.
     */
    private static boolean serverListLoaded;
	public static ClientManager instance=new ClientManager();
	/**
	 * While true, showInfoBox does nothing; nothing in this class changes it.
	 */
	public static boolean disLoa=false;
    public ClientManager() {
    }
    /**
     * Reads an app-private file through Activity.openFileInput in 1024-byte chunks until read
     * returns -1, then returns all the bytes. Any exception, including a missing file, is logged
     * and gives null. An empty file gives an empty array, not null.
     */
    private static byte[] loadRecord(String recordName, android.app.Activity activity){
	        try {
				FileInputStream  in = activity.openFileInput(recordName);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int numberread = 0;
				do{
					numberread = in.read(buffer);
					if (numberread == -1) {
						break;
					}
					out.write(buffer, 0, numberread);
				}while (true);

				byte[] ret = out.toByteArray();
				in.close();
				Until.log("load rms '" + recordName + "' suscess!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				return ret;
			} catch (Exception e) {
				Until.log("load rms '" + recordName + "' error!");
				e.printStackTrace();
			}
	        return null;
    }
    /**
     * Returns the address string that connectFail last saved under the same record name, decoded
     * with the platform default charset, or null when the record cannot be read.
     */
    public static String loadServerListRecord(){
        byte[] data = loadRecord("vt"+"ARMY2", CCanvas.activity);
        return (data==null)?null:new String(data);
    }
    /**
     * Shows the invite list (init type 3) over the fight-wait or game-menu screen, whichever is
     * current. From any other screen the list is filled but not shown.
     */
    public static void showPlayerListDialog(ArrayList<User> users){
        CCanvas.destroyAlert();
        CCanvas.playerShowDisplay.dataLoaded=true;
        CCanvas.playerShowDisplay.initInviteList(3, users);
        if(CCanvas.display==CCanvas.fightWaitDisplay){
            CCanvas.playerShowDisplay.show(CCanvas.fightWaitDisplay);}
        else if(CCanvas.display==CCanvas.gameMenuDisplay){
            CCanvas.playerShowDisplay.show(CCanvas.gameMenuDisplay);
        }
    }
    /**
     * Makes a new instance only if something has set the public field to null.
     */
    public static ClientManager gI(){
        if(instance==null) instance=new ClientManager();
        return instance;
    }
    /**
     * Sends a downloaded clan icon only to the screen that is current, since each check compares
     * against CCanvas.display; an icon that arrives after the user leaves a screen is dropped. On
     * topTeamDisplay1 the id is ignored and the icon goes to its single team.
     */
    public static void setClanIcon(short idClan, android.graphics.Bitmap iconClan){
        if(CCanvas.display==CCanvas.topTeamDisplay0) CCanvas.topTeamDisplay0.findClan(idClan).iconClan=iconClan;
        if(CCanvas.display==CCanvas.topTeamDisplay1) CCanvas.topTeamDisplay1.team.iconClan=iconClan;
        if(CCanvas.display==CCanvas.playerShowDisplay) CCanvas.playerShowDisplay.setClanIcon(idClan, iconClan);
        if(CCanvas.display==CCanvas.fightWaitDisplay) CCanvas.fightWaitDisplay.setClanIcon(idClan, iconClan);
        if(CCanvas.display==CCanvas.profileDisplay) CCanvas.profileDisplay.clanIcon = iconClan;
    }
    @Override
    public void onErrorCode(byte code) {
        if(code==0){
            CCanvas.alert(GameString.success());
            if(CCanvas.display==CCanvas.playerShowDisplay && CCanvas.playerShowDisplay.type==2){
                MessageSender.gI().refreshPlayerList();
            }
        }
        else if(code==2){
            CCanvas.alert(GameString.requestFailed());
        }
        else{
            CCanvas.alert(GameString.errorTryAgain());
        }
    }

    @Override
    public void showPlayerListWithMessage(byte type, byte page, ArrayList<User> users, String message) {
        // Creates the display here when it is missing, while the other list handlers expect it to
        // exist already.
        if(CCanvas.playerShowDisplay==null) CCanvas.playerShowDisplay=new PlayerShowDisplay();
		CCanvas.destroyAlert();
        CCanvas.playerShowDisplay.unitLabel=message;
		CCanvas.playerShowDisplay.curPage = page;
		CCanvas.playerShowDisplay.initWithType(type,users);
        CCanvas.playerShowDisplay.dataLoaded=true;
        // Returns to the game menu when closed, whatever screen was current before.
        CCanvas.playerShowDisplay.show(CCanvas.gameMenuDisplay);
    }

    @Override
    public void showPlayerListOnTopTeam(byte page, ArrayList<User> users) {
        CCanvas.destroyAlert();
        CCanvas.playerShowDisplay.curPage = page;
        // Fills the list as type 5, and returns to topTeamDisplay1 when closed.
        CCanvas.playerShowDisplay.initWithType(5, users);
        CCanvas.playerShowDisplay.dataLoaded=true;
        CCanvas.playerShowDisplay.show(CCanvas.topTeamDisplay1);
    }

    @Override
    public void onUserKicked(int iddb) {
        // Every client removes the kicked user from the room list. Only when the kicked user is
        // the local one is chat also turned off and an alert shown whose button leaves the room.
        CCanvas.fightWaitDisplay.removeUser(iddb);
        if(iddb==TerrainMidlet.myUser.iddb){
            CCanvas.fightWaitDisplay.chatDisabled=true;
            CCanvas.alert(GameString.biKick(), new ICommand() {
                @Override
                public void action() {
                    CCanvas.destroyAlert();
                    // Goes back to region selection when a region list has been loaded, otherwise
                    // straight to the game menu.
                    if (RegionSelectDisplay.regions == null) {
                        CCanvas.gameMenuDisplay.show();
                    } else {
                        CCanvas.regionSelectDisplay.show();
                    }
                }
            });
        }
    }

    @Override
    public void setUserElement(int id, byte element) {
        CCanvas.destroyAlert();
        CCanvas.fightWaitDisplay.setElement(id,element);
    }

    @Override
    public void setUserState(int id, boolean state) {
        // Only a state change for the local user closes the open alert; changes for other users
        // update the list silently.
        if(id==TerrainMidlet.myUser.iddb) CCanvas.destroyAlert();
        CCanvas.fightWaitDisplay.setUserOnline(id,state);
    }

    @Override
    public void addMessage(MessageEntry me) {
        // When the message screen is not open, raises the unread count on the icon box and shows
        // it. The message is stored either way.
        if(CCanvas.display!=CCanvas.messageDisplay){
            CCanvas.mssIconBox.state++;
            CCanvas.mssIconBox.show();
        }
        CCanvas.messageDisplay.addMessage(me);
    }

    @Override
    public void showChat(String text, int iddb) {
        // The fight screen takes priority. In the waiting room, chat is dropped when roomType is
        // 7, and when neither screen is showing the text is discarded.
        if(CCanvas.fightDisplay!=null && CCanvas.fightDisplay.isShow()){
               CCanvas.fightDisplay.newChat(iddb,text);
        }
        else if(CCanvas.fightWaitDisplay.isShow()){
            if(FightWaitDisplay.roomType!=7) CCanvas.fightWaitDisplay.newChat(iddb,text);
        }
    }

    @Override
    public void sendSms(String  dialogText, String s1) {
        TerrainMidlet.sendTextMessage(dialogText,"sms://"+s1,new ICommand() {
            @Override
            public void action() {
                CCanvas.alert(GameString.smsSent());
            }
        }, new ICommand() {
            @Override
            public void action() {
                CCanvas.alert(GameString.sendSMSFail());
            }
        });
    }

    @Override
    public void showLinkDialog(String content,String link0, byte mode) {
        // Puts the local user's name in place of @username when a name is known, so a link ending
        // in ?u=@username ends in ?u= followed by that name. Otherwise the link is used as given.
        final String link = TerrainMidlet.myUser!=null && TerrainMidlet.myUser.name!=null ? CustomFont.replace(link0, "@username",TerrainMidlet.myUser.name) : link0;
        // The first confirm dialog shows the content; its cancel command only closes the alert.
        CCanvas.alertSelect(content, new ICommand() {
            @Override
            public void action() {
                // Opens the link, then finishes the activity, closing the game.
                ICommand openAndFinish = new ICommand() {
                    @Override
                    public void action() {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(link));
                            // Sound stops and the alert closes before the intent starts. If no app
                            // handles the URI, ActivityNotFoundException is printed and finish is
                            // never reached, because it comes after startActivity.
                            SoundPlayer.stop();CCanvas.destroyAlert();
                            CCanvas.activity.startActivity(intent);
                            CCanvas.activity.finish();
                        } catch (ActivityNotFoundException e) {
                           e.printStackTrace();
                        }
                    }
                };
                // Mode 0 asks again: the first choice opens the link and quits, and the second
                // opens it while the game keeps running. Mode 1 opens the link and quits at once,
                // and mode 2 opens it and stays. Any other mode does nothing after the user
                // confirms.
                if (mode == 0) {
                    CCanvas.alertSelect(GameString.quitToOpenLink(),openAndFinish,new ICommand() {
                        @Override
                        public void action() {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(link));
                                SoundPlayer.stop();CCanvas.destroyAlert();
                                CCanvas.activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (mode == 1) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));SoundPlayer.stop();CCanvas.destroyAlert();
                        CCanvas.activity.startActivity(intent);
                        CCanvas.activity.finish();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (mode == 2) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));SoundPlayer.stop();CCanvas.destroyAlert();
                        CCanvas.activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new ICommand() {
            @Override
            public void action() {
               CCanvas.destroyAlert();
            }
        });
    }

    @Override
    public void sendSmsIfConfirmed(String dialogText, boolean isOk, String s1) {
        // A declined confirmation sends nothing and only reports that the transaction was not
        // done.
        if(!isOk){
            CCanvas.alert(GameString.transactionNotDone());
            return;
        }
        else{
            TerrainMidlet.sendTextMessage(dialogText,"sms://"+s1,new ICommand() {
                @Override
                public void action() {
                    CCanvas.alert(GameString.smsSent());
                }
            }, new ICommand() {
                @Override
                public void action() {
                    CCanvas.alert(GameString.sendSMSFail());
                }
            });
        }
    }

    @Override
    public void showPlayerListInFight(ArrayList<User> users) {
        CCanvas.destroyAlert();
        CCanvas.playerShowDisplay.initWithType(2, users);
        if(CCanvas.display==CCanvas.fightWaitDisplay) CCanvas.playerShowDisplay.show(CCanvas.fightWaitDisplay);
        else if(CCanvas.display==CCanvas.fightDisplay) CCanvas.playerShowDisplay.show(CCanvas.fightDisplay);
        else if(CCanvas.display==CCanvas.playerShowDisplay) CCanvas.playerShowDisplay.show(CustomDisplay.preDisplay);
        else CCanvas.playerShowDisplay.show(CCanvas.gameMenuDisplay);
    }

    @Override
    public void alert(String s) {
        CCanvas.alert(s);
    }

    @Override
    public void showInfoBox(String s) {
        if(!disLoa){
            CCanvas.infoBox.init(s);
            CCanvas.infoBox.show();
        }
    }

    @Override
    public void alertOpenUrl(String text, final String url) {
        // Acknowledging the alert opens the URL the same way as showLinkDialog mode 1: stop the
        // sound, close the alert, start the viewer, then finish the activity.
        CCanvas.alert(text,new ICommand() {
            @Override
            public void action() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));SoundPlayer.stop();CCanvas.destroyAlert();
                CCanvas.activity.startActivity(intent);
                CCanvas.activity.finish();
            }
        });
    }

    @Override
    public void showMessage(String s) {
        CCanvas.alert(s);
    }

    @Override
    public void kickUserByName(ArrayList<User> users) {
        // Compares each returned name with the text box contents and sends a request for every
        // exact, case-sensitive match. An empty list shows the not-found alert, while a non-empty
        // list with no match shows nothing.
        if (users.size() > 0) {
            User u;
            for (int i = 0; i < users.size(); i++) {
                 u = users.get(i);
                if(u.name.equals(CCanvas.textBox.textField.getText())){
                    CCanvas.alertCancel(GameString.found() + " " + u.name + " " + GameString.sendingRequest());
                    MessageSender.gI().sendUserRequest(u.iddb);
                }
            }
        }
        else  CCanvas.alert(GameString.playerNotFound());
    }

    @Override
    public void connectFail() {
        // The fallback lookup runs only until one address has been parsed, but the failure alert
        // is shown on every call.
        if (!serverListLoaded) {
            String s = null;
            try {
                // the fallback address comes from the shipped setting
                URL url = new URL(ServerDisplay.setting("fallback.url"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setAllowUserInteraction(false);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestMethod("GET");
                connection.connect();

                int responseCode = connection.getResponseCode();
                // Any status other than 200 leaves s null, so the saved record is used instead.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    // read the whole body; available() may count only what has arrived yet
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] b = new byte[256];
                    for (int i; (i = in.read(b)) != -1; ) {
                        body.write(b, 0, i);
                    }
                    s = new String(body.toByteArray()).trim();
                    // The trimmed body is saved before it is parsed, so a reply without a colon
                    // still overwrites the stored address.
                    Until.saveRecord(s.getBytes(), "vt"+"ARMY2", CCanvas.activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // without an answer, the address an earlier fetch saved
            if (s == null) {
                s = loadServerListRecord();
            }
            try {
                // the response has the form host:port
                int idx = s.indexOf(":");
                String host = s.substring(0, idx);
                String port = s.substring(idx + 1);

                // later connects (LoginDisplay.connect) go to the fetched address too
                TerrainMidlet.host = host;
                TerrainMidlet.port = Integer.parseInt(port);
                // Connects at once with the parsed values; the alert below still reports the first
                // failure.
                Session_ME.gI().connect(host, TerrainMidlet.port);
                serverListLoaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CCanvas.alert(GameString.connectFailText());
	}

    @Override
    public void connectOK() {
        CCanvas.alertCancel(GameString.xincho());
    }

    @Override
    public void showNotice(String s) {
        CCanvas.alert(s);
    }

    @Override
    public void showMoneyCharge(ArrayList<MoneyChargeEntry> moneys) {
        CCanvas.destroyAlert();
        CCanvas.moneyChargeDisplay.setEntrys(moneys);
        CCanvas.moneyChargeDisplay.show();
    }

    @Override
    public void disconnected() {
        // Clears the static equipment cache and the display's own entries so nothing from the lost
        // session stays listed, then shows the login screen.
        CCanvas.alertCancel(GameString.matKetNoi());
        if(CCanvas.equipDisplay!=null){
            EquipmentDisplay.allEntries.clear();
            CCanvas.equipDisplay.entrys.clear();
        }
        CCanvas.loginDisplay.show();
    }

    @Override
    public void onRoomResult(byte result) {
        // Result 0 means accepted and triggers a player-list refresh; any other value is reported
        // as unsuccessful.
        if (result == 0) {
            CCanvas.alert(GameString.requestAccepted());
            MessageSender.gI().refreshPlayerList();
        } else {
            CCanvas.alert(GameString.requestUnsuccessful());
        }
    }

    @Override
    public final void showGameMenu() {
        // With remember equal to 1, the typed name and password are stored under the two record
        // names; otherwise both records are overwritten with empty strings. In both branches the
        // local user's name is set from the text field.
        if(LoginDisplay.remember==1) {
            TerrainMidlet.myUser.name = CCanvas.loginDisplay.userName.getText();
            Until.saveRecordString("caroun", CCanvas.loginDisplay.userName.getText());
            Until.saveRecordString("caropass", CCanvas.loginDisplay.passWord.getText());
        }else{
            TerrainMidlet.myUser.name = CCanvas.loginDisplay.userName.getText();
            Until.saveRecordString("caroun", "");
            Until.saveRecordString("caropass", "");
        }

        CCanvas.destroyAlert();
        // Each call replaces the menu with a new GameMenuDisplay, so any state held by the
        // previous menu is lost.
        CCanvas.gameMenuDisplay = new GameMenuDisplay();
        CCanvas.gameMenuDisplay.show();
    }
}
