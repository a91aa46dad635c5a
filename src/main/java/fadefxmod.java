/*
 * Cross-fades the start picture into the end picture: init grabs both into arrays and creates a
 * frame image over an output array, and each render call mixes every pixel by time and waits for
 * the image to rebuild.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * Fade
 */
//Fade between two images
class fadefxmod extends fxmod {

    MediaTracker tracker;
    Image frameImage;
    int[] outPixels;
    int[] endPixels;
    int[] startPixels;
    /**
     * Scratch values overwritten for each pixel in render.
     */
    int startColor;
    int endColor;

    public Image render(double time) {
        // Weight is 10-bit fixed point; time 0.25 gives 256, so red 200 fading to 0 becomes
        // 768*200/1024 = 150.
        int alpha = (int) (time * (1 << 10));
        for (int s = 0; s < (width); s++) {
            for (int t = 0; t < (height); t++) {
                startColor = startPixels[s + t * width];
                endColor = endPixels[s + t * width];
                outPixels[s + t * width] = 0xff000000 + ((((1 << 10) - alpha) * ((startColor & 0x00ff0000) >> 16) + alpha * ((endColor & 0x00ff0000) >> 16)) / (1 << 10) << 16) + ((((1 << 10) - alpha) * ((startColor & 0x00ff00) >> 8) + alpha * ((endColor & 0x00ff00) >> 8)) / (1 << 10) << 8) + (((1 << 10) - alpha) * (startColor & 0x000000ff) + alpha * (endColor & 0x0000ff)) / (1 << 10);
            }
        }
        frameImage.flush();
        try {
            tracker.waitForID(0);
        } catch (InterruptedException ie) {
        }
        return frameImage;
    }

    public void init() {
        startPixels = new int[width * height];
        endPixels = new int[width * height];
        outPixels = new int[width * height];

        frameImage = parent.createImage(new MemoryImageSource(
                width, height, outPixels, 0, width));
        tracker = new MediaTracker(parent);
        tracker.addImage(frameImage, 0);

        PixelGrabber pg = new PixelGrabber(startImage, 0, 0, width, height,
                startPixels, 0, width);
        PixelGrabber pg2 = new PixelGrabber(endImage, 0, 0, width, height,
                endPixels, 0, width);
        try {
            pg.grabPixels();
            pg2.grabPixels();
        } catch (InterruptedException ie) {
        }
    }
}
