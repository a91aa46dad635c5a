import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * Builds an off-screen image of width by height with a bevelled border and an optional
 * pause/continue button, and reacts to mouse events on that image.
 */
class standardui
{
    int totalBorderWidth;

    /*
     * Draws a bevelled rectangular border, depth pixels thick,
     * dark on the top and left edges, bright on the bottom and right edges
     */
    public void drawBorder2(Color c, Rectangle rect, int depth)
    {
        int x0 = rect.x;
        // The right and bottom edges are inclusive pixel positions, so lines stay inside rect; x =
        // 0 with width 100 gives x1 = 99.
        int x1 = rect.x + rect.width - 1;
        int y0 = rect.y;
        int y1 = rect.y + rect.height - 1;

        // Each pass steps one pixel inward on every side, so depth passes give a band depth pixels
        // wide; zero or negative depth draws nothing.
        while (depth > 0) {
            depth--;
            imgG.setColor(c.darker());
            imgG.drawLine(x0, y0, x1, y0);
            imgG.drawLine(x0, y0, x0, y1);
            imgG.setColor(c.brighter());
            imgG.drawLine(x0, y1, x1, y1);
            imgG.drawLine(x1, y0, x1, y1);
            x0++;
            x1--;
            y0++;
            y1--;
        }   
    }

    /*
     * Draws a bevelled rectangular border, depth pixels thick, lit from the
     * direction dirNW (counted from north toward west, PI/4 = north-west):
     * edges facing the light are brighter than c, edges turned away darker
     */
    public void drawBorder(Color c, Rectangle rect, double dirNW, int depth)
    {
	int r, g, b;

	int rgb = c.getRGB();
	// Splits the 0xAARRGGBB value from getRGB into channels in 0..255.
	r = (rgb >> 16) & 0xff;
	g = (rgb >> 8) & 0xff;
	b = rgb & 0xff;

	int x0 = rect.x;
	int x1 = rect.x + rect.width - 1;
	int y0 = rect.y;
	int y1 = rect.y + rect.height - 1;

	// Edge i faces i quarter turns from north toward west: north, west, south, east. Facing the
	// light head on adds 96 to each channel, facing away takes 96 off; PI/4 gives +-67.
	Color[] edge = new Color[4];
	for (int i = 0; i < 4; i++) {
	    int d = (int) (96 * Math.cos(i * Math.PI / 2 - dirNW));
	    edge[i] = new Color(Math.max(0, Math.min(255, r + d)),
				Math.max(0, Math.min(255, g + d)),
				Math.max(0, Math.min(255, b + d)));
	}

	// Like drawBorder2, one ring a pass, each one pixel further in.
	while (depth > 0) {
	    depth--;
	    imgG.setColor(edge[0]);
	    imgG.drawLine(x0, y0, x1, y0);
	    imgG.setColor(edge[1]);
	    imgG.drawLine(x0, y0, x0, y1);
	    imgG.setColor(edge[2]);
	    imgG.drawLine(x0, y1, x1, y1);
	    imgG.setColor(edge[3]);
	    imgG.drawLine(x1, y0, x1, y1);
	    x0++;
	    x1--;
	    y0++;
	    y1--;
	}
    }

    public void drawString(Rectangle r, String text, Font f, Color c, boolean raised)
    {
	FontMetrics fm = imgG.getFontMetrics(f);
	// Centres on the whole image width, not on r; only r.y is used. Width 400 and text 60 wide
	// give (340 / 2) + 6 = 176.
	int xs = ((width - fm.stringWidth(text)) / 2) + 6;
	int ys = r.y + fm.getAscent() + 2;                  // 2 = top margin
	imgG.setColor(c);
	imgG.setFont(f);
	// The pressed look shifts the label one pixel down and right, matching the inverted bevel.
	if (raised)
	    imgG.drawString(text, xs, ys);
	else
	    imgG.drawString(text, xs + 1, ys + 1);
    }

    /*
     * Draws a button
     * buttonType 1 = pause, 2 = continue
     */
    public void drawButton(Rectangle rect, boolean raised, int buttonType)
    {
	Font f = new Font("Arial", Font.PLAIN, 13);
	String label = null;
	if (buttonType == 1) label = "Pause";
	else if (buttonType == 2) label = "Continue";
	Color backColor = new Color(195, 195, 195);
	imgG.setColor(backColor);
	imgG.fillRect(rect.x, rect.y, rect.width, rect.height);

	int x0 = rect.x;
	// These corners are one past the filled area, unlike drawBorder2, so the right and bottom
	// lines fall just outside the fill.
	int x1 = rect.x + rect.width;
	int y0 = rect.y;
	int y1 = rect.y + rect.height;

	// Raised is white on north and west and black on south and east; pressed swaps them.
	if (raised) imgG.setColor(Color.white);
	else imgG.setColor(Color.black);
	imgG.drawLine(x0, y0, x1, y0);   // N
	imgG.drawLine(x0, y0, x0, y1);   // W
	if (!raised) imgG.setColor(Color.white);
	else imgG.setColor(Color.black);
	imgG.drawLine(x0, y1, x1, y1);   // S
	imgG.drawLine(x1, y0, x1, y1);   // E

	// A second ring one pixel inside uses softer shades in the same raised or pressed pattern.
	x0++;
	x1--;
	y0++;
	y1--;

	if (raised) imgG.setColor(new Color(222, 222, 222));
	else imgG.setColor(backColor.darker());
	imgG.drawLine(x0, y0, x1, y0);
	imgG.drawLine(x0, y0, x0, y1);
	if (!raised) imgG.setColor(new Color(222, 222, 222));
	else imgG.setColor(backColor.darker());
	imgG.drawLine(x0, y1, x1, y1);
	imgG.drawLine(x1, y0, x1, y1);

	// The label is placed from PCBRect, not from rect.
	drawString(PCBRect, label, f, Color.black, raised);

	// Like the label, the icon moves one pixel down and right when pressed.
	int xs = x0 + (raised ? 5 : 6);
	int ys = y0 + (raised ? 4 : 5);
	// Two bars, each 3 pixels wide and 11 tall, with columns xs + 3 and xs + 4 left empty between
	// them.
	if (buttonType == 1) {
	    imgG.setColor(Color.blue);
	    imgG.drawLine(xs, ys, xs, ys + 10);
	    imgG.drawLine(xs + 1, ys, xs + 1, ys + 10);
	    imgG.drawLine(xs + 2, ys, xs + 2, ys + 10);
	    imgG.drawLine(xs + 5, ys, xs + 5, ys + 10);
	    imgG.drawLine(xs + 6, ys, xs + 6, ys + 10);
	    imgG.drawLine(xs + 7, ys, xs + 7, ys + 10);
	}
	else if (buttonType == 2) {
	    // A right-pointing triangle 9 pixels wide and 10 tall.
	    int triangleX[] = new int[3];
	    int triangleY[] = new int[3];
	    triangleX[0] = xs;
	    triangleX[1] = xs + 9;
	    triangleX[2] = xs;
	    triangleY[0] = ys;
	    triangleY[1] = ys + 5;
	    triangleY[2] = ys + 10;
	    imgG.setColor(new Color(69, 239, 19));
	    imgG.fillPolygon(triangleX, triangleY, 3);
	}
	
    }

    public void handleEvent(Event ev)
    {
	// A press only draws the button sunken; the state toggles on release inside the button.
	if (ev.id == Event.MOUSE_DOWN && PCBRect.inside(ev.x, ev.y) && usePauseButton) {
	    drawButton(PCBRect, false, currentButtonType);
	    repaint();
	}
	else if (ev.id == Event.MOUSE_UP && PCBRect.inside(ev.x, ev.y) && usePauseButton) {
	    // After the toggle, state 2 shows Continue, so the album is paused exactly when the button
	    // is not in state 1.
	    currentButtonType = currentButtonType == 1 ? 2 : 1;
	    parent.setPaused(currentButtonType != 1);
	    drawButton(PCBRect, true, currentButtonType);
	    repaint();
	}
	else if (ev.id == -2 && usePauseButton) {
	    // non-standard event id: reset the button to the pause state
	    currentButtonType = 1;
	    drawButton(PCBRect, true, 1);
	    parent.repaint();
	}
	else if (ev.id == Event.MOUSE_DOWN && displayRect.inside(ev.x, ev.y)) {
	    parent.showNextImage();
	}
    }

    public void repaint()
    {
	// Paints the parent at once through its own Graphics rather than queueing a repaint, and
	// releases that Graphics after.
	Graphics g = parent.getGraphics();
	parent.paint(g);
	if (g != null) g.dispose();
    }
 
    public Insets getInsets()
    {
	// The bottom inset gets 18 more pixels for the button row.
	return new Insets(
	    totalBorderWidth,
	    totalBorderWidth,
	    usePauseButton ? totalBorderWidth + 18 : totalBorderWidth,
	    totalBorderWidth
	);
    }

    public void setData(int w, int h, photoalbum pa)
    {
	parent = pa;
	width = w;
	height = h;
	// Only the first character counts: any value starting with y or Y turns the button on, and a
	// missing or empty value leaves it off.
	String pb = parent.getParameter("standardui.usepausebutton");
	usePauseButton = pb != null && pb.length() > 0 && pb.substring(0, 1).equalsIgnoreCase("y");
	// The three widths are read only when innerBorderWidth is given; otherwise the defaults 2, 10
	// and 8 stay.
	if (pa.getParameter("standardui.innerBorderWidth") != null) {
	    innerBorderWidth = pa.getIntParam("standardui.innerBorderWidth", 10);
	    middleBorderWidth = pa.getIntParam("standardui.middleBorderWidth", 10);
	    outerBorderWidth = pa.getIntParam("standardui.outerBorderWidth", 10);
	}
	totalBorderWidth = innerBorderWidth + middleBorderWidth + outerBorderWidth;
	// With defaults (total 20) on 400 by 300 and the button on, this gives 360 by 240 at (20, 20).
	displayRect = new Rectangle(
	    totalBorderWidth,
	    totalBorderWidth,
	    (width - (2 * totalBorderWidth)),
            height - totalBorderWidth - (usePauseButton ? totalBorderWidth + 20 : totalBorderWidth)
	);
        Color mainColor = new Color(pa.getIntParam("standardui.maincolor", 16));
        img = pa.createImage(w, h);
        imgG = img.getGraphics();
        imgG.setColor(mainColor);
        imgG.fillRect(0, 0, w, h);
        // A 73 by 20 button centred horizontally with its bottom 12 pixels above the image bottom;
        // w = 400 gives x = 163, y = h - 32.
        PCBRect = new Rectangle((w - 73) / 2, 
                                h - 20 - 12, 
                                73, 
                                20);
	currentButtonType = 1;
	if (usePauseButton)
	    drawButton(PCBRect, true, currentButtonType);

        drawBorder(mainColor, new Rectangle(0, 0, w, h), Math.PI / 4, outerBorderWidth);

        // With defaults W = 18, so the inner bevel is (18, 18, w - 36, h - 54) when the button is
        // used.
        int W = middleBorderWidth + outerBorderWidth;
        drawBorder2(mainColor, new Rectangle(W, W, w - (2 * W), h - W - (usePauseButton ? (2 * W) : W)), innerBorderWidth);
    }

    public Image getImage()
    {
	return img;
    }

    /* border widths, may be overridden by applet parameters */
    int outerBorderWidth = 8;
    int middleBorderWidth = 10;
    int innerBorderWidth = 2;

    /* ui-related data (filled by setData()) */
    boolean usePauseButton;

    /* utility */
    Rectangle displayRect, PCBRect;
    int currentButtonType = 1;  // pause
    photoalbum parent;
    int height, width;
    Graphics imgG;
    Image img;
}
