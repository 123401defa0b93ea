/*
 * Draws the user's achievement screen: name with clan icon, cup count and label, xu and luong
 * totals, a level line and an experience bar. The numbers come from public fields set from
 * outside, plus the user's name, level and `lvPercen`, and the back button returns to the game
 * menu.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;

import android.graphics.Bitmap;

public final class ProfileDisplay extends CustomDisplay {
	/**
	 * The level line shows `levelPercent` plus `bonusPercent`, while the bar's fill uses the
	 * user's `lvPercen`.
	 */
	public int levelPercent, bonusPercent, xu, luong, currentExp, maxExp;

	public String cupLabel;
	public Bitmap clanIcon;
	public int cup;

	public ProfileDisplay() {
		this.buttons2[0] = new GameButton(backImage, new ICommand() {
			@Override
			public void action() {
				CCanvas.gameMenuDisplay.show();
			}
		});
		this.buttons2[0].imageSelect = backfImage;
		// Puts the back button in the top-left corner with a 5 px margin.
		this.buttons2[0].x = getWidth(backImage) / 2 + 5;
		this.buttons2[0].y = getHeight(backImage) / 2 + 5;
		this.right = this.buttons2[0];
	}

	public void keyAction() {
		super.keyAction();
	}

	public void paint(Graphics g) {
		Background.paintDefault(g);
		GameMenuDisplay.paintProfileBackground(g);
		int y = 10;
		CustomFont.font14.drawString(g, "THÀNH TÍCH", CCanvas.width / 2, 10, 2);
		y += CustomFont.font14.getHeight() + 10;
		String pName = TerrainMidlet.myUser.name;
		if (this.clanIcon != null) {
			g.drawBitmap(this.clanIcon, CCanvas.width / 2 - CustomFont.font3.stringWidth(pName) / 2 - 20, y, 0);
		}
		CustomFont.font3.drawString(g, pName, CCanvas.width / 2, y, 2);
		y += CustomFont.font3.getHeight() + 5;
		String s = "" + this.cup;
		// Places the cup image 20 px left of the centered cup number.
		g.drawBitmap(cupImage, CCanvas.width / 2 - CustomFont.font3.stringWidth(s) / 2 - 20, y, Graphics.TOP | Graphics.VRIGHT);
		
		CustomFont.font3.drawString(g, "" + this.cup, CCanvas.width / 2, y + cupImage.getHeight() / 2, 2);
		y += cupImage.getHeight() + 5;
		CustomFont.font3.drawString(g, "(" + this.cupLabel + ")", CCanvas.width / 2, y, 2);
		y += CustomFont.font3.getHeight() + 10;
		CustomFont.font1.drawString(g, "" + this.xu + GameString.xu() + " - " + this.luong + GameString.luong(), CCanvas.width / 2, y, 2);
		y += CustomFont.font1.getHeight() + 10;
		// The "+" is added only for a sum of zero or more, because a negative sum already carries
		// "-". For example, level 12 with 30 and 5 gives ": 12 +35%".
		String levelString = GameString.cap() + ": " + TerrainMidlet.myUser.level + (this.levelPercent + this.bonusPercent >= 0 ? " +" : " ") + (this.levelPercent + this.bonusPercent) + "%";
		CustomFont.font3.drawString(g, levelString, CCanvas.width / 2, y, 2);
		y += CustomFont.font3.getHeight() + 5;
		int pLevelW = (int) (152.0F * CCanvas.screenScale);
		int pLevelH = (int) (17.0F * CCanvas.screenScale);
		g.setColor(-15255234);
		g.fillRect(CCanvas.width / 2 - pLevelW / 2, y, pLevelW, pLevelH);
		g.setColor(-14399123);
		g.fillRect(CCanvas.width / 2 - pLevelW / 2 + 1, y + 1, pLevelW - 2, pLevelH - 2);
		g.setColor(-9399);
		// The fill is lvPercen% of the inner width; 150 inner pixels at 40 give 60.
		g.fillRect(CCanvas.width / 2 - pLevelW / 2 + 1, y + 1, (pLevelW - 2) * TerrainMidlet.myUser.lvPercen / 100, pLevelH - 2);
		CustomFont.font3.drawString(g, "" + this.currentExp + "/" + this.maxExp, CCanvas.width / 2, y + pLevelH / 2, 2);
		super.paint(g);
	}

	public void update() {
		super.update();
	}
}
