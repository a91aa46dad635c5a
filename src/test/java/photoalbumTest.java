import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.function.Predicate;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The album as the host runs it: start, slide show, button, click, stop and start, and the
 * parameter rules they rest on.
 */
class photoalbumTest {
    static final int BG = 0x102030, RED = 0xd02020, GREEN = 0x20c040;
    // 400 by 320 with the default borders and the button leaves 360 by 262 at (20, 20).
    static final Rectangle CONTENT = new Rectangle(20, 20, 360, 262);
    static final Rectangle BUTTON = new Rectangle(163, 288, 73, 20);
    static final int LOADING = Color.gray.brighter().getRGB() & 0xffffff;

    testhost host;

    @AfterEach
    void close() {
        host.close();
    }

    /** An album of two pictures: pic0 smaller than the content area, pic1 larger. */
    photoalbum album(String... more) throws Exception {
        host = new testhost("width", "400", "height", "320", "userinterface", "standardui",
            "standardui.usepausebutton", "yes", "standardui.maincolor", "336699", "bgcolor", "102030",
            "transtime", "100", "minframenr", "2", "pause", "300", "timeout", "1500",
            "image0", "pic0.png", "image1", "pic1.png", "fxmod0", "fadefxmod", "fxmod1", "slidefxmod");
        for (int i = 0; i < more.length; i += 2) host.params.put(more[i], more[i + 1]);
        host.picture("pic0.png", 100, 60, (x, y) -> RED);
        // Only the part that a centred 360 by 262 area crops out of 500 by 400 is green.
        host.picture("pic1.png", 500, 400, (x, y) -> x >= 70 && x < 430 && y >= 69 && y < 331 ? GREEN : 0x0000ff);
        return host.start();
    }

    /** pic0 centred: a 100 by 60 picture in 360 by 262 starts at (130, 101). */
    static final Predicate<int[]> PIC0 = px -> {
        for (int y = 0; y < 262; y++)
            for (int x = 0; x < 360; x++) {
                boolean in = x >= 130 && x < 230 && y >= 101 && y < 161;
                if ((px[x + y * 360] & 0xffffff) != (in ? RED : BG)) return false;
            }
        return true;
    };
    static final Predicate<int[]> PIC1 = px -> {
        for (int p : px) if ((p & 0xffffff) != GREEN) return false;
        return true;
    };

    static boolean has(int[] px, int rgb) {
        for (int p : px) if ((p & 0xffffff) == rgb) return true;
        return false;
    }

    void click(int x, int y, boolean release) throws Exception {
        Point p = host.applet.getLocationOnScreen();
        Robot r = new Robot();
        r.mouseMove(p.x + x, p.y + y);
        r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        if (release) r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        r.waitForIdle();
    }

    @Test
    void startsInItsHostAndShowsThePicturesInTurn() throws Exception {
        host = new testhost("width", "400", "height", "320", "userinterface", "standardui",
            "standardui.usepausebutton", "yes", "standardui.maincolor", "336699", "bgcolor", "102030");
        photoalbum album = host.show(new photoalbum(), 400, 320);
        album.init();
        album.repaint();
        // the frame around the loading screen, and its text
        assertTrue(host.waitFor(new Rectangle(0, 0, 400, 320), 3000,
            px -> (px[12 + 150 * 400] & 0xffffff) == 0x336699 && has(px, LOADING)));
        host.close();

        album(); // now with pictures and effects, started as the host starts it
        assertTrue(host.waitFor(CONTENT, 5000, PIC0), "first picture centred on bgcolor");
        assertTrue(host.waitFor(CONTENT, 5000, PIC1), "second picture, cropped evenly");
        assertTrue(host.waitFor(CONTENT, 5000, PIC0), "and round again");
    }

    @Test
    void stopEndsTheThreadAndStartRunsItAgain() throws Exception {
        photoalbum album = album("transtime", "1500", "pause", "1000");
        assertTrue(host.waitFor(CONTENT, 5000, PIC0));
        Thread runner = album.runner;
        album.stop();
        runner.join(2000);
        assertFalse(runner.isAlive());
        album.start();
        assertTrue(album.runner.isAlive());
        // The next change, slidefxmod, starts from the blank picture: green slides down over
        // bgcolor, and no red of the last picture shows.
        assertTrue(host.waitFor(CONTENT, 4000, px -> has(px, GREEN) && has(px, BG) && !has(px, RED)));
        assertTrue(host.waitFor(CONTENT, 4000, PIC1));
    }

    @Test
    void pauseButtonPausesForTheTimeoutOrGoesOnAtOnce() throws Exception {
        photoalbum album = album("pause", "60000");
        assertTrue(host.waitFor(CONTENT, 5000, PIC0));
        click(199, 298, false);
        // pressed: the button's top edge turns black
        assertTrue(host.waitFor(BUTTON, 2000, px -> (px[10] & 0xffffff) == 0));
        new Robot().mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        assertTrue(host.waitFor(BUTTON, 2000, px -> has(px, 0x45ef13)), "Continue");
        assertTrue(album.paused);
        Thread.sleep(600);
        assertTrue(PIC0.test(host.screen(CONTENT)), "still paused");

        click(199, 298, true);
        assertTrue(host.waitFor(BUTTON, 2000, px -> has(px, 0x0000ff)), "Pause");
        assertTrue(host.waitFor(CONTENT, 1500, PIC1), "goes on at once");

        click(199, 298, true);
        assertTrue(host.waitFor(BUTTON, 2000, px -> has(px, 0x45ef13)));
        // 1500 ms later the album goes on, and the next change puts Pause back
        assertTrue(host.waitFor(CONTENT, 5000, PIC0));
        assertTrue(host.waitFor(BUTTON, 2000, px -> has(px, 0x0000ff) && !has(px, 0x45ef13)));
        assertFalse(album.paused);
    }

    @Test
    void clickOnThePictureShowsTheNextAtOnce() throws Exception {
        album("transtime", "60000", "pause", "60000");
        // cuts the first, minute-long change short, once its first frame has replaced "Loading..."
        assertTrue(host.waitFor(CONTENT, 5000, px -> has(px, BG) && !has(px, LOADING)));
        click(200, 150, true);
        assertTrue(host.waitFor(CONTENT, 3000, PIC0));
        // ends the pause, and then the next change
        click(200, 150, true);
        Thread.sleep(1000);
        assertFalse(PIC1.test(host.screen(CONTENT)));
        click(200, 150, true);
        assertTrue(host.waitFor(CONTENT, 3000, PIC1));
    }

    @Test
    void parametersAreReadByTheirRules() throws Exception {
        host = new testhost("width", "200", "height", "150", "userinterface", "standardui",
            "standardui.usepausebutton", "no", "transtime", "zz", "bgcolor", "ff8000",
            "image0", "a.png", "image1", "b.png", "image3", "d.png",
            "fxmod0", "fadefxmod", "fxmod1", "nosuchfxmod", "fxmod2", "java.lang.String");
        photoalbum album = host.show(new photoalbum(), 200, 150);
        album.init();
        assertEquals(0, album.transTime, "not a number");
        assertEquals(0, album.pauseTime, "missing");
        assertEquals(new Color(0xff8000), album.bgColor, "hex");
        assertEquals(2, album.imageCount, "counting stops at the first missing number");
        assertEquals(3, album.fxmodCount);
        assertTrue(album.createFxmod(0) instanceof fadefxmod);
        // an unknown class, one that is not an fxmod, or none: a plain cut to the end picture
        for (int i = 1; i <= 3; i++) {
            fxmod fx = album.createFxmod(i);
            fx.setData(album.blankImage, album.currentImage, 10, 10, album, Color.black);
            fx.init();
            assertSame(album.currentImage, fx.render(0), "fxmod" + i);
        }
    }

    @Test
    void anUnknownEffectCutsToTheNextPicture() throws Exception {
        album("fxmod0", "nosuchfxmod");
        assertTrue(host.waitFor(CONTENT, 5000, PIC0));
        assertTrue(host.waitFor(CONTENT, 5000, PIC1));
        assertTrue(host.waitFor(CONTENT, 5000, PIC0));
    }
}
