/*
 * A single-line text input drawn from a left cap, a right cap and a tiled middle bitmap. The text
 * is clipped inside it and scrolled sideways so the caret stays in view. setText and backspace
 * change the text, rebuild the star mask used when type is 2, and recompute scrollX. tick drives
 * the caret blink and the mask-reveal countdown, and paint reads all of that shared state.
 * openEdit hands editing to a native myEditText, copying the position, text, type and length limit
 * into it.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;
import Leo.MA2.V9HPCU.myEditText;

public final class TextField{
    public int x;
    public int y;
    public int w = 100;
    public int h = 35;
    public int fieldId;
    public boolean drawKhung;
	private int caretPos = 0;
	private String textMarkSao = "";
	private GameButton backspace;
	private String text = "";
	private CustomDisplay display;
	private static CustomFont font = CustomFont.font5;
	/**
	 * This field is static, so each new field's init recomputes it for every field. Its value is
	 * the width of "ABC" in font plus 5, and it serves as a margin in the scroll bounds.
	 */
	private static int stringGap;
	private int tickCount = 0;
	private int maxInput = 500;
	private int scrollX = 0;
	/**
	 * While this is positive, the mask shows the character before the caret and paint hides the
	 * caret.
	 */
	private int markDelay = 0;
	private int caretTimer = 10;
	private int type = 0;
	private String shownText = "";
	private myEditText txtEdit;
	public TextField() {
		this.text = "";
		init();
	}
	public TextField(CustomDisplay display) {
		this.display = display;
		this.text = "";
		init();
	}
	public static boolean alwaysTrue(){
	    return true;
	}
	// Adjusts the horizontal scroll so the caret position stays inside the visible field.
	private void updateScrollOffset() {
	    shownText = type == 2 ? textMarkSao : text; 
		// When the text is scrolled left but its end would leave a gap before the right cap,
		// scrollX is pulled back so the end of the text sits near the right edge.
		if(scrollX < 0 && CustomFont.font2.stringWidth(shownText) + scrollX<w + CustomDisplay.getWidth(CustomDisplay.goctf2Image)-17-stringGap) {
			scrollX = w + CustomDisplay.getWidth(CustomDisplay.goctf2Image)-10-stringGap-CustomFont.font2.stringWidth(shownText);
		}
		// If the caret would fall at or left of the field start, scrolling puts it 40 px in from
		// the left. For example, a prefix 100 px wide gives scrollX -60.
		if(scrollX + CustomFont.font2.stringWidth(shownText.substring(0, caretPos))<=0) {
			scrollX = -CustomFont.font2.stringWidth(shownText.substring(0, caretPos));
			scrollX += 40;
		}
		else
		if(scrollX+CustomFont.font2.stringWidth(shownText.substring(0, caretPos))>=w+CustomDisplay.getWidth(CustomDisplay.goctf2Image)-12-stringGap) {
			scrollX = w+CustomDisplay.getWidth(CustomDisplay.goctf2Image)-10-stringGap-CustomFont.font2.stringWidth(shownText.substring(0,caretPos))-8;
		}
		// scrollX never goes above zero, so short text always starts at the left edge.
		if(scrollX>0) {
			scrollX = 0;
		}
	}

	
	private void init() {
		backspace = new GameButton("", new ICommand() {
			@Override
			public final void action() {
				TextField.this.backspace();
			}
		}, CustomDisplay.halfWidthOffset, CustomDisplay.bottomBarY);
		if (display != null) {
			display.right = backspace;
		}
		stringGap = font.stringWidth("ABC") + 5;
		TerrainMidlet.textFields.add(this);
		fieldId = TerrainMidlet.getTextFieldId();
	}

	private void initTxtMarkSao() {
	    if(type == 2){
	        textMarkSao = "";
	        for(int i = 0; i < text.length(); i++){
	            textMarkSao += "*";
	        }
	        if(markDelay > 0 && caretPos > 0) {
	            // While markDelay runs, the mask shows the character just before the caret in
	            // clear text, e.g. text "abc" with caretPos 3 gives "**c".
	            textMarkSao = textMarkSao.substring(0, caretPos - 1) + text.charAt(caretPos - 1) + textMarkSao.substring(caretPos, textMarkSao.length());
            }
	    }
	}
	
	public final void backspace() {
		// Deletes the character before the caret and nothing at position 0. For example, "abcd"
		// with the caret at 2 becomes "acd" with the caret at 1.
		if ((caretPos > 0) && (text.length() > 0)) {
			text = text.substring(0, caretPos - 1) + text.substring(caretPos, text.length());
			caretPos--;
			initTxtMarkSao();
			updateScrollOffset();
		}
	}

	// Advances the caret blink counter and the password mask timers.
	public final void tick() {
		tickCount++;
		if(markDelay > 0) {
		    markDelay--;
		    if(markDelay == 0)
		        initTxtMarkSao();
     	}
		if(caretTimer > 0)
		    caretTimer--;
	}
	
	public final String getText() {
		return this.text;
	}

	public final void openEdit() {
		myEditText.visible = true;
		// The native box is given this field's width and a fixed height of 30.
		txtEdit = new myEditText(CCanvas.activity, w, 30);
		txtEdit.setPosition(x, y);
		if (text != null) {
			txtEdit.setText(text);
		}	
		txtEdit.setmyInputType(type);		
		txtEdit.setMaxTextInput(maxInput);
		txtEdit.setVisible(true);
		txtEdit.id = fieldId;
		CCanvas.activity.updateEditText(1, txtEdit);
	}

	public final void paint(Graphics g) {
	    shownText = type == 2 ? textMarkSao : text; 
		g.setClip(0, 0, CCanvas.width + 20, CCanvas.height);
		g.setColor(-8947849);
		int x = this.x;
		int y = this.y;
		int width = this.w;
		
		int cornerW = CustomDisplay.getWidth(CustomDisplay.goctf1Image);
		int cornerH = CustomDisplay.getHeight(CustomDisplay.goctf1Image);
		g.drawBitmap(CustomDisplay.goctf1Image, x, y - cornerH / 2, 0);
		g.drawBitmap(CustomDisplay.goctf2Image, x + width - cornerW, y - cornerH / 2, 0);
		for (int i = 0; i < (width - cornerW * 2) / CustomDisplay.getWidth(CustomDisplay.goctf3Image) + 1; i++) {
			g.drawBitmap(CustomDisplay.goctf3Image, x + cornerW + i * CustomDisplay.getWidth(CustomDisplay.goctf3Image), y-CustomDisplay.getHeight(CustomDisplay.goctf3Image) / 2, 0);
		}
		g.setClip(x + 2, y - cornerH / 2, width, CustomDisplay.getHeight(CustomDisplay.goctf3Image));
		// Text that is not masked is drawn a quarter of a font height higher than masked text.
		CustomFont.font2.drawString(g, shownText, scrollX +  x+6, y-CustomFont.font2.getHeight() / 2-(type == 2 ? 0 : CustomFont.font2.getHeight() / 4)+1, 0);
		// The caret stays solid while caretTimer is positive and blinks after that.
		// tickCount/5%10>4 holds for ticks 25–49 of every 50, so the caret is hidden for half of
		// each cycle.
		if (drawKhung && markDelay == 0 && (caretTimer > 0 || (tickCount / 5 % 10 > 4))) {
			g.setColor(-6382478);
			g.fillRect(scrollX + 4 + x + CustomFont.font1.stringWidth(shownText.substring(0, caretPos)) - 1 + (5), y + 4 - cornerH / 2, 2, cornerH - 8);
		}
		// Widens the clip again so that later drawing isn't cut to the field box.
		g.setClip(0, 0, 2000, 2000);
	}
	public final void setText(String text) {
		// A null argument leaves the field unchanged. Otherwise the caret moves to the end, and
		// updateScrollOffset then scrolls that end into view.
		if (text != null) {
			this.text = text;
			this.shownText = text;
			initTxtMarkSao();
			caretPos = text.length();
			updateScrollOffset();
		}
	}
	public final void setType(int type) {
		this.type = type;
	}

	/** Closes the native text box, keeping what was typed. */
	public static void clearFocus() {
		myEditText.visible = false;
	}

	/** Takes the text typed so far in the native text box into its field. */
	public static void handleKeyInput() {
		TerrainMidlet.syncEditText();
	}
}
