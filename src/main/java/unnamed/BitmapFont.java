package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from a glyph image: glyph i of the character set sits at x = i * charWidth, in one
 * row.
 */
public class BitmapFont {

	public int charHeight;
	public int lineHeight;
	/** x is the middle of the text. */
	public boolean centered;
	/** x is the right end of the text. */
	public boolean rightAligned;

	private String chars;
	private Image image;
	private int charWidth;
	private boolean capitals;

	/** capitals: the set holds capitals only, so text is drawn in capitals. */
	public void init(String chars, Image image, int charWidth, int charHeight, boolean capitals) {
		this.chars = chars;
		this.image = image;
		this.charWidth = charWidth;
		this.charHeight = charHeight;
		this.capitals = capitals;
	}

	public void drawString(String text, int x, int y, Graphics g) {
		// The set holds capitals only, so lowercase letters must be raised to find their glyphs.
		if (capitals)
			text = text.toUpperCase();
		// Every character takes one cell, even one not in the set. Five characters of width 6 give
		// 30, so text centred at x 100 starts at 85.
		int width = text.length() * charWidth;
		// When both flags are set, centring wins.
		if (centered)
			x -= width / 2;
		else if (rightAligned)
			x -= width;
		for (int i = 0; i < text.length(); i++) {
			// A character not in the set leaves an empty cell.
			int glyph = chars.indexOf(text.charAt(i));
			// The source cell starts at glyph * charWidth at the top of the image; transform 0
			// draws it unrotated.
			if (glyph >= 0)
				g.drawRegion(image, glyph * charWidth, 0, charWidth, charHeight, 0, x + i
						* charWidth, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
