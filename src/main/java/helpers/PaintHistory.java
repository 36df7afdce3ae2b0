package helpers;

import java.util.ArrayList;

/**
 * One fill of the coloring page, and the undo and redo lists of fills.
 */
public class PaintHistory {

    /**
     * Fills done so far, oldest first.
     */
    public static ArrayList<PaintHistory> actions = new ArrayList<>();
    private static final ArrayList<PaintHistory> undone = new ArrayList<>();

    public int x;
    public int y;
    public int previousColor;
    public int color;

    private PaintHistory(int x, int y, int previousColor, int color) {
        this.x = x;
        this.y = y;
        this.previousColor = previousColor;
        this.color = color;
    }

    /**
     * Adds a fill. A new fill drops whatever could have been redone.
     */
    public static void record(int x, int y, int previousColor, int color) {
        actions.add(new PaintHistory(x, y, previousColor, color));
        undone.clear();
    }

    public static PaintHistory undo() {
        if (actions.isEmpty()) {
            return null;
        }
        PaintHistory item = actions.remove(actions.size() - 1);
        undone.add(item);
        return item;
    }

    public static PaintHistory redo() {
        if (undone.isEmpty()) {
            return null;
        }
        PaintHistory item = undone.remove(undone.size() - 1);
        actions.add(item);
        return item;
    }

    public static void clear() {
        actions.clear();
        undone.clear();
    }
}
