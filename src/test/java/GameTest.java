/*
 * Plays whole games of LudoMidlet in the headless emulator that Phone starts, tapping and pressing
 * keys as a player would and waiting on canvas fields that the game thread changes. Each test
 * fixes the dice by giving the canvas a seeded Random from Phone.dice, and places tokens straight
 * into the pieces array with Phone.place before a roll. Pausing, saving and exiting go through the
 * home menu and its confirmation, and Phone.restart starts the MIDlet again over the record stores
 * the last run left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest {

    /**
     * Runs after every test so the loops of this test's MIDlets end before the next test starts
     * another emulator.
     */
    @After
    public void stop() {
        Phone.stopAll();
    }

    /**
     * Taps ten pixels right of and below the token's drawn x and y, a point the tests treat as on
     * the token.
     */
    static void tapToken(ludoCanvas canvas, int player, int piece) {
        canvas.pointerReleased(canvas.pieces[player][piece].x + 10, canvas.pieces[player][piece].y + 10);
    }

    @Test
    public void opponentsSetThePlayersAndTheTurnOrder() {
        LudoMidlet midlet = Phone.home();
        // Expected turn orders for one, two and three opponents: with one opponent play goes from
        // player 0 to player 2 and back, otherwise through each seat in order.
        int[][] orders = {{0, 2, 0}, {0, 1, 2, 0}, {0, 1, 2, 3, 0}};
        for (int opponents = 1; opponents <= 3; opponents++) {
            ludoCanvas canvas = Phone.newGame(midlet, opponents);
            Phone.shows(midlet, canvas);
            assertEquals(opponents, canvas.playerCount);
            // Draws that are never a six, so no token leaves its yard and each turn passes after
            // one roll.
            canvas.random = Phone.dice(0, 0, 0, 0, 0, 0, 0, 0, 0);
            canvas.pointerReleased(180, 300);
            int[] turns = new int[orders[opponents - 1].length];
            // turns[0] stays 0 because player 0 starts; each later entry is the next player once
            // the current one changes.
            for (int turn = 1; turn < turns.length; turn++) {
                int previous = turns[turn - 1];
                Phone.waitFor("the next turn", () -> canvas.currentPlayer != previous);
                turns[turn] = canvas.currentPlayer;
            }
            assertArrayEquals(orders[opponents - 1], turns);
            // Leaves for the home menu so the next pass can start a new game from there.
            canvas.keyPressed(-7);
        }
    }

    @Test
    public void aSixBringsATokenOutOntoCellZeroAndGivesAnotherRoll() {
        ludoCanvas canvas = Phone.newGame(Phone.home(), 1);
        Phone.roll(canvas, 6);
        // With every token in its yard, a six leaves one choice, listed by the canvas as 52.
        assertArrayEquals(new int[] {52}, canvas.movable);
        tapToken(canvas, 0, 0);
        Phone.waitFor("another roll", () -> canvas.state == -1);
        assertEquals(0, canvas.pieces[0][0].id);
        assertEquals(canvas.positions[0][0], canvas.pieces[0][0].x);
        assertEquals(canvas.positions[0][1], canvas.pieces[0][0].y);
        assertEquals(0, canvas.currentPlayer);
    }

    @Test
    public void rightChoosesAmongMovableTokensAndFireMovesIt() {
        ludoCanvas canvas = Phone.newGame(Phone.home(), 1);
        // Type -1 puts a token on the main track at positions[cell]; only type 1 uses the home
        // column.
        Phone.place(canvas, 0, 0, 10, -1);
        Phone.place(canvas, 0, 1, 5, -1);
        Phone.roll(canvas, 3);
        // The choice starts on the token at 5; one press of -4 moves it to the token at 10, which
        // -5 then moves three cells to 13 while the token at 5 stays.
        assertArrayEquals(new int[] {5, 10}, canvas.movable);
        canvas.keyPressed(-4);
        canvas.keyPressed(-5);
        Phone.waitFor("the move", () -> canvas.pieces[0][0].id == 13);
        assertEquals(5, canvas.pieces[0][1].id);
        // A three gives no extra roll, so play passes to the computer, player 2.
        Phone.waitFor("the turn to pass", () -> canvas.currentPlayer == 2);
    }

    @Test
    public void aCaptureSendsTheTokenToItsYardAndOpensTheHomeColumn() {
        ludoCanvas canvas = Phone.newGame(Phone.home(), 1);
        Phone.place(canvas, 0, 0, 5, -1);
        Phone.place(canvas, 2, 3, 8, -1);
        // The player's three is followed by two non-six draws, so no six comes up in the turns
        // after the capture.
        Phone.roll(canvas, 3, 0, 0);
        tapToken(canvas, 0, 0);
        Phone.waitFor("the capture", () -> canvas.captured[0] == 1);
        assertEquals(8, canvas.pieces[0][0].id);
        // A fresh Cell for player 2, piece 3 gives the yard spot a captured token is drawn back
        // at.
        Cell yard = new Cell(2, 3);
        assertEquals(-1, canvas.pieces[2][3].id);
        assertEquals(yard.x, canvas.pieces[2][3].x);
        assertEquals(yard.y, canvas.pieces[2][3].y);

        Phone.waitFor("your next turn", () -> canvas.currentPlayer == 0 && canvas.state == -1);
        // Now that captured[0] is 1, a three from cell 50 leaves the track for home column index
        // 1, drawn at homePositions[0][1].
        Phone.place(canvas, 0, 0, 50, 0);
        Phone.roll(canvas, 3);
        tapToken(canvas, 0, 0);
        Phone.waitFor("the home column", () -> canvas.pieces[0][0].state == 1);
        assertEquals(1, canvas.pieces[0][0].id);
        assertEquals(canvas.homePositions[0][1][0], canvas.pieces[0][0].x);
        assertEquals(canvas.homePositions[0][1][1], canvas.pieces[0][0].y);
    }

    @Test
    public void theComputerRollsBringsATokenOutOnASixCapturingAndMovesOn() {
        ludoCanvas canvas = Phone.newGame(Phone.home(), 1);
        // Draw order: the player's three, then the computer's rolls, among them a six and a final
        // two; zeros are any value but six.
        canvas.random = Phone.dice(3, 0, 6, 0, 2);
        canvas.pointerReleased(180, 300);
        Phone.waitFor("the computer's roll", () -> canvas.currentPlayer == 2 && canvas.state == 0);
        // Placed while the computer's dice are still rolling, so the player's token already stands
        // on 26 when the computer's token comes out there and captures it; the later two carries
        // it on to 28.
        Phone.place(canvas, 0, 1, 26, -1);
        Phone.waitFor("your next turn", () -> canvas.currentPlayer == 0 && canvas.state == -1);
        assertEquals(28, canvas.pieces[2][0].id);
        assertEquals(1, canvas.captured[2]);
        assertEquals(-1, canvas.pieces[0][1].id);
        assertEquals(new Cell(0, 1).x, canvas.pieces[0][1].x);
    }

    /**
     * Three tokens sit in home column cells 0 to 2 and the fourth on track cell 50, with the home
     * column opened by a capture, so a five from 50 ends the game, shown by state 4.
     */
    static void finishWithADiceOfFive(ludoCanvas canvas) {
        for (int i = 0; i < 3; i++) {
            Phone.place(canvas, 0, i, i, 1);
        }
        Phone.place(canvas, 0, 3, 50, 0);
        canvas.captured[0] = 1;
        Phone.roll(canvas, 5);
        tapToken(canvas, 0, 3);
        Phone.waitFor("the end of the game", () -> canvas.state == 4);
    }

    @Test
    public void fourTokensHomeEndTheGameAndATapLeavesForAMenuWithoutContinue() {
        LudoMidlet midlet = Phone.home();
        ludoCanvas canvas = Phone.newGame(midlet, 1);
        finishWithADiceOfFive(canvas);
        assertEquals(0, canvas.currentPlayer);
        // A tap on the finished board returns to the home menu, with nothing left to continue.
        canvas.pointerReleased(180, 300);
        Phone.shows(midlet, midlet.menu);
        assertEquals(mainMenu.HOME, midlet.menu.state);
        assertFalse(midlet.hasContinue);
    }

    @Test
    public void backOrTheCornerPausesAndContinueReturnsToTheSameGame() {
        LudoMidlet midlet = Phone.home();
        ludoCanvas canvas = Phone.newGame(midlet, 2);
        Phone.place(canvas, 0, 0, 7, -1);
        canvas.keyPressed(-7);
        Phone.shows(midlet, midlet.menu);
        assertEquals(mainMenu.HOME, midlet.menu.state);
        assertTrue(midlet.hasContinue);
        Phone.proceed(midlet);
        Phone.shows(midlet, canvas);
        // A tap in the bottom-left corner pauses the same way as -7; Continue brings back the same
        // canvas with the token still on 7.
        canvas.pointerReleased(30, 610);
        Phone.shows(midlet, midlet.menu);
        Phone.proceed(midlet);
        Phone.shows(midlet, canvas);
        assertEquals(7, canvas.pieces[0][0].id);
    }

    @Test
    public void exitSavesAnUnfinishedGameAndTheNextStartContinuesIt() {
        LudoMidlet midlet = Phone.home();
        ludoCanvas canvas = Phone.newGame(midlet, 2);
        Phone.place(canvas, 0, 0, 5, -1);
        Phone.place(canvas, 1, 2, 20, -1);
        canvas.captured[1] = 1;
        Phone.roll(canvas, 3);
        canvas.keyPressed(-7);
        // (315, 610) opens the exit confirmation and (300, 428) cancels it; -7 on the menu opens
        // it too, and (103, 428) confirms the exit.
        Phone.tap(midlet.menu, 315, 610);
        assertEquals(mainMenu.CONFIRMATION, midlet.menu.state);
        Phone.tap(midlet.menu, 300, 428);
        assertEquals(mainMenu.HOME, midlet.menu.state);
        midlet.menu.keyPressed(-7);
        assertEquals(mainMenu.CONFIRMATION, midlet.menu.state);
        Phone.tap(midlet.menu, 103, 428);
        assertNull(midlet.menu);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());

        LudoMidlet next = Phone.restart();
        Phone.waitFor("the home menu", () -> next.menu.state == mainMenu.HOME);
        assertTrue(next.hasContinue);
        // Continue after the restart builds a new canvas from the save, which must match the old
        // one in player count, dice, state, captures and every token's cell, coordinates and type.
        ludoCanvas restored = Phone.proceed(next);
        assertNotSame(canvas, restored);
        assertEquals(2, restored.playerCount);
        assertEquals(3, restored.diceValue);
        assertEquals(1, restored.state);
        assertArrayEquals(new byte[] {0, 1, 0, 0}, restored.captured);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                Cell saved = canvas.pieces[i][j];
                Cell read = restored.pieces[i][j];
                assertArrayEquals(new int[] {saved.id, saved.x, saved.y, saved.state}, new int[] {read.id, read.x, read.y, read.state});
            }
        }
    }

    @Test
    public void exitAfterAFinishedGameDeletesTheSave() {
        LudoMidlet midlet = Phone.home();
        // Starts and leaves a game so a save exists, then exits with -7 on the menu and -6 on the
        // confirmation.
        Phone.newGame(midlet, 1).keyPressed(-7);
        midlet.menu.keyPressed(-7);
        midlet.menu.keyPressed(-6);
        LudoMidlet next = Phone.restart();
        Phone.waitFor("the home menu", () -> next.menu.state == mainMenu.HOME);
        ludoCanvas canvas = Phone.proceed(next);
        canvas.pointerReleased(180, 300);
        finishWithADiceOfFive(canvas);
        canvas.pointerReleased(180, 300);
        Phone.tap(next.menu, 315, 610);
        Phone.tap(next.menu, 103, 428);
        // Exiting after a finished game leaves no save, so the next start offers no Continue.
        assertFalse(Phone.restart().hasContinue);
    }

    @Test
    public void aCaptureVibratesAndSoundsOnlyWhenSwitchedOn() {
        // The vibrator call prints a line, so System.out is caught around the capture and restored
        // in finally even when an assertion fails.
        PrintStream out = System.out;
        try {
            for (byte on = 0; on <= 1; on++) {
                LudoMidlet midlet = Phone.home();
                midlet.setting[0] = on;
                midlet.setting[1] = on;
                ludoCanvas canvas = Phone.newGame(midlet, 1);
                Phone.place(canvas, 0, 0, 5, -1);
                Phone.place(canvas, 2, 0, 8, -1);
                Phone.roll(canvas, 3);
                ByteArrayOutputStream printed = new ByteArrayOutputStream();
                System.setOut(new PrintStream(printed, true));
                tapToken(canvas, 0, 0);
                Phone.waitFor("the capture", () -> canvas.captured[0] == 1);
                System.setOut(out);
                // The vibration line and the sound stream appear only on the pass with both
                // settings switched on.
                assertEquals(on == 1, printed.toString().contains("DeviceControl.startVibra: frequency 100, duration 200 ms"));
                assertEquals(on == 1, canvas.knockdownStream != null);
            }
        } finally {
            System.setOut(out);
        }
    }
}
