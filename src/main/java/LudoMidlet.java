/*
 * Runs the game as a MIDlet: it opens on the main menu, hands control to a game canvas for a new
 * or restored game, and then returns to the menu or exits. Game progress and two settings bytes
 * persist in RMS record stores, each held in record 1, and the constructor reads them before the
 * menu is built. It also renders text from a bitmap font sheet, breaking the text into lines by
 * measured glyph widths.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class LudoMidlet extends MIDlet {
    
    public Display display;
    public ludoCanvas canvas;
    public mainMenu menu;
    public int mode;
    public int rID;
    public RecordStore rs;
    public boolean hasContinue;
    public int game_Type;
    public byte setting[] = {1, 1};
    
    public Image[] fontImages;
    /**
     * Glyph advance widths for each font, indexed by character code minus 33.
     */
    public static final byte[][] fontWidth = {
    {4, 8, 15, 13, 19, 15, 4, 8, 8, 8, 14, 4, 8, 4, 9, 12, 8, 12, 12, 13, 12, 12, 12, 12, 12, 4, 4, 12, 13, 13, 12, 23, 15, 14, 15, 15, 14, 13, 17, 15, 5, 10, 15, 12, 18, 15, 17, 14, 17, 17, 14, 14, 15, 15, 23, 15, 17, 14, 6, 9, 6, 10, 14, 5, 12, 12, 10, 12, 12, 9, 12, 12, 4, 6, 11, 4, 17, 12, 12, 12, 12, 8, 10, 6, 12, 13, 18, 11, 13, 12, 9, 4, 9, 14, 0, 0}
    };

    
    /**
     * Glyph cell width and height for each font, read as size[font*2] and size[font*2+1].
     */
    public final byte size[] = {23, 25 };

    public LudoMidlet() {
        
        display = Display.getDisplay(this);

        // Settings are read first. A failure in the font or save-game lookup below is swallowed,
        // leaving hasContinue false, and the menu is still built.
        getSettings();
        try {
            
            fontImages = new Image[1];
            
            fontImages[0] = Image.createImage("/res/font0.png");

            rs = RecordStore.openRecordStore("saveGame", true);
            // Continue is offered whenever a saved game record exists.
            hasContinue = rs.getNumRecords() != 0;
            rs.closeRecordStore();
        } catch (Exception e) {
                       
        }
        menu = new mainMenu(this, mode);
       
    }

    public void startApp() {
       
        display.setCurrent(menu);
    }

    public void pauseApp() {
        
    }

    public void showCanvas(int mode) {
       
        game_Type = mode;
        if (menu != null) {
            if (menu.cache != null) {
                // The menu cache is dropped before a fresh canvas is built, and init runs before
                // the canvas is shown.
                menu.cache = null;
            }
        }
        canvas = new ludoCanvas(this, game_Type);
        canvas.init();
        display.setCurrent(canvas);

    }
    
    // Draws text with the bitmap font, wrapping lines at the given width.
    // anchor: 0 = left, 1 = centred, anything else = right-aligned to x.
    public void drawString(String str, Graphics g, int x, int y, int font, int width, int anchor) {

        char[] message = str.toCharArray();
        int newLine = 0;
        int glyph = 0;

        // The caller's clip is saved because each glyph narrows it with clipRect; it is restored
        // after every glyph and every line.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        boolean isLong = false;

        for (int begin = 0; begin < message.length; begin++) {

            // offset is the width committed up to the last break and temp is the width of the word
            // or gap being measured. The scan stops once the two together exceed width, leaving
            // newLine at the last break that fit.
            int offset = 0;
            int temp = 0;

            for (int i = begin; offset + temp <= width; i++) {

                if (i == message.length || message[i] == '\n') {
                    offset += temp;
                    newLine = i;
                    break;
                }

                // Spaces and non-breaking spaces count 5 px, while other control or non-ASCII
                // characters count 3 px; both end the current word.
                if (message[i] <= 32 || message[i] > 127) {

                    switch (message[i]) {
                        case ' ':
                        case '\u00A0':

                            offset += temp;
                            temp = 5;
                            newLine = i;
                            break;
                        default:
                            offset += temp;
                            temp = 3;
                            newLine = i;
                    }
                } else {
                   
                    temp += fontWidth[font][message[i] - 33];
                    // A single word wider than the whole line is split here instead of at a space.
                    if (offset == 0 && temp > width) {
                        offset += temp;
                        newLine = i;
                        isLong = true;
                        break;
                    }
                }
            }

            // width - offset >> 1 halves the spare room, since the shift binds looser than the
            // minus: width 100 and a 60 px line give drawX = x + 20.
            int drawX = anchor == 0 ? x : anchor == 1 ? x + (width - offset >> 1) : x - offset;
            // Lines above the clip are still measured and advance y, but they draw nothing.
            if (y >= clipY - size[1]) {

                for (int i = begin; i < newLine; i++) {

                    if (message[i] > 32 && message[i] != 160) {
                        if (message[i] > 127) {
                            switch (message[i]) {
                                // Curly quotes are drawn with the straight apostrophe glyph; any
                                // other non-ASCII character only advances 3 px.
                                case '\u2019':
                                case '\u2018':
                                case '\u201b':
                                    message[i] = '\'';
                                    glyph = message[i] - 33;
                                    g.clipRect(drawX, y, fontWidth[font][glyph] + 1, size[(font * 2 + 1)]);
                                    // The sheet is shifted so the glyph's cell lands at drawX, y,
                                    // with its column given by glyph >> 4 and its row by glyph &
                                    // 0xF. For example, glyph 32 sits in column 2, row 0, so the
                                    // sheet moves left by 2 * 23 = 46 px.
                                    g.drawImage(fontImages[font], drawX - (glyph >> 4) * size[(font * 2)], y - (glyph & 0xF) * size[(font * 2 + 1)], Graphics.LEFT | Graphics.TOP);
                                    drawX += fontWidth[font][glyph];
                                    break;

                                default:
                                    drawX += 3;
                            }
                        } else {
                            glyph = message[i] - 33;
                            g.clipRect(drawX, y, fontWidth[font][glyph] + 1, size[(font * 2 + 1)]);
                            g.drawImage(fontImages[font], drawX - (glyph >> 4) * size[(font * 2)], y - (glyph & 0xF) * size[(font * 2 + 1)], Graphics.LEFT | Graphics.TOP);
                            drawX += fontWidth[font][glyph];
                        }
                    } else {
                        // Spaces, non-breaking spaces and control characters advance 5 px without
                        // drawing anything.
                        drawX += 5;
                    }
                    g.setClip(clipX, clipY, clipW, clipH);
                }
            }
            

            g.setClip(clipX, clipY, clipW, clipH);
            // Rows are one glyph height plus 2 px apart, which is 27 px for font 0, and drawing
            // stops once y passes the bottom of the clip.
            y += size[font * 2 + 1] + 2;
            // a word wider than the line continues from the character that did not fit
            begin = newLine - (isLong ? 1 : 0);
            isLong = false;
            if (y > clipY + clipH) {
                return;
            }
        }
    }

    
    /**
     * The record layout is int playerCount, int diceValue and byte state, then for each of 4
     * players a captured byte followed by 4 pieces, each stored as int id, int x, int y and byte
     * state. continueGame reads it back in this order. An empty store gets the record added,
     * otherwise record 1 is overwritten, and any failure is ignored.
     */
    public void saveGame() {
        try {
            if (canvas != null) {
                rs = RecordStore.openRecordStore("saveGame", true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(canvas.playerCount);
                dos.writeInt(canvas.diceValue);
                dos.writeByte(canvas.state);
                for (int i = 0; i < 4; i++) {
                    dos.writeByte(canvas.captured[i]);
                    for (int j = 0; j < 4; j++) {
                        dos.writeInt(canvas.pieces[i][j].id);
                        dos.writeInt(canvas.pieces[i][j].x);
                        dos.writeInt(canvas.pieces[i][j].y);
                        dos.writeByte(canvas.pieces[i][j].state);
                    }
                }
                byte[] data = baos.toByteArray();

                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
                baos.close();
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public void showMenu() {
        try { 
            canvas.backBuffer = null;
            if (canvas != null) {
                // Continue is offered unless the game is in state 4, the state in which exit
                // deletes the save.
                hasContinue = canvas.state != 4;
            }
            menu.setState(mainMenu.HOME);
            display.setCurrent(menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On first run the store is created holding {1, 1}; later runs replace setting with the stored
     * bytes. setSettings relies on this record already existing.
     */
    public void getSettings() {
        try {
            rs = RecordStore.openRecordStore("SETTING", true);
            if (rs.getNumRecords() == 0) {
                byte[] data = {1, 1};
                rs.addRecord(data, 0, setting.length);
                setting[0] = 1;
                setting[1] = 1;
            } else {
                setting = rs.getRecord(1);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Reads a single boolean from record 1 of the saveStatus store into hasContinue; an empty
     * store leaves it unchanged.
     */
    public void getStatus() {
        try {

            rs = RecordStore.openRecordStore("saveStatus", true);

            if (rs.getNumRecords() != 0) {
                byte[] data = rs.getRecord(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
                hasContinue = dis.readBoolean();
                dis.close();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSettings() {
        try {
            rs = RecordStore.openRecordStore("SETTING", true);
            rs.setRecord(1, setting, 0, setting.length);
            rs.closeRecordStore();

        } catch (Exception e) {
        }
    }

    public void continueGame() {
        if (menu != null) {
            if (menu.cache != null) {
                menu.cache = null;
            }
        }


        // A canvas still in memory is resumed directly, and it is re-initialised first when
        // showMenu has released its back buffer.
        if (canvas != null) {
            if (canvas.backBuffer == null) {
                
                canvas.init();
            }
            display.setCurrent(canvas);
            return;
        }

        try {
            rs = RecordStore.openRecordStore("saveGame", true);
            byte[] data = rs.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
            // The first stored int becomes game_Type, and the canvas is built with one less. Any
            // failure, such as a missing saved record, leaves the current screen unchanged.
            game_Type = dis.readInt();
            canvas = new ludoCanvas(this, game_Type - 1);
            canvas.diceValue = dis.readInt();
            canvas.state = dis.readByte();
            for (int i = 0; i < 4; i++) {
                canvas.captured[i] = dis.readByte();
                for (int j = 0; j < 4; j++) {
                    canvas.pieces[i][j].id = dis.readInt();
                    canvas.pieces[i][j].x = dis.readInt();
                    canvas.pieces[i][j].y = dis.readInt();
                    canvas.pieces[i][j].state = dis.readByte();
                }
            }
            rs.closeRecordStore();
            if (canvas.backBuffer == null) {
                
                canvas.init();
            }
            display.setCurrent(canvas);
        } catch (Exception e) {
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public void exit() {

        try {
            if (canvas != null) {
                // In state 4 the save is deleted. Opening the store with create first ensures it
                // exists, and closing it lets deleteRecordStore proceed. Otherwise the current
                // game is saved before the canvas images are released.
                if (canvas.state == 4) {
                    rs = RecordStore.openRecordStore("saveGame", true);
                    rs.closeRecordStore();
                    RecordStore.deleteRecordStore("saveGame");
                } else {
                    saveGame();
                }
                canvas.releaseImages();
                canvas.backBuffer = null;
                canvas = null;
                
            }
            if (menu != null) {
                if (menu.cache != null) {
                    menu.cache = null;
                }
                menu.releaseImages();
                menu = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        destroyApp(true);
        notifyDestroyed();
    }
}
