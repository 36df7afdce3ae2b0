package app.level;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Game state is held in static fields shared across the program. Nothing here is synchronized.
 */
public abstract class GameState {
    public static int phase = 1;
    public static int screenWidth = 1000;
    public static int screenHeight = 600;
    public static int level;
    public static int columns;
    public static int rows;
    public static int tileSize;
    public static int moves;
    public static int steps;
    public static int margin;
    public static int counter;
    public static float speed;
    public static float touchY;
    public static float touchX;
    public static float offsetY;
    public static float offsetX;
    public static float opacity = 29.0f;
    public static Bitmap firstBitmap;
    public static Bitmap secondBitmap;
    public static Bitmap thirdBitmap;
    public static ArrayList tiles = new ArrayList();
    public static ArrayList enemies = new ArrayList();
    public static ArrayList items = new ArrayList();
    public static ArrayList stepPaths = new ArrayList();
    public static ArrayList stepPoints = new ArrayList();
    /**
     * Clears only the first two bitmaps, the phase and the counters. Phase becomes 0 here, while
     * its initial value is 1.
     */
    public static void reset() {
        firstBitmap = null;
        secondBitmap = null;
        phase = 0;
        moves = 0;
        steps = 0;
    }
}
