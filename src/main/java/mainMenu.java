/*
 * Runs the full-screen menu of a Ludo MIDlet: a splash screen, the home list, settings, help,
 * about, an exit confirmation and opponent selection, each picked by the int field state. init
 * loads the shared images, builds the home buttons, enters a state and starts a thread whose run
 * loop advances counters and repaints every 20 ms. paint draws whatever the current state needs,
 * while key and pointer handlers move between states through setState, which loads that state's
 * images and builds its buttons the first time it is entered. Two settings bytes in midlet.setting
 * (1 meaning on) are kept as two ints in the record store "ludoSettings" by loadSettings and
 * saveSettings. setState must have run for a state before paint or a handler touches that state's
 * buttons, since those fields stay null until then.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class mainMenu extends GameCanvas implements Runnable{

    /**
     * Logical layout size; the constructor overrides the real canvas size with a fixed 360 x 640,
     * and every coordinate below is laid out for that size.
     */
    public int width, height;

    public LudoMidlet midlet;
    /**
     * The run loop keeps going only while this field refers to the running thread, so assigning a
     * new thread here (as each init call does) ends the previous loop at its next check; paint
     * draws nothing while it is null.
     */
    public Thread thread;

    public Player player;
    public RecordStore recordStore;

    /**
     * The soft key codes are compared directly with keyCode in keyPressed: -7 acts as the right
     * soft key and -6 as the left. frameCounter counts splash frames only.
     */
    public int anchor = Graphics.TOP | Graphics.LEFT,
            frameCounter,
            rightSoftKey = -7,
            leftSoftKey = -6;

    public Image background,
            backgroundOverlay,
            splashImage,
            aboutLogo;

    /**
     * The order matters: keyPressed treats any state greater than HOME as a screen the right soft
     * key returns from, so every screen except SPLASH and HOME must keep a value above 1.
     */
    public static final int SPLASH = 0,
            HOME = 1,
            SETTINGS = 2,
            HELP = 3,
            ABOUT = 4,
            CONFIRMATION = 5,
            OPPONENT_SELECTION = 6;

    /**
     * selectedItem runs 0 to 4 on the home list, where 0 (continue) is reachable only when the
     * midlet has a game to continue; opponentIndex runs 0 to 2 and is passed to midlet.showCanvas;
     * animFrame cycles 0 to 13.
     */
    public int state, selectedItem, scrollIndex, opponentIndex, animFrame;
    /**
     * Chooses the row that LEFT and RIGHT toggle in SETTINGS: false means sound (setting[0]), true
     * means vibration (setting[1]).
     */
    public boolean inVibrationRow;
    private Button exitButton, yesButton, noButton,

            continueButton, newGameButton, settingsButton, helpButton, aboutButton;


    private Image continueNormal,
    newGameNormal, settingsNormal, helpNormal, aboutNormal,
    continueFocus, newGameFocus, settingsFocus, helpFocus, aboutFocus,
    homeBackground, homeIcon,
    exitIcon,
    yesNormal, yesFocus, noNormal, noFocus,
            exitNormal, exitFocus;

    private Button singleButton, twoButton, threeButton;
    private Image opponentTitle,
            singlePlayer0, singlePlayer1,
            twoPlayer0, twoPlayer1,
            threePlayer0, threePlayer1;

    private Button homeButton, soundOnButton, soundOffButton, vibrationOnButton, vibrationOffButton;
    /**
     * Static scratch flag for the pointer handlers; both pointerPressed and pointerReleased reset
     * it before testing buttons.
     */
    private static boolean buttonHit;
    private Image scrollBar;

    private Image settingsTitle,
            soundOffNormal,
            soundOffFocus,
            soundOnNormal,
            soundOnFocus,
            vibrationOffNormal,
            vibrationOffFocus,
            vibrationOnNormal,
            vibrationOnFocus;

    public Button helpText;
    public Image cache;

    /**
     * Gate for the settings toggles: set to 1 just before a setting is flipped and reset to 0 only
     * at the end of a saveSettings call that threw nothing, so further toggles are skipped until a
     * save completes.
     */
    public int settingChanged;

    public mainMenu(LudoMidlet ludoMidlet, int iState) {
        // false keeps ordinary key events flowing to keyPressed instead of suppressing them for
        // the GameCanvas key-state API.
        super(false);
        setFullScreenMode(true);
        midlet = ludoMidlet;

        width = getWidth();
        height = getHeight();
        // The measured size is replaced at once, so paint can compare getWidth() against 360 to
        // detect a landscape screen.
        width = 360;
        height = 640;
        
        init(iState);
    }

    /**
     * Reads the persisted settings, sets the starting home selection, loads images and buttons
     * that do not exist yet, enters iState and starts a new run thread. It can be called again on
     * the same object: each guarded block then skips what already exists.
     */
    public final void init(int iState) {
        // hasContinue is read right after this call to choose the first selected item.
        midlet.getStatus();
        // Loaded before any button is built, so midlet.setting holds the stored values when
        // settings buttons are first drawn.
        loadSettings();
        // Start on continue (0) when a game can be continued, otherwise on new game (1).
        if (midlet.hasContinue) {
            selectedItem = 0;
        } else {
            selectedItem = 1;
        }
        
        try {
            // The shared images load only while background is null; releaseImages clears
            // background, so the next init reloads this group. background, backgroundOverlay and
            // homeBackground all refer to one image.
            if (background == null) {
                splashImage = Image.createImage("/res/nextwavelogo.png");

                homeBackground = Image.createImage("/res/homebg.png");
                backgroundOverlay = homeBackground;
                background = homeBackground;

                homeIcon = Image.createImage("/res/home-icon.png");

                yesNormal = Image.createImage("/res/yes0.png");
                yesFocus = Image.createImage("/res/yes1.png");
                noNormal = Image.createImage("/res/no0.png");
                noFocus = Image.createImage("/res/no1.png");
                exitNormal = Image.createImage("/res/exit0.png");
                exitFocus = Image.createImage("/res/exit1.png");
                exitIcon = Image.createImage("/res/exit.png");

                scrollBar = Image.createImage("/res/scrollBar.png");
            }

        } catch (Exception e) {
        	// A failed load is only printed; execution goes on to the button setup below, which
        	// reads the widths of these images.
        	e.printStackTrace();
        }
        if (exitButton == null) {
            // Bottom-right corner with a 10 px margin: x = 360 - imageWidth - 10, y = 640 -
            // imageHeight - 10.
            exitButton = new Button(width - exitNormal.getWidth() - 10, height - exitNormal.getHeight() - 10, exitNormal, exitFocus);
        }
        if (yesButton == null) {
            // Fixed positions for the confirmation answers, laid out for the 360 x 640 screen.
            yesButton = new Button(63, 408, yesNormal, yesFocus);
            noButton = new Button(260, 408, noNormal, noFocus);
        }
        // Guarded on continueButton, so after releaseImages has cleared the menu images they are
        // not reloaded here while the buttons still exist.
        if (continueButton == null) {
            try {
                continueNormal = Image.createImage("/res/continue0.png");
                continueFocus = Image.createImage("/res/continue1.png");
                newGameNormal = Image.createImage("/res/newgame0.png");
                newGameFocus = Image.createImage("/res/newgame1.png");
                settingsNormal = Image.createImage("/res/settings0.png");
                settingsFocus = Image.createImage("/res/settings1.png");
                helpNormal = Image.createImage("/res/help0.png");
                helpFocus = Image.createImage("/res/help1.png");
                aboutNormal = Image.createImage("/res/about0.png");
                aboutFocus = Image.createImage("/res/about1.png");
            } catch (Exception e) {
            	e.printStackTrace();
            }
            // Each item is centred with (360 - imageWidth) >> 1 and placed 65 px (25 + 40) below
            // the one before, giving y = 230, 295, 360, 425 and 490.
            continueButton = new Button((width - continueNormal.getWidth()) >> 1, 230, continueNormal, continueFocus);
            newGameButton = new Button(((width - newGameNormal.getWidth()) >> 1), continueButton.y + 25 + 40, newGameNormal, newGameFocus);
            settingsButton = new Button(((width - settingsNormal.getWidth()) >> 1), newGameButton.y + 25 + 40, settingsNormal, settingsFocus);
            helpButton = new Button(((width - helpNormal.getWidth()) >> 1), settingsButton.y + 25 + 40, helpNormal, helpFocus);
            aboutButton = new Button(((width - aboutNormal.getWidth()) >> 1), helpButton.y + 25 + 40, aboutNormal, aboutFocus);

        }
        if (homeButton == null) {
            // Shares the exit button's corner; null is passed for the second image.
            homeButton = new Button(width - homeIcon.getWidth() - 10, height - homeIcon.getHeight() - 10, homeIcon, null);
        }
        // The state is set before the thread starts, so the first frame runs with the requested
        // state and its resources.
        setState(iState);
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Drops the references this object holds to most images. Buttons, the settings and opponent
     * images, and the vibration images are left alone; the next init reloads only the group
     * guarded by background.
     */
    public final void releaseImages() {
        splashImage = null;
        background = null;
        backgroundOverlay = null;
        homeBackground = null;
        homeIcon = null;
        yesNormal = null;
        yesFocus = null;
        if (player != null) {
            player = null;
        }

        continueNormal = null;
        newGameNormal = null;
        settingsNormal = null;
        helpNormal = null;
        aboutNormal = null;

        continueFocus = null;
        newGameFocus = null;
        settingsFocus = null;
        helpFocus = null;
        aboutFocus = null;

        soundOffNormal = null;
        soundOffFocus = null;
        soundOnNormal = null;
        soundOnFocus = null;
        exitIcon = null;
    }

    /**
     * Game loop: advances the splash counter or the animation frame, asks for a repaint and sleeps
     * 20 ms, until another thread is assigned to the thread field.
     */
    public void run() {
        Thread currentThread = Thread.currentThread();  // assigns current thread

        while (thread == currentThread) { // repeats in a loop
            if (state == SPLASH) {
                frameCounter++;
                // The splash lasts 51 frames, about 51 x 20 ms plus drawing time; paint switches
                // from the logo to the loading view at frame 30. Once state is HOME this branch no
                // longer runs, so setState(HOME) happens once.
                if (frameCounter > 50) {    // after 50 frames moves to main menu
                    setState(HOME);
                }

            } else if (state == HOME || state == OPPONENT_SELECTION) {
                // Cycles 0..13 on the home and opponent screens: 13 + 1 = 14 wraps to 0.
                animFrame++;
                animFrame %= 14;
                

            }
            // repaint only queues a paint request; drawing happens later through paint on the
            // event thread.
            repaint();


            try {
                // Sets the frame pace; an interrupt is ignored and the loop continues.
                Thread.sleep(20); // frame delay
            } catch (Exception e) {
            }
        }
    }

    public final void setState(int iState) {
        // switches the menu state and loads the resources it needs

        state = iState; // assigns the state to a variable

        // when state is settings
        if (state == SETTINGS) {
            // Loaded once per object; a failed load is printed and leaves the fields null.
            if (settingsTitle == null) {
                try {
                    settingsTitle = Image.createImage("/res/settings0.png");
                    soundOffNormal = Image.createImage("/res/soundoff0.png");
                    soundOffFocus = Image.createImage("/res/soundoff1.png");
                    soundOnNormal = Image.createImage("/res/soundon0.png");
                    soundOnFocus = Image.createImage("/res/soundon1.png");
                    vibrationOffNormal = Image.createImage("/res/vibrationoff0.png");
                    vibrationOffFocus = Image.createImage("/res/vibrationoff1.png");
                    vibrationOnNormal = Image.createImage("/res/vibrationon0.png");
                    vibrationOnFocus = Image.createImage("/res/vibrationon1.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Setting up button positions
            if (soundOffButton == null) {
                // The shift binds looser than the minus, so this is (360 - imageWidth) >> 1, the
                // same centring used elsewhere. Each on/off pair shares one position because paint
                // draws only the image matching the current setting; the vibration row sits 30 px
                // below the bottom of the sound row.
                soundOnButton = new Button(width - soundOnNormal.getWidth() >> 1, 300, soundOnNormal, soundOnFocus);
                soundOffButton = new Button(width - soundOffNormal.getWidth() >> 1, 300, soundOffNormal, soundOffFocus);
                vibrationOnButton = new Button(width - vibrationOnNormal.getWidth() >> 1, soundOffButton.y + soundOffButton.height + 30, vibrationOnNormal, vibrationOnFocus);
                vibrationOffButton = new Button(width - vibrationOffNormal.getWidth() >> 1, soundOffButton.y + soundOffButton.height + 30, vibrationOffNormal, vibrationOffFocus);
            }
        } else if (state == HELP) {
            if (helpText == null) {
                // The text box starts at (25, 210) and is 310 (360 - 50) wide and 377 high; textX
                // and textY begin at its corner, and dragging later lowers textY to scroll the
                // text upward.
                helpText = new Button(25, 210, width - 50, 377, -1, -1);
                helpText.textX = 25;
                helpText.textY = 210;
                // The "\n\n" pairs split paragraphs when midlet.drawString lays the label out
                // within 310 px.
                helpText.label = "The traditional game of Ludo played now with your mobile as opponent. "
                        + "Select the number of opponents you wish to play against.\n\n"
                        + "By default you play with the yellow tokens."
                        + "Touch the screen to roll the dice. "
                        + "The Turn indicator on top shows whose turn it is to play.\n\n"
                        + "On the roll of 6 the first token moves out of home on to the board. "
                        + "Movement of the token from its resting place to where it moves is indicated by highlighting.\n\n"
                        + "When two or more of your coins are on the  board chose the one to be moved.\n\n"
                        + "If a player's coin lands on a square containing an opponent's coin, "
                        + "the opponent's coin is captured and returns to the starting area. "
                        + "A coin may not land on a square that already contains a coin of the same colour. "
                        + "The player must throw the exact number to advance to the home square.\n\n"
                        + "The winner is the first player to get all four of their pieces onto the home square.";
            }
        } else if (state == ABOUT) {
            if (aboutLogo == null) {
                try {
                    // A failed load is ignored silently and leaves aboutLogo null.
                    aboutLogo = Image.createImage("/res/aboutLogo.png");
                } catch (Exception e) {
                }
            }
        } else if (state == CONFIRMATION) {
        } else if (state == OPPONENT_SELECTION) {
            if (opponentTitle == null) {
                try {
                    // Loaded once per object; errors are printed and leave the fields null.
                    opponentTitle = Image.createImage("/res/opponentselection0.png");
                    singlePlayer0 = Image.createImage("/res/singleplayer0.png");
                    singlePlayer1 = Image.createImage("/res/singleplayer1.png");
                    twoPlayer0 = Image.createImage("/res/twoplayer0.png");
                    twoPlayer1 = Image.createImage("/res/twoplayer1.png");
                    threePlayer0 = Image.createImage("/res/threeplayer0.png");
                    threePlayer1 = Image.createImage("/res/threeplayer1.png");
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
            // Setting up button positions
            if (singleButton == null) {
                // Centred with (360 - imageWidth) >> 1 and spaced 69 px (29 + 40): y = 310, 379
                // and 448.
                singleButton = new Button((width - singlePlayer0.getWidth()) >> 1, 310, singlePlayer0, singlePlayer1);
                twoButton = new Button((width - twoPlayer0.getWidth()) >> 1, singleButton.y + 29 + 40, twoPlayer0, twoPlayer1);
                threeButton = new Button((width - threePlayer0.getWidth()) >> 1, twoButton.y + 29 + 40, threePlayer0, threePlayer1);
            }
        }
    }

    public void paint(Graphics g) {
    	// Nothing is drawn until init has assigned the run thread.
    	if(thread == null){
    		return;
    	}
        // A canvas wider than the 360 px layout is taken as landscape, for example 640 x 360; only
        // a notice is drawn, centred vertically about 10 px above the middle.
        if (getWidth() > width) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            midlet.drawString("Landscape view is not supported.\nPlease switch back to Portrait view.", g, 0, (getHeight() >> 1) - 10, 0, getWidth(), Graphics.HCENTER);
            return;
        }

        if (state == SPLASH) {
            // Frames 0 to 29 show the logo centred on white; frames 30 to 50 show the background
            // with LOADING.. at y = 640 - 200 = 440.
            if (frameCounter < 30) {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, width, height);
                g.drawImage(splashImage, width - splashImage.getWidth() >> 1, height - splashImage.getHeight() >> 1, anchor);
            } else {
                g.drawImage(background, 0, 0, anchor);
                g.drawImage(backgroundOverlay, 0, 0, anchor);
                midlet.drawString("LOADING..", g, 0, height - 200, 0, width, Graphics.HCENTER);
            }
            return;
        } else if (state == HOME) {
            g.setColor(0); // colour black
            g.fillRect(0, 0, width, height);//screen height and width
            g.drawImage(background, 0, 0, anchor);

            // The continue button is drawn only when a game can be continued.
            if (midlet.hasContinue) {
                continueButton.draw(g);
            }
            newGameButton.draw(g);
            settingsButton.draw(g);
            helpButton.draw(g);
            aboutButton.draw(g);

            // Resets the clip to the whole 360 x 640 layout before the exit button is drawn.
            g.setClip(0, 0, width, height);
            exitButton.draw(g);
            
        } else if (state == SETTINGS) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.drawImage(background, 0, 0, anchor);
            // Title centred horizontally at y = 220, above the sound row at y = 300.
            g.drawImage(settingsTitle, width - settingsTitle.getWidth() >> 1, 220, anchor);
            if (!inVibrationRow) { // not in vibration row i.e on start -> 0
                g.setClip(0, 0, width, height); // resets the clip to the whole screen
                (midlet.setting[0] == 1 ? soundOnButton : soundOffButton).draw(g); // checking sound settings for button 1
                (midlet.setting[1] == 1 ? vibrationOnButton : vibrationOffButton).draw(g);
            } else { // if in vibration row
                g.setClip(0, 0, width, height);
                (midlet.setting[0] == 1 ? soundOnButton : soundOffButton).draw(g);
                (midlet.setting[1] == 1 ? vibrationOnButton : vibrationOffButton).draw(g);
            }
            // Clip reset to the full layout before the home button.
            g.setClip(0, 0, width, height);
            homeButton.draw(g);
        } else if (state == HELP) {
            // The text is clipped to its box, so the parts scrolled above or below it stay hidden.
            g.drawImage(homeBackground, 0, 0, anchor);
            g.setClip(helpText.x, helpText.y, helpText.width, helpText.height);
            midlet.drawString(helpText.label, g, helpText.textX, helpText.textY, 0, width - 50, 0);
            g.setClip(0, 0, width, height);
            // The bar moves a third as far as the text: offset = (y - textY) / 3. With y = 210 and
            // textY = -90, (210 + 90) / 3 = 100 puts the bar at 310; the lowest textY, y - 625,
            // gives an offset of 208.
            g.drawImage(scrollBar, width - 20, helpText.y + (helpText.y - helpText.textY) / 3, anchor);
            homeButton.draw(g);
        } else if (state == ABOUT) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.drawImage(background, 0, 0, anchor);
            // Shifts the drawing down 30 px, so the strings land at y = 210 and 240 and the logo
            // at its centred y plus 60; the matching translate back comes before the home button
            // is drawn.
            g.translate(0, 30);
            midlet.drawString("Version 1.0", g, 0, 180, 0, width, Graphics.HCENTER);
            midlet.drawString("Developed By", g, 0, 210, 0, width, Graphics.HCENTER);
            g.setClip(0, 0, width, height);
            g.drawImage(aboutLogo, (width - aboutLogo.getWidth()) >> 1, ((height - aboutLogo.getHeight()) >> 1) + 30, anchor);
            g.translate(0, -30);
            homeButton.draw(g);
        } else if (state == CONFIRMATION) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.drawImage(background, 0, 0, anchor);
            // Anchored on its centre: horizontally at 180 and at y = 320 + 50 = 370.
            g.drawImage(exitIcon, width >> 1, (height >> 1) + 50, Graphics.HCENTER | Graphics.VCENTER);
            yesButton.draw(g);
            noButton.draw(g);
        } else if (state == OPPONENT_SELECTION) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.drawImage(background, 0, 0, anchor);
            // Title centred at y = 250, above the first option at y = 310.
            g.drawImage(opponentTitle, width - opponentTitle.getWidth() >> 1, 250, anchor);
            singleButton.draw(g);
            twoButton.draw(g);
            threeButton.draw(g);
            homeButton.draw(g);
        }
    }

    /**
     * Handles soft keys first, then maps the key to a game action for moving through the menu,
     * selecting items and toggling settings. pointerReleased also calls it with KEY_NUM6 and with
     * the right soft key to reuse these paths.
     */
    public void keyPressed(int keyCode) {
        // The right soft key opens the exit confirmation from HOME and returns home from any state
        // after HOME; SPLASH ignores it.
        if (keyCode == rightSoftKey) { // if right soft key is pressed
            if (state == HOME) {
                setState(CONFIRMATION); // shows the exit confirmation
            } else if (state > HOME) { // if in other states
                setState(HOME);
            }
        } else if (keyCode == leftSoftKey && state == CONFIRMATION) { // left soft key exit on confirmation
            midlet.exit();
        }
        // Keys 2, 5 and 8 end here, so on devices that map them to UP, FIRE or DOWN they do not
        // reach the action switch below.
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                return;
            case Canvas.KEY_NUM5:
            	return;
            case Canvas.KEY_NUM8:
            	return;
            default:
                break;
        }
        // KEY_NUM6 is forced to RIGHT, whatever the device maps it to; pointerReleased relies on
        // this to toggle a setting.
        int action = keyCode == Canvas.KEY_NUM6 ? Canvas.RIGHT : getGameAction(keyCode);

        switch (action) {
            case Canvas.UP:
                if (state == HOME) { // if in home state
                    // Wraps around the visible items. With continue: 0 up goes to 4. Without it: 1
                    // up gives 0, which is below 1, so 4.
                    selectedItem--;
                    if (midlet.hasContinue) {
                        if (selectedItem < 0) {
                            selectedItem = 4; // goes to about
                           
                        }
                    } else { // no game to continue
                        if (selectedItem < 1) {
                            selectedItem = 4; // goes to about
                            
                        }
                    }
                } else if (state == SETTINGS) {
                    // UP and DOWN both flip the row, since there are only two rows.
                    inVibrationRow = !inVibrationRow; // switches between sound and vibration rows
                } else if (state == HELP) {
                    // Held at 0 or above; DOWN leaves scrollIndex unchanged, and the help text
                    // itself scrolls through pointer drags.
                    scrollIndex--;
                    if (scrollIndex < 0) {
                        scrollIndex = 0;
                    }
                } else if (state == OPPONENT_SELECTION) {
                    // Wraps over the three choices: 0 up goes to 2, and DOWN takes 2 to 0.
                    opponentIndex--;
                    if (opponentIndex < 0) {
                        opponentIndex = 2;
                    }
                }
                break;

            case Canvas.DOWN:
                if (state == HOME){ //if in home state
                    selectedItem++;
                    if (midlet.hasContinue) {
                        // Wraps at the bottom: 4 down gives 0 with continue, or 1 without it.
                        if (selectedItem > 4) {
                            selectedItem = 0;
                           
                        }
                    } else {
                        if (selectedItem > 4) {
                            selectedItem = 1;
                           
                        }
                    }
                } else if (state == SETTINGS) { // if in settings this key is used for moving sound and vibration rows
                    inVibrationRow = !inVibrationRow;
                } else if (state == HELP) {
                } else if (state == OPPONENT_SELECTION) {
                    opponentIndex++;
                    if (opponentIndex > 2) {
                        opponentIndex = 0;
                    }
                }
                break;

            case Canvas.FIRE: // for selecting different options in the menu
                if (state == HOME) { // in home selecting corresponding option
                    // Continue does nothing unless the midlet reports a game to continue.
                    if (selectedItem == 0){ //continuing an existing game
                        if (midlet.hasContinue) {
                            midlet.continueGame();
                        }
                    } else if (selectedItem == 1) { //for starting a new game
                        setState(OPPONENT_SELECTION);
                    } else if (selectedItem == 2) { // for selecting setting option
                        setState(SETTINGS);
                    } else if (selectedItem == 3) { // for selecting help option
                        setState(HELP);
                    } else if (selectedItem == 4) {
                        setState(ABOUT);
                    } else if (selectedItem == 5) {
                        setState(CONFIRMATION);
                    }
                } else if (state == OPPONENT_SELECTION) {
                    // Starts play with the highlighted choice: 0, 1 or 2 for the single, two or
                    // three option.
                    midlet.showCanvas(opponentIndex);
                }
                break;

            // LEFT and RIGHT act the same: 1 - v flips a setting between 0 and 1, and it is saved
            // at once; midlet.setSettings is called afterwards even when the gate skipped the
            // flip.
            case Canvas.LEFT: // toggles sound or vibration
                if (state == SETTINGS) {
                    if (inVibrationRow == false) {
                        if (settingChanged == 0) {
                            settingChanged = 1;
                            midlet.setting[0] = (byte) (1 - midlet.setting[0]); //if sound is on makes it off and vice versa
                            saveSettings();
                        }
                    } else {
                        if (settingChanged == 0) {
                            settingChanged = 1;
                            midlet.setting[1] = (byte) (1 - midlet.setting[1]);
                            saveSettings();
                        }
                    }
                    midlet.setSettings();
                }
                break;
            case Canvas.RIGHT:
                if (state == SETTINGS) {
                    if (inVibrationRow == false) {
                        if (settingChanged == 0) {
                            settingChanged = 1;
                            midlet.setting[0] = (byte) (1 - midlet.setting[0]);
                            saveSettings();
                        }
                    } else {
                        if (settingChanged == 0) {
                            settingChanged = 1;
                            midlet.setting[1] = (byte) (1 - midlet.setting[1]);
                            saveSettings();
                        }
                    }
                    midlet.setSettings();
                }
                break;
        }
    }

    /**
     * A press only records which button is under the finger; the action itself runs in
     * pointerReleased. In HOME the first button hit stops the search and moves selectedItem onto
     * it.
     */
    public void pointerPressed(int x, int y) {
        buttonHit = false;
        switch (state) {
            case HOME:
                buttonHit = continueButton.onPress(x, y);
                if (buttonHit) {
                    selectedItem = 0;

                    break;
                }
                buttonHit = newGameButton.onPress(x, y);
                if (buttonHit) {
                    selectedItem = 1;

                    break;
                }
                buttonHit = settingsButton.onPress(x, y);
                if (buttonHit) {
                    selectedItem = 2;

                    break;
                }
                buttonHit = helpButton.onPress(x, y);
                if (buttonHit) {
                    selectedItem = 3;

                    break;
                }
                buttonHit = aboutButton.onPress(x, y);
                if (buttonHit) {
                    selectedItem = 4;

                    break;
                }
                buttonHit = exitButton.onPress(x, y);
                break;
            // Both settings rows are tested against the button that matches the current setting,
            // the one paint draws.
            case SETTINGS:
                buttonHit = (midlet.setting[0] == 1 ? soundOnButton : soundOffButton).onPress(x, y);
                buttonHit = (midlet.setting[1] == 1 ? vibrationOnButton : vibrationOffButton).onPress(x, y);
                break;
            case HELP:
                break;
            case ABOUT:
                buttonHit = homeButton.onPress(x, y);
                break;
            case CONFIRMATION:
                // Tries exit, then yes, then no, stopping at the first hit.
                buttonHit = exitButton.onPress(x, y);
                if (!buttonHit) {
                    buttonHit = yesButton.onPress(x, y);
                    if (!buttonHit) {
                        buttonHit = noButton.onPress(x, y);
                    }
                }
                break;
            case OPPONENT_SELECTION:
                // Tests the options top to bottom, then the home button.
                buttonHit = singleButton.onPress(x, y);
                if (!buttonHit) {
                    buttonHit = twoButton.onPress(x, y);
                    if (!buttonHit) {
                        buttonHit = threeButton.onPress(x, y);
                        if (!buttonHit) {
                            buttonHit = homeButton.onPress(x, y);
                        }
                    }
                }
                break;
        }
        // The home button and the help text are also tested in SETTINGS and HELP; helpText exists
        // only once HELP has been entered.
        if (state == SETTINGS || state == HELP) {
            buttonHit = homeButton.onPress(x, y);
            if (!buttonHit && helpText != null) {
                buttonHit = helpText.onPress(x, y);
                if (!buttonHit) {
                    // press on the scroll bar strip starts a scroll drag
                    if (x > width - 30) {
                        if (y > helpText.y && y < helpText.y + helpText.height) {
                            helpText.pressY = y;
                        }
                    }
                }
            }
        }
    }

    /**
     * In HELP, scrolls the text by moving helpText.textY and keeps it between helpText.y - 625 and
     * helpText.y, that is between -415 and 210 for the box at y = 210.
     */
    public void pointerDragged(int x, int y) {
        switch (state) {
            case HELP:
                // the text can scroll up to 625 pixels above its box
                if (helpText.state == 1) {
                    // Text drag, followed when helpText.state is 1: the text moves 1:1 with the
                    // finger. Dragging from y = 400 to 350 lowers textY by 50 and moves pressY to
                    // 350 for the next step.
                    helpText.textY += y - helpText.pressY;
                    helpText.pressY = y;
                    if (helpText.textY > helpText.y) {
                        helpText.textY = helpText.y;
                    } else if (helpText.textY < helpText.y - 625) {
                        helpText.textY = helpText.y - 625;
                    }
                    break;
                }
                // Scroll-bar drag in the right 30 px strip: the text moves three times the
                // finger's distance and the other way, matching the /3 bar position in paint.
                // Moving down 10 px lowers textY by 30.
                if (x > width - 30) {
                    if (y > helpText.y && y < helpText.y + helpText.height) {
                        helpText.textY -= (y - helpText.pressY) * 3;
                        helpText.pressY = y;
                        if (helpText.textY > helpText.y) {
                            helpText.textY = helpText.y;
                        } else if (helpText.textY < helpText.y - 625) {
                            helpText.textY = helpText.y - 625;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Runs the actions for the button released over in the current state, then checks the exit,
     * yes and no buttons in every state. A release over yes exits the MIDlet, a release over exit
     * or no goes on to the right soft key handling, and a release over neither returns early.
     */
    public void pointerReleased(int x, int y) {
        buttonHit = false;
        switch (state) {
            case HOME:
                buttonHit = continueButton.onRelease(x, y);
                if (buttonHit) {
                    // Continue acts only when the midlet reports a game to continue.
                    if (midlet.hasContinue) {
                    	midlet.continueGame();
                    }
                    break;
                }
                buttonHit = newGameButton.onRelease(x, y);
                if (buttonHit) {
                    setState(OPPONENT_SELECTION);
                    break;
                }
                buttonHit = settingsButton.onRelease(x, y);
                if (buttonHit) {
                    setState(SETTINGS);
                    break;
                }
                buttonHit = helpButton.onRelease(x, y);
                if (buttonHit) {
                    setState(HELP);
                    break;
                }
                buttonHit = aboutButton.onRelease(x, y);
                if (buttonHit) {
                    setState(ABOUT);
                    break;
                }
                buttonHit = exitButton.onRelease(x, y);
                if (buttonHit) {
                    setState(CONFIRMATION);
                    break;
                }
                break;
            case SETTINGS:
                // Each hit first sets inVibrationRow to the tapped row, then calls
                // keyPressed(KEY_NUM6), which maps to RIGHT and flips and saves that row's
                // setting.
                if (!inVibrationRow){
                    if (midlet.setting[0] == 1) {
                        buttonHit = soundOnButton.onRelease(x, y);
                        if (buttonHit) {
                            inVibrationRow = false;
                            keyPressed(Canvas.KEY_NUM6);
                        }
                    } else {
                        buttonHit = soundOffButton.onRelease(x, y);
                        if (buttonHit) {
                            inVibrationRow = false;
                            keyPressed(Canvas.KEY_NUM6);
                        }
                    }
                    if( midlet.setting[1] == 1){
                        buttonHit = vibrationOnButton.onRelease(x, y);
                        if (buttonHit) {
                            inVibrationRow = true;
                            keyPressed(Canvas.KEY_NUM6);
                        }
                    } else {
                        buttonHit = vibrationOffButton.onRelease(x, y);
                        if (buttonHit) {
                            inVibrationRow = true;
                            keyPressed(Canvas.KEY_NUM6);
                        }
                    }
                } else {
                    if (midlet.setting[0] == 1) {
                        buttonHit = soundOnButton.onRelease(x, y);
                        if (buttonHit) {
                            inVibrationRow = false;
                            keyPressed(Canvas.KEY_NUM6);
                        }
                    } else {
                        buttonHit = soundOffButton.onRelease(x, y);
                        if (buttonHit) {
                            inVibrationRow = false;
                            keyPressed(Canvas.KEY_NUM6);
                        }
                    }
                    if (midlet.setting[1] == 1) {
                        buttonHit = vibrationOnButton.onRelease(x, y);
                        if (buttonHit) {
                            inVibrationRow = true;
                            keyPressed(Canvas.KEY_NUM6);
                        }
                    } else {
                        buttonHit = vibrationOffButton.onRelease(x, y);
                        if (buttonHit) {
                            inVibrationRow = true;
                            keyPressed(Canvas.KEY_NUM6);
                        }
                    }
                }
                // All four settings buttons are tested again here, whichever images are drawn;
                // whether onRelease reports a hit again after the earlier calls depends on Button.
                buttonHit = soundOnButton.onRelease(x, y);
                if (buttonHit) {
                    inVibrationRow = false;
                    keyPressed(Canvas.KEY_NUM6);
                    break;
                }
                buttonHit = soundOffButton.onRelease(x, y);
                if (buttonHit) {
                    inVibrationRow = false;
                    keyPressed(Canvas.KEY_NUM6);
                    break;
                }
                buttonHit = vibrationOnButton.onRelease(x, y);
                if (buttonHit) {
                    inVibrationRow = true;
                    keyPressed(Canvas.KEY_NUM6);
                    break;
                }
                buttonHit = vibrationOffButton.onRelease(x, y);
                if (buttonHit) {
                    inVibrationRow = true;
                    keyPressed(Canvas.KEY_NUM6);
                    break;
                }
                // The home button returns to the home list from settings.
                buttonHit = homeButton.onRelease(x, y);
                if (buttonHit) {
                    setState(HOME);
                    break;
                }
                break;
            case HELP:
                buttonHit = homeButton.onRelease(x, y);
                if (buttonHit) {
                    setState(HOME);
                    break;
                }
                // Lets the help text box handle the release, with its result ignored; the box sets
                // helpText.state, which pointerDragged checks.
                helpText.onRelease(x, y);
                break;
            case ABOUT:
                buttonHit = homeButton.onRelease(x, y);
                if (buttonHit) {
                    setState(HOME);
                    break;
                }
                break;
            case OPPONENT_SELECTION:
                buttonHit = singleButton.onRelease(x, y);
                if (buttonHit) {
                    // The tapped option also sets opponentIndex to 0, 1 or 2 before play starts.
                    opponentIndex = 0;
                    midlet.showCanvas(opponentIndex);
                    break;
                }
                buttonHit = twoButton.onRelease(x, y);
                if (buttonHit) {
                    opponentIndex = 1;
                    midlet.showCanvas(opponentIndex);
                    break;
                }
                buttonHit = threeButton.onRelease(x, y);
                if (buttonHit) {
                    opponentIndex = 2;
                    midlet.showCanvas(opponentIndex);
                    break;
                }
                buttonHit = homeButton.onRelease(x, y);
                if (buttonHit) {
                    setState(HOME);
                    break;
                }
                break;
        }
        // The exit, yes and no buttons are tested after every state's switch case;
        // keyPressed(rightSoftKey) below then opens the confirmation from HOME or returns home
        // from any later state.
        buttonHit = exitButton.onRelease(x, y);
        if (!buttonHit) {
            buttonHit = yesButton.onRelease(x, y);
            if (buttonHit) {
                // Yes closes the MIDlet and returns at once, skipping the soft key handling.
                midlet.exit();
                buttonHit = true;
                return;
            } else {
                buttonHit = noButton.onRelease(x, y);
                if (!buttonHit) {
                    return;
                }
            }
        }
        keyPressed(rightSoftKey);
    }

    /**
     * Writes both settings as two 4-byte ints (8 bytes) into the "ludoSettings" store, creating it
     * if needed. The first record is overwritten when one exists, otherwise a new one is added;
     * record IDs in a new store start at 1, which matches the ID used here and in loadSettings.
     */
    public final void saveSettings() {
    	try{
    	recordStore = RecordStore.openRecordStore("ludoSettings", true);
    	ByteArrayOutputStream outputStream = new ByteArrayOutputStream(60);
    	DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
    	// Each byte setting is widened to an int, so a value of 1 is written as the bytes 00 00 00
    	// 01.
    	dataOutputStream.writeInt(midlet.setting[0]);
    	dataOutputStream.writeInt(midlet.setting[1]);
    	dataOutputStream.flush();
    	dataOutputStream.close();
    	byte[] buffer = outputStream.toByteArray();
    	dataOutputStream.close();
    
    	if (recordStore.getNumRecords() > 0) {
    	recordStore.setRecord(1, buffer, 0, buffer.length);
    	} else {
    	recordStore.addRecord(buffer, 0, buffer.length);
    	}
    	recordStore.closeRecordStore();
    	// Reached only when every step above succeeded; after an exception the gate stays at 1 and
    	// later toggles are skipped.
    	settingChanged=0;
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Reads the two settings from record 1 of "ludoSettings", narrowing each stored int back to a
     * byte. When the store is empty it sets both to 0, which paint shows as off, and writes them
     * out so the record exists on the next load; errors are only printed.
     */
    public final void loadSettings() {
        try {
            recordStore = RecordStore.openRecordStore("ludoSettings", true);
            if (recordStore.getNumRecords() > 0) {
                // Reads the ints in the order saveSettings writes them: sound first, then
                // vibration.
                ByteArrayInputStream inputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                midlet.setting[0] = (byte) dataInputStream.readInt();
                midlet.setting[1] = (byte) dataInputStream.readInt();
                dataInputStream.close();
            } else {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream(60);
                DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                // Both settings start at 0 on a first run.
                midlet.setting[0] = 0;
                midlet.setting[1] = 0;
                dataOutputStream.writeInt(midlet.setting[0]);
                dataOutputStream.writeInt(midlet.setting[1]);
                dataOutputStream.flush();
                dataOutputStream.close();
                byte[] buffer = outputStream.toByteArray();
              dataOutputStream.close();
                recordStore.addRecord(buffer, 0, buffer.length);
            }
            // Closed on both branches; if an earlier step throws, the catch below only prints the
            // error.
            recordStore.closeRecordStore();

        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
