import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Runs LudoMidlet in MicroEmulator with no display, the way a phone starts it, and plays it as a player does.
final class Phone {

    /**
     * Every menu and canvas handed out, so stopAll can end their loops.
     */
    static final List<mainMenu> menus = new ArrayList<mainMenu>();
    static final List<ludoCanvas> canvases = new ArrayList<ludoCanvas>();

    // A new emulator with empty record stores (Headless keeps them in memory).
    static LudoMidlet start(int width, int height) {
        // The system class loader lets the cast in started and the tests' field reads see the same
        // LudoMidlet class.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "" + width, "" + height, "LudoMidlet"});
        return started();
    }

    // The next start of the MIDlet in the same emulator, with the record stores it left.
    static LudoMidlet restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return started();
    }

    static LudoMidlet home() {
        LudoMidlet midlet = start(360, 640);
        waitFor("the home menu", () -> midlet.menu.state == mainMenu.HOME);
        return midlet;
    }

    private static LudoMidlet started() {
        LudoMidlet midlet = (LudoMidlet) MIDletBridge.getCurrentMIDlet();
        menus.add(midlet.menu);
        return midlet;
    }

    // New game from the home menu with 1, 2 or 3 opponents; a tap skips the intro.
    static ludoCanvas newGame(LudoMidlet midlet, int opponents) {
        tap(midlet.menu, 180, 305);
        // Opponent rows are 69 pixels apart from y 310, and 10 more lands inside one: one opponent
        // at 320, three at 458.
        tap(midlet.menu, 180, 310 + 69 * (opponents - 1) + 10);
        ludoCanvas canvas = midlet.canvas;
        canvases.add(canvas);
        canvas.pointerReleased(180, 300);
        return canvas;
    }

    // Continue from the home menu.
    static ludoCanvas proceed(LudoMidlet midlet) {
        tap(midlet.menu, 180, 242);
        canvases.add(midlet.canvas);
        return midlet.canvas;
    }

    static void tap(mainMenu menu, int x, int y) {
        menu.pointerPressed(x, y);
        menu.pointerReleased(x, y);
    }

    // Rolls the dice with a tap and waits until the player may choose a token.
    static void roll(ludoCanvas canvas, int... dice) {
        canvas.random = dice(dice);
        canvas.pointerReleased(180, 300);
        waitFor("the dice to settle", () -> canvas.state == 1 && canvas.waitTimer == 30);
    }

    // A seeded Random whose draws give these dice (0: any but a six).
    static Random dice(int... dice) {
        // Seeds are tried from 0 up with no limit. Each further die makes the search about six
        // times longer, while a 0 adds little.
        for (long seed = 0;; seed++) {
            Random random = new Random(seed);
            boolean fits = true;
            for (int value : dice) {
                // nextInt() % 6 lies in -5 to 5, so this gives 1 to 6.
                int roll = Math.abs(random.nextInt() % 6) + 1;
                fits &= value == 0 ? roll != 6 : roll == value;
            }
            if (fits) {
                // A fresh Random with that seed, since the tested one has used up its draws.
                return new Random(seed);
            }
        }
    }

    static void place(ludoCanvas canvas, int player, int piece, int cell, int type) {
        Cell token = canvas.pieces[player][piece];
        token.id = cell;
        token.state = (byte) type;
        // A home-column cell is counted from player × 13: player 2 on cell 27 sits on home cell 1.
        int[] place = type == 1 ? canvas.homePositions[player][cell - player * 13] : canvas.positions[cell];
        token.x = place[0];
        token.y = place[1];
    }

    static void shows(LudoMidlet midlet, Object screen) {
        waitFor("the screen to show", () -> midlet.display.getCurrent() == screen);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Fails after 20 seconds, checking every 5 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // Ends the menu and game loops that the MIDlets left running, as the phone does when a MIDlet ends.
    static void stopAll() {
        for (mainMenu menu : menus) {
            menu.thread = null;
        }
        for (ludoCanvas canvas : canvases) {
            canvas.gameThread = null;
        }
        menus.clear();
        canvases.clear();
    }
}
