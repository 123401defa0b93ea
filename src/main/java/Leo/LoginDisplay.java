/*
 * Shows the login screen, where a player types a username and password and either logs in or,
 * after switching into register mode, creates an account with a repeated password. The constructor
 * lays out three text fields stacked below one another, along with the buttons. show() resets to
 * login mode and adds the server-select button. keyAction() turns arrow keys and taps into focus
 * changes through initButton(), and paint() draws the third row as either the remember checkbox or
 * the repeat-password field, depending on register. login() and register() check the fields, open
 * the session through connect() when it is not connected, and send the request.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.SoundPlayer;
import Leo.MA2.V9HPCU.TerrainMidlet;
import Leo.MA2.V9HPCU.myEditText;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

import network.Message;
import network.Session_ME;

public final class LoginDisplay extends CustomDisplay
{
	private int			addKhungY;
	private int			txtFieldX, txtFieldY;
	/**
	 * Remember-account flag, persisted under "remember"; only 1 counts as on and any other value
	 * as off.
	 */
	public static int	remember;
	public TextField	userName, passWord;
	private TextField	rePassword;
	/**
	 * Focused row: 0 is the username, 1 the password, 2 the third row (the checkbox, or the
	 * repeat-password field in register mode); the arrow keys wrap it within 0..2.
	 */
	int focusIndex;
	private GameButton	loginBtn, registerBtn, hotline, nhoButton;
	private boolean		inputEnabled, keyActionBlocked;
	public static int	loginCountE;
	public static int	notifyCount;
	public static boolean loginFlagUpper = false;
	public static boolean loginFlagD;
	private static Bitmap nhoImage;
	/**
	 * True while the screen is in register mode; it decides what the third row shows and what the
	 * login and register buttons do.
	 */
	public boolean register;
	private GameButton selectServer;
	/**
	 * Empty until set elsewhere; while it is empty, the hotline actions request server info
	 * instead of dialing.
	 */
	String supportPhone = "";
	/**
	 * Static, so the intro sound plays once per process, not once per show().
	 */
	public static boolean introPlayed = false;

	/**
	 * Opens the session first, then sends the provider, agent and hello messages over it, so this
	 * order must stay.
	 */
	public static void connect()
	{
		Session_ME.gI().connect(TerrainMidlet.host, TerrainMidlet.port);
		Until.log(">>>>> IP: " + TerrainMidlet.host + ", PORT: " + TerrainMidlet.port);
		System.out.println("provider ............................" + (int) TerrainMidlet.provider);
		MessageSender.gI().sendProvider(TerrainMidlet.provider);
        MessageSender.gI().sendAgent(TerrainMidlet.agent);
		MessageSender.gI().sendHello();
	}
	GameButton	backBtn;
	public LoginDisplay()
	{
		// Loaded once at construction, so paint shows the saved checkbox state from the first
		// frame.
		remember = Until.getRecordInt("remember");
		nhoImage = GameResource.getBitmap("/nho.png");

		addKhungY = 10;
		// Fields are placed relative to the centred loginImage panel, shifted down by addKhungY to
		// match the panel drawn in paint.
		txtFieldX = CCanvas.width / 2 - getWidth(loginImage) / 4;
		txtFieldY = CCanvas.height / 2 - getHeight(loginImage) / 2 + addKhungY;
		userName = new TextField();
		userName.x = txtFieldX + 40;
		userName.y = txtFieldY + 10 + getHeight(lgImage) / 2;
		userName.w = getWidth(loginImage) / 2;
		userName.setType(3);
		// Both fields start with the texts saved under "caroun" and "caropass".
		userName.setText(Until.getRecordString("caroun"));
		passWord = new TextField();
		passWord.x = txtFieldX + 40;
		passWord.y = userName.y + 15 + getHeight(goctf3Image);
		passWord.w = getWidth(loginImage) / 2;
		passWord.setType(2);
		passWord.setText(Until.getRecordString("caropass"));

		// In login mode, this field's position also places the remember checkbox and its hit area.
		rePassword = new TextField();
		rePassword.x = txtFieldX + 40;
		rePassword.y = passWord.y + 15 + getHeight(goctf3Image);
		rePassword.w = getWidth(loginImage) / 2;
		rePassword.setType(2);
		focusIndex = 0;
		loginBtn = new GameButton(GameString.login(), new ICommand()
		{
			public void action()
			{
				// The first press in register mode only leaves register mode; a login is sent only
				// when the screen is already in login mode.
				if(CCanvas.loginDisplay.register)
				{
					CCanvas.loginDisplay.register = false;
					return;
				}
				CCanvas.loginDisplay.login();
			}
		});
		loginBtn.x = CCanvas.width / 2 - getWidth(buttonnImage) / 2 - 20;
		loginBtn.y = rePassword.y / 2 + getHeight(goctf3Image) / 2 + CCanvas.height / 4 + getHeight(loginImage) / 4;
		registerBtn = new GameButton(GameString.register(), new ICommand()
		{
			public void action()
			{
				// Mirrors the login button: the first press switches to register mode to reveal
				// the repeat-password field, and the second press submits.
				if(!CCanvas.loginDisplay.register)
				{
					CCanvas.loginDisplay.register = true;
					return;
				}
				CCanvas.loginDisplay.register();
			}
		});
		registerBtn.x = CCanvas.width / 2 + getWidth(buttonnImage) / 2 + 20;
		registerBtn.y = loginBtn.y;
		hotline = new GameButton("Hotline", new ICommand()
		{
			public void action()
			{
				// With no phone number yet, this shows a waiting alert, connects unless a
				// connection is already in progress, and asks the server for info with 5.
				if(CCanvas.loginDisplay.supportPhone.equals(""))
				{
					if(!Session_ME.gI().connecting)
					{
						CCanvas.alertCancel(GameString.dangKetNoi());
						connect();
					}
					else
					{
						CCanvas.alertCancel(GameString.xincho());
					}
					// This runs whether or not connect() was called, so the request goes over an
					// existing session too.
					MessageSender.gI().requestServerInfo((byte) 5, null);
				}
				else
					hotLine();
			}
		});
		// Anchored from the right screen edge using half the text width.
		hotline.x = CCanvas.width - 5 - CustomFont.font2.stringWidth(hotline.text)/2;
		hotline.y = 10;
		nhoButton = new GameButton(GameString.nho(), new ICommand()
		{
			public void action()
			{
				rememberAction();
			}
		});
		backBtn = new GameButton("", new ICommand()
		{
			public void action()
			{
				myEditText.visible = false;
				// The session is closed before the server display is shown, so a new server choice
				// starts with a fresh connection.
				Session_ME.gI().close();
				CCanvas.serverDisplay.show(preDisplay);
				CCanvas.destroyAlert();
			}
		});
		// Back is the right soft button from the start, and initButton keeps it there for every
		// focus index.
		right = backBtn;

		inputEnabled = true;
		keyActionBlocked = false;
		buttons2[0] = loginBtn;
		buttons2[1] = registerBtn;
	}

	private void hotLine()
	{
		System.out.println("numSupport"+supportPhone);
		if(!supportPhone.equals(""))
		{
			// Dials through an ACTION_VIEW intent with a tel: URI built from supportPhone.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("tel:"+supportPhone));
			// Sound is stopped and any alert removed before the dialer activity takes over.
			SoundPlayer.stop();
			CCanvas.destroyAlert();
	     	CCanvas.activity.startActivity(intent);
		}
		else
		{
			if(!Session_ME.gI().isConnected())
			{
				connect();
			}
			MessageSender.gI().requestServerInfo((byte) 5, null);
		}
	}
	/**
	 * Maps focusIndex to the soft buttons and field frames. At index 2 in login mode it toggles
	 * the remember flag, so every arrival at row 2 by key or tap flips the checkbox.
	 */
	private void initButton()
	{
		if(focusIndex == 0)
		{
			passWord.drawKhung = false;
			right = backBtn;
			mid = loginBtn;
			buttons2[0] = loginBtn;
		}
		if(focusIndex == 1)
		{
			userName.drawKhung = false;
			passWord.drawKhung = true;
			right = backBtn;
			mid = loginBtn;
			buttons2[0] = loginBtn;
		}
		if(focusIndex == 2)
		{
			passWord.drawKhung = false;
			if(!register)
			{
				rememberAction();	
			}
				right = backBtn;
				mid = nhoButton;
				buttons2[0] = loginBtn;
		}
	}
	
	public static void rememberAction()
	{
		// a fresh install has no record yet (-1), which counts as off
		if(remember != 1)
			remember = 1;
		else
			remember = 0;
		// Saved immediately, so the choice survives a restart even if no login follows.
		Until.saveRecordByte("remember", remember);
	}

	public final void keyAction()
	{
		if(inputEnabled)		
		{			
			if(keyState[2])			
			{			
				keyState[2] = false;
				focusIndex--;

				// Moving up from row 0 wraps to row 2, and moving down from row 2 wraps to row 0.
				if(focusIndex < 0)				
				{				
					focusIndex = 2;				
				}				
				initButton();
				super.refresh();
			}			
			if(keyState[8])			
			{			
				keyState[8] = false;
				focusIndex++;

				if(focusIndex > 2)				
				{				
					focusIndex = 0;				
				}	
				super.refresh();
				initButton();
			}
			// remember where the touch started; a release only counts near that point
			if(CCanvas.isPointPress)
			{
				if(CCanvas.isPointArea(rePassword.x, rePassword.y-5,CustomFont.font5.stringWidth("Lưu tài khoản"), nhoImage.getHeight()/2))
				{
					offsetX = CCanvas.pointX;
					offsetY = CCanvas.pointY ;
				}
				else
				{
					if(CCanvas.isPointArea(userName.x, userName.y-getHeight(goctf1Image)/2, userName.w, userName.h))
					{
						offsetX = CCanvas.pointX;
						offsetY = CCanvas.pointY ;
					}
					if(CCanvas.isPointArea(passWord.x, passWord.y-getHeight(goctf1Image)/2, passWord.w, passWord.h))
					{
						offsetX = CCanvas.pointX;
						offsetY = CCanvas.pointY ;
					}
					if(CCanvas.isPointArea(rePassword.x, rePassword.y-getHeight(goctf1Image)/2, rePassword.w, rePassword.h)&& register)
					{
						offsetX = CCanvas.pointX;
						offsetY = CCanvas.pointY ;
					}
					// The hotline hit box starts at the left edge of the drawn hotline text, is 30
					// pixels tall from y=5, and is CCanvas.width wide, so it reaches past the
					// right edge.
					if(CCanvas.isPointArea(CCanvas.width - 5 - CustomFont.font2.stringWidth("Gọi Hotline : 19000000"), 5, CCanvas.width,  30))
					{
						offsetX = CCanvas.pointX;
						offsetY = CCanvas.pointY ;
					}
				}
			}
			if(CCanvas.isPointRelease)
			{
				if(CCanvas.isPointArea(CCanvas.width - 5 - CustomFont.font2.stringWidth("Gọi Hotline : 19000000"), 5, CCanvas.width,  30))
				{
					// A release counts only within 20 pixels across and 10 down of the recorded
					// press point: a press at (100,200) released at (115,205) acts, but a release
					// at (125,200) does not.
					if(CCanvas.pointX >= offsetX - 20 && CCanvas.pointX <= offsetX + 20
					&& CCanvas.pointY >= offsetY - 10 && CCanvas.pointY <= offsetY + 10)
					{
						hotLine();
					}
				}
				if(CCanvas.isPointArea(userName.x, userName.y-getHeight(goctf1Image)/2, userName.w, userName.h))
				{
					if(CCanvas.pointX >= offsetX - 20 && CCanvas.pointX <= offsetX + 20
					&& CCanvas.pointY >= offsetY - 10 && CCanvas.pointY <= offsetY + 10)
					{
						focusIndex = 0;
						initButton();
						userName.openEdit();
					}
				}
				if(CCanvas.isPointArea(passWord.x, passWord.y-getHeight(goctf1Image)/2, passWord.w, passWord.h))
				{
					if(CCanvas.pointX >= offsetX - 20 && CCanvas.pointX <= offsetX + 20
					&& CCanvas.pointY >= offsetY - 10 && CCanvas.pointY <= offsetY + 10)
					{
						focusIndex = 1;
						initButton();
						passWord.openEdit();
					}
				}
				
				if(!register)
				{
					if(CCanvas.isPointArea(rePassword.x, rePassword.y-5,CustomFont.font5.stringWidth("Lưu tài khoản"), nhoImage.getHeight()/2 - 2))
					{
						// The checkbox uses a tighter window of 10 by 5 pixels around the press
						// point.
						if(CCanvas.pointX >= offsetX - 10 && CCanvas.pointX <= offsetX + 10
						&& CCanvas.pointY >= offsetY - 5 && CCanvas.pointY <= offsetY + 5 )
						{
							focusIndex = 2;
							initButton();
						}
					}
				}
				else if(CCanvas.isPointArea(rePassword.x, rePassword.y-getHeight(goctf1Image)/2, rePassword.w, rePassword.h))
				{
					if(CCanvas.pointX >= offsetX - 20 && CCanvas.pointX <= offsetX + 20
					&& CCanvas.pointY >= offsetY - 10 && CCanvas.pointY <= offsetY + 10)
					{
						focusIndex = 2;
						initButton();
						rePassword.openEdit();
					}
				}
				// Resetting to -1 after every release means the next release needs its own press
				// inside a hit area.
				offsetY = -1;
				offsetX = -1;
			}
		}
		// The base key handling runs after this screen's own handling, unless keyActionBlocked is
		// set.
		if(!keyActionBlocked)
		{
			super.keyAction();
		}
	}

	public final void keyPressed(int keyCode)
	{
		// Key input goes to the text fields only while no alert box is active; the base handler
		// gets the key in every case.
		if(CCanvas.activeBox == null)
		{
			if(focusIndex == 0)
			{
				TextField.handleKeyInput();
			}
			else
			{
				TextField.handleKeyInput();
			}
		}
		super.keyPressed(keyCode);
	}
	
	@SuppressLint("DefaultLocale")
	protected final void login()
	{
		// The username is lowercased and trimmed before the empty check and the send; the password
		// is sent exactly as typed.
		String un = userName.getText().toLowerCase().trim();	
		String pw = passWord.getText();
		TerrainMidlet.instance.getAgent();
		if(un.equals(""))
		{
			CCanvas.alert(GameString.noUsername());
			return;
		}
		else if(pw.equals(""))
		{
			CCanvas.alert(GameString.noPassword(), new ICommand()
			{
				
				@Override
				public void action()
				{
					CCanvas.activeBox = null;
					CCanvas.loginDisplay.focusIndex = 1;
					CCanvas.loginDisplay.passWord.drawKhung = true;
				}
			});
			// The alert is made the active box so that keyPressed stops feeding keys to the text
			// fields until its callback clears activeBox.
			CCanvas.activeBox = CCanvas.alertBox;
			return;
		}
		// When connect() runs, its provider, agent and hello messages go out before the login
		// message built below.
		if(!Session_ME.gI().isConnected())
		{
			connect();
		
		}
		else
		{
			CCanvas.alertCancel(GameString.dangDangNhap());
		}
		// Message 1 carries the username, the password and a fixed third string, written in that
		// order.
		Message m = new Message(1);
		try
		{
			m.writer().writeUTF(un);
			m.writer().writeUTF(pw);
			m.writer().writeUTF("2.3.0");
		}
		catch(IOException e)
		{
		}
		MessageSender.gI().session.sendMessage(m);
		// cleanup() runs only after sendMessage has taken the message.
		m.cleanup();
		Until.log("SendM_LOGIN");
		// Equipment lists are emptied so data that arrives after this login does not mix with
		// earlier entries.
		EquipmentDisplay.allEntries.clear();
		CCanvas.equipDisplay.entrys.clear();
	}

	public final void paint(Graphics g)
	{
		ServerDisplay.drawBackground(g);
		g.drawBitmap(loginImage, CCanvas.width/2, CCanvas.height/2 + addKhungY , Graphics.VCENTER | Graphics.HCENTER);
		CustomFont.font2.drawString(g, "Gọi Hotline : 19000000", CCanvas.width - 5 , getHeight(serverSelect1Image)/2 - CustomFont.font2.getHeight()/2 + 2, 1);
		// Draws a 1-pixel line under the hotline text, as wide as that text.
		g.setColor(-16777215);
		g.fillRect(CCanvas.width - 5 - CustomFont.font2.stringWidth("Gọi Hotline : 19000000"), getHeight(serverSelect1Image)/2+CustomFont.font2.getHeight()/2 + 5, CustomFont.font2.stringWidth("Gọi Hotline : 19000000"), 1);
		CustomFont.font5.drawString(g, GameString.username(), txtFieldX + 15, userName.y - CustomFont.font5.getHeight()/2, 1);
		userName.paint(g);
		CustomFont.font5.drawString(g, GameString.password(), txtFieldX + 15, passWord.y - CustomFont.font5.getHeight()/2, 1);
		passWord.paint(g);
		if(!register)
		{
			CustomFont.font5.drawString(g, "Lưu tài khoản", rePassword.x+getWidth(nhoImage)+5,  rePassword.y - CustomFont.font2.getHeight()/2 -2, 0);
			// nhoImage holds two stacked frames: the bottom half is drawn when remember is 1 and
			// the top half otherwise.
			if(remember == 1)
			{
				g.drawRegion(nhoImage, 0, nhoImage.getHeight()/2, nhoImage.getWidth(), nhoImage.getHeight()/2, 0, rePassword.x + getWidth(nhoImage)/2, rePassword.y, 3);
			}
			else
				g.drawRegion(nhoImage, 0, 0, nhoImage.getWidth(), nhoImage.getHeight()/2, 0, rePassword.x + getWidth(nhoImage)/2, rePassword.y, 3);
		}
		else
		{
			CustomFont.font5.drawString(g, GameString.nhapLai(), txtFieldX + 15, rePassword.y - CustomFont.font2.getHeight()/2, 1);
			rePassword.paint(g);
		}
		super.drawButton(g);
		g.drawBitmap(nhanVatImage, CCanvas.width, CCanvas.height, Graphics.BOTTOM | Graphics.VRIGHT);
		// buttons2[2] is set only by show(), and the chosen server's name is drawn next to that
		// button.
		if(buttons2[2] != null)
		{
			CustomFont.font2.drawString(g, ServerDisplay.name[ServerDisplay.select]	, buttons2[2].x + serverSelect1Image.getWidth(), getHeight(serverSelect1Image)/2 - CustomFont.font2.getHeight()/2+2, 0);
		}
	}

	@SuppressLint("DefaultLocale")
	protected final void register()
	{
		// Checks run in order (empty username, empty password, then matching repeat) and stop at
		// the first failure, each with its own alert.
		String user = userName.getText().toLowerCase().trim();
		String pass = passWord.getText();
		TerrainMidlet.instance.getAgent();
		if(user.equals(""))
		{
			CCanvas.alert(GameString.enterNewUsername());
		}
		else if(pass.equals(""))
		{
			CCanvas.alert(GameString.enterNewPassword(), new ICommand()
			{	
				@Override
				public void action()
				{
					focusIndex = 1;
					passWord.drawKhung = true;
					right = backBtn;
					CCanvas.destroyAlert();
				}
			});
		}
		else if(CCanvas.loginDisplay.rePassword.getText().equals(CCanvas.loginDisplay.passWord.getText()))
		{
			if(!Session_ME.gI().isConnected())
			{
				connect();
			}
			else
				CCanvas.alertCancel(GameString.xincho());
			// Sent after connect() when there was no connection, so the register request follows
			// that handshake.
			MessageSender.gI().register(user, pass);
		}
		else
			CCanvas.alert(GameString.passwordMismatch(), new ICommand()
			{
				
				@Override
				public void action()
				{
					CCanvas.destroyAlert();
					focusIndex = 1;
					// On a mismatch the password is cleared and refocused; the repeat field keeps
					// its text.
					passWord.setText("");
					passWord.drawKhung = true;
					right = backBtn;
				}
			});
		
	}
	
	public void show()
	{
		register = false;
		// The button's images follow the current server index: set 1 for index 0, set 2 for any
		// other.
		selectServer = new GameButton(ServerDisplay.select == 0 ?serverSelect1Image : serverSelect2Image,
		ServerDisplay.select == 0 ? serverSelect1FImage : serverSelect2FImage, new ICommand()
		{
			
			@Override
			public void action()
			{
				myEditText.visible = false;
				Session_ME.gI().close();
				// Unlike the back button, this opens the server display without passing a previous
				// display.
				CCanvas.serverDisplay.show();
				CCanvas.destroyAlert();
			}
		});
		selectServer.x = 35;
		selectServer.y = getHeight(serverSelect1Image)/2+5;
		buttons2[2] = selectServer;
		if(!introPlayed )
		{
			introPlayed = true;
		       SoundPlayer.play(14);
		}
		super.show();
	}
	
	public void update()
	{
	     // The background animation is advanced through ServerDisplay, the same as on the server
	     // screen.
	     ServerDisplay.updateBackground();
	     super.update();
	}
}
