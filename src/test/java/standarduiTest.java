import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The frame that standardui draws, and the content area it leaves. */
class standarduiTest {
    testhost host;

    @AfterEach
    void close() {
        host.close();
    }

    standardui ui(String... params) throws Exception {
        host = new testhost(params);
        standardui ui = new standardui();
        ui.setData(400, 320, host.show(new photoalbum(), 400, 320));
        return ui;
    }

    static int rgb(standardui ui, int x, int y) {
        return ((BufferedImage) ui.getImage()).getRGB(x, y) & 0xffffff;
    }

    @Test
    void framesTheContentWithBevelsAndTheButtonRow() throws Exception {
        standardui ui = ui("standardui.usepausebutton", "yes", "standardui.maincolor", "336699",
            "standardui.innerBorderWidth", "3", "standardui.middleBorderWidth", "6", "standardui.outerBorderWidth", "5");
        assertEquals(new Insets(14, 14, 32, 14), ui.getInsets());
        assertEquals(new Rectangle(14, 14, 372, 272), ui.displayRect);

        // the raised outer bevel, 5 pixels: top and left lit from the north-west, bottom and right
        // shaded, each channel moved by 67
        for (int d = 0; d < 5; d++) {
            assertEquals(0x76a9dc, rgb(ui, 200, d));
            assertEquals(0x76a9dc, rgb(ui, d, 160));
            assertEquals(0x002356, rgb(ui, 200, 319 - d));
            assertEquals(0x002356, rgb(ui, 399 - d, 160));
        }
        assertEquals(0x336699, rgb(ui, 8, 160), "the middle border");
        // the sunken inner bevel, 3 pixels from 11 in: dark on top and left, bright below and right
        Color main = new Color(0x336699);
        assertEquals(main.darker().getRGB() & 0xffffff, rgb(ui, 200, 13));
        assertEquals(main.darker().getRGB() & 0xffffff, rgb(ui, 13, 160));
        assertEquals(main.brighter().getRGB() & 0xffffff, rgb(ui, 200, 295));
        assertEquals(main.brighter().getRGB() & 0xffffff, rgb(ui, 386, 160));
        assertEquals(0xffffff, rgb(ui, 163, 288), "the raised Pause button");
    }

    @Test
    void defaultsAndNoButton() throws Exception {
        // the widths are read only when innerBorderWidth is given, and the button needs a yes
        standardui ui = ui("standardui.outerBorderWidth", "1");
        assertEquals(new Insets(20, 20, 20, 20), ui.getInsets());
        assertEquals(new Rectangle(20, 20, 360, 280), ui.displayRect);
        assertEquals(0, rgb(ui, 163, 305), "no button, black main colour");
        assertEquals(0x434343, rgb(ui, 7, 160), "the 8-pixel outer bevel");
    }
}
