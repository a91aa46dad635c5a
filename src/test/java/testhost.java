import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

/**
 * The applet's host in the tests: parameters come from a map, the page's base is a temporary folder
 * that the test writes its pictures to, and the applet is shown in a window of its own size.
 */
class testhost implements AppletStub, AppletContext {
    final Map<String, String> params = new HashMap<>();
    final File dir;
    Frame frame;
    Applet applet;

    testhost(String... keysAndValues) throws Exception {
        dir = Files.createTempDirectory("album").toFile();
        dir.deleteOnExit();
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
    }

    /** A picture whose pixel (x, y) is f(x, y), written as PNG under the page's base. */
    File picture(String name, int w, int h, java.util.function.IntBinaryOperator f) throws Exception {
        File file = new File(dir, name);
        ImageIO.write(image(w, h, f), "png", file);
        file.deleteOnExit();
        return file;
    }

    static BufferedImage image(int w, int h, java.util.function.IntBinaryOperator f) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) img.setRGB(x, y, f.applyAsInt(x, y));
        return img;
    }

    /** Shows the applet in an undecorated window at the top left, as the host lays it out. */
    <T extends Applet> T show(T a, int w, int h) {
        applet = a;
        a.setStub(this);
        frame = new Frame();
        frame.setUndecorated(true);
        frame.setLayout(null);
        frame.add(a);
        a.setBounds(0, 0, w, h);
        frame.setBounds(0, 0, w, h);
        frame.setVisible(true);
        return a;
    }

    /** photoalbum as the host starts it: shown, then init and start. */
    photoalbum start() {
        photoalbum album = show(new photoalbum(), Integer.parseInt(params.get("width")), Integer.parseInt(params.get("height")));
        album.init();
        album.start();
        return album;
    }

    void close() {
        if (applet != null) applet.stop();
        if (frame != null) frame.dispose();
    }

    /** What the screen shows of the applet's rectangle r. */
    int[] screen(Rectangle r) throws Exception {
        Point p = applet.getLocationOnScreen();
        BufferedImage s = new Robot().createScreenCapture(new Rectangle(p.x + r.x, p.y + r.y, r.width, r.height));
        return s.getRGB(0, 0, r.width, r.height, null, 0, r.width);
    }

    /** Polls the screen's rectangle r until it holds, for up to ms milliseconds. */
    boolean waitFor(Rectangle r, long ms, Predicate<int[]> holds) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            if (holds.test(screen(r))) return true;
            Thread.sleep(40);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    static int[] pixels(Image img, int w, int h) throws InterruptedException {
        int[] px = new int[w * h];
        new PixelGrabber(img, 0, 0, w, h, px, 0, w).grabPixels();
        return px;
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() {
        try { return dir.toURI().toURL(); } catch (Exception e) { throw new RuntimeException(e); }
    }
    public URL getCodeBase() { return getDocumentBase(); }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) {}

    // AppletContext
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return java.awt.Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
    public void showDocument(URL url) {}
    public void showDocument(URL url, String target) {}
    public void showStatus(String status) {}
    public void setStream(String key, InputStream stream) {}
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
