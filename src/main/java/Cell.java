/**
 * A board spot whose constructor places it at fixed screen coordinates chosen by a side and a
 * position on that side, both 0 to 3; id and state start at -1 and are left for callers to set.
 */
public final class Cell {

    public int x;
    public int y;
    public int id =-1;
    public byte state=-1;

    /**
     * Each side holds four spots in a diamond about 30 px across its centre: position 0 at the
     * top, 1 to the right, 2 below and 3 to the left. Side 0 centres near (65, 315), side 1 near
     * (65, 106), side 2 near (275, 106) and side 3 near (275, 315). A side or position outside 0
     * to 3 leaves x and y at 0.
     */
    public Cell(int side, int position) {

        switch (side) {

            case 0:

                if (position == 0) {
                    x = 65;
                    y = 286;
                } else if (position == 1) {
                    x = 94;
                    y = 315;
                } else if (position == 2) {
                    x = 65;
                    y = 345;
                } else if (position == 3) {
                    x = 36;
                    y = 315;
                }

                break;
            case 1:

                if (position == 0) {
                    x = 65;
                    y = 76;
                } else if (position == 1) {
                    x = 94;
                    y = 106;
                } else if (position == 2) {
                    x = 65;
                    y = 134;
                } else if (position == 3) {
                    x = 36;
                    y = 106;
                }
                break;
            case 2:

                if (position == 0) {
                    x = 275;
                    y = 76;
                } else if (position == 1) {
                    x = 305;
                    y = 106;
                } else if (position == 2) {
                    x = 275;
                    y = 134;
                } else if (position == 3) {
                    x = 246;
                    y = 106;
                }
                break;
            case 3:

                if (position == 0) {
                    x = 275;
                    y = 286;
                } else if (position == 1) {
                    x = 305;
                    y = 315;
                } else if (position == 2) {
                    x = 275;
                    y = 345;
                } else if (position == 3) {
                    x = 246;
                    y = 315;
                }
                break;
        }
    }
}
