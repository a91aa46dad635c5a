/*
 * Replaces the start picture with the end picture behind a rising height threshold, drawing orange
 * and yellow bands at the edge. init grabs both pictures and builds a fractal height per pixel
 * with plasma, which also records the smallest and largest height it writes out. Each render call
 * turns the time into a threshold between those bounds, picks each output pixel by comparing its
 * height with it, and waits for the frame image to rebuild from the output array.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Random;

/**
 * Burning one picture away replacing it with another
 */
class burnfxmod extends fxmod {

    Random random;

    int[] heights;
    /**
     * Bounds start inverted so the first value plasma writes out replaces both.
     */
    int maxHeight = -4096;
    int minHeight = 4096;

    MediaTracker tracker;
    Image frameImage;
    int[] outPixels;
    int[] endPixels;
    int[] startPixels;

    public int[] plasma(double rough, double mag, int w, int h) {
        //fractal terrain, plasma in this case
        int exp = 0;
        while ((1 << exp) < Math.max(w, h)) {
            exp++;
        }
        // The grid is the smallest power of two covering both sides, 512 for 320 by 200, which the
        // wrap mask relies on.
        int size = 1 << exp;
        int[][] result = new int[size][size];
        int[] output = new int[w * h];
        for (int stepSize = size; stepSize > 1; stepSize = stepSize / 2) {
            int halfStepSize = stepSize / 2;
            // The random range shrinks with the step, from 261 at step 512 to 6 at step 2 with the
            // arguments init passes.
            int jitter = (int) (stepSize * rough + mag);
            for (int i = 0; i < size; i += stepSize) {
                int starti = i;
                int endi = i+stepSize;
                for (int j = 0; j < size; j += stepSize) {
                    int startj = j;
                    int endj = j+stepSize;
                    // the and with (size - 1) make sure we wrap around
                    // enabling seamless tileable terrain
                    endi = (endi) & (size-1);
                    endj = (endj) & (size-1);
                    int middlei = i+halfStepSize;
                    int middlej = j + halfStepSize;
                    // random.nextInt()%jitter keeps the sign of the draw, so each offset lies
                    // between about -1.5*jitter and 0.5*jitter.
                    int topleft = result[starti][startj];
                    int topright = result[endi][startj];
                    int bottomleft = result[starti][endj];
                    int bottomright = result[endi][endj];
                    // center
                    result[middlei][middlej] = (topleft + topright + bottomleft + bottomright) / 4 + ((random.nextInt() % jitter) - jitter / 2);
                    // top row
                    if (starti == 0) {
                        result[middlei][startj] = (topleft + topright) / 2 + ((random.nextInt() % jitter) - jitter / 2);
                    }
                    // left column
                    if (startj == 0) {
                        result[starti][middlej] = (topleft + bottomleft) / 2 + ((random.nextInt() % jitter) - jitter / 2);
                    }
                    // right col (this will be over written by next iteration)
                    result[endi][middlej] = (topright + bottomright) / 2 + ((random.nextInt() % jitter) - jitter / 2);
                    // bottom row (this will be over written by next iteration)
                    result[middlei][endj] = (bottomleft + bottomright) / 2 + ((random.nextInt() % jitter) - jitter / 2);
                }
            }
        }
        //write result out to outputarrays
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Only the top-left w by h corner of the grid is used, and the bounds are taken
                // over that region alone.
                int c = result[x][y];
                if (c > maxHeight) {
                    maxHeight = c;
                }
                if (c < minHeight) {
                    minHeight = c;
                }
                output[x + y * w] = c;
            }
        }
        return output;
    }

    public Image render(double time) {
        int s = width * height;

        // Sweeps from minHeight at time 0 to maxHeight+31 at time 1, so at time 1 every pixel
        // shows the end picture. For heights -100..200, time 0.5 gives 65.
        int current = (int) (time * (maxHeight - minHeight + 31)) + minHeight;

        for (int i = 0; i < s; i++) {
            // Heights more than 30 below the threshold show the end picture, the next three bands
            // of 10 are orange, yellow and orange, and higher ones still show the start picture;
            // with current at 65, height 30 shows the end picture and height 50 is yellow.
            if (heights[i] < current - 30) {
                outPixels[i] = endPixels[i];
            } else if (heights[i] < current - 20) {
                outPixels[i] = 0xffff6000;
            } else if (heights[i] < current - 10) {
                outPixels[i] = 0xffffff00;
            } else if (heights[i] < current) {
                outPixels[i] = 0xffff6000;
            } else {
                outPixels[i] = startPixels[i];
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
        // random must exist before plasma runs, since plasma draws from it.
        random = new Random();
        heights = plasma(0.5,5.0,width,height);
    }
}
