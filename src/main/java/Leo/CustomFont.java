/*
 * Wraps an Android Paint that uses the bundled Font2.ttf asset, with its text size scaled by
 * CCanvas.screenScale, and offers measuring, word wrapping and styled drawing. The static font1 to
 * font21 slots hold shared instances. drawString picks a style by comparing this against those
 * slots by identity, so an instance not stored in one of the listed slots draws nothing. cutString
 * measures with stringWidth, which uses the same paint, so wrapped lines match what drawString
 * renders. TerrainMidlet.assetMNG and CCanvas.screenScale must be set before any instance is
 * built.
 */
package Leo;

import Leo.MA2.V9HPCU.CCanvas;
import Leo.MA2.V9HPCU.TerrainMidlet;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

public final class CustomFont {

	// =============================================================================
	// public static
	// =============================================================================

	/****************************************************************************
	 * declare fonts
	 * 
	 ****************************************************************************/
	public static CustomFont font1;
	public static CustomFont font2;
	public static CustomFont font3;
	public static CustomFont font4;
	public static CustomFont font5;
	public static CustomFont font6;
	public static CustomFont font7;
	public static CustomFont font8;
	public static CustomFont font9;
	public static CustomFont font10;
	public static CustomFont font11;
	public static CustomFont font12;
	public static CustomFont font13;
	public static CustomFont font14;
	public static CustomFont font15;
	public static CustomFont font16;
	public static CustomFont font17;
	public static CustomFont font18;
	public static CustomFont font19;
	public static CustomFont font20;
	public static CustomFont font21;

	// ============================================================================
	// instance variables
	// ============================================================================

	// paint used to render text
	private Paint paint = new Paint();
	// scaled text size of the font
	private int height;

	// =============================================================================
	// public
	// =============================================================================

	public CustomFont(int color, int size, boolean subpixel) {
		// A new Typeface is loaded from the asset manager on every construction, so assetMNG must
		// already be available.
		paint.setTypeface(Typeface.createFromAsset(TerrainMidlet.assetMNG, "fonts/Font2.ttf"));
		paint.setColor(color);
		// Going through setTextSize keeps height and the paint size in step, e.g. size 10 at
		// screenScale 1.5 gives height 15.
		setTextSize(size);
		// Subpixel text is only ever switched on here; passing false keeps the Paint default.
		if (subpixel)
			paint.setSubpixelText(true);
	}

	public CustomFont() {
		paint.setTypeface(Typeface.createFromAsset(TerrainMidlet.assetMNG, "fonts/Font2.ttf"));
		// Uses the Paint's existing default text size as the base and scales it; the colour stays
		// at the Paint default.
		setTextSize(paint.getTextSize());
	}

	// scales the size by the screen scale and applies it to the paint
	private void setTextSize(float size) {
		// The cast truncates, e.g. 11 * 1.5 = 16.5 becomes 16, and the paint gets this truncated
		// value rather than the exact product.
		height = (int) (size * CCanvas.screenScale);
		paint.setTextSize(height);
	}

	/****************************************************************************
	 * replace all string that are same as target from src by new string that is rep
	 * 
	 * @param src
	 *            : the string body
	 * @param target
	 *            : the string need to replace
	 * @param rep
	 *            : the repace string
	 * @return the result string
	 ****************************************************************************/
	public static String replace(String src, String target, String rep) {
		// Scans left to right and resumes after each match, so matches never overlap:
		// replace("aaa", "aa", "X") gives "Xa", and replace("a-b-c", "-", "+") gives "a+b+c".
		String result = "";
		int index = src.indexOf(target);
		int start = 0;
		int targetLen = target.length();
		while (index != -1) {
			result = result + src.substring(start, index) + rep;
			start = index + targetLen;
			index = src.indexOf(target, start);
		}
		// Appends the tail after the last match; with no match this is the whole of src.
		result += src.substring(start, src.length());
		return result;
	}

	/**
	 * @param text
	 *            : text need to cut
	 * @param lineW
	 *            : the maximum length of the line after cut
	 * @return the lines of the cut text
	 */
	public final String[] cutString(String text, int lineW) {
		ArrayList<String> textCut = new ArrayList<String>();
		String line;
		int i = 0;
		int lineStart = 0;
		int len = text.length();

		// Text of zero or one character skips wrapping and comes back as a single-element array.
		if (len > 1) {
			line = "";
			while (true) {
				// Grows the line one character at a time until its measured width reaches lineW.
				// The checks look at the next character, so the loop stops just before a '\n' or
				// once i reaches the last index.
				while (stringWidth(line) < lineW) {
					line += text.charAt(i);
					i++;
					if (text.charAt(i) == '\n')
						break;
					if (i >= len - 1) {
						i = len - 1;
						break;
					}
				}

				// If the cut is on a '\n' or the character after it is a space, the cut already
				// sits on a word boundary.
				if (i != len - 1) {
					if (text.charAt(i) == '\n' || text.charAt(i + 1) == ' ')
						;
					else {
						// Walks back from the cut to the last character that ends a word, meaning
						// the next character is a space and this one is not. It also stops at a
						// newline or at lineStart.
						int j = i;
						while (text.charAt(j + 1) != '\n'
								&& (!(text.charAt(j + 1) == ' ') || (text.charAt(j) == ' '))
								&& j != lineStart)
							j--;
						// If the walk reached lineStart, the line is one unbroken word, so the
						// hard cut at i is kept.
						if (j != lineStart)
							i = j;
					}
				}

				// The line includes the character at i, so a break on a newline keeps that '\n' at
				// the end of the line.
				textCut.add(text.substring(lineStart, i + 1));
				if (i == len - 1)
					break;
				i++;
				// Skips the spaces after the cut so the next line does not start with blanks.
				while (i != len - 1) {
					if ((text.charAt(i) == ' '))
						i++;
					else
						break;
				}
				// A single character left after the cut is its own last line.
				if (i == len - 1) {
					if (text.charAt(i) != ' ')
						textCut.add(text.substring(i));
					break;
				}
				// The next line begins at the first non-space character after the cut.
				lineStart = i;

				line = "";
			}
		} else {
			return new String[] { text };
		}
		// Copies the list into a plain array in line order.
		String[] result = new String[textCut.size()];

		for (i = 0; i < textCut.size(); i++) {
			result[i] = textCut.get(i);
		}
		return result;
	}

	/**
	 * Suppresses the lint warning for toUpperCase() without an explicit locale.
	 */
	@SuppressLint("DefaultLocale")
	public final void drawString(Graphics g, String str, int x, int y, int align) {
		// A null string draws nothing.
		if (str == null)
			return;
		// Each branch compares against a static slot by reference. For font12 and font13 the text
		// is upper-cased, and eight black copies at one-pixel offsets around (x, y + 7) form an
		// outline before the coloured fill.
		if (this == font12) {
			paint.setColor(0xff000000);
			g.drawString(str.toUpperCase(), x + 1, y + 8, align, paint);
			g.drawString(str.toUpperCase(), x - 1, y + 6, align, paint);
			g.drawString(str.toUpperCase(), x - 1, y + 8, align, paint);
			g.drawString(str.toUpperCase(), x + 1, y + 6, align, paint);


			g.drawString(str.toUpperCase(), x, y + 8, align, paint);
			g.drawString(str.toUpperCase(), x, y + 6, align, paint);
			g.drawString(str.toUpperCase(), x - 1, y + 7, align, paint);
			g.drawString(str.toUpperCase(), x + 1, y + 7, align, paint);

			paint.setColor(0xff00ffff);
			g.drawString(str.toUpperCase(), x , y + 7,align, paint);
		} else if (this == font13) {
			paint.setColor(0xff000000);
			g.drawString(str.toUpperCase(), x + 1, y + 8, align, paint);
			g.drawString(str.toUpperCase(), x - 1, y + 6, align, paint);
			g.drawString(str.toUpperCase(), x - 1, y + 8, align, paint);
			g.drawString(str.toUpperCase(), x + 1, y + 6, align, paint);

			g.drawString(str.toUpperCase(), x, y + 8, align, paint);
			g.drawString(str.toUpperCase(), x, y + 6, align, paint);
			g.drawString(str.toUpperCase(), x - 1, y + 7, align, paint);
			g.drawString(str.toUpperCase(), x + 1, y + 7, align, paint);

			paint.setColor(0xffffff00);
			g.drawString(str.toUpperCase(), x , y + 7,align, paint);
		} else if (this == font1 || this == font19 ) {
			// The baseline sits height pixels below y, so y acts roughly as the top of the text.
			g.drawString(str, x, y+height, align, paint);
		} else if (this == font21) {
			// Only the four diagonal black copies make up the shadow here, followed by a red fill
			// one pixel inside them at y + 10.
			paint.setColor(0xff000000);
			g.drawString(str, x + 1, y + 11, align, paint);
			g.drawString(str, x - 1, y + 9, align, paint);
			g.drawString(str, x - 1, y + 11, align, paint);
			g.drawString(str, x + 1, y + 9, align, paint);
			paint.setColor(0xffFF0000);
			g.drawString(str, x, y + 10, align, paint);
		}  else if (this == font18) {
			paint.setColor(0xff000000);
			g.drawString(str, x + 1, y + 11, align, paint);
			g.drawString(str, x - 1, y + 9, align, paint);
			g.drawString(str, x - 1, y + 11, align, paint);
			g.drawString(str, x + 1, y + 9, align, paint);
			paint.setColor(0xffffff00);
			g.drawString(str, x, y + 10, align, paint);
		}   else if (this == font20) {
			paint.setColor(0xff000000);
			g.drawString(str, x + 1, y + 11, align, paint);
			g.drawString(str, x - 1, y + 9, align, paint);
			g.drawString(str, x - 1, y + 11, align, paint);
			g.drawString(str, x + 1, y + 9, align, paint);
			paint.setColor(0xff00FF00);
			g.drawString(str, x, y + 10, align, paint);
		}
		
		else if (this == font2) {
			g.drawString(str, x, y + height, align, paint);
		} else if (this == font3) {
			if (str.length() == 0)
				return;
			// These calls change the paint held by g, not the paint used for the text below.
			g.paint.setColor(0xff000000);
			g.paint.setAlpha(100);
			stringWidth(str);
			// A grey halo is drawn at the four orthogonal offsets around (x, y + 11), then white
			// on top.
			paint.setColor(0xff6f6666);
			g.drawString(str, x - 1, y + 11, align, paint);
			g.drawString(str, x + 1, y + 11, align, paint);
			g.drawString(str, x, y + 12, align, paint);
			g.drawString(str, x, y + 10, align, paint);
			paint.setColor(0xffffffff);
			g.drawString(str, x, y + 11, align, paint);
		}
		else if (this == font4) {
			// Uses a fixed offset of 10 instead of height, so the vertical placement does not
			// follow the screen scale.
			g.drawString(str, x, y + 10, align, paint);
		}

		else if (this == font5) {
			g.drawString(str, x, y + height, align, paint);
		}

		else if (this == font6) {
			g.drawString(str, x, y + height, align, paint);
		}

		else if (this == font11) {

			g.drawString(str, x, y + height, align, paint);
		} else if (this == font7) {
			// A full eight-neighbour black outline around (x, y + 10), then a yellow fill. The
			// paint keeps the last fill colour after the call.
			paint.setColor(0xff000000);
			g.drawString(str, x + 1, y + 11, align, paint);
			g.drawString(str, x - 1, y + 9, align, paint);
			g.drawString(str, x - 1, y + 11, align, paint);
			g.drawString(str, x + 1, y + 9, align, paint);
			g.drawString(str, x, y + 11, align, paint);
			g.drawString(str, x, y + 9, align, paint);
			g.drawString(str, x - 1, y + 10, align, paint);
			g.drawString(str, x + 1, y + 10, align, paint);

			paint.setColor(0xffffff00);
			g.drawString(str, x, y + 10, align, paint);
		} else if (this == font10) {
			// Same outline as font7 with a pink fill.
			paint.setColor(0xff000000);
			g.drawString(str, x + 1, y + 11, align, paint);
			g.drawString(str, x - 1, y + 9, align, paint);
			g.drawString(str, x - 1, y + 11, align, paint);
			g.drawString(str, x + 1, y + 9, align, paint);
			g.drawString(str, x, y + 11, align, paint);
			g.drawString(str, x, y + 9, align, paint);
			g.drawString(str, x - 1, y + 10, align, paint);
			g.drawString(str, x + 1, y + 10, align, paint);

			paint.setColor(0xfffbacac);
			g.drawString(str, x, y + 10, align, paint);
		} else if (this == font8) {
			// Same outline as font7 with a green fill.
			paint.setColor(0xff000000);
			g.drawString(str, x + 1, y + 11, align, paint);
			g.drawString(str, x - 1, y + 9, align, paint);
			g.drawString(str, x - 1, y + 11, align, paint);
			g.drawString(str, x + 1, y + 9, align, paint);
			g.drawString(str, x, y + 11, align, paint);
			g.drawString(str, x, y + 9, align, paint);
			g.drawString(str, x - 1, y + 10, align, paint);
			g.drawString(str, x + 1, y + 10, align, paint);

			paint.setColor(0xff00ff00);
			g.drawString(str, x, y + 10, align, paint);
		} else if (this == font9) {
			// Diagonal-only shadow, as for font21, with a cyan fill.
			paint.setColor(0xff000000);
			g.drawString(str, x + 1, y + 11, align, paint);
			g.drawString(str, x - 1, y + 9, align, paint);
			g.drawString(str, x - 1, y + 11, align, paint);
			g.drawString(str, x + 1, y + 9, align, paint);

			paint.setColor(0xff00ffff);
			g.drawString(str, x, y + 10, align, paint);
		}
		else if (this == font14) {
			g.drawString(str, x, y + height, align, paint);
		}
		else if (this == font15) {
			// The colour is reset on every draw, so the constructor colour has no effect for this
			// slot.
			paint.setColor(0xff2e2d2d);
			g.drawString(str, x, y + height, align, paint);
		}
		else if (this == font16) {
			// Always draws in black, whatever colour the constructor set.
			paint.setColor(0xff000000);
			g.drawString(str, x, y + height, align, paint);
		}
		else if (this == font17) {
			// black outline, then the coloured text on top
			paint.setColor(0xff000000);
			// This outline sits at the four orthogonal one-pixel offsets around the height-based
			// baseline, unlike the fixed offsets above.
			g.drawString(str, x-1, y+height, align, paint);
			g.drawString(str, x+1, y+height, align, paint);
			g.drawString(str, x, y+height-1, align, paint);
			g.drawString(str, x, y+height+1, align, paint);
			paint.setColor(0xfffbacac);
			g.drawString(str, x, y + height, align, paint);
		}
	}

	// get height of font
	public final int getHeight() {
		// Returns the scaled, truncated text size rather than a measured line height with ascent
		// and descent.
		return height;
	}

	/****************************************************************************
	 * string width in pixels
	 * 
	 * @param str
	 *            : the string need get the width
	 ****************************************************************************/
	public final int stringWidth(String str) {
		// Returns the measured advance width truncated to an int, at the same scaled size that
		// drawString uses.
		if (str == null || str == "")
			return 0;
		return (int) paint.measureText(str);
	}
}
