/*
 * Models a straight wall as two copies of one segment. The fixed base segment has endpoints 78.25
 * either side of a centre along an angle. A moving copy has endpoints that drift with their own
 * velocities and snap back to the base when either strays too far. Overlap tests reject a body
 * whose square of pos ± radius misses the segment's box, then compare perpendicular distance with
 * the radius and cache that distance on the wall. The side tests classify points against either
 * copy.
 */
package app.game;

import java.util.LinkedHashMap;

public final class Wall extends Body {
    public final int index;
    public float baseStartX;
    public float baseStartY;
    public float baseEndX;
    public float baseEndY;
    /**
     * Endpoints of the moving copy; setShape aligns them with the base and advanceBy drifts them
     * by the velocities below.
     */
    public float startX2;
    public float startY2;
    public float endX;
    public float endY;
    public float angle;
    public float turn;
    public float startAngle;
    public float sweep;
    /**
     * Per-endpoint velocities of the moving copy; they start at zero, so the copy stays on the
     * base until they are set.
     */
    public float startVelX;
    public float startVelY;
    public float endVelX;
    public float endVelY;
    /**
     * Raw insertion-ordered map that is emptied whenever setShape gives the wall a new shape.
     */
    public final LinkedHashMap entries;

    public Wall(int index) {
        this.startVelX = 0f;
        this.startVelY = 0f;
        this.endVelX = 0f;
        this.endVelY = 0f;
        this.entries = new LinkedHashMap();
        this.index = index;
        // Places the wall at the origin with angle 0, giving base endpoints (78.25, 0) and
        // (-78.25, 0).
        this.setShape(0f, 0f, 0f, 0f, 0f, 0f);
    }

    /**
     * Returns 0 when the point's projection falls beyond either base endpoint, otherwise 1 or 2 by
     * the sign of the cross product, with a point on the line giving 2. With base (78.25,0) to
     * (-78.25,0), point (0,10) gives cross 1565 and side 2, and (0,-10) gives side 1. Point
     * (100,0) gives a negative projStart and returns 0.
     */
    public final byte sideOfFirst(float x, float y) {
        float dx = this.baseEndX - this.baseStartX;
        float dy = this.baseEndY - this.baseStartY;
        float projStart = (x - this.baseStartX) * dx + (y - this.baseStartY) * dy;
        if (projStart < 0.0f) {
            return 0;
        }
        // This is the same projection taken from the far end, so the two checks together keep only
        // points between the perpendiculars at the endpoints.
        float projEnd = (x - this.baseEndX) * (this.baseStartX - this.baseEndX) + (y - this.baseEndY) * (this.baseStartY - this.baseEndY);
        if (projEnd < 0.0f) {
            return 0;
        }
        float cross = (x - this.baseStartX) * dy - (y - this.baseStartY) * dx;
        return (byte) (cross < 0.0f ? 1 : 2);
    }

    /**
     * Runs the same test as sideOfFirst on the moving copy's current endpoints.
     */
    public final byte sideOfSecond(float x, float y) {
        float dx = this.endX - this.startX2;
        float dy = this.endY - this.startY2;
        float projStart = (x - this.startX2) * dx + (y - this.startY2) * dy;
        if (projStart < 0.0f) {
            return 0;
        }
        float projEnd = (x - this.endX) * (this.startX2 - this.endX) + (y - this.endY) * (this.startY2 - this.endY);
        if (projEnd < 0.0f) {
            return 0;
        }
        float cross = (x - this.startX2) * dy - (y - this.startY2) * dx;
        return (byte) (cross < 0.0f ? 1 : 2);
    }

    /**
     * The base always spans 156.5 from centre plus the angle's direction times 78.25 to centre
     * minus it, which distanceToPoint relies on. The moving copy is reset onto the base and
     * entries are cleared, but the endpoint velocities are left unchanged. startAngle, sweep and
     * turn are only stored.
     */
    public final void setShape(float centerX, float centerY, float angle, float startAngle, float sweep, float turn) {
        this.reset(centerX, centerY, 78.25f);
        this.baseStartX = centerX + MathUtil.cosine(angle) * 78.25f;
        this.baseStartY = centerY + MathUtil.sine(angle) * 78.25f;
        this.baseEndX = centerX - MathUtil.cosine(angle) * 78.25f;
        this.baseEndY = centerY - MathUtil.sine(angle) * 78.25f;
        this.startX2 = this.baseStartX;
        this.startY2 = this.baseStartY;
        this.endX = this.baseEndX;
        this.endY = this.baseEndY;
        this.angle = angle;
        this.startAngle = startAngle;
        this.sweep = sweep;
        this.turn = turn;
        this.entries.clear();
    }

    @Override
    public final boolean overlaps(Body other) {
        float minX = Math.min(this.baseStartX, this.baseEndX);
        float maxX = Math.max(this.baseStartX, this.baseEndX);
        if (maxX < other.posX - other.radius || minX > other.posX + other.radius) {
            this.cachedDistance = Float.POSITIVE_INFINITY;
            this.distSq = Float.POSITIVE_INFINITY;
            return false;
        }
        float minY = Math.min(this.baseStartY, this.baseEndY);
        float maxY = Math.max(this.baseStartY, this.baseEndY);
        if (maxY < other.posY - other.radius || minY > other.posY + other.radius) {
            this.cachedDistance = Float.POSITIVE_INFINITY;
            this.distSq = Float.POSITIVE_INFINITY;
            return false;
        }
        float dist = this.distanceToPoint(other.posX, other.posY);
        return !(dist > other.radius);
    }

    @Override
    public final boolean overlapsWithMargin(Body other, float margin) {
        float minX = Math.min(this.baseStartX, this.baseEndX);
        float maxX = Math.max(this.baseStartX, this.baseEndX) - margin;
        if (maxX < other.posX - other.radius || minX + margin > other.posX + other.radius) {
            this.cachedDistance = Float.POSITIVE_INFINITY;
            this.distSq = Float.POSITIVE_INFINITY;
            return false;
        }
        float minY = Math.min(this.baseStartY, this.baseEndY);
        float maxY = Math.max(this.baseStartY, this.baseEndY) - margin;
        if (maxY < other.posY - other.radius || minY + margin > other.posY + other.radius) {
            this.cachedDistance = Float.POSITIVE_INFINITY;
            this.distSq = Float.POSITIVE_INFINITY;
            return false;
        }
        float dist = this.distanceToPoint(other.posX, other.posY);
        return !(dist > other.radius - margin);
    }

    @Override
    public final boolean overlapsTarget(Body other) {
        float minX = Math.min(this.startX2, this.endX);
        float maxX = Math.max(this.startX2, this.endX);
        if (maxX < other.prevX - other.radius || minX > other.prevX + other.radius) {
            this.cachedDistance = Float.POSITIVE_INFINITY;
            this.distSq = Float.POSITIVE_INFINITY;
            return false;
        }
        float minY = Math.min(this.startY2, this.endY);
        float maxY = Math.max(this.startY2, this.endY);
        if (maxY < other.prevY - other.radius || minY > other.prevY + other.radius) {
            this.cachedDistance = Float.POSITIVE_INFINITY;
            this.distSq = Float.POSITIVE_INFINITY;
            return false;
        }
        float num = Math.abs(this.endX * this.startY2 + (other.prevX * (this.endY - this.startY2) - other.prevY * (this.endX - this.startX2)) - this.endY * this.startX2);
        // 156.5 is the full segment length (2 * 78.25)
        float dist = num / 156.5f;
        this.cachedDistance = dist;
        this.distSq = dist * dist;
        return !(dist > other.radius);
    }

    @Override
    public final boolean advanceBy(float dt) {
        // A non-positive step from consumeTime leaves the wall untouched.
        float step = this.consumeTime(dt);
        if (step <= 0.0f) {
            return false;
        }
        this.startX2 += this.startVelX * step;
        this.startY2 += this.startVelY * step;
        this.endX += this.endVelX * step;
        this.endY += this.endVelY * step;
        float dx1 = this.startX2 - this.baseStartX;
        float dy1 = this.startY2 - this.baseStartY;
        float dx2 = this.endX - this.baseEndX;
        float dy2 = this.endY - this.baseEndY;
        // 1620 is a squared distance of about 40.25 units; once either endpoint passes it, both
        // snap back together, so neither stays further from the base.
        if (dx1 * dx1 + dy1 * dy1 > 1620.0f || dx2 * dx2 + dy2 * dy2 > 1620.0f) {
            this.startX2 = this.baseStartX;
            this.startY2 = this.baseStartY;
            this.endX = this.baseEndX;
            this.endY = this.baseEndY;
        }
        this.updateRadius(step);
        // Returns false on every path, whether or not the wall moved.
        return false;
    }

    public final float distanceToPoint(float x, float y) {
        // Computes twice the triangle area of the point and the base endpoints; dividing by the
        // base length gives the distance to the infinite line, ignoring where along it the point
        // lies. With centre at the origin, angle 0 and point (0,10), num is 1565 and the distance
        // is 10.
        float num = Math.abs(this.baseEndX * this.baseStartY + (x * (this.baseEndY - this.baseStartY) - y * (this.baseEndX - this.baseStartX)) - this.baseEndY * this.baseStartX);
        // 156.5 is the full segment length (2 * 78.25)
        float dist = num / 156.5f;
        // The overlap methods also write these, so they hold the result of whichever test ran
        // last.
        this.cachedDistance = dist;
        this.distSq = dist * dist;
        return dist;
    }
}
