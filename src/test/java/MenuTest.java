/*
 * Checks the home menu's screens in the headless emulator: splash giving way to home, the settings
 * switches and their saving, help scrolling, the about page and the warning drawn on a landscape
 * screen. Most checks tap fixed points of a 360 by 640 screen and read mainMenu.state; others
 * paint the menu or canvas into an off-screen image and test single pixels.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class MenuTest {

    @After
    public void stop() {
        Phone.stopAll();
    }

    /**
     * Reads one pixel as ARGB and drops the alpha byte, so results compare with plain 0xRRGGBB
     * values.
     */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void theSplashGivesWayToTheHomeMenuWithoutContinue() {
        LudoMidlet midlet = Phone.start(360, 640);
        assertEquals(mainMenu.SPLASH, midlet.menu.state);
        Phone.shows(midlet, midlet.menu);
        Phone.waitFor("the home menu", () -> midlet.menu.state == mainMenu.HOME);
        assertFalse(midlet.hasContinue);
        // With no save, a tap where Continue would be does nothing: the menu stays on HOME and
        // stays on screen.
        Phone.tap(midlet.menu, 180, 242);
        assertEquals(mainMenu.HOME, midlet.menu.state);
        assertSame(midlet.menu, midlet.display.getCurrent());
    }

    @Test
    public void settingsSwitchByTapOrKeysAndAreReadBackOnTheNextStart() {
        LudoMidlet midlet = Phone.home();
        Phone.tap(midlet.menu, 180, 372);
        assertEquals(mainMenu.SETTINGS, midlet.menu.state);
        // A new emulator has empty record stores, so both settings start at 0.
        assertArrayEquals(new byte[] {0, 0}, midlet.setting);
        Phone.tap(midlet.menu, 180, 320);
        assertArrayEquals(new byte[] {1, 0}, midlet.setting);
        Phone.tap(midlet.menu, 180, 390);
        assertArrayEquals(new byte[] {1, 1}, midlet.setting);
        // The keys -1 then -3 switch the first setting back off, leaving the second on.
        midlet.menu.keyPressed(-1);
        midlet.menu.keyPressed(-3);
        assertArrayEquals(new byte[] {0, 1}, midlet.setting);
        Phone.tap(midlet.menu, 325, 605);
        assertEquals(mainMenu.HOME, midlet.menu.state);
        // Exiting through the confirmation stores the settings, which Phone.restart reads back
        // from the same record stores.
        Phone.tap(midlet.menu, 315, 610);
        Phone.tap(midlet.menu, 103, 428);
        assertArrayEquals(new byte[] {0, 1}, Phone.restart().setting);
    }

    @Test
    public void helpTextScrollsWithinItsRangeAndHomeReturns() {
        mainMenu menu = Phone.home().menu;
        Phone.tap(menu, 180, 437);
        assertEquals(mainMenu.HELP, menu.state);
        Image screen = Image.createImage(360, 640);
        menu.paint(screen.getGraphics());
        assertEquals(0xFFFFFF, pixel(screen, 30, 215));
        menu.pointerPressed(180, 400);
        menu.pointerDragged(180, 300);
        // Dragging 100 pixels up moves textY by -100, to 110.
        assertEquals(110, menu.helpText.textY);
        menu.pointerDragged(180, -1000);
        // However far the drag goes, textY stops at 210 - 625.
        assertEquals(210 - 625, menu.helpText.textY);
        menu.pointerReleased(180, -1000);
        // A drag at x 345 moves the text the other way and three times as far: 50 pixels up adds
        // 150.
        menu.pointerPressed(345, 300);
        menu.pointerDragged(345, 250);
        assertEquals(210 - 625 + 150, menu.helpText.textY);
        menu.pointerReleased(345, 250);
        Phone.tap(menu, 325, 605);
        assertEquals(mainMenu.HOME, menu.state);
    }

    @Test
    public void aboutShowsAndHomeReturns() {
        mainMenu menu = Phone.home().menu;
        Phone.tap(menu, 180, 502);
        assertEquals(mainMenu.ABOUT, menu.state);
        assertNotNull(menu.aboutLogo);
        Image screen = Image.createImage(360, 640);
        menu.paint(screen.getGraphics());
        // The test expects the logo's colour at this point of the about page.
        assertEquals(0xC82828, pixel(screen, 180, 380));
        Phone.tap(menu, 325, 605);
        assertEquals(mainMenu.HOME, menu.state);
    }

    /**
     * The warning leaves the corner pixel black and draws white text somewhere along row 180.
     */
    static void assertLandscapeWarning(Image screen) {
        assertEquals(0, pixel(screen, 5, 5));
        boolean text = false;
        for (int x = 0; x < 640; x++) {
            text |= pixel(screen, x, 180) == 0xFFFFFF;
        }
        assertTrue(text);
    }

    @Test
    public void aScreenWiderThan360ShowsTheLandscapeWarning() {
        LudoMidlet midlet = Phone.start(640, 360);
        Phone.waitFor("the home menu", () -> midlet.menu.state == mainMenu.HOME);
        Image screen = Image.createImage(640, 360);
        midlet.menu.paint(screen.getGraphics());
        assertLandscapeWarning(screen);
        screen = Image.createImage(640, 360);
        Phone.newGame(midlet, 1).paint(screen.getGraphics());
        assertLandscapeWarning(screen);
    }
}
