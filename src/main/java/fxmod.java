/*
 * Common base for the transitions: setData supplies both pictures, size, applet and colour, and
 * must precede init, after which render produces the frame for a time.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Image;

abstract class fxmod {

    Color bgColor;
    Applet parent;

    int width;
    int height;

    Image startImage;
    Image endImage;

    public abstract Image render(double time);

    public abstract void init();

    public void setData(Image start, Image end, int w, int h, Applet applet, Color col) {
        startImage = start;
        endImage = end;
        width = w;
        height = h;
        parent = applet;
        bgColor = col;
    }
}
