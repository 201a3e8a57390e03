/*
 * A touch button that tests pointer coordinates against its area, tracks a pressed state and draws
 * itself either from a pair of images or as a filled rectangle with a text label. Callers pass the
 * press point to onPress and the release point to onRelease, and a click counts only when both
 * points fall inside the button. state is 0 while up and 1 while held, and it indexes both images
 * and colors when drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Button {

    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * 0 means up and 1 means pressed; it is used directly as an index into images and colors, so
     * it must stay 0 or 1.
     */
    public byte state = 0;
    /**
     * Both constructors set 1, which selects the rectangle test in onPress; 2 selects a sprite
     * collision against the image instead.
     */
    public byte type = 1;
    public Image[] images;
    public Sprite sprite;
    /**
     * Fill colours for the up and pressed states; a value of 0xffffffff skips the fill in draw.
     */
    public int colors[] = {0x000000, 0xff0000};
    public String label = "button";
    public int textColor = 0x000000;
    public int textX;
    public int textY;
    /**
     * Shared by all instances and appended to the label, so the first two buttons created are
     * labelled button1 and button2.
     */
    public static byte buttonCount;
    public int pressY;

    public Button() {
        images = new Image[2];
    }

    /**
     * Builds a colour button whose label sits 5 px in from its top-left corner; images stays null,
     * so draw paints the rectangle and label.
     */
    public Button(int x, int y, int width, int height, int unPressColor, int pressColor) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        colors[0] = unPressColor;
        colors[1] = pressColor;
        type = 1;
        buttonCount++;
        label += buttonCount;
        textX = x + 5;
        textY = y + 5;
    }

    /**
     * Builds an image button sized from the up image, or from the pressed image when only that one
     * is given; a missing pressed image reuses the up image.
     */
    public Button(int x, int y, Image UNPRESS, Image PRESS) {
        this.x = x;
        this.y = y;
        if (images == null) {
            images = new Image[2];
        }
        try {
            images[0] = UNPRESS;
        } catch (Exception e) {
        }
        try {
            images[1] = PRESS;
        } catch (Exception e) {
        }

        if (images[1] == null && images[0] != null) {
            images[1] = images[0];
        }

        if (images[0] != null) {
            this.width = images[0].getWidth();
            this.height = images[0].getHeight();

        } else if (images[1] != null) {
            this.width = images[1].getWidth();
            this.height = images[1].getHeight();

        }
        type = 1;

        buttonCount++;
        label += buttonCount;

    }

    public final boolean onPress(int x, int y) {

        boolean result = false;
        // A held button ignores further presses until onRelease resets it.
        if (this.state == 0) {
            if (this.type == 2 && this.images != null) {
                if (this.sprite == null) {
                    // A 2x2 sprite stands in for the pointer so collidesWith can test it against
                    // the image placed at the button's position; pixelLevel false makes this a
                    // bounding-box test.
                    this.sprite = new Sprite(Image.createImage(2, 2));
                }

                this.sprite.setPosition(x, y);
                if (images[0] != null) {
                    result = this.sprite.collidesWith(this.images[0], this.x, this.y, false);
                } else {
                    result = this.sprite.collidesWith(this.images[1], this.x, this.y, false);
                }
            } else {
                // The strict bounds exclude the edges: with x 10 and width 20, only pointer x from
                // 11 to 29 hits.
                result = (x > this.x) && (x < (this.x + this.width)) && (y > this.y) && (y < (this.y + this.height));
            }
            if (result) {
                this.state = 1;
                this.pressY = y;
            }
            return result;
        } else {
            return false;
        }
    }

    /**
     * Clears state so onPress can run again on the release point; if that point is still inside,
     * onPress sets state back to 1, which is cleared here and reported as a click. Releasing
     * outside returns false with the button left up.
     */
    public final boolean onRelease(int x, int y) {
        if (this.state == 1) {
            this.state = 0;
            this.onPress(x, y);
            if (this.state == 1) {
                this.state = 0;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public final void draw(Graphics g) {
        if (images != null) {
            if (images[this.state] != null) {
                g.drawImage(images[this.state], x, y, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            if (this.colors[this.state] != 0xffffffff) {
                g.setColor(this.colors[this.state]);
                g.fillRect(this.x, this.y, this.width, this.height);
            }
            g.setColor(this.textColor);
            g.drawString(this.label, this.textX, this.textY, Graphics.LEFT | Graphics.TOP);
        }
    }
}
