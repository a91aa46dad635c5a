/*
 * Warps the start picture as a textured 3D grid laid over the end picture. init builds a flat
 * (N+1)×(N+1) grid of points with one textured quad per cell, grabs endImage as the renderer
 * background and startImage as the texture, and wraps the renderer's output array in an image.
 * Each render(t) restores the flat grid from points0, writes a travelling wave into the depth
 * slots, rotates and moves the object, renders, refreshes the image, then reverses the rotation
 * and moves. init must run before render, and the random values drawn in init fix the drift for
 * the whole transition.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

class unseenwindsfxmod extends fxmod
{

    private MediaTracker mtrack;
    private Image fxImage;

    private int pixels[];
    private int texmap_pixels[];
    private double points0[];
    private o3dt texm;
    private o3do obj;
    private o3ds scene;
    private o3dr rend;

    /**
     * N=30 gives 961 points and 900 quads; point indices up to 960 fit in the short polygon
     * arrays.
     */
    private int N;

    private double r1;
    private double r2;
    private double r3;
    private double r4;

    private int offsx;
    private int offsy;

    private double SPHASE = 0.5;
    private double WAVE_CYCLES = 1.0 / 6.0;
    private int DROFFS = 0;

    public void init() 
    {
        rend = new o3dr(width, height, 0xff000000, 0x00ffffff, width);

        N = 30;

        r1 = Math.random();
        r2 = Math.random();
        r3 = Math.random();
        r4 = Math.random();
        // These random signs choose which way the t^24 term in render flings the grid along x and
        // y.
        offsx = r1 < 0.5 ? 1 : -1;
        offsy = r2 < 0.5 ? 1 : -1;

        double LIMX = 200.0;
        // 400*height/width is integer division before halving, so for 400×300 LIMY is 150 and the
        // grid spans 400 by 300 units, matching the picture's aspect.
        double LIMY = 400 * height / width / 2.0;

        points0 = new double[3 * (N + 1) * (N + 1)];
        double points1[] = new double[3 * (N + 1) * (N + 1)];

        double x1 = -LIMX - 1;
        double dx = 2.0 * LIMX / N;
        double y1 = LIMY + 1;
        double dy = -2.0 * LIMY / N;
        // i advances one row of N+1 triples (93 doubles for N=30); rows start at y=LIMY+1 and step
        // down by 2*LIMY/N, columns start at x=-LIMX-1 and step right by 2*LIMX/N, and z starts at
        // 0.
        for (int i = 0; i <= N * (N + 1) * 3; i += 3 * (N + 1))
        {
            for (int j = 0; j <= 3 * N; j += 3)
            {
                points1[j + i] = x1;
                points1[j + i + 1] = y1;
                points1[j + i + 2] = 0;
                x1 += dx;
            }
            x1 = -LIMX - 1;
            y1 += dy;
        }

        short poly1[] = new short[N * N * 5];
        short imagepoly1x[] = new short[N * N * 5];
        short imagepoly1y[] = new short[N * N * 5];

        int k = 0;
        double dxi = ((double) (width - 1)) / N;
        double dyi = ((double) (height - 1)) / N;
        for (int i = 0; i < N; i++)
        {
            for (int j = 0; j < N; j++)
            {
                // Quad corners run this point, its right neighbour, the one below that, the one
                // below this; the texture corners follow the same order in pixel units from 0 to
                // width-1 and height-1.
                poly1[5 * k] = (short) (j + i * (N + 1));
                poly1[5 * k + 1] = (short) (j + 1 + i * (N + 1));
                poly1[5 * k + 2] = (short) (j + 1 + (N + 1) + i * (N + 1));
                poly1[5 * k + 3] = (short) (j + (N + 1) + i * (N + 1));
                poly1[5 * k + 4] = -3;
                imagepoly1x[5 * k] = (short) (j * dxi);
                imagepoly1x[5 * k + 1] = (short) ((j + 1) * dxi);
                imagepoly1x[5 * k + 2] = (short) ((j + 1) * dxi);
                imagepoly1x[5 * k + 3] = (short) ((j) * dxi);
                imagepoly1y[5 * k] = (short) (i * dyi);
                imagepoly1y[5 * k + 1] = (short) (i * dyi);
                imagepoly1y[5 * k + 2] = (short) ((i + 1) * dyi);
                imagepoly1y[5 * k + 3] = (short) ((i + 1) * dyi);
                k++;
            }
        }

        pixels = new int[width * height];
        texmap_pixels = new int[width * height];

        PixelGrabber pixelgrabber1 = new PixelGrabber(endImage, 0, 0, width,
                height, texmap_pixels, 0, width);
        try
        {
            pixelgrabber1.grabPixels();
        }
        catch (Exception e2)
        {
        }

        rend.setBGImage(texmap_pixels);

        // A fresh array leaves the pixels already handed to setBGImage untouched by the startImage
        // grab.
        texmap_pixels = new int[width * height];
        pixelgrabber1 = new PixelGrabber(startImage, 0, 0, width, height,
                texmap_pixels, 0, width);
        try
        {
            pixelgrabber1.grabPixels();
        }
        catch (Exception e3)
        {
        }

        texm = new o3dt("olle");
        texm.setTexture(texmap_pixels, width, height);

        obj = new o3do("hej", false);
        obj.setPoints(points1);
        obj.setPoly(poly1);
        obj.setImagePoly(imagepoly1x, imagepoly1y);
        obj.setTexture(texm);

        scene = new o3ds();
        scene.addObject(obj, 0, 0, 400);
        // points0 keeps the flat grid so every frame can start from it.
        System.arraycopy(points1, 0, points0, 0, points1.length);

        pixels = rend.renderScene(scene);

        // fxImage reads from the array returned by this first renderScene, so later frames reach
        // it only through that same array.
        fxImage = parent.createImage(new MemoryImageSource(width, height, pixels, 0, width));
        mtrack = new MediaTracker(parent);
        mtrack.addImage(fxImage, 0);

    }

    public Image render(double t) 
    {
        // Restoring the flat grid keeps one frame's wave heights from carrying into the next.
        System.arraycopy(points0, 0, obj.p, 0, points0.length);

        // tf is t to the 24th power: about 0.08 at t=0.9 and 1 at t=1, so the final fling shows
        // only at the very end.
        double tf = t * t * t * t * t * t * t * t * t * t * t * t * t * t * t
                * t * t * t * t * t * t * t * t * t;
        // A swings with sin(4πt) and shrinks with 1/(t+0.1): 0 at t=0, about 89 at t=0.125, about
        // 28 at t=0.625.
        double A = 20 * (1 / (t + 0.1)) * Math.sin(4 * t * Math.PI);
        for (int i = 0; i <= N; i++)
        {
            DROFFS = i * (N + 1);
            for (int j = 0; j <= N; j++)
            {
                // Height follows the diagonal i+j, one full cycle per about 38 grid steps with
                // WAVE_CYCLES=1/6, and 300*t makes the wave travel.
                obj.p[2 + 3 * (j + DROFFS)] = A
                        * Math.sin((j + i + 300 * t) * WAVE_CYCLES);
            }
        }
        boolean undoPlacement = true;

        obj.rotN(Math.sin(Math.PI * 1.25 * t), Math.cos(Math.PI * 1.25 * t),
                0.0, t * 3 / 2 * Math.PI, false, false);
        // At t=1 the tf term shifts x by -offsx*(500+200*r3), between 500 and 700 units, on top of
        // the smaller wobble terms.
        obj.move(20 * Math.sin(t * Math.PI * 3)
                + t
                * t
                * (50 + 100 * r3)
                * Math.sin(t * Math.PI * 4) - offsx * (500 + 200 * r3) * tf,
                0.0, 0.0);
        obj.move(0.0, +30 * Math.sin(t * Math.PI * 4) + t * t * (150 + 100 * r4) * Math.sin(t * Math.PI * 5) + offsy * (500 + 200 * r4) * tf,
                0.0);
        // This depth shift is 0 at t=0 and t=1 and peaks at 500 at t=0.5.
        obj.move(0.0, 0.0, 1000 * t * Math.sin(t * Math.PI));

        pixels = rend.renderScene(scene);

        // flush drops the image's cached pixels so it is rebuilt from the array; waitForID blocks
        // until that is done, and an interruption just returns the image as it stands.
        fxImage.flush();
        try
        {
            mtrack.waitForID(0);
        }
        catch (InterruptedException e)
        {
        }
        if (undoPlacement)
        {
            // undo this frame's rotation and movement
            obj.rotN(Math.sin(Math.PI * 1.25 * t),
                    Math.cos(Math.PI * 1.25 * t), 0.0, -t * 3 / 2 * Math.PI,
                    false, false);
            obj.move(-20 * Math.sin(t * Math.PI * 3)
                    - t * t * (50 + 100 * r3) * Math.sin(t * Math.PI * 4) + offsx
                    * (500 + 200 * r3) * tf, 0.0, 0.0);
            obj.move(0.0,
                    -30 * Math.sin(t * Math.PI * 4) - t * t * (150 + 100 * r4)
                            * Math.sin(t * Math.PI * 5) - offsy
                            * (500 + 200 * r4) * tf, 0.0);
            obj.move(0.0, 0.0, -1000 * t * Math.sin(t * Math.PI));
        }

        return fxImage;
    }

}
