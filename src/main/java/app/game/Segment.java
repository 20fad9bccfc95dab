/*
 * Models a fixed-length line segment as a Circle whose radius is its half-length, 78.25. It keeps
 * two pairs of ends: the target ends (end*) and the current ends (cur*). setEndpoints aims the
 * current ends at new targets with constant velocities, and advance moves them each tick, snapping
 * to the targets when they fall too far behind. Overlap tests first reject with a bounding box,
 * then compare the perpendicular line distance with the other circle's radius. They store that
 * distance in the inherited cache fields, so callers can read it after the test.
 */
package app.game;

import java.util.LinkedHashMap;
import java.util.Map;

public class Segment extends Circle {
   public float curAX;
   public float curAY;
   public float curBX;
   public float curBY;
   private float velAX = 0.0F;
   private float velAY = 0.0F;
   private float velBX = 0.0F;
   private float velBY = 0.0F;
   public float spinA;
   public float spinB;
   public float spinC;
   public float angle;
   public float endAX;
   public float endAY;
   public float endBX;
   public float endBY;
   /**
    * Insertion-ordered count per circle, emptied by every setup call.
    */
   Map<Circle, Integer> collisionCounts = new LinkedHashMap<>();
   /**
    * Set only by the int constructor; otherwise 0.
    */
   public int kind;


   @Override
   public boolean advance(float dt) {
      // consumeTime comes from Circle; a non-positive step means there is nothing to advance. Both
      // branches return false.
      float step = this.consumeTime(dt);
      if (step <= 0.0F) {
         return false;
      } else {
         this.curAX += step * this.velAX;
         this.curAY += step * this.velAY;
         this.curBX += step * this.velBX;
         this.curBY += step * this.velBY;
         float dx = this.curAX - this.endAX;
         float dy = this.curAY - this.endAY;
         float dxb = this.curBX - this.endBX;
         float dyb = this.curBY - this.endBY;
         // Snap to the target ends when either end has drifted too far from them
         if (dx * dx + dy * dy > 1620.0F || dxb * dxb + dyb * dyb > 1620.0F) {
            this.curAX = this.endAX;
            this.curAY = this.endAY;
            this.curBX = this.endBX;
            this.curBY = this.endBY;
         }

         // The inherited radius moves toward targetRadius at the radiusSpeed set in setEndpoints,
         // after the ends have moved.
         this.stepRadius(step);
         return false;
      }
   }

   // Distance of the point from the line through both ends; 156.5 is the segment length
   private float distanceFromCurrent(float x, float y) {
      // The cross product divided by the fixed length 156.5 is the true perpendicular distance
      // only while the current ends lie exactly 156.5 apart.
      float dist = Math.abs((this.curBY - this.curAY) * x - (this.curBX - this.curAX) * y
            + this.curBX * this.curAY
            - this.curBY * this.curAX)
         / 156.5F;
      // This side effect fills the inherited cache that overlapsCurrent leaves behind for callers.
      this.cachedDistance = dist;
      this.distanceSquared = dist * dist;
      return dist;
   }

   /**
    * Same formula on the target ends; overlaps and overlapsWithMargin use it.
    */
   float distanceFromEnd(float x, float y) {
      float dist = Math.abs((this.endBY - this.endAY) * x - (this.endBX - this.endAX) * y
            + this.endBX * this.endAY
            - this.endBY * this.endAX)
         / 156.5F;
      this.cachedDistance = dist;
      this.distanceSquared = dist * dist;
      return dist;
   }

   /**
    * A negative dot product means the point projects before A, or in the second test before B, and
    * gives OPEN. Otherwise the cross-product sign picks the side. Example: A=(0,0), B=(10,0),
    * P=(5,3) passes both dot tests (50 each), and cross = 5·0 − 3·10 = −30, so A. A point exactly
    * on the line gives cross 0, so B.
    */
   public LobbyAccess classifyEndSide(float x, float y) {
      float abX = this.endBX - this.endAX;
      float abY = this.endBY - this.endAY;
      float apX = x - this.endAX;
      float apY = y - this.endAY;
      if (apX * abX + apY * abY < 0.0F) {
         return LobbyAccess.OPEN;
      } else {
         float bpX = x - this.endBX;
         float bpY = y - this.endBY;
         float baX = this.endAX - this.endBX;
         float baY = this.endAY - this.endBY;
         if (bpX * baX + bpY * baY < 0.0F) {
            return LobbyAccess.OPEN;
         } else {
            float cross = apX * abY - apY * abX;
            return cross < 0.0F ? LobbyAccess.A : LobbyAccess.B;
         }
      }
   }

   /**
    * Same test as classifyEndSide, but against the interpolated current ends.
    */
   public LobbyAccess classifyCurrentSide(float x, float y) {
      float abX = this.curBX - this.curAX;
      float abY = this.curBY - this.curAY;
      float apX = x - this.curAX;
      float apY = y - this.curAY;
      if (apX * abX + apY * abY < 0.0F) {
         return LobbyAccess.OPEN;
      } else {
         float bpX = x - this.curBX;
         float bpY = y - this.curBY;
         float baX = this.curAX - this.curBX;
         float baY = this.curAY - this.curBY;
         if (bpX * baX + bpY * baY < 0.0F) {
            return LobbyAccess.OPEN;
         } else {
            float cross = apX * abY - apY * abX;
            return cross < 0.0F ? LobbyAccess.A : LobbyAccess.B;
         }
      }
   }

   public Segment() {
      this.reset();
   }

   public void reset() {
      this.setup(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
   }

   /**
    * Resets the Circle to center (x, y) with radius 78.25 and places the target ends symmetrically
    * along ang. The current ends and velocities are left unchanged. The parameter order spinB,
    * spinC, spinA differs from the field order.
    */
   public void setup(float x, float y, float ang, float spinB, float spinC, float spinA) {
      super.reset(x, y, 78.25F);
      this.endAX = x + MathUtil.cosine(ang) * 78.25F;
      this.endAY = y + MathUtil.sine(ang) * 78.25F;
      this.endBX = x - MathUtil.cosine(ang) * 78.25F;
      this.endBY = y - MathUtil.sine(ang) * 78.25F;
      this.angle = ang;
      this.spinB = spinB;
      this.spinC = spinC;
      this.spinA = spinA;
      this.collisionCounts.clear();
   }

   /**
    * Compares the total squared travel for keeping the end order with that for swapping it, and
    * swaps when that moves less, so the segment does not flip through itself. Example: ends (0,0)
    * and (10,0), new a=(10,1), b=(0,1): direct = 202, swapped = 2, so end A heads to (0,1). The
    * velocities then bring each current end, and the radius, to its target over
    * TimeUtil.duration(50).
    */
   public void setEndpoints(float ax, float ay, float bx, float by) {
      float dAX = this.endAX - ax;
      float dAY = this.endAY - ay;
      float dBX = this.endBX - bx;
      float dBY = this.endBY - by;
      float altDAX = this.endAX - bx;
      float altDAY = this.endAY - by;
      float altDBX = this.endBX - ax;
      float altDBY = this.endBY - ay;
      float direct = dAX * dAX + dAY * dAY + dBX * dBX + dBY * dBY;
      float swapped = altDAX * altDAX + altDAY * altDAY + altDBX * altDBX + altDBY * altDBY;
      if (swapped < direct) {
         float tmp = ax;
         ax = bx;
         bx = tmp;
         tmp = ay;
         ay = by;
         by = tmp;
      }

      this.endAX = ax;
      this.endAY = ay;
      this.endBX = bx;
      this.endBY = by;
      this.velAX = (ax - this.curAX) / TimeUtil.duration(50);
      this.velAY = (ay - this.curAY) / TimeUtil.duration(50);
      this.velBX = (bx - this.curBX) / TimeUtil.duration(50);
      this.velBY = (by - this.curBY) / TimeUtil.duration(50);
      this.radiusSpeed = (this.targetRadius - this.radius) / TimeUtil.duration(50);
      // Restarts the inherited elapsed time that advance consumes.
      this.resetElapsed();
   }

   public void rotate() {
      // Takes the direction from the target ends, then rebuilds them at half-length 78.25 around
      // the Circle's target center. This restores the 156.5 length after setEndpoints gave another
      // length; the current ends stay as they are.
      this.angle = MathUtil.angleOf(this.endBY - this.endAY, this.endBX - this.endAX);
      this.endAX = this.targetX + MathUtil.cosine(this.angle) * 78.25F;
      this.endAY = this.targetY + MathUtil.sine(this.angle) * 78.25F;
      this.endBX = this.targetX - MathUtil.cosine(this.angle) * 78.25F;
      this.endBY = this.targetY - MathUtil.sine(this.angle) * 78.25F;
   }

   @Override
   public boolean overlaps(Circle other) {
      // Test order: the x-extent first, then the y-extent, then the line distance. Touching counts
      // as overlap. A rejection sets the cache to infinity, so no stale distance remains.
      float minX = Math.min(this.endAX, this.endBX);
      float maxX = Math.max(this.endAX, this.endBX);
      if (!(maxX < other.targetX - other.targetRadius) && !(minX > other.targetX + other.targetRadius)) {
         float minY = Math.min(this.endAY, this.endBY);
         float maxY = Math.max(this.endAY, this.endBY);
         if (!(maxY < other.targetY - other.targetRadius) && !(minY > other.targetY + other.targetRadius)) {
            return !(this.distanceFromEnd(other.targetX, other.targetY) > other.targetRadius);
         } else {
            this.cachedDistance = Float.POSITIVE_INFINITY;
            this.distanceSquared = Float.POSITIVE_INFINITY;
            return false;
         }
      } else {
         this.cachedDistance = Float.POSITIVE_INFINITY;
         this.distanceSquared = Float.POSITIVE_INFINITY;
         return false;
      }
   }

   @Override
   public boolean overlapsWithMargin(Circle other, float padding) {
      // Padding shrinks both the boxes and the allowed distance: radius 20 with padding 5 needs a
      // distance of at most 15.
      float minX = Math.min(this.endAX, this.endBX);
      float maxX = Math.max(this.endAX, this.endBX);
      if (!(maxX - padding < other.targetX - other.targetRadius)
         && !(minX + padding > other.targetX + other.targetRadius)) {
         float minY = Math.min(this.endAY, this.endBY);
         float maxY = Math.max(this.endAY, this.endBY);
         if (!(maxY - padding < other.targetY - other.targetRadius)
            && !(minY + padding > other.targetY + other.targetRadius)) {
            return !(this.distanceFromEnd(other.targetX, other.targetY) > other.targetRadius - padding);
         } else {
            this.cachedDistance = Float.POSITIVE_INFINITY;
            this.distanceSquared = Float.POSITIVE_INFINITY;
            return false;
         }
      } else {
         this.cachedDistance = Float.POSITIVE_INFINITY;
         this.distanceSquared = Float.POSITIVE_INFINITY;
         return false;
      }
   }

   @Override
   public boolean overlapsCurrent(Circle other) {
      // Uses the current ends and the other circle's current x, y, but still its targetRadius.
      float minX = Math.min(this.curAX, this.curBX);
      float maxX = Math.max(this.curAX, this.curBX);
      if (!(maxX < other.x - other.targetRadius) && !(minX > other.x + other.targetRadius)) {
         float minY = Math.min(this.curAY, this.curBY);
         float maxY = Math.max(this.curAY, this.curBY);
         if (!(maxY < other.y - other.targetRadius) && !(minY > other.y + other.targetRadius)) {
            return !(this.distanceFromCurrent(other.x, other.y) > other.targetRadius);
         } else {
            this.cachedDistance = Float.POSITIVE_INFINITY;
            this.distanceSquared = Float.POSITIVE_INFINITY;
            return false;
         }
      } else {
         this.cachedDistance = Float.POSITIVE_INFINITY;
         this.distanceSquared = Float.POSITIVE_INFINITY;
         return false;
      }
   }

   /**
    * Assigns kind before reset, which leaves kind untouched.
    */
   public Segment(int kind) {
      this.kind = kind;
      this.reset();
   }
}
