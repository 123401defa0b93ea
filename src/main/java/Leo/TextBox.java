/*
 * init lays out a modal input dialog and show displays it by making it CCanvas.activeBox. init
 * must run before show, since it sizes the box from the wrapped prompt and creates the ok and
 * cancel buttons. Both buttons hide the native edit box before running the caller's command, and
 * update reopens it when the field is tapped. paint resets clip and translation so the box draws
 * in screen coordinates over whatever screen is behind it.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.myEditText;

/**
 * A one-line input box: a prompt, a TextField typed into through the native edit box, and ok /
 * cancel buttons. The ok and cancel commands decide whether the box closes.
 */
public final class TextBox extends Box {
	public TextField textField;
	/**
	 * Wrapped prompt lines; empty before init, so paint then draws no text rows.
	 */
	private String[] prompt = new String[0];
	/**
	 * Top of the box and its total height, both set by init.
	 */
	private int y, h;

	public TextBox() {
		textField = new TextField();
	}

	/**
	 * type: 0 text, 1 number, 2 password, 3 account-style text.
	 */
	public void init(String text, final ICommand ok, final ICommand cancel, int type) {
		// Wraps the prompt to the field's width of eight tab2 tiles, inside a box ten tiles wide.
		prompt = CustomFont.font15.cutString(text, CustomDisplay.getWidth(CustomDisplay.tab2Image) * 8);
		textField.setType(type);
		// Each init clears the previous entry.
		textField.setText("");
		// Rows are the prompt lines plus three; e.g. a two-line prompt gives 5 rows of tab4 height
		// plus the top and bottom pieces.
		int rows = prompt.length + 3;
		h = CustomDisplay.getHeight(CustomDisplay.tab1Image) + CustomDisplay.getHeight(CustomDisplay.tab6Image)
				+ rows * CustomDisplay.getHeight(CustomDisplay.tab4Image);
		// Centres the box, then lifts it by one yes-button height.
		y = CCanvas.height / 2 - h / 2 - CustomDisplay.getHeight(CCanvas.yesImage);
		int boxW = CustomDisplay.getWidth(CustomDisplay.tab2Image) * 10;
		textField.w = CustomDisplay.getWidth(CustomDisplay.tab2Image) * 8;
		textField.x = CCanvas.width / 2 - textField.w / 2;
		// The field sits below the prompt lines, each font height plus 3 px, and textField.y is
		// its vertical centre, matching the hit test in update.
		textField.y = y + CustomDisplay.getHeight(CustomDisplay.tab1Image) + prompt.length * (CustomFont.font15.getHeight() + 3)
				+ textField.h / 2 + 5;
		left = new GameButton(CCanvas.yesImage, new ICommand() {
			public void action() {
				myEditText.visible = false;
				ok.action();
			}
		});
		left.imageSelect = CCanvas.yesfImage;
		right = new GameButton(CCanvas.noImage, new ICommand() {
			public void action() {
				myEditText.visible = false;
				cancel.action();
			}
		});
		right.imageSelect = CCanvas.nofImage;
		// Both buttons share one row near the bottom edge, a quarter of the box width left and
		// right of centre.
		int by = y + h - CustomDisplay.getHeight(CustomDisplay.goc7Image2) / 2 - CustomDisplay.getHeight(CCanvas.yesImage);
		left.x = CCanvas.width / 2 - boxW / 4;
		left.y = by;
		right.x = CCanvas.width / 2 + boxW / 4;
		right.y = by;
		// No middle button, so only ok and cancel act.
		mid = null;
	}

	/**
	 * Shows the box over the screen (closing any menu) and opens the native edit box on the field.
	 */
	public void show() {
		// Hides any open menu before the box takes over.
		CCanvas.menuMNG.show = false;
		CCanvas.activeBox = this;
		textField.openEdit();
	}

	public void update() {
		textField.tick();
		// A release inside the field's rectangle, h tall and centred on textField.y, reopens the
		// native editor, e.g. after it was closed.
		if (CCanvas.isPointRelease && CCanvas.isPointArea(textField.x, textField.y - textField.h / 2, textField.w, textField.h)) {
			textField.openEdit();
		}
		super.update();
	}

	public void paint(Graphics g) {
		// A 2000 × 2000 clip and zeroed translation let the box draw in screen space whatever the
		// previous painter left set.
		g.setClip(0, 0, 2000, 2000);
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		CustomDisplay.drawTabLogin(g, y, 10, prompt.length + 3);
		int py = y + CustomDisplay.getHeight(CustomDisplay.tab1Image);
		for (int i = 0; i < prompt.length; i++) {
			CustomFont.font15.drawString(g, prompt[i], CCanvas.width / 2, py, 2);
			py += CustomFont.font15.getHeight() + 3;
		}
		textField.paint(g);
		// The clip is reset again after the field is drawn, before the buttons paint.
		g.setClip(0, 0, 2000, 2000);
		super.paint(g);
	}
}
