/*
 * The fields are set from outside and show decides whether the download button appears, so url
 * must be filled in before show is called. paint draws the menu backdrop, the title and the text
 * wrapped to the screen width minus 40. The back button returns to the game menu.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.SoundPlayer;

import android.content.Intent;
import android.net.Uri;

/**
 * Event / download page that takes the place of the main menu's event entry while enabled. The
 * server sets enabled, title (also the menu label), text and url; "Tải về" opens url.
 */
public final class DownGameDisplay extends CustomDisplay {
	public boolean enabled;
	public String title = "";
	public String text = "";
	public String url;
	private GameButton downButton;

	public DownGameDisplay() {
		buttons2[0] = new GameButton(backImage, new ICommand() {
			public void action() {
				CCanvas.gameMenuDisplay.show();
			}
		});
		buttons2[0].imageSelect = backfImage;
		buttons2[0].x = CustomMapDisplay.backBtnX;
		buttons2[0].y = CustomMapDisplay.backBtnY;
		right = buttons2[0];
		downButton = new GameButton("Tải về", new ICommand() {
			public void action() {
				// A null or empty url does nothing.
				if (url != null && !url.equals("")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					// Sound is stopped before the view intent hands control to another activity.
					SoundPlayer.stop();
					CCanvas.activity.startActivity(intent);
				}
			}
		});
		downButton.x = CCanvas.width / 2;
		downButton.y = CCanvas.height - getHeight(buttonnImage) / 2 - 10;
	}

	public void show() {
		// The button slot is reset on each show, so a url that is later cleared also removes the
		// button.
		buttons2[1] = url != null && !url.equals("") ? downButton : null;
		super.show();
	}

	public void paint(Graphics g) {
		Background.paintBackground(g);
		GameMenuDisplay.drawCloudsBottom(g);
		CustomFont.font14.drawString(g, title, CCanvas.width / 2, 10, 2);
		// Lines are wrapped to the screen width minus 40 and spaced at the font height plus 3.
		String[] lines = CustomFont.font2.cutString(text, CCanvas.width - 40);
		int y = 20 + CustomFont.font14.getHeight();
		for (int i = 0; i < lines.length; i++) {
			CustomFont.font2.drawString(g, lines[i], CCanvas.width / 2, y, 2);
			y += CustomFont.font2.getHeight() + 3;
		}
		super.paint(g);
	}
}
