package app.level;

import java.util.ArrayList;

/**
 * Builds the stroke data of each level's page. The real art is missing, so every page is a
 * placeholder: each step of a level gets a cell of a grid over the 650 x 800 canvas, and its moves
 * trace a figure in that cell, one stroke per move. A step of one move is an arc, two moves are
 * the two arcs of a lens, and three or more are the sides of a regular polygon.
 */
public abstract class PageStore {
    private static final int MARGIN = 20;
    private static final int WIDTH = 650 - 2 * MARGIN;
    private static final int HEIGHT = 800 - 2 * MARGIN;

    /**
     * Returns [level index, move paths, stroke widths]. The paths are SVG path strings, one per
     * move, as many as the level's values add up to. Widths are null, so every move keeps the
     * default width. An index outside 0..19 throws, as LevelData.getLevel does.
     */
    public static ArrayList getPage(int n) {
        ArrayList level = LevelData.getLevel(n);
        int steps = level.size();
        // Columns and rows are chosen so the cells come out close to square.
        int columns = Math.max(1, (int) Math.ceil(Math.sqrt(steps * (double) WIDTH / HEIGHT)));
        int rows = (steps + columns - 1) / columns;
        float cellWidth = (float) WIDTH / columns;
        float cellHeight = (float) HEIGHT / rows;
        float radius = 0.4f * Math.min(cellWidth, cellHeight);

        ArrayList paths = new ArrayList();
        for (int step = 0; step < steps; step++) {
            int moves = (Integer) level.get(step);
            float cx = MARGIN + (step % columns + 0.5f) * cellWidth;
            float cy = MARGIN + (step / columns + 0.5f) * cellHeight;
            // Turning each figure by level and step keeps the pages from looking alike.
            double turn = (n * 7 + step * 3) % 12 * Math.PI / 6;
            if (moves == 1) {
                paths.add(arc(cx, cy, radius, turn));
            } else if (moves == 2) {
                paths.add(arc(cx, cy, radius, turn));
                paths.add(arc(cx, cy, radius, turn + Math.PI));
            } else {
                for (int side = 0; side < moves; side++) {
                    double a = turn + 2 * Math.PI * side / moves;
                    double b = turn + 2 * Math.PI * (side + 1) / moves;
                    paths.add("M " + x(cx, radius, a) + " " + y(cy, radius, a) + " L " + x(cx, radius, b) + " " + y(cy, radius, b));
                }
            }
        }

        ArrayList page = new ArrayList();
        page.add(n);
        page.add(paths);
        page.add(null);
        return page;
    }

    /**
     * A curve across the cell's circle from the point at angle to the opposite one. Its control
     * point is on the circle a quarter turn on, so the curve bows out half a radius that way.
     */
    private static String arc(float cx, float cy, float radius, double angle) {
        double side = angle + Math.PI / 2;
        return "M " + x(cx, radius, angle) + " " + y(cy, radius, angle)
                + " Q " + x(cx, radius, side) + " " + y(cy, radius, side)
                + " " + x(cx, radius, angle + Math.PI) + " " + y(cy, radius, angle + Math.PI);
    }

    private static int x(float cx, float radius, double angle) {
        return Math.round(cx + radius * (float) Math.cos(angle));
    }

    private static int y(float cy, float radius, double angle) {
        return Math.round(cy + radius * (float) Math.sin(angle));
    }
}
