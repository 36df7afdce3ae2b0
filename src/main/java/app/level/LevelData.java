/*
 * Builds a fixed table of 20 lists of positive whole numbers and hands out one of them by index.
 * buildLevels empties the shared static levels list, then creates each inner list, fills it with
 * boxed Integer values and appends it, so where each block sits in the method fixes its index.
 * getLevel runs that whole rebuild before every lookup, so each lookup reads a freshly filled
 * table, and then returns the inner list at the requested position.
 */
package app.level;

import java.util.ArrayList;

public abstract class LevelData {
    /**
     * Shared table of inner lists, one per index, refilled in place by buildLevels; the field
     * itself is never reassigned, so any holder of this reference sees each rebuild. It is a raw
     * ArrayList, so its elements come back as Object and must be cast to ArrayList, and their
     * entries to Integer.
     */
    public static ArrayList levels = new ArrayList();
    /**
     * Fills the table from scratch and returns it, with 20 inner lists at indices 0 to 19 when it
     * ends. Every call makes new inner lists, so a list handed out by an earlier call keeps its
     * values after a rebuild, because clear only drops the outer list's references to it.
     */
    public static ArrayList buildLevels() {
        // Without this clear each call would append another 20 lists after the old ones, so the
        // table would grow by 20 on every getLevel call.
        levels.clear();
        // One local variable is reused for every inner list and is pointed at a fresh ArrayList
        // before each new block is filled.
        ArrayList stepMoves = new ArrayList();
        // Each add boxes an int into an Integer, and the entries keep the order in which they are
        // added. Index 0 gets 18 rows of five, 90 entries in all, the longest list in the table.
        stepMoves.add(4);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(3);
        stepMoves.add(2);stepMoves.add(2);stepMoves.add(1);stepMoves.add(22);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(3);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(3);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(4);stepMoves.add(1);stepMoves.add(2);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);stepMoves.add(2);
        stepMoves.add(10);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(2);stepMoves.add(5);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(3);stepMoves.add(1);stepMoves.add(2);
        stepMoves.add(1);stepMoves.add(7);stepMoves.add(1);stepMoves.add(2);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        // This is index 0. The list is stored as is, not copied, so stepMoves must point at a new
        // list before the next level is filled.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(6);stepMoves.add(3);stepMoves.add(1);stepMoves.add(1);stepMoves.add(10);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);stepMoves.add(4);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        // Index 1 is closed here with 39 entries: seven rows of five and a last row of four,
        // starting 6, 3, 1.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(14);stepMoves.add(1);stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);
        // Index 2 holds 22 entries: 14, 1 and 2 come first, followed by 19 ones.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(1);stepMoves.add(2);stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(3);stepMoves.add(1);stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(3);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);
        // Index 3 holds 36 entries, and it is the only list here whose first value is 1.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(4);stepMoves.add(6);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(2);stepMoves.add(1);stepMoves.add(2);stepMoves.add(2);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);
        stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(5);stepMoves.add(4);stepMoves.add(2);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(3);
        // Index 4 holds 35 entries, seven full rows of five, starting 4, 6.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(7);stepMoves.add(3);stepMoves.add(3);stepMoves.add(19);stepMoves.add(2);
        stepMoves.add(10);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(4);
        stepMoves.add(4);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);
        stepMoves.add(1);stepMoves.add(3);stepMoves.add(2);stepMoves.add(12);stepMoves.add(2);
        stepMoves.add(3);stepMoves.add(2);stepMoves.add(2);
        // Index 5 holds 28 entries; it has large values such as 19 and 12 well inside the list,
        // not only at the front.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(5);stepMoves.add(1);stepMoves.add(2);stepMoves.add(11);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);stepMoves.add(1);stepMoves.add(2);
        stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);stepMoves.add(2);
        stepMoves.add(2);stepMoves.add(1);stepMoves.add(3);stepMoves.add(3);stepMoves.add(2);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(3);
        stepMoves.add(1);
        // Index 6 holds 31 entries, six rows of five plus one.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(4);stepMoves.add(1);stepMoves.add(4);stepMoves.add(7);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(3);stepMoves.add(2);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(2);stepMoves.add(3);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(3);stepMoves.add(2);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(4);
        stepMoves.add(4);
        // Index 7 also holds 31 entries, and it ends with two 4s.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(15);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(2);stepMoves.add(2);stepMoves.add(1);stepMoves.add(2);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);
        stepMoves.add(7);stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(11);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(3);stepMoves.add(2);stepMoves.add(1);stepMoves.add(2);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);
        stepMoves.add(3);stepMoves.add(5);stepMoves.add(5);stepMoves.add(5);
        // Index 8 holds 54 entries, ten rows of five plus four, making it the second longest list
        // after index 0.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(12);stepMoves.add(12);stepMoves.add(2);stepMoves.add(1);stepMoves.add(2);
        stepMoves.add(1);stepMoves.add(5);stepMoves.add(3);stepMoves.add(3);stepMoves.add(3);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(10);stepMoves.add(10);stepMoves.add(7);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);
        stepMoves.add(3);stepMoves.add(3);stepMoves.add(5);stepMoves.add(5);
        // Index 9 holds 29 entries, starting with two 12s.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(2);stepMoves.add(3);stepMoves.add(1);stepMoves.add(17);stepMoves.add(7);
        stepMoves.add(8);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(4);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(2);stepMoves.add(1);stepMoves.add(6);stepMoves.add(6);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);stepMoves.add(2);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(2);stepMoves.add(2);stepMoves.add(2);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(4);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        // Index 10 holds 40 entries, eight full rows of five.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(5);stepMoves.add(6);stepMoves.add(3);stepMoves.add(1);stepMoves.add(2);
        stepMoves.add(7);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);stepMoves.add(6);
        stepMoves.add(1);stepMoves.add(5);stepMoves.add(21);stepMoves.add(1);stepMoves.add(2);
        stepMoves.add(2);
        // Index 11 holds 21 entries, and one of them, 21, is near the end rather than at the
        // front.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(20);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);stepMoves.add(3);
        stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(5);stepMoves.add(2);stepMoves.add(6);stepMoves.add(4);stepMoves.add(2);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);
        // Index 12 holds 31 entries, starting with 20.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(20);stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(4);stepMoves.add(1);stepMoves.add(4);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(7);stepMoves.add(2);
        stepMoves.add(1);stepMoves.add(8);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        // Index 13 holds 24 entries, also starting with 20.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(4);stepMoves.add(1);stepMoves.add(11);stepMoves.add(2);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(3);stepMoves.add(1);stepMoves.add(4);stepMoves.add(1);
        stepMoves.add(3);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(5);
        // Index 14 holds 31 entries and ends with 5.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(15);stepMoves.add(2);stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(4);stepMoves.add(1);stepMoves.add(1);stepMoves.add(4);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(3);stepMoves.add(2);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(3);stepMoves.add(1);
        // Index 15 holds 25 entries, five full rows.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(15);stepMoves.add(8);stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);
        stepMoves.add(2);stepMoves.add(2);stepMoves.add(1);stepMoves.add(4);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);stepMoves.add(2);
        stepMoves.add(1);stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);stepMoves.add(5);
        // Index 16 holds 20 entries, four full rows, starting 15, 8.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(21);stepMoves.add(3);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(2);stepMoves.add(2);stepMoves.add(1);stepMoves.add(2);stepMoves.add(1);
        stepMoves.add(3);stepMoves.add(6);stepMoves.add(2);stepMoves.add(6);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(7);
        // Index 17 holds 23 entries, starting with 21 and ending with 7.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(35);stepMoves.add(9);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(15);stepMoves.add(4);stepMoves.add(1);
        stepMoves.add(2);stepMoves.add(4);stepMoves.add(4);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        // Index 18 is the shortest list at 18 entries, and it starts with 35, the largest value in
        // the whole table.
        levels.add(stepMoves);
        stepMoves = new ArrayList();
        stepMoves.add(12);stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);stepMoves.add(2);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(2);stepMoves.add(1);
        stepMoves.add(2);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(6);stepMoves.add(6);stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        stepMoves.add(1);stepMoves.add(1);stepMoves.add(1);
        // Index 19 holds 23 entries and is the last one added, so 19 is the highest index getLevel
        // can return.
        levels.add(stepMoves);
        // This is the static list itself, not a copy, so a caller that changes it changes
        // LevelData.levels until the next call replaces its contents.
        return levels;
    }

    /**
     * Returns one inner list by position after a full rebuild, which means each call allocates all
     * 20 lists again even though it only returns one of them.
     */
    public static ArrayList getLevel(int levelIndex) {
        // This local hides the field of the same name, but both refer to the same object, because
        // buildLevels returns the static list it has just filled.
        ArrayList levels = buildLevels();
        // For example, getLevel(2) returns a list whose size() is 22 and whose get(0) is Integer
        // 14. An index below 0 or above 19 makes ArrayList.get throw IndexOutOfBoundsException.
        return (ArrayList) levels.get(levelIndex);
    }
}
