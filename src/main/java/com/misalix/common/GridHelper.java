package com.misalix.common;

/** Cell centres of a rows x cols grid over a rectangle; row 0 is the top row. */
public class GridHelper {
    final int x, y, width, height;
    int rows = 1, cols = 1;

    public GridHelper(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Both must be at least 1, since they divide the width and height.
     */
    public void setSize(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
    }

    public float xAt(int col) {
        // Example: x 0, width 300, cols 3 gives 50, 150 and 250.
        return x + width * (col + 0.5f) / cols;
    }

    public float yAt(int row) {
        // Example: y 0, height 200, rows 2 gives row 0 at 150 and row 1 at 50.
        return y + height - height * (row + 0.5f) / rows;
    }
}
