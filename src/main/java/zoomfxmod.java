/*
 * Zooms into the start picture about its centre, filling anything sampled from outside it with
 * transparent black. init grabs startImage into sourcePixels once and wraps outPixels in an image
 * watched by a MediaTracker; render(t) resamples sourcePixels into outPixels and refreshes that
 * image, so init must come first.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

// Zoom fade effect.
class zoomfxmod extends fxmod
{
    MediaTracker tracker;
    Image output;
    int outPixels[];
    int sourcePixels[];

    public Image render(double t)
    {
        int halfWidth, halfHeight;
        int halfWidthEven, halfHeightEven;
        int zoom = 1;
        double scale;
        int x0, y0;

        halfWidth = width / 2;
        halfHeight = height / 2;
        // For odd width, e.g. 5, halfWidth is 2 and x runs -2..2, so the loops cover exactly
        // width×height pixels and off stays in step.
        halfWidthEven = halfWidth + (width % 2);
        halfHeightEven = halfHeight + (height % 2);
        int off = 0;

        // With zoom 1, t=0 copies the picture, t=0.5 samples half the distance from centre (2×
        // enlarged), t=1 fills every pixel from the centre one.
        scale = 1 - zoom * t;

        for (int y = -halfHeight; y < halfHeightEven; y++)
            for (int x = -halfWidth; x < halfWidthEven; x++) {
                x0 = (int) (scale * x) + halfWidth;
                y0 = (int) (scale * y) + halfHeight;
                // For t between 0 and 1 every sample lands inside; negative t gives a scale above
                // 1, sending outer samples past the edge.
                if ((x0 >= 0) && (x0 < width) && (y0 >= 0) && (y0 < height))
                    outPixels[off++] = sourcePixels[width * y0 + x0];
                else 
                    outPixels[off++] = 0x00000000;
            }

        output.flush();
        try {
            tracker.waitForID(0);
        } catch (InterruptedException e) {
        }

        return output;
    }

    public void init()
    {
        sourcePixels = new int[width * height];
        outPixels = new int[width * height];
        output = parent.createImage(new MemoryImageSource(width, height, outPixels, 0, width));
        tracker = new MediaTracker(parent);
        tracker.addImage(output, 0);
        PixelGrabber pg = new PixelGrabber(startImage, 0, 0, width, height, sourcePixels, 0, width);
        try {
            pg.grabPixels();
        } catch (InterruptedException e) {
        }
    }
}
