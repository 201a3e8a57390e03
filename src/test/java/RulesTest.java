/*
 * Calls the canvas's rule methods directly on canvases built with new ludoCanvas, with no taps or
 * waits, and checks the MIDlet's drawString by its pixels. One MIDlet at the home menu serves
 * every test, and Phone.stopAll ends its loops after the last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

    static LudoMidlet midlet;

    @BeforeClass
    public static void start() {
        midlet = Phone.home();
    }

    @AfterClass
    public static void stop() {
        Phone.stopAll();
    }

    @Test
    public void canMoveBlocksOwnTokensAndOpensTheHomeColumnAfterACapture() {
        ludoCanvas canvas = new ludoCanvas(midlet, 3);
        Phone.place(canvas, 0, 0, 10, -1);
        // Type 1 puts this token at home column index 2, homePositions[0][2 - 0 * 13].
        Phone.place(canvas, 0, 1, 2, 1);
        assertFalse(canvas.canMove(10, -1));
        assertTrue(canvas.canMove(11, -1));
        // A token in the home column does not block track cell 2.
        assertTrue(canvas.canMove(2, -1));
        assertTrue(canvas.canMove(48, 0));
        assertFalse(canvas.canMove(1, 0));
        // canMove(1, 0) turns true only once player 0 has captured, while canMove(2, 0) stays
        // false with the own token on home index 2.
        canvas.captured[0] = 1;
        assertTrue(canvas.canMove(1, 0));
        assertFalse(canvas.canMove(2, 0));
        assertFalse(canvas.canMove(4, 0));
        canvas.currentPlayer = 1;
        assertTrue(canvas.canMove(10, 0));
        assertFalse(canvas.canMove(14, 0));
    }

    static Image draw(String text, int width, int anchor) {
        Image image = Image.createImage(100, 100);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 100);
        midlet.drawString(text, g, 0, 0, 0, width, anchor);
        return image;
    }

    @Test
    public void drawStringWrapsAtSpacesBreaksLongWordsAndCentres() {
        // Sixty pixels cannot hold both words, so the second wraps to a lower line and nothing is
        // drawn past x 70.
        Image image = draw("AAAA AAAA", 60, 0);
        assertEquals(0xFFFFFF, MenuTest.pixel(image, 5, 5));
        assertEquals(0xFFFFFF, MenuTest.pixel(image, 5, 32));
        assertEquals(0, MenuTest.pixel(image, 5, 59));
        assertEquals(0, MenuTest.pixel(image, 70, 5));
        // A single word too wide for 40 pixels is broken over three lines.
        image = draw("AAAAAA", 40, 0);
        assertEquals(0xFFFFFF, MenuTest.pixel(image, 5, 59));
        assertEquals(0, MenuTest.pixel(image, 5, 86));
        assertEquals(0, MenuTest.pixel(image, 40, 5));
        // HCENTER centres the two letters in 100 pixels, leaving x 34 dark and x 36 lit.
        image = draw("AA", 100, Graphics.HCENTER);
        assertEquals(0, MenuTest.pixel(image, 34, 5));
        assertEquals(0xFFFFFF, MenuTest.pixel(image, 36, 5));
    }

    @Test
    public void theComputerFallsBackOnTheTokenNearestItsStart() {
        ludoCanvas canvas = new ludoCanvas(midlet, 1);
        canvas.currentPlayer = 2;
        canvas.diceValue = 1;
        Phone.place(canvas, 2, 0, 27, -1);
        Phone.place(canvas, 2, 1, 30, -1);
        // With a one, neither token captures, so the computer moves the one on 27, nearer its
        // start.
        canvas.computerMove();
        assertEquals(28, canvas.pieces[2][0].id);
        assertEquals(30, canvas.pieces[2][1].id);
    }

    @Test
    public void theComputerCapturesAndEntersItsHomeColumnOnlyAfterACapture() {
        ludoCanvas canvas = new ludoCanvas(midlet, 1);
        canvas.currentPlayer = 2;
        canvas.diceValue = 3;
        Phone.place(canvas, 2, 0, 24, 0);
        // Before a capture player 2's home column stays shut, so the three from 24 is not played.
        canvas.endTurn();
        assertEquals(24, canvas.pieces[2][0].id);
        Phone.place(canvas, 2, 1, 30, -1);
        Phone.place(canvas, 0, 0, 33, -1);
        canvas.endTurn();
        assertEquals(33, canvas.pieces[2][1].id);
        assertEquals(-1, canvas.pieces[0][0].id);
        assertEquals(1, canvas.captured[2]);
        // A fresh Cell replaces the token on 33, leaving the token on 24 as the one the computer
        // moves.
        canvas.pieces[2][1] = new Cell(2, 1);
        canvas.endTurn();
        // 24 + 3 = 27, which in player 2's home column is index 27 - 2 * 13 = 1, as Phone.place
        // reckons it.
        assertEquals(27, canvas.pieces[2][0].id);
        assertEquals(1, canvas.pieces[2][0].state);
        assertEquals(canvas.homePositions[2][1][0], canvas.pieces[2][0].x);
        assertEquals(canvas.homePositions[2][1][1], canvas.pieces[2][0].y);
    }
}
