package app.level;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Drawing state is held in static fields shared across the program. Nothing here is synchronized.
 */
public abstract class GameState {
    public static int movesLeft = 1;
    public static int screenWidth = 1000;
    public static int screenHeight = 600;
    public static int resumeStep;
    public static int canvasLeft;
    public static int canvasTop;
    public static int containerCenterX;
    public static int moves;
    public static int steps;
    public static int containerCenterY;
    public static int selectedPosition;
    public static float baseScale;
    public static float screenCenterY;
    public static float screenCenterX;
    public static float offsetY;
    public static float offsetX;
    public static float opacity = 29.0f;
    public static Bitmap drawingBitmap;
    public static Bitmap stepBitmap;
    public static Bitmap baseBitmap;
    public static ArrayList stepMoves = new ArrayList();
    public static ArrayList enemies = new ArrayList();
    public static ArrayList items = new ArrayList();
    public static ArrayList stepPaths = new ArrayList();
    public static ArrayList stepPoints = new ArrayList();
    /**
     * Clears only the drawing and step bitmaps, movesLeft and the counters. movesLeft becomes 0
     * here, while its initial value is 1.
     */
    public static void reset() {
        drawingBitmap = null;
        stepBitmap = null;
        movesLeft = 0;
        moves = 0;
        steps = 0;
    }
}
