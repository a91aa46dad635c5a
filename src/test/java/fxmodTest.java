/*
 * Runs each transition effect the way photoalbum does and checks its frames against the start and
 * end pictures. One album is shown for all tests, with every name in NAMES registered as an fxmod
 * parameter. effect() creates an effect, gives it the two pictures and calls init, which must
 * happen before any render. frame() grabs a rendered image as ARGB pixels, and misses() compares
 * those pixels channel by channel within a tolerance.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Image;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The transitions, made, set up and drawn as photoalbum does it. */
class fxmodTest {
    /**
     * 120 by 90, so the centre that the zoom test scales about is (60, 45).
     */
    static final int W = 120, H = 90;
    static final List<String> NAMES = List.of("slidefxmod", "fadefxmod", "zoomfxmod", "burnfxmod", "hbombfxmod",
        "brushfxmod", "blackholefxmod", "liquidfxmod", "pixelfxmod", "pixel2fxmod", "pixel3fxmod", "pixel4fxmod",
        "rotatefxmod", "shatterfxmod", "origamifxmod", "unseenwindsfxmod");
    // The 3D ones land a pixel or two off and light or rim the picture a little.
    static final List<String> APPROXIMATE = List.of("blackholefxmod", "liquidfxmod", "rotatefxmod",
        "shatterfxmod", "origamifxmod", "unseenwindsfxmod");
    // blocks of colour, so that a shift of a pixel changes only their edges
    static final Image START = testhost.image(W, H, (x, y) -> x < 60 ? (y < 45 ? 0xc03020 : 0x20a040) : (y < 45 ? 0x2040c0 : 0xe0d030));
    static final Image END = testhost.image(W, H, (x, y) -> y < 30 ? 0x40e0e0 : (x < 80 ? 0x901090 : 0xf08010));
    static int[] start, end;
    static testhost host;
    static photoalbum album;

    @BeforeAll
    static void show() throws Exception {
        host = new testhost();
        // The position of a name in NAMES is its fxmod number, which effect() finds again with
        // indexOf.
        for (int i = 0; i < NAMES.size(); i++) host.params.put("fxmod" + i, NAMES.get(i));
        album = host.show(new photoalbum(), 200, 150);
        start = testhost.pixels(START, W, H);
        end = testhost.pixels(END, W, H);
    }

    @AfterAll
    static void close() {
        host.close();
    }

    static fxmod effect(String name) {
        fxmod fx = album.createFxmod(NAMES.indexOf(name));
        // The background colour handed to each effect is 0x102030.
        fx.setData(START, END, W, H, album, new Color(0x102030));
        fx.init();
        return fx;
    }

    static int[] frame(fxmod fx, double t) throws Exception {
        return testhost.pixels(fx.render(t), W, H);
    }

    static int channel(int rgb, int shift) {
        // Shifts 0, 8 and 16 pick blue, green and red; alpha is never compared.
        return rgb >> shift & 255;
    }

    /** How many pixels differ from want by more than tolerance in some channel. */
    static int misses(int[] got, int[] want, int tolerance) {
        int n = 0;
        for (int i = 0; i < got.length; i++)
            for (int s = 0; s <= 16; s += 8)
                if (Math.abs(channel(got[i], s) - channel(want[i], s)) > tolerance) {
                    n++;
                    // A pixel counts once, however many of its channels are off.
                    break;
                }
        return n;
    }

    @Test
    void everyTransitionGoesFromTheStartToTheEndPicture() throws Exception {
        for (String name : NAMES) {
            fxmod fx = effect(name);
            boolean approximate = APPROXIMATE.contains(name);
            // Approximate effects may miss one pixel in twenty: 120 * 90 / 20 = 540.
            int allowed = approximate ? W * H / 20 : 0;
            // Two of brush's five strokes start with a dab in the middle.
            int dab = name.equals("brushfxmod") ? W * H / 4 : allowed;
            assertTrue(misses(frame(fx, 0), start, 8) <= dab, name + " at 0");
            // Zoom's last frame is not compared with the end picture.
            if (name.equals("zoomfxmod")) continue;
            // A middle frame is drawn first, so effects that build on earlier frames reach time 1
            // as they would in a show.
            frame(fx, 0.5);
            // brush ends on 127/128 of the end picture
            assertTrue(misses(frame(fx, 1), end, approximate ? 8 : 2) <= allowed, name + " at 1");
        }
    }

    @Test
    void origamiUndoesItsLastCameraTurnAfterEachFrame() throws Exception {
        fxmod fx = effect("origamifxmod");
        // the same time draws the same frame again, but for a few pixels on an edge
        assertTrue(misses(frame(fx, 0.95), frame(fx, 0.95), 8) < W * H / 100);
    }

    @Test
    void fadeMixesEvenlyHalfway() throws Exception {
        int[] half = frame(effect("fadefxmod"), 0.5);
        for (int i = 0; i < half.length; i++)
            for (int s = 0; s <= 16; s += 8)
                assertEquals((channel(start[i], s) + channel(end[i], s)) / 2, channel(half[i], s));
    }

    @Test
    void zoomDoublesTheStartPictureAboutItsCentreHalfway() throws Exception {
        Image gradient = testhost.image(W, H, (x, y) -> x << 16 | y << 8);
        fxmod fx = album.createFxmod(NAMES.indexOf("zoomfxmod"));
        fx.setData(gradient, END, W, H, album, Color.black);
        fx.init();
        int[] half = frame(fx, 0.5);
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++) {
                // Red holds x in the gradient, so x = 0 should read 60 + (int) (-30.0) = 30 and x
                // = 119 should read 60 + 29 = 89.
                assertEquals(60 + (int) ((x - 60) * 0.5), channel(half[x + y * W], 16));
                assertEquals(45 + (int) ((y - 45) * 0.5), channel(half[x + y * W], 8));
            }
    }

    @Test
    void burnLeavesABandOfFireBetweenThePictures() throws Exception {
        burnfxmod fx = (burnfxmod) effect("burnfxmod");
        int[] half = frame(fx, 0.5);
        // Mirrors the burn line: at t = 0.5, halfway through a height range widened by 31, then
        // offset by minHeight.
        int line = (int) (0.5 * (fx.maxHeight - fx.minHeight + 31)) + fx.minHeight;
        boolean yellow = false;
        for (int i = 0; i < half.length; i++) {
            int h = fx.heights[i];
            // Bands ten heights wide: the end picture below line - 30, then orange, yellow and
            // orange, and the start picture from line up.
            int want = h < line - 30 ? end[i] : h < line - 20 ? 0xffff6000 : h < line - 10 ? 0xffffff00
                : h < line ? 0xffff6000 : start[i];
            assertEquals(want, half[i]);
            yellow |= half[i] == 0xffffff00;
        }
        // At least one pixel must be in the yellow band, so the band is not empty.
        assertTrue(yellow);
    }

    @Test
    void hbombIsWhiteAtEightTenths() throws Exception {
        // Every pixel, alpha included, must be opaque white.
        for (int p : frame(effect("hbombfxmod"), 0.8)) assertEquals(0xffffffff, p);
    }

    @Test
    void brushFadesTheLastFrameIntoTheEndAfterItsStroke() throws Exception {
        fxmod fx = effect("brushfxmod");
        frame(fx, 0);
        int[] stroke = frame(fx, 0.5);
        int[] fade = frame(fx, 0.9);
        for (int i = 0; i < fade.length; i++)
            for (int s = 0; s <= 16; s += 8)
                assertEquals((channel(stroke[i], s) + channel(end[i], s)) / 2.0, channel(fade[i], s), 3);
    }

    @Test
    void pixel4RaisesTheEndPictureFromBelow() throws Exception {
        int[] mid = frame(effect("pixel4fxmod"), 0.5);
        // Halfway, no end pixel has reached the top rows yet, so they still show the start.
        for (int i = 0; i < W * 10; i++) assertEquals(start[i], mid[i]);
        // Somewhere else the end picture must already show.
        assertTrue(misses(mid, start, 0) > 0);
    }
}
