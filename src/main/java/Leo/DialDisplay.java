/*
 * The spin button sets spinning and asks the server; from then on update moves the light one cell
 * every delay ticks. While stepsLeft is -1 the light runs at full speed with no end. setResult
 * turns the server's cell into a step count, and the last ten steps slow the light down until it
 * stops on that cell and the stored text is shown. The back button only stops the light and shows
 * the menu.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;

/**
 * Lucky dial ("Quay số"): twelve numbered cells in a ring and a light that runs round them. "Quay"
 * asks the server for a spin and starts the light; setResult gives the cell the server drew, the
 * light slows down and stops on it, and the result text is shown.
 */
public final class DialDisplay extends CustomDisplay {
	private static final int N = 12;
	/**
	 * stepsLeft = -1 means the light is still waiting for the server; 0 means it stops on the next
	 * move.
	 */
	private int pos, tick, delay = 1, stepsLeft = -1;
	private boolean spinning;
	private String result;
	private GameButton spinButton;

	public DialDisplay() {
		buttons2[0] = new GameButton(backImage, new ICommand() {
			public void action() {
				spinning = false;
				CCanvas.gameMenuDisplay.show();
			}
		});
		buttons2[0].imageSelect = backfImage;
		buttons2[0].x = CustomMapDisplay.backBtnX;
		buttons2[0].y = CustomMapDisplay.backBtnY;
		right = buttons2[0];
		spinButton = new GameButton("Quay", new ICommand() {
			public void action() {
				// Presses are ignored while the light is running, so only one request is sent per
				// spin.
				if (!spinning) {
					spinning = true;
					delay = 1;
					stepsLeft = -1;
					MessageSender.gI().spinDial();
				}
			}
		});
		spinButton.x = CCanvas.width / 2;
		spinButton.y = CCanvas.height - getHeight(buttonnImage) / 2 - 10;
		buttons2[1] = spinButton;
	}

	/**
	 * The server's answer: index 0..11 is the cell drawn; -1 (refused, e.g. not enough money) stops
	 * at once. text is shown when the light stops.
	 */
	public void setResult(byte index, String text) {
		result = text;
		if (index < 0) {
			spinning = false;
			CCanvas.alert(text);
		} else {
			// Two full turns plus the forward distance to the cell; for example, pos = 5 and index
			// = 2 give 24 + 9 = 33 steps, and 5 + 33 lands on 2.
			stepsLeft = 2 * N + (index - pos + N) % N;
		}
	}

	public void update() {
		if (spinning && ++tick >= delay) {
			tick = 0;
			// The stop comes one tick after the last step, with pos already on the drawn cell.
			if (stepsLeft == 0) {
				spinning = false;
				stepsLeft = -1;
				CCanvas.alert(result);
				return;
			}
			pos = (pos + 1) % N;
			if (stepsLeft > 0) {
				stepsLeft--;
				// Over the last ten steps the delay grows from 2 to 11 ticks; after the final step
				// it is 11 ticks before the result shows.
				delay = stepsLeft < 10 ? 11 - stepsLeft : 1;
			}
		}
	}

	public void paint(Graphics g) {
		Background.paintBackground(g);
		GameMenuDisplay.drawCloudsBottom(g);
		CustomFont.font14.drawString(g, GameString.quaySo(), CCanvas.width / 2, 10, 2);
		int cx = CCanvas.width / 2;
		int cy = CCanvas.height / 2;
		// The radius fits the smaller of the width and the height minus two button heights, less
		// half a cell and 10 px.
		int r = Math.min(CCanvas.width, CCanvas.height - 2 * getHeight(buttonnImage)) / 2 - getHeight(khungImage) / 2 - 10;
		for (int i = 0; i < N; i++) {
			// Cells are 30° apart, starting at 270°; the >> 10 divides the Until.cos and Until.sin
			// products by 1024.
			int a = (270 + i * 360 / N) % 360;
			int x = cx + (Until.cos(a) * r >> 10);
			int y = cy + (Until.sin(a) * r >> 10);
			g.drawBitmap(khungImage, x, y, Graphics.VCENTER | Graphics.HCENTER);
			if (i == pos) {
				g.drawBitmap(selectImage, x, y, Graphics.VCENTER | Graphics.HCENTER);
			}
			CustomFont.font2.drawString(g, String.valueOf(i + 1), x, y - CustomFont.font2.getHeight() / 2, 2);
		}
		CustomFont.font2.drawString(g, TerrainMidlet.myUser.xu + GameString.xu() + " - " + TerrainMidlet.myUser.luong
				+ GameString.luong(), cx, cy - CustomFont.font2.getHeight() / 2, 2);
		super.paint(g);
	}
}
