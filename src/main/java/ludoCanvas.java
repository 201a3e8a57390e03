/*
 * Runs a Ludo match on a 360 by 640 board centred on the screen, where player 0 moves by touch or
 * keys and the other seats are played by the code. init starts a thread whose run loop, about
 * every 25 ms, steps the byte state machine: rollDice animates and draws the dice, endTurn and
 * computerMove choose and apply computer moves, and state 3 applies the move player 0 picked
 * through keyPressed or pointerReleased. All of them share the pieces grid, where each Cell's id
 * is a track index (-1 in the yard) and its state goes from -1 to 0 near the start cell and to 1
 * in the home column; canMove vets each move along the board. paint redraws everything from the
 * same fields, using selected, movable and movedPiece to mark the move on offer or just made.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class ludoCanvas extends GameCanvas implements Runnable {

    /**
     * Owner of the menu, the settings array and the text drawing helper; setting[0] gates every
     * sound and setting[1] the vibration.
     */
    public LudoMidlet midlet;
    /**
     * run keeps looping only while this field holds the thread running it, so setting it to null,
     * as keyPressed does in state 4, ends the loop after the current frame.
     */
    public Thread gameThread;

    /**
     * Logical board size; every coordinate in positions and homePositions is in this 360 by 640
     * space, and paint translates it by offsetX and offsetY.
     */
    public int viewWidth;
    public int viewHeight;
    public int screenWidth;
    public int screenHeight;
    public int offsetY;
    public int offsetX;
    public int anchor = Graphics.TOP | Graphics.LEFT;

    /**
     * Source for dice values and for the 1 or 2 animation rounds drawn before each roll.
     */
    public Random random;

    // Resource images
    public Image background;
    public Image letterR;
    public Image letterA;
    public Image letterV;
    public Image letterB;
    public Image selectorBg;
    public Image marker1;
    public Image marker2;
    public Image marker4;
    public Image marker3;
    /**
     * paint reads this as a horizontal row of diceWidth-wide frames, the rolling frames first and
     * the faces after them.
     */
    public Image diceImage;
    /**
     * paint reads this as two 26-pixel frames side by side, alternated by blinkTimer to flash the
     * selected yard piece.
     */
    public Image coinSelect;
    public Image ring;
    public Image ring2;
    public Image ring3;
    public Image ring4;

    // Game state variables
    public int diceValue = -1;
    public int currentPlayer = 0;
    public int playerCount = 4;
    /**
     * Frame counter shared by several states: intro length, the 32-frame pacing of states 1 and 2
     * (tested with & 31), the blink window for player 0's move preview in paint, and a 0..9 cycle
     * in state 4.
     */
    public int frameTimer;

    // Game states
    public byte state = -1;      // waiting for dice roll
    // 0 = rolling dice
    // 1 = dice shown, selecting piece to move
    // 2 = switching to next player
    // 3 = moving piece
    // 4 = game over

    public int diceX = -48;
    /**
     * Frame of the dice strip that paint shows: it counts through the rolling frames, then
     * rollDice sets it to diceValue + 11 for the settled face.
     */
    public int diceFrame = -1;
    /**
     * rollDice wraps diceFrame at this count and counts one animation round each time it does.
     */
    public int diceFrameCount;
    /**
     * Animation rounds still to play; set to 1 or 2 before a roll, and the value is drawn once it
     * reaches 0 or below.
     */
    public int rollCount;
    /**
     * On the computer's turns it instead holds the moved piece's old cell, -3 after a piece is
     * brought onto the start cell, -1 when nothing moved and -2 before a move is chosen; paint
     * reads these codes to place its markers.
     */
    public int selected; // index of currently selected movable piece

    /**
     * Index within pieces[currentPlayer] of the piece a computer turn moved; endTurn uses it for
     * the approach and home-column states and paint for its markers.
     */
    public int movedPiece;
    public int waitTimer; // delay counter used while the dice rolls and settles
    // [player][pieceIndex] => Cell{id=position, state=type, x, y=screen pos}
    public Cell[][] pieces = {{new Cell(0, 0), new Cell(0, 1), new Cell(0, 2), new Cell(0, 3)},
            {new Cell(1, 0), new Cell(1, 1), new Cell(1, 2), new Cell(1, 3)},
            {new Cell(2, 0), new Cell(2, 1), new Cell(2, 2), new Cell(2, 3)},
            {new Cell(3, 0), new Cell(3, 1), new Cell(3, 2), new Cell(3, 3)}};

    // captured[p] = 1 once player p has knocked out an opponent piece; required to enter the home column
    public byte[] captured = new byte[4];

    // Board coordinates: indexes 0-51 track cells, 52-55 the human player's yard slots
    public int[][] positions = {
        {140, 346},
        {140, 326},
        {140, 306},
        {140, 286},
        {140, 266},
        {115, 241},
        {95, 241},
        {75, 241},
        {55, 241},
        {35, 241},
        {15, 241},
        {15, 211},
        {15, 181},
        {35, 181},
        {55, 181},
        {75, 181},
        {95, 181},
        {115, 181},
        {140, 156},
        {140, 136},
        {140, 116},
        {140, 96},
        {140, 76},
        {140, 56},
        {170, 56},
        {200, 56},
        {200, 76},
        {200, 96},
        {200, 116},
        {200, 136},
        {200, 156},
        {225, 181},
        {245, 181},
        {265, 181},
        {285, 181},
        {305, 181},
        {325, 181},
        {325, 211},
        {325, 241},
        {305, 241},
        {285, 241},
        {265, 241},
        {245, 241},
        {225, 241},
        {200, 266},
        {200, 286},
        {200, 306},
        {200, 326},
        {200, 346},
        {200, 366},
        {170, 366},
        {140, 366},
        {65, 286},
        {94, 315},
        {65, 345},
        {36, 315}
    };

    // Home column cells for each player; indices [player][step] => {x,y}
    public int[][][] homePositions = {
        {{169, 346}, {169, 326}, {169, 306}, {169, 286}},
        {{35, 211}, {55, 211}, {75, 211}, {95, 211}},
        {{169, 76}, {169, 96}, {169, 116}, {169, 136}},
        {{305, 211}, {285, 211}, {265, 211}, {245, 211}}
    };

    /**
     * Holds the frame's start time, then is overwritten with the elapsed milliseconds to size the
     * sleep.
     */
    public long frameStart;
    public int[] movable = {-1, -1, -1, -1};     // positions of movable pieces; 52 + i means yard piece i
    public int[] movableTypes = {-2, -2, -2, -2};  // parallel array of the pieces' state values

    /**
     * Width in pixels of one frame of the dice strip and of the clip window paint draws it
     * through.
     */
    public byte diceWidth = 76;

    public Player diceSound;
    public Player knockdownSound;
    public InputStream knockdownStream;

    /**
     * While true, run skips all game logic and paint overlays introImage; it clears after about
     * 100 frames or on the first tap.
     */
    public boolean introShowing = true;

    public Image introImage;
    public Image backBuffer;

    /**
     * Switches to full screen, centres the logical view, turns the menu's player setting into
     * playerCount and loads every image and the dice sound. Any exception during loading is
     * swallowed, leaving every field after the failing load null.
     */
    public ludoCanvas(LudoMidlet ludoMidlet, int playerCountSetting) {
        super(false);
        setFullScreenMode(true);

        this.midlet = ludoMidlet;
        viewWidth = 360;
        viewHeight = 640;
        screenWidth = getWidth();
        screenHeight = getHeight();
        // The subtraction binds before the shift: a 480 by 800 screen gives offsetX (480 - 360) >>
        // 1 = 60 and offsetY (800 - 640) >> 1 = 80.
        offsetX = screenWidth - viewWidth >> 1;
        offsetY = screenHeight - viewHeight >> 1;

        playerCount = playerCountSetting + 1; // 1->2players, 2->3players, 3->4players
        random = new Random();
        // Parks the dice one frame width left of the view so it slides in from off the board.
        diceX = -diceWidth;
        diceFrameCount = 12;

        try {
            introImage = Image.createImage("/res/gameIntroText.png");
            background = Image.createImage("/res/new-bg.png");
            // One banner per player count; paint indexes it with playerCount - 1, so playerCount
            // has to stay in 1..3.
            opponentImages = new Image[3];
            opponentImages[0] = Image.createImage("/res/oponent1.png");
            opponentImages[1] = Image.createImage("/res/oponent2.png");
            opponentImages[2] = Image.createImage("/res/oponent3.png");
            letterR = Image.createImage("/res/r.png");
            letterA = Image.createImage("/res/a.png");
            letterV = Image.createImage("/res/v.png");
            letterB = Image.createImage("/res/b.png");
            selectorBg = Image.createImage("/res/selc.png");
            marker1 = Image.createImage("/res/1.png");
            marker2 = Image.createImage("/res/2.png");
            marker4 = Image.createImage("/res/4.png");
            marker3 = Image.createImage("/res/3.png");
            diceImage = Image.createImage("/res/dice.png");
            coinSelect = Image.createImage("/res/coin-selc.png");
            ring = Image.createImage("/res/ring.png");
            // All four turn rings share one image; paint only changes where it is drawn.
            ring2 = ring;
            ring3 = ring;
            ring4 = ring;
            // Prefetched here so the first roll can play at once; playDice builds it again only if
            // this attempt left it null.
            if (diceSound == null) {
                diceSound = Manager.createPlayer(this.getClass().getResourceAsStream("/res/dice.amr"), "audio/amr");
                diceSound.prefetch();
                diceSound.realize();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops the references to the board, piece, marker, dice, selector and highlight images; the
     * intro, opponent and ring images are kept. paint draws these fields without null checks.
     */
    public final void releaseImages() {
        background = null;
        letterR = null;
        letterA = null;
        letterV = null;
        letterB = null;
        selectorBg = null;
        marker1 = null;
        marker2 = null;
        marker4 = null;
        marker3 = null;
        diceImage = null;
        coinSelect = null;
    }

    /**
     * run checks gameThread against its own thread every frame, so calling init again replaces the
     * loop and the older thread exits at its next check.
     */
    public final void init() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Called once per frame in state 0 after a short wait. Each call slides the dice 15 px and
     * advances its frame; every wrap ends one round, and when rollCount runs out it draws a value,
     * settles the dice on that face and, for player 0, builds the movable and movableTypes lists
     * to choose from. For a computer player it only sets selected to -2, leaving the choice to
     * endTurn; either way it ends in state 1.
     */
    public final void rollDice() {
        frameTimer++;
        diceX += 15; // animate dice slide
        diceFrame++;
        if (diceFrame > diceFrameCount - 1) {
            diceFrame = 0;
            rollCount--;
            if (rollCount <= 0) {
                // random.nextInt() % 6 lies in -5..5, so the absolute value plus 1 gives 1..6.
                diceValue = Math.abs(random.nextInt() % 6) + 1;
                // The rolling sound stops as soon as the value is known.
                if (diceSound != null) {
                    try {
                        diceSound.stop();
                    } catch (Exception e) {
                        // ignore
                    }
                }
                frameTimer = 0;
                // Starts state 1's settle delay: run adds 10 per frame, so -70 reaches 30 after
                // ten frames, and keyPressed accepts a move only once it equals exactly 30.
                waitTimer = -70;
                // Face frames follow the twelve rolling frames: a roll of 4 shows frame 4 + 11 =
                // 15.
                diceFrame = diceValue + diceFrameCount - 1; // select correct frame
                // With a 6, sixHandled stays 0 only when no own non-home piece sits on start cell
                // 0 and some piece is in the yard; the second loop stops at the first id of -1, so
                // it ends 0 exactly when one exists. Then slot 0 of movable is reserved for
                // bringing that piece out.
                int sixHandled = 0;
                if (currentPlayer == 0) {
                    // check if any can be freed at start if dice==6
                    if (diceValue == 6) {
                        for (int j = 0; j < 4; j++) {
                            if (pieces[currentPlayer][j].id == 0 && pieces[currentPlayer][j].state != 1) {
                                sixHandled = 1;
                            }
                        }
                        if (sixHandled == 0) {
                            for (int k = 0; k < 4; k++) {
                                if (pieces[currentPlayer][k].id == -1) {
                                    sixHandled = 0;
                                    k = 5;
                                } else {
                                    sixHandled = 1;
                                }
                            }
                        }
                        if (sixHandled == 0) {
                            // selected serves as a running count of legal moves here and relies on
                            // being 0 on entry, which keyPressed sets when the roll key starts
                            // state 0.
                            selected++;
                        }
                    }
                    for (int l = 0; l < 4; l++) {
                        // A board piece counts when its target, wrapped at 52, passes canMove;
                        // yard pieces have id -1 and are skipped.
                        if (pieces[currentPlayer][l].id >= 0 &&
                                canMove((pieces[currentPlayer][l].id + diceValue) % 52, pieces[currentPlayer][l].state)) {
                            selected++;
                        }
                    }
                    // The arrays are sized exactly to the count, so an empty array means no legal
                    // move, which run's state 1 handling tests.
                    movable = new int[selected];
                    movableTypes = new int[selected];
                    if (diceValue == 6 && sixHandled == 0) {
                        for (int i3 = 0; i3 < 4; i3++) {
                            if (pieces[currentPlayer][i3].id == -1) {
                                // Yard moves are stored as 52 + piece index, which also indexes
                                // that piece's yard slot in positions for paint.
                                movable[0] = 52 + i3;
                                movableTypes[0] = pieces[currentPlayer][i3].state;
                                break;
                            }
                        }
                    }
                    // Restarts the fill index after slot 0 when that slot holds the yard move.
                    selected = (diceValue == 6 && sixHandled == 0) ? 1 : 0;
                    for (int i3 = 0; i3 < 4; i3++) {
                        if (pieces[currentPlayer][i3].id >= 0 &&
                                canMove((pieces[currentPlayer][i3].id + diceValue) % 52, pieces[currentPlayer][i3].state)) {
                            movable[selected] = pieces[currentPlayer][i3].id;
                            movableTypes[selected] = pieces[currentPlayer][i3].state;
                            selected++;
                        }
                    }
                    // Sorts only the board entries by ascending cell, swapping movableTypes
                    // alongside so each type stays with its cell, and leaves a yard entry first;
                    // e.g. cells {30, 7, 12} become {7, 12, 30}.
                    selected = (diceValue == 6 && sixHandled == 0) ? 1 : 0;
                    for (int i4 = selected; i4 < movable.length; i4++) {
                        for (int i4inner = i4 + 1; i4inner < movable.length; i4inner++) {
                            if (movable[i4] > movable[i4inner]) {
                                int tmp = movable[i4];
                                movable[i4] = movable[i4inner];
                                movable[i4inner] = tmp;
                                tmp = movableTypes[i4];
                                movableTypes[i4] = movableTypes[i4inner];
                                movableTypes[i4inner] = tmp;
                            }
                        }
                    }
                    // Selection starts on the first entry for keyPressed, pointerReleased and
                    // paint.
                    selected = 0;
                } else {
                    // -2 tells endTurn and paint that the computer has not chosen a move yet.
                    selected = -2;
                }
                state = 1; // now show and select move
            }
        }
    }

    /**
     * Chooses and applies a computer move when endTurn found no capture, trying four rules in
     * order and returning after the first one that moves a piece. Each move keeps the old cell in
     * selected and the piece index in movedPiece for paint and writes the new id and track
     * coordinates; endTurn then sets the approach and home-column states. Because endTurn's
     * capture search already covered every legal board move, none of these moves lands on an
     * opponent, so only rule 3 knocks one out, on the start cell.
     */
    public final void computerMove() {
        // Doubles as scratch for opponent ids in rule 1; -2 is the found flag tested after each
        // rule.
        int possibleMoveFound = 0;
        // 1. Move a piece that has an opponent piece up to six cells behind it
        for (int i2 = 0; i2 < 4; i2++) {
            if (pieces[currentPlayer][i2].id >= 0) {
                int pos = pieces[currentPlayer][i2].id;
                if (canMove((pos + diceValue) % 52, pieces[currentPlayer][i2].state)) {
                    for (int l = 0; l < 4; l++) {
                        for (int i3 = 0; i3 < 4; i3++) {
                            if (currentPlayer != l) {
                                possibleMoveFound = pieces[l][i3].id;
                                // pos minus the opponent's cell in 1..6 means the opponent is up
                                // to six raw indexes behind, e.g. an own piece at 20 and an
                                // opponent at 16 gives 4.
                                if (pos - possibleMoveFound <= 6 && pos - possibleMoveFound > 0 &&
                                        possibleMoveFound != -1 && pos != -1) {
                                    selected = pos;
                                    movedPiece = i2;
                                    pos = (pos + diceValue) % 52;
                                    pieces[currentPlayer][i2].id = pos;
                                    pieces[currentPlayer][i2].x = positions[pos][0];
                                    pieces[currentPlayer][i2].y = positions[pos][1];
                                    possibleMoveFound = -2;
                                    // Pushing all three counters past 3 leaves every loop right
                                    // after the move.
                                    i3 = 5;
                                    i2 = 5;
                                    l = 5;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (possibleMoveFound == -2) {
            return;
        }
        // Clears the opponent id left over from rule 1's scan.
        possibleMoveFound = 0;
        // 2. Move a piece whose position plus an opponent's position is at most six
        for (int i3 = 0; i3 < 4; i3++) {
            if (pieces[currentPlayer][i3].id >= 0) {
                int pos2 = pieces[currentPlayer][i3].id;
                if (canMove((pos2 + diceValue) % 52, pieces[currentPlayer][i3].state)) {
                    int player = 0;
                    while (player < 4) {
                        for (int i2 = 0; i2 < 4; i2++) {
                            if (currentPlayer != player) {
                                int pos = pieces[player][i2].id;
                                // Sums raw cell numbers, so it fires only when both pieces are on
                                // cells 0..6; e.g. an own piece at 2 and an opponent at 3 give 5.
                                if (pos + pos2 <= 6 && pos != -1 && pos2 != -1) {
                                    selected = pos2;
                                    movedPiece = i3;
                                    pos2 = (pos2 + diceValue) % 52;
                                    pieces[currentPlayer][i3].id = pos2;
                                    pieces[currentPlayer][i3].x = positions[pos2][0];
                                    pieces[currentPlayer][i3].y = positions[pos2][1];
                                    possibleMoveFound = -2;
                                    i2 = 5;
                                    i3 = 5;
                                    player = 5;
                                }
                            }
                        }
                        player++;
                    }
                }
            }
        }
        if (possibleMoveFound == -2) {
            return;
        }
        // 3. If dice==6 try to free a piece
        if (diceValue == 6) {
            int canFree = 0;
            for (int k = 0; k < 4; k++) {
                if (pieces[currentPlayer][k].id == currentPlayer * 13 && pieces[currentPlayer][k].state != 1) {
                    canFree = 1;
                    break;
                }
            }
            if (canFree == 0) {
                // Bring a yard piece out, knocking out an opponent piece on the start cell
                for (int yardPiece = 0; yardPiece < 4; yardPiece++) {
                    if (pieces[currentPlayer][yardPiece].id == -1) {
                        int i2 = 0;
                        while (i2 < 4) {
                            for (int i3 = 0; i3 < 4; i3++) {
                                if (currentPlayer != i2) {
                                    // An opponent track piece on the start cell is replaced by a
                                    // new Cell, and captured marks that this player may now enter
                                    // its home column.
                                    if (pieces[i2][i3].id == currentPlayer * 13 && pieces[i2][i3].state != 1) {
                                        vibrate();
                                        playKnockdown();
                                        pieces[i2][i3] = new Cell(i2, i3);
                                        captured[currentPlayer] = 1;
                                        i3 = 5;
                                        i2 = 5;
                                    }
                                }
                            }
                            i2++;
                        }
                        // -3 makes paint mark the start cell instead of an old cell.
                        selected = -3;
                        movedPiece = yardPiece;
                        pieces[currentPlayer][yardPiece].id = currentPlayer * 13;
                        pieces[currentPlayer][yardPiece].x = positions[pieces[currentPlayer][yardPiece].id][0];
                        pieces[currentPlayer][yardPiece].y = positions[pieces[currentPlayer][yardPiece].id][1];
                        possibleMoveFound = -2;
                        break;
                    }
                }
            }
        }
        if (possibleMoveFound == -2) {
            return;
        }
        // 4. Fallback: move the movable piece nearest its start cell
        int found = 0;
        int chosen = 0;
        // Larger than any distance the loop can compute (at most 51), so the first movable piece
        // always wins its comparison.
        int closest = 53;
        for (int k = 0; k < 4; k++) {
            if (pieces[currentPlayer][k].id >= 0 &&
                    canMove((pieces[currentPlayer][k].id + diceValue) % 52, pieces[currentPlayer][k].state)) {
                int d = pieces[currentPlayer][k].id;
                // Distance travelled from this player's start: player 2 starts at 26, so a piece
                // at 30 scores 4 and one at 5 scores 52 - 26 + 5 = 31; the smallest distance wins
                // and ties keep the lower index.
                d = (d >= (currentPlayer * 13) && d < 52) ? (d - (currentPlayer * 13)) : (52 - (currentPlayer * 13) + d);
                if (d < closest) {
                    closest = d;
                    chosen = k;
                }
                found = 1;
            }
        }
        if (found == 1) {
            selected = pieces[currentPlayer][chosen].id;
            movedPiece = chosen;
            pieces[currentPlayer][chosen].id = (pieces[currentPlayer][chosen].id + diceValue) % 52;
            pieces[currentPlayer][chosen].x = positions[pieces[currentPlayer][chosen].id][0];
            pieces[currentPlayer][chosen].y = positions[pieces[currentPlayer][chosen].id][1];
            return;
        }
        // paint draws no move marker for -1.
        selected = -1;
    }

    /**
     * Decides whether the current player may land a piece of the given state on targetPos, already
     * wrapped to 0..51. A piece in state 0 or 1 may only land on the four cells from currentPlayer
     * * 13, and only once captured is set, or on the cells just before the start cell, and never
     * on an own approach or home piece; a state -1 piece is only refused an own piece below state
     * 1.
     */
    public final boolean canMove(int targetPos, int pieceType) {
        boolean canMove = true;
        if (pieceType >= 0) {
            if (targetPos > (currentPlayer * 13) + 3 || targetPos < currentPlayer * 13 || captured[currentPlayer] != 1) {
                canMove = false;
            }
            // For player 0 this range is negative, so the next test accepts 45..51 instead; e.g.
            // player 2 with target 22 passes, since 19 < 22 < 26.
            if (targetPos < currentPlayer * 13 && targetPos > (currentPlayer * 13) - 7) {
                canMove = true;
            }
            if (currentPlayer == 0 && targetPos <= 51 && targetPos >= 45) {
                canMove = true;
            }
            // Ids are compared alone, so an own approach or home piece with the same index blocks
            // the target.
            for (int m = 0; m < 4; m++) {
                if (pieces[currentPlayer][m].state >= 0 && pieces[currentPlayer][m].id == targetPos) {
                    canMove = false;
                    m = 5;
                }
            }
        } else {
            // Home pieces sharing the index do not block a track piece; only own pieces below
            // state 1 do.
            for (int n = 0; n < 4; n++) {
                if (pieces[currentPlayer][n].id == targetPos && pieces[currentPlayer][n].state < 1) {
                    canMove = false;
                    n = 5;
                }
            }
        }
        return canMove;
    }

    /**
     * Called from run every 32 frames in state 1 once the dice has settled. For a computer player
     * it makes the whole move: a move landing on an opponent first, else computerMove, or with no
     * piece on the board and a 6, piece 0 onto the start cell; then it sets the approach and
     * home-column states and either rolls again on a 6 or passes to state 2. For player 0 it acts
     * only when no piece is on the board. Either way it switches to state 4 when no piece of the
     * player is below state 1.
     */
    public final void endTurn() {
        int moveFound = 0;
        if (currentPlayer > 0) {
            // firstOutside stays -1 when every piece has a negative id, i.e. all sit in the yard.
            int firstOutside = -1;
            for (int i7 = 0; i7 < 4; i7++) {
                if (pieces[currentPlayer][i7].id >= 0) {
                    firstOutside = i7;
                    break;
                }
            }
            if (firstOutside > -1) {
                for (int i8 = 0; i8 < 4; i8++) {
                    if (pieces[currentPlayer][i8].id >= 0) {
                        int targetPos = (pieces[currentPlayer][i8].id + diceValue) % 52;
                        if (canMove(targetPos, pieces[currentPlayer][i8].state)) {
                            for (int l = 0; l < 4; l++) {
                                for (int i9 = 0; i9 < 4; i9++) {
                                    if (currentPlayer != l) {
                                        moveFound = pieces[l][i9].id;
                                        // Capture test: an opponent piece outside its home column
                                        // already on the target cell.
                                        if (moveFound == targetPos && moveFound != -1 && targetPos != -1 && pieces[l][i9].state != 1) {
                                            selected = pieces[currentPlayer][i8].id;
                                            movedPiece = i8;
                                            pieces[currentPlayer][i8].id = targetPos;
                                            pieces[currentPlayer][i8].x = positions[targetPos][0];
                                            pieces[currentPlayer][i8].y = positions[targetPos][1];
                                            moveFound = -2;
                                            // A state 0 or 1 piece at or past its start index
                                            // moves to home step id - currentPlayer * 13; only a
                                            // state -1 piece knocks out the opponent found there.
                                            if (pieces[currentPlayer][movedPiece].state >= 0) {
                                                if (pieces[currentPlayer][movedPiece].id >= currentPlayer * 13) {
                                                    pieces[currentPlayer][movedPiece].state = 1;
                                                    pieces[currentPlayer][movedPiece].x =
                                                            homePositions[currentPlayer][pieces[currentPlayer][movedPiece].id - (currentPlayer * 13)][0];
                                                    pieces[currentPlayer][movedPiece].y =
                                                            homePositions[currentPlayer][pieces[currentPlayer][movedPiece].id - (currentPlayer * 13)][1];
                                                }
                                            } else {
                                                vibrate();
                                                playKnockdown();
                                                pieces[l][i9] = new Cell(l, i9);
                                                captured[currentPlayer] = 1;
                                            }
                                            i9 = 5;
                                            l = 5;
                                            i8 = 5;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // moveFound is -2 only after a capture; otherwise it holds the last opponent id
                // scanned, and computerMove takes over.
                if (moveFound != -2) {
                    computerMove();
                }
            } else if (diceValue == 6) {
                for (int i10 = 0; i10 < 4; i10++) {
                    for (int i11 = 0; i11 < 4; i11++) {
                        if (currentPlayer != i10) {
                            if (pieces[i10][i11].id == currentPlayer * 13 && pieces[i10][i11].state != 1) {
                                vibrate();
                                playKnockdown();
                                pieces[i10][i11] = new Cell(i10, i11);
                                captured[currentPlayer] = 1;
                                i11 = 5;
                                i10 = 5;
                            }
                        } else {
                            // Skips the mover's own row.
                            i11 = 5;
                        }
                    }
                }
                selected = -3;
                movedPiece = 0;
                pieces[currentPlayer][0].id = currentPlayer * 13;
                pieces[currentPlayer][0].x = positions[pieces[currentPlayer][0].id][0];
                pieces[currentPlayer][0].y = positions[pieces[currentPlayer][0].id][1];
            }
            // Skipped only when no computer move was chosen. The first test promotes a track piece
            // within seven cells before the start to state 0, e.g. cells 6..12 for player 1; the
            // second places a state 0 or 1 piece at or past the start index on homePositions.
            if (selected != -2) {
                if (pieces[currentPlayer][movedPiece].id >= (currentPlayer * 13) - 7 && pieces[currentPlayer][movedPiece].id < currentPlayer * 13 && pieces[currentPlayer][movedPiece].state == -1) {
                    pieces[currentPlayer][movedPiece].state = 0;
                }
                if (pieces[currentPlayer][movedPiece].state >= 0 && pieces[currentPlayer][movedPiece].id >= currentPlayer * 13) {
                    pieces[currentPlayer][movedPiece].state = 1;
                    pieces[currentPlayer][movedPiece].x =
                            homePositions[currentPlayer][pieces[currentPlayer][movedPiece].id - (currentPlayer * 13)][0];
                    pieces[currentPlayer][movedPiece].y =
                            homePositions[currentPlayer][pieces[currentPlayer][movedPiece].id - (currentPlayer * 13)][1];
                }
            }
            // A 6 grants another roll. run sets frameTimer to 0 just before calling endTurn, so
            // this test passes on that path and the new roll starts at once in state 0.
            if (diceValue == 6) {
                if ((frameTimer & 15) == 0) {
                    frameTimer = 0;
                    waitTimer = 0;
                    state = 0;
                    diceX = -diceWidth;
                    diceFrame = 0;
                    rollCount = Math.abs(random.nextInt() % 2) + 1;
                    playDice();
                }
            } else {
                frameTimer = 0;
                state = 2;
            }
        } else {
            // For player 0 only the all-in-yard case is automatic; with pieces on the board state
            // stays 1 and the move waits for keyPressed or pointerReleased.
            int firstOutside = -1;
            for (int i12 = 0; i12 < 4; i12++) {
                if (pieces[currentPlayer][i12].id >= 0) {
                    firstOutside = i12;
                    break;
                }
            }
            if (firstOutside <= -1) {
                if (diceValue == 6) {
                    for (int i13 = 0; i13 < 4; i13++) {
                        for (int i14 = 0; i14 < 4; i14++) {
                            if (currentPlayer != i13) {
                                if (pieces[i13][i14].id == currentPlayer * 13 && pieces[i13][i14].state != 1) {
                                    vibrate();
                                    playKnockdown();
                                    pieces[i13][i14] = new Cell(i13, i14);
                                    captured[currentPlayer] = 1;
                                    i14 = 5;
                                    i13 = 5;
                                }
                            } else {
                                i14 = 5;
                            }
                        }
                    }
                    pieces[currentPlayer][0].id = currentPlayer * 13;
                    pieces[currentPlayer][0].x = positions[pieces[currentPlayer][0].id][0];
                    pieces[currentPlayer][0].y = positions[pieces[currentPlayer][0].id][1];
                    // A 6 returns player 0 to waiting for the roll key.
                    state = -1;
                    diceX = -diceWidth;
                    diceFrame = 0;
                    rollCount = Math.abs(random.nextInt() % 2) + 1;
                } else {
                    state = 2;
                }
            }
        }
        // Reused as a flag for any piece still below state 1; none means all four reached the home
        // column, and currentPlayer is the winner paint shows.
        moveFound = 0;
        for (int i15 = 0; i15 < 4; i15++) {
            if (pieces[currentPlayer][i15].state < 1) {
                moveFound = 1;
                i15 = 5;
            }
        }
        if (moveFound == 0) {
            state = 4;
            frameTimer = 0;
        }
    }

    /**
     * Game loop on the thread from init. Each frame advances blinkTimer through 0..10, counts down
     * the intro, runs one step of the current state, requests a repaint and sleeps out the rest of
     * a 25 ms frame. Apart from the key and pointer handlers, all game state changes happen here
     * or in the methods it calls.
     */
    public void run() {
        Thread currentThread = Thread.currentThread();
        while (gameThread == currentThread) {
            frameStart = System.currentTimeMillis();
            blinkTimer++;
            if (blinkTimer > 10) {
                blinkTimer = 0;
            }
            // The intro lasts 101 frames, about 2.5 s at 25 ms each, unless pointerReleased clears
            // it first.
            if (introShowing) {
                frameTimer++;
                if (frameTimer > 100) {
                    frameTimer = 0;
                    introShowing = false;
                }
            } else {
                switch (state) {
                    // waitTimer climbs 0, 10, 20, 30 before the dice starts; rollDice then runs
                    // every frame until it sets state 1.
                    case 0:
                        if (waitTimer < 30) {
                            waitTimer += 10;
                        } else if (waitTimer >= 30) {
                            rollDice();
                        }
                        break;
                    case 1:
                        // After rollDice sets waitTimer to -70 this waits ten frames, then acts
                        // once every 32 frames.
                        if (waitTimer < 30) {
                            waitTimer += 10;
                        } else {
                            frameTimer++;
                            if ((frameTimer & 31) == 0) {
                                frameTimer = 0;
                                if (currentPlayer == 0) {
                                    // No legal move for player 0: a 6 still grants another roll,
                                    // with rollCount left at its spent value so the animation runs
                                    // one round; otherwise the turn passes.
                                    if (movable.length == 0) {
                                        if (diceValue == 6) {
                                            state = -1;
                                            diceX = -diceWidth;
                                            diceFrame = 0;
                                            selected = 0;
                                            waitTimer = 0;
                                        } else {
                                            state = 2;
                                        }
                                    } else {
                                        // With moves listed, endTurn only acts for player 0 when
                                        // every piece is in the yard; otherwise state 1 remains
                                        // for the player's input.
                                        endTurn();
                                    }
                                } else {
                                    endTurn();
                                }
                            }
                        }
                        break;
                    case 2:
                        frameTimer++;
                        if ((frameTimer & 31) == 0) {
                            frameTimer = 0;
                            // 1 or 2 animation rounds for the next roll.
                            rollCount = Math.abs(random.nextInt() % 2) + 1;
                            // playerCount 1 alternates players 0 and 2, 2 cycles 0, 1, 2, and 3
                            // cycles all four; e.g. with 2, player 2 passes to (2 + 1) % 3 = 0.
                            switch (playerCount) {
                                case 1:
                                    currentPlayer += 2;
                                    currentPlayer %= 4;
                                    break;
                                case 2:
                                    currentPlayer++;
                                    currentPlayer %= 3;
                                    break;
                                case 3:
                                    currentPlayer++;
                                    currentPlayer %= 4;
                                    break;
                                default:
                                    break;
                            }
                            // Computer players roll at once; player 0 waits in state -1 for the
                            // roll key.
                            if (currentPlayer > 0) {
                                state = 0;
                                diceX = -diceWidth;
                                diceFrame = 0;
                                selected = -2;
                                waitTimer = 0;
                                frameTimer = 0;
                                playDice();
                            } else {
                                state = -1;
                                diceX = -diceWidth;
                                diceFrame = 0;
                                selected = 0;
                                waitTimer = 0;
                            }
                        }
                        break;
                    case 3:
                        int iTmp;
                        // Entries below 52 are board cells; the piece is found by cell and type
                        // together, since a home-column piece and a track piece can share an
                        // index.
                        if (movable[selected] < 52) {
                            for (iTmp = 0; iTmp < 4; iTmp++) {
                                if (pieces[currentPlayer][iTmp].id == movable[selected] &&
                                    pieces[currentPlayer][iTmp].state == movableTypes[selected]) {
                                    pieces[currentPlayer][iTmp].id = (pieces[currentPlayer][iTmp].id + diceValue) % 52;
                                    // This index is not wrapped: a state 0 piece at 49 rolling 4
                                    // reads positions[53] here, but its id wraps to 1 and the home
                                    // step below replaces these coordinates with
                                    // homePositions[0][1].
                                    pieces[currentPlayer][iTmp].x = positions[movable[selected] + diceValue][0];
                                    pieces[currentPlayer][iTmp].y = positions[movable[selected] + diceValue][1];
                                    // Cells 45..51 are player 0's approach, matching the range
                                    // canMove accepts for it; landing there promotes a track piece
                                    // to state 0.
                                    if (pieces[currentPlayer][iTmp].id >= 45 && pieces[currentPlayer][iTmp].id >= 0 &&
                                            pieces[currentPlayer][iTmp].state == -1) {
                                        pieces[currentPlayer][iTmp].state = 0;
                                    }
                                    if (pieces[currentPlayer][iTmp].state >= 0 && pieces[currentPlayer][iTmp].id >= 0 && pieces[currentPlayer][iTmp].id < 4) {
                                        pieces[currentPlayer][iTmp].state = 1;
                                        pieces[currentPlayer][iTmp].x = homePositions[currentPlayer][pieces[currentPlayer][iTmp].id][0];
                                        pieces[currentPlayer][iTmp].y = homePositions[currentPlayer][pieces[currentPlayer][iTmp].id][1];
                                    }
                                    // Only pieces below state 1 capture. The inner loop's trailing
                                    // assignment skips player 0's own row and ends an opponent's
                                    // row after a knock-out, while continue moves on to that row's
                                    // next piece.
                                    if (pieces[currentPlayer][iTmp].state < 1) {
                                        // knock out the first opponent piece on the landing cell
                                        for (int i16 = 0; i16 < 4; i16++) {
                                            for (int i17 = 0; i17 < 4; i17++) {
                                                if (currentPlayer != i16) {
                                                    if (pieces[i16][i17].id != pieces[currentPlayer][iTmp].id || pieces[i16][i17].state == 1) {
                                                        continue;
                                                    }
                                                    vibrate();
                                                    playKnockdown();
                                                    pieces[i16][i17] = new Cell(i16, i17);
                                                    // A knock-out lets player 0 enter its home column,
                                                    // since canMove requires captured[0].
                                                    captured[0] = 1;
                                                    i16 = 5;
                                                }
                                                i17 = 5;
                                            }
                                        }
                                    }
                                    iTmp = 5;
                                }
                            }
                        } else {
                            // A yard entry 52 + i brings piece i onto cell 0, player 0's start
                            // cell, with the same start-cell knock-out scan as above.
                            pieces[currentPlayer][movable[selected] - 52].id = 0;
                            pieces[currentPlayer][movable[selected] - 52].x = positions[0][0];
                            pieces[currentPlayer][movable[selected] - 52].y = positions[0][1];
                            // knock out the first opponent piece on the start cell
                            for (int i18 = 0; i18 < 4; i18++) {
                                for (int i19 = 0; i19 < 4; i19++) {
                                    if (currentPlayer != i18) {
                                        if (pieces[i18][i19].id != 0 || pieces[i18][i19].state == 1) {
                                            continue;
                                        }
                                        vibrate();
                                        playKnockdown();
                                        pieces[i18][i19] = new Cell(i18, i19);
                                        captured[0] = 1;
                                        i18 = 5;
                                    }
                                    i19 = 5;
                                }
                            }
                        }
                        // A 6 returns to state -1 for another roll. movable is cleared, and every
                        // reader tests state == 1 before touching it, while rollDice allocates new
                        // arrays before state 1 is set again.
                        if (diceValue == 6) {
                            frameTimer = 0;
                            state = -1;
                            diceX = -diceWidth;
                            diceFrame = 0;
                            rollCount = Math.abs(random.nextInt() % 2) + 1;
                            selected = 0;
                            movable = null;
                            movableTypes = null;
                        } else {
                            frameTimer = 0;
                            state = 2;
                        }
                        // Game over when no piece of the mover is below state 1; currentPlayer
                        // stays on the winner.
                        boolean piecesLeft = false;
                        for (iTmp = 0; iTmp < 4; iTmp++) {
                            if (pieces[currentPlayer][iTmp].state < 1) {
                                piecesLeft = true;
                                iTmp = 5;
                            }
                        }
                        if (!piecesLeft) {
                            state = 4;
                            frameTimer = 0;
                        }
                        break;
                    case 4:
                        frameTimer++;
                        frameTimer %= 10;
                        break;
                    default:
                        break;
                }
            }

            try {
                repaint();
                // frameStart becomes the time this frame took; e.g. 10 ms leaves a 15 ms sleep,
                // and a frame over 25 ms skips the sleep.
                frameStart = System.currentTimeMillis() - frameStart;
                if (frameStart <= 25) {
                    Thread.sleep(25 - frameStart);
                }
            } catch (Exception e) {
                // swallow
            }
        }
    }

    /**
     * Ignored; paint compares getWidth with viewWidth on every draw to catch landscape.
     */
    public void sizeChanged(int w, int h) { }

    /**
     * Turns a tap into the same actions as keys: it dismisses the intro, leaves the game-over
     * screen, selects or confirms one of player 0's movable pieces, rolls, or opens the menu from
     * the bottom-left 70 by 70 corner.
     */
    public void pointerReleased(int x, int y) {
        if (introShowing) {
            introShowing = false;
            return;
        } else if (state == 4) {
            // At game over any tap acts as a key press, which keyPressed turns into leaving the
            // game.
            keyPressed(Canvas.KEY_NUM5);
        } else {
            boolean handled = false;
            if (currentPlayer == 0) {
                // Hit boxes are 22 by 22 from each piece's x and y; tapping the entry already
                // selected confirms it through KEY_NUM5, any other hit only selects it.
                if (currentPlayer == 0 && state == 1 && movable.length > 0) {
                    byte m = 0;
                    while (m < movable.length) {
                        if (movable[m] > -1) {
                            if (movable[m] < 52) {
                                for (byte k = 0; k < pieces[currentPlayer].length; k++) {
                                    if (pieces[currentPlayer][k].id == movable[m] &&
                                            x > pieces[currentPlayer][k].x && x < pieces[currentPlayer][k].x + 22 &&
                                            y > pieces[currentPlayer][k].y && y < pieces[currentPlayer][k].y + 22) {
                                        if (selected == m) {
                                            keyPressed(Canvas.KEY_NUM5);
                                        }
                                        selected = m;
                                        handled = true;
                                        break;
                                    }
                                    if (handled) {
                                        break;
                                    }
                                }
                            } else {
                                // Yard entries are hit-tested on the yard piece's own coordinates.
                                int yardIndex = movable[m] - 52;
                                if (x > pieces[currentPlayer][yardIndex].x && x < pieces[currentPlayer][yardIndex].x + 22 &&
                                        y > pieces[currentPlayer][yardIndex].y && y < pieces[currentPlayer][yardIndex].y + 22) {
                                    if (selected == m) {
                                        keyPressed(Canvas.KEY_NUM5);
                                    }
                                    selected = m;
                                    handled = true;
                                }
                            }
                            if (handled) {
                                break;
                            }
                        }
                        m++;
                    }
                } else if (x < 70 && y > viewHeight - 70) {
                    handled = true;
                    keyPressed(7);
                } else {
                    keyPressed(Canvas.KEY_NUM5);
                    handled = true;
                }
            }
            // Reached on computer turns and on missed taps during selection, where the bottom-left
            // corner still opens the menu.
            if (handled || x >= 70 || y <= viewHeight - 70) {
                return;
            } else {
                keyPressed(7);
            }
        }
    }

    /**
     * Routes keys by code: in state 4 any key stops the game loop and returns to the menu, 7 or -7
     * opens the menu, and 6 or -6, 2, 4, 8 and star are ignored. KEY_NUM6 steps the selection
     * through movable, wrapping to 0, and KEY_NUM5 confirms the selected move or starts a roll.
     * Other codes go through getGameAction to these number keys, so only RIGHT and FIRE have an
     * effect.
     */
    public void keyPressed(int keyCode) {
        if (state == 4) {
            gameThread = null;
            midlet.showMenu();
        } else if (Math.abs(keyCode) == 6) {
            return;
        } else if (Math.abs(keyCode) == 7) {
            midlet.showMenu();
        } else if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM4) {
            return;
        } else if (keyCode == Canvas.KEY_NUM6) {
            if (currentPlayer == 0 && state == 1 && movable.length > 0) {
                selected++;
                selected %= movable.length;
                return;
            }
        } else if (keyCode == Canvas.KEY_NUM5) {
            // A move is accepted only after the dice has settled, when state 1's wait has brought
            // waitTimer to exactly 30.
            if (currentPlayer == 0 && state == 1 && movable.length > 0 && waitTimer == 30) {
                state = 3;
            } else if (currentPlayer == 0 && state == -1) {
                state = 0;
                waitTimer = 0;
                frameTimer = 0;
                // rollDice counts movable entries in selected and needs it to start at 0.
                selected = 0;
                playDice();
            }
        } else if (keyCode == Canvas.KEY_STAR) {
            return;
        } else {
            switch (getGameAction(keyCode)) {
                case Canvas.UP:
                    keyPressed(Canvas.KEY_NUM2);
                    break;
                case Canvas.LEFT:
                    keyPressed(Canvas.KEY_NUM4);
                    break;
                case Canvas.RIGHT:
                    keyPressed(Canvas.KEY_NUM6);
                    break;
                case Canvas.DOWN:
                    keyPressed(Canvas.KEY_NUM8);
                    break;
                case Canvas.FIRE:
                    keyPressed(Canvas.KEY_NUM5);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Vibrates only when setting[1] is 1, calling DeviceControl with 100 as the strength and 200
     * ms as the length.
     */
    public final void vibrate() {
        if (midlet.setting[1] == 1) {
            DeviceControl.startVibra(100, 200);
        }
    }

    /**
     * Sounds only when setting[0] is 1. The player is built on first use from the resource stream
     * and kept, and later calls start that same player again; any media error is swallowed, so a
     * failure means no sound.
     */
    public final void playKnockdown() {
        if (midlet.setting[0] == 1) {
            try {
                if (knockdownSound == null) {
                    if (knockdownStream == null) {
                        knockdownStream = this.getClass().getResourceAsStream("/res/big_knockdwn.WAV");
                    }
                    knockdownSound = Manager.createPlayer(knockdownStream, "audio/X-wav");
                    knockdownSound.start();
                } else {
                    knockdownSound.start();
                }
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Same sound setting; rebuilds the dice player only if the constructor's attempt left it null,
     * rewinds it and plays it while the dice rolls, and rollDice stops it when the value is drawn.
     */
    public final void playDice() {
        if (midlet.setting[0] == 1) {
            try {
                if (diceSound == null) {
                    diceSound = Manager.createPlayer(this.getClass().getResourceAsStream("/res/dice.amr"), "audio/amr");
                    diceSound.prefetch();
                    diceSound.realize();
                }
                diceSound.setMediaTime(0);
                diceSound.start();
            } catch (Exception e) {
            }
        }
    }

    public Image[] opponentImages;
    /**
     * Counts 0..10 each frame in run; paint shows one frame of coinSelect while it is below 5 and
     * the other after, making the selected yard piece blink.
     */
    private byte blinkTimer;

    /**
     * Draws nothing until the game thread exists, and a message instead of the board when the
     * canvas is wider than 360. Otherwise, inside the translated 360 by 640 view, it draws the
     * background, banner and current-player selector, move hints, all pieces, the dice or the
     * result, the turn indicator and the intro. Hints are outlines and a blinking source and
     * target for player 0's choices, or markers on the old and new cells after a computer move.
     */
    public void paint(Graphics g) {
        if (gameThread != null) {
            if (getWidth() > viewWidth) {
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                midlet.drawString("Landscape view is not supported.\nPlease switch back to Portrait view.", g, 0, (getHeight() >> 1) - 10, 0, getWidth(), 1);
                return;
            }

            // Fills the whole screen first so the margins outside the centred view get the
            // backdrop colour.
            g.setColor(5848085);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.translate(offsetX, offsetY);
            g.setClip(0, 0, viewWidth, viewHeight);
            // Same fill again, now clipped to the view.
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(background, 0, 0, anchor);
            // Centres the banner chosen by playerCount; the subtraction binds before the shift.
            g.drawImage(opponentImages[playerCount - 1], viewWidth - opponentImages[playerCount - 1].getWidth() >> 1, 1, anchor);
            int cell;
            // Highlights the current player's slot in the banner, whose x positions depend on how
            // many players it shows.
            switch (playerCount) {
                case 1:
                    if (currentPlayer == 0) {
                        g.drawImage(selectorBg, 138, 0, anchor);
                    } else {
                        g.drawImage(selectorBg, 180, 0, anchor);
                    }
                    break;
                case 2:
                    if (currentPlayer == 0) {
                        g.drawImage(selectorBg, 116, 0, anchor);
                    } else if (currentPlayer == 1) {
                        g.drawImage(selectorBg, 158, 0, anchor);
                    } else if (currentPlayer == 2) {
                        g.drawImage(selectorBg, 200, 0, anchor);
                    }
                    break;
                case 3:
                    if (currentPlayer == 0) {
                        g.drawImage(selectorBg, 95, 0, anchor);
                    } else if (currentPlayer == 1) {
                        g.drawImage(selectorBg, 138, 0, anchor);
                    } else if (currentPlayer == 2) {
                        g.drawImage(selectorBg, 179, 0, anchor);
                    } else {
                        g.drawImage(selectorBg, 222, 0, anchor);
                    }
                    break;
                default:
                    break;
            }

            g.setColor(16777215);
            int i;
            if (currentPlayer == 0) {
                if (state == 1 && movable.length > 0) {
                    // Draw movable positions
                    for (i = 0; i < movable.length; i++) {
                        // Yard entries are drawn only when selected, as a 26 by 26 window onto
                        // coinSelect: blinkTimer below 5 shows its left frame, otherwise the frame
                        // 26 px to the right.
                        if (movable[i] >= 52) {
                            if (i == selected) {
                                if (blinkTimer < 5) {
                                    g.setClip(positions[movable[selected]][0] - 2, positions[movable[selected]][1] - 2, 26, 26);
                                    g.drawImage(coinSelect, positions[movable[selected]][0] - 2, positions[movable[selected]][1] - 2, anchor);
                                } else {
                                    g.setClip(positions[movable[selected]][0] - 2, positions[movable[selected]][1] - 2, 26, 26);
                                    g.drawImage(coinSelect, positions[movable[selected]][0] - 2 - 26, positions[movable[selected]][1] - 2, anchor);
                                }
                                g.setClip(0, 0, viewWidth, viewHeight);
                            }
                        } else if (movable[i] < 52) {
                            // Cells 0..3 may be player 0's track or home column, so the matching
                            // piece's type decides which box is outlined.
                            if ((cell = movable[i]) <= 3) {
                                for (int k = 0; k < 4; k++) {
                                    if (pieces[currentPlayer][k].id == cell && pieces[currentPlayer][k].state == movableTypes[i]) {
                                        if (pieces[currentPlayer][k].state == 1) {
                                            g.drawRect(pieces[currentPlayer][k].x - 3, pieces[currentPlayer][k].y - 1, 29, 19);
                                        } else {
                                            g.drawRect(positions[movable[i]][0] - 3, positions[movable[i]][1] - 1, 29, 19);
                                        }
                                    }
                                }
                            } else {
                                // Cells 5..17 and 31..43 are where positions steps along x, so
                                // they get an upright 19 by 29 box; the other cells get a 29 by 19
                                // box.
                                if (cell >= 5 && cell <= 17 || cell >= 31 && cell <= 43) {
                                    g.drawRect(positions[movable[i]][0] - 1, positions[movable[i]][1] - 3, 19, 29);
                                } else {
                                    g.drawRect(positions[movable[i]][0] - 3, positions[movable[i]][1] - 1, 29, 19);
                                }
                            }
                        }
                    }
                    // In the first 15 of every 32 frames of state 1 the selected piece's source is
                    // filled black and its destination in the highlight colour; a destination past
                    // 51 is shown in the home column, e.g. cell 50 with a 3 highlights
                    // homePositions[0][1].
                    if (movable[selected] < 52 && frameTimer < 15) {
                        if ((cell = movable[selected]) <= 3) {
                            for (int k = 0; k < 4; k++) {
                                if (pieces[currentPlayer][k].id == cell && pieces[currentPlayer][k].state == movableTypes[selected]) {
                                    if (pieces[currentPlayer][k].state == 1) {
                                        g.setColor(0);
                                        g.fillRect(pieces[currentPlayer][k].x - 4, pieces[currentPlayer][k].y + 1, 29, 19);
                                        g.setColor(4923398);
                                        g.fillRect(homePositions[0][(movable[selected] + diceValue) % 52][0] - 4, homePositions[0][(movable[selected] + diceValue) % 52][1] + 1, 29, 19);
                                        k = 5;
                                    } else {
                                        g.setColor(0);
                                        g.fillRect(positions[movable[selected]][0] - 4, positions[movable[selected]][1] + 1, 29, 19);
                                        if ((cell += diceValue) >= 52) {
                                            g.setColor(4923398);
                                            g.fillRect(homePositions[0][(movable[selected] + diceValue) % 52][0] - 4, homePositions[0][(movable[selected] + diceValue) % 52][1] + 1, 29, 19);
                                        } else if ((cell = cell % 52) >= 5 && cell <= 17 || cell >= 31 && cell <= 43) {
                                            g.setColor(4923398);
                                            g.fillRect(positions[(movable[selected] + diceValue) % 52][0] + 1, positions[(movable[selected] + diceValue) % 52][1] - 4, 19, 29);
                                        } else {
                                            g.setColor(4923398);
                                            g.fillRect(positions[(movable[selected] + diceValue) % 52][0] - 4, positions[(movable[selected] + diceValue) % 52][1] + 1, 29, 19);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (cell >= 5 && cell <= 17 || cell >= 31 && cell <= 43) {
                                g.setColor(0);
                                g.fillRect(positions[movable[selected]][0] + 1, positions[movable[selected]][1] - 4, 19, 29);
                            } else {
                                g.setColor(0);
                                g.fillRect(positions[movable[selected]][0] - 4, positions[movable[selected]][1] + 1, 29, 19);
                            }
                            if ((cell += diceValue) >= 52) {
                                g.setColor(4923398);
                                g.fillRect(homePositions[0][(movable[selected] + diceValue) % 52][0] - 4, homePositions[0][(movable[selected] + diceValue) % 52][1] + 1, 29, 19);
                            } else if ((cell = cell % 52) >= 5 && cell <= 17 || cell >= 31 && cell <= 43) {
                                g.setColor(4923398);
                                g.fillRect(positions[(movable[selected] + diceValue) % 52][0] + 1, positions[(movable[selected] + diceValue) % 52][1] - 4, 19, 29);
                            } else {
                                g.setColor(4923398);
                                g.fillRect(positions[(movable[selected] + diceValue) % 52][0] - 4, positions[(movable[selected] + diceValue) % 52][1] + 1, 29, 19);
                            }
                        }
                    }
                }
            } else if (selected >= 0) {
                // For a computer move selected holds the old index. A piece that ended in state 1
                // gets a marker on its old cell, on the track below the start index or in the home
                // column from it, and a double marker on its new home cell; players 0 and 2 use
                // the wide markers and 1 and 3 the upright ones, matching the direction their home
                // columns run in homePositions.
                if (pieces[currentPlayer][movedPiece].state == 1) {
                    if (selected < currentPlayer * 13) {
                        if (currentPlayer % 2 == 0) {
                            g.drawImage(marker1, positions[selected][0] - 4, positions[selected][1] + 1, anchor);
                        } else {
                            g.drawImage(marker2, positions[selected][0] + 1, positions[selected][1] - 4, anchor);
                        }
                    } else if (currentPlayer % 2 == 0) {
                        g.drawImage(marker1, homePositions[currentPlayer][selected - (currentPlayer * 13)][0] - 4, homePositions[currentPlayer][selected - (currentPlayer * 13)][1] + 1, anchor);
                    } else {
                        g.drawImage(marker2, homePositions[currentPlayer][selected - (currentPlayer * 13)][0] + 1, homePositions[currentPlayer][selected - (currentPlayer * 13)][1] - 4, anchor);
                    }
                    if ((cell = pieces[currentPlayer][movedPiece].id) - (currentPlayer * 13) >= 0 && cell - (currentPlayer * 13) <= 3 && currentPlayer % 2 == 0) {
                        g.drawImage(marker1, pieces[currentPlayer][movedPiece].x - 4, pieces[currentPlayer][movedPiece].y + 1, anchor);
                        g.drawImage(marker4, pieces[currentPlayer][movedPiece].x - 5, pieces[currentPlayer][movedPiece].y, anchor);
                    } else {
                        g.drawImage(marker2, pieces[currentPlayer][movedPiece].x + 1, pieces[currentPlayer][movedPiece].y - 4, anchor);
                        g.drawImage(marker3, pieces[currentPlayer][movedPiece].x, pieces[currentPlayer][movedPiece].y - 5, anchor);
                    }
                } else {
                    // For a track move the destination is computed in selected and then restored,
                    // so the old cell stays for later frames.
                    int savedSelected = selected;
                    if (selected >= 5 && selected <= 17 || selected >= 31 && selected <= 43) {
                        g.drawImage(marker2, positions[selected][0] + 1, positions[selected][1] - 4, anchor);
                    } else {
                        g.drawImage(marker1, positions[selected][0] - 4, positions[selected][1] + 1, anchor);
                    }
                    selected = (selected + diceValue) % 52;
                    if (selected >= 5 && selected <= 17 || selected >= 31 && selected <= 43) {
                        g.drawImage(marker2, positions[selected][0] + 1, positions[selected][1] - 4, anchor);
                        g.drawImage(marker3, positions[selected][0], positions[selected][1] - 5, anchor);
                    } else if (selected > -1) {
                        g.drawImage(marker1, positions[selected][0] - 4, positions[selected][1] + 1, anchor);
                        g.drawImage(marker4, positions[selected][0] - 5, positions[selected][1], anchor);
                    }
                    selected = savedSelected;
                }
            } else if (selected == -3) {
                if (currentPlayer % 2 == 0) {
                    g.drawImage(marker1, positions[currentPlayer * 13][0] - 4, positions[currentPlayer * 13][1] + 1, anchor);
                    g.drawImage(marker4, positions[currentPlayer * 13][0] - 5, positions[currentPlayer * 13][1], anchor);
                } else {
                    g.drawImage(marker2, positions[currentPlayer * 13][0] + 1, positions[currentPlayer * 13][1] - 4, anchor);
                    g.drawImage(marker3, positions[currentPlayer * 13][0], positions[currentPlayer * 13][1] - 5, anchor);
                }
            }

            g.setClip(0, 0, viewWidth, viewHeight);
            // Every piece is drawn at its stored coordinates, yard pieces included; player 2's
            // pieces are always drawn, player 1's only with three or more players and player 3's
            // only with four.
            for (i = 0; i < 4; i++) {
                g.drawImage(letterR, pieces[0][i].x, pieces[0][i].y, anchor);
            }
            if (playerCount > 1) {
                for (i = 0; i < 4; i++) {
                    g.drawImage(letterA, pieces[1][i].x, pieces[1][i].y, anchor);
                }
            }
            for (i = 0; i < 4; i++) {
                g.drawImage(letterV, pieces[2][i].x, pieces[2][i].y, anchor);
            }
            if (playerCount > 2) {
                for (i = 0; i < 4; i++) {
                    g.drawImage(letterB, pieces[3][i].x, pieces[3][i].y, anchor);
                }
            }

            // The dice strip is clipped to one 76-pixel frame at diceX and shifted left by
            // diceFrame frames; e.g. after a 4, frame 15 is drawn from diceX - 1140.
            switch (state) {
                case 0:
                case 1:
                    g.setClip(diceX, viewHeight - 100, diceWidth, 64);
                    g.drawImage(diceImage, diceX - diceFrame * diceWidth, viewHeight - 100, anchor);
                    break;
                case 4:
                    g.setClip(0, 0, screenWidth, screenHeight);
                    // currentPlayer is still the player who finished, so it picks the message, and
                    // the letter image beside the text names which opponent won.
                    switch (currentPlayer) {
                        case 0:
                            midlet.drawString("Congratulations!!!", g, 0, viewHeight - 216, 0, viewWidth, 1);
                            midlet.drawString("You Won", g, 0, viewHeight - 186, 0, viewWidth, 1);
                            break;
                        case 1:
                            midlet.drawString("Try Again!!!", g, 0, viewHeight - 216, 0, viewWidth, 1);
                            midlet.drawString("Opponent       Won", g, 0, viewHeight - 186, 0, viewWidth, 1);
                            g.drawImage(letterA, 190, viewHeight - 183, anchor);
                            break;
                        case 2:
                            midlet.drawString("Try Again!!!", g, 0, viewHeight - 216, 0, viewWidth, 1);
                            midlet.drawString("Opponent       Won", g, 0, viewHeight - 186, 0, viewWidth, 1);
                            g.drawImage(letterV, 190, viewHeight - 183, anchor);
                            break;
                        case 3:
                            midlet.drawString("Try Again!!!", g, 0, viewHeight - 216, 0, viewWidth, 1);
                            midlet.drawString("Opponent       Won", g, 0, viewHeight - 186, 0, viewWidth, 1);
                            g.drawImage(letterB, 190, viewHeight - 183, anchor);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            g.setClip(0, 0, viewWidth, viewHeight);
            // Turn indicator: a ring over the current player's corner, a label and that player's
            // piece letter.
            if (state != 4) {
                switch (currentPlayer) {
                    case 0:
                        g.drawImage(ring, 29, 280, anchor);
                        midlet.drawString("YOUR TURN", g, 90, viewHeight - 204, 0, viewWidth, 0);
                        g.drawImage(letterR, 233, 437, anchor);
                        break;
                    case 1:
                        g.drawImage(ring2, 29, 70, anchor);
                        midlet.drawString("OPPONENT", g, 100, viewHeight - 204, 0, viewWidth, 0);
                        g.drawImage(letterA, 233, 437, anchor);
                        break;
                    case 2:
                        g.drawImage(ring3, 239, 70, anchor);
                        midlet.drawString("OPPONENT", g, 100, viewHeight - 204, 0, viewWidth, 0);
                        g.drawImage(letterV, 233, 437, anchor);
                        break;
                    case 3:
                        g.drawImage(ring4, 239, 280, anchor);
                        midlet.drawString("OPPONENT", g, 100, viewHeight - 204, 0, viewWidth, 0);
                        g.drawImage(letterB, 233, 437, anchor);
                        break;
                }
            }

            if (introShowing) {
                // Centres using 261 as the intro's width: (360 - 261) >> 1 = 49.
                g.drawImage(introImage, viewWidth - 261 >> 1, viewHeight - 125, anchor);
            }
        }
    }
}
