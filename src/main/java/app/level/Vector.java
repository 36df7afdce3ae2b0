/*
 * PointF gains in-place scaling to unit length and an angle in degrees from a to b, which
 * normalizes both arguments.
 */
package app.level;

import android.graphics.PointF;

public class Vector extends PointF {
    public static float angleBetween(Vector a, Vector b) {
        a.normalize();
        b.normalize();
        return (float)((Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x)) * 57.29577951308232d);
    }

    public void normalize() {
        float l = (float)Math.sqrt((double)((this.x * this.x) + (this.y * this.y)));
        this.x /= l;
        this.y /= l;
    }
}
