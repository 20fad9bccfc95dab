/*
 * Animates a circle from its current position and radius toward a target, and tests it for overlap
 * against other circles. moveTo, resizeTo and animateTo set the target and a speed sized to reach
 * it in TimeUtil.duration(50), and restart an elapsed-time budget. advance or advanceUntil then
 * step position and radius, with consumeTime capping total motion at 1.3 times that duration. The
 * overlap tests record the squared centre distance on this circle for getDistance, and the two
 * static state checks cache per-segment classifications per frame value in each circle.
 */
package app.game;

import java.util.Arrays;

public abstract class Circle {
   public float targetX;
   public float targetY;
   public float targetRadius;
   public float x;
   public float y;
   public float startX;
   public float startY;
   public float radius;
   public float velocityX = 0.0F;
   public float velocityY = 0.0F;
   public float radiusSpeed = 0.0F;
   /**
    * Squared centre distance from the last overlap test run on this circle, or positive infinity
    * when the bounding-box check rejected the pair.
    */
   public float distanceSquared = 0.0F;
   private boolean stopped = false;
   /**
    * One classification per segment, indexed like the segments array passed to the state checks;
    * there is room for seven.
    */
   LobbyAccess[] states = new LobbyAccess[7];
   /**
    * Frame value for which states was last filled; starting at -1 makes the first check with any
    * other frame value compute it.
    */
   int stateFrame = -1;
   /**
    * Square root of distanceSquared, filled lazily; a negative value means stale.
    */
   float cachedDistance = 0.0F;
   public float delay = 0.0F;
   /**
    * Time consumed since the last moveTo, resizeTo or resetElapsed; consumeTime stops granting
    * time once this reaches its cap.
    */
   private float elapsed = 0.0F;

   public Circle() {
   }

   public Circle(float x, float y, float radius) {
      this.reset(x, y, radius);
   }

   private float distanceSquared(float x1, float y1, float x2, float y2) {
      float dx = x1 - x2;
      float dy = y1 - y2;
      this.cachedDistance = -1.0F;
      return this.distanceSquared = dx * dx + dy * dy;
   }

   /**
    * Returns false when some segment gives the two target centres different non-OPEN
    * classifications, and true otherwise, including for an empty segment list. Each circle
    * recomputes its states only when its stateFrame differs from the given frame, so reusing a
    * frame value reuses the earlier classification even if the target has moved.
    */
   static boolean checkStatesAtTarget(Circle first, Circle second, Segment[] segments, int stateFrame) {
      int locus = segments.length;
      if (locus == 0) {
         return true;
      } else {
         if (first.stateFrame != stateFrame) {
            for (int i = 0; i < locus; ++i) {
               first.states[i] = segments[i].classifyEndSide(first.targetX, first.targetY);
            }

            first.stateFrame = stateFrame;
         }

         if (second.stateFrame != stateFrame) {
            for (int i = 0; i < locus; ++i) {
               second.states[i] = segments[i].classifyEndSide(second.targetX, second.targetY);
            }

            second.stateFrame = stateFrame;
         }

         for (int i = 0; i < locus; ++i) {
            // OPEN on either side never blocks; only two distinct non-OPEN values fail the pair.
            if (first.states[i] != LobbyAccess.OPEN && second.states[i] != LobbyAccess.OPEN && first.states[i] != second.states[i]) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Same test on current centres via classifyCurrentSide. It shares states and stateFrame with
    * checkStatesAtTarget, so a frame value already used there returns those target-based states
    * here.
    */
   public static boolean checkStatesAtCurrent(Circle first, Circle second, Segment[] segments, int stateFrame) {
      int locus = segments.length;
      if (locus == 0) {
         return true;
      } else {
         if (first.stateFrame != stateFrame) {
            for (int i = 0; i < locus; ++i) {
               first.states[i] = segments[i].classifyCurrentSide(first.x, first.y);
            }

            first.stateFrame = stateFrame;
         }

         if (second.stateFrame != stateFrame) {
            for (int i = 0; i < locus; ++i) {
               second.states[i] = segments[i].classifyCurrentSide(second.x, second.y);
            }

            second.stateFrame = stateFrame;
         }

         for (int i = 0; i < locus; ++i) {
            if (first.states[i] != LobbyAccess.OPEN && second.states[i] != LobbyAccess.OPEN && first.states[i] != second.states[i]) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Puts the circle at rest on the given point: current, start and target all match, the distance
    * and its cache are zero, and every segment state is OPEN.
    */
   public void reset(float x, float y, float radius) {
      this.targetX = x;
      this.targetY = y;
      this.x = x;
      this.y = y;
      this.startX = x;
      this.startY = y;
      this.targetRadius = radius;
      this.radius = radius;
      this.distanceSquared = 0.0F;
      this.stopped = false;
      this.cachedDistance = 0.0F;
      this.delay = 0.0F;
      Arrays.fill(this.states, LobbyAccess.OPEN);
   }

   void resetElapsed() {
      this.elapsed = 0.0F;
   }

   /**
    * A positive delay first snaps the circle to its target, but only when no delay was running or
    * the circle is stopped; a zero or negative delay just overwrites the value.
    */
   void setDelay(float delay) {
      if (delay > 0.0F && (this.delay <= 0.0F || this.isStopped())) {
         this.resetPosition();
      }

      this.delay = delay;
   }

   public boolean advance(float deltaTime) {
      return this.advanceUntil(deltaTime, 0.0F);
   }

   /**
    * Returns true only when it snapped to the target because the current offset exceeded
    * maxOffsetSq; a limit of zero or less turns that check off. Once the budget is used up, it
    * neither moves nor snaps. Example: limit 100 and offset (6, 9) gives 36 + 81 = 117 > 100, so
    * it snaps.
    */
   public boolean advanceUntil(float deltaTime, float maxOffsetSq) {
      deltaTime = this.consumeTime(deltaTime);
      if (deltaTime <= 0.0F) {
         return false;
      } else {
         if (maxOffsetSq > 0.0F) {
            float dx = this.x - this.targetX;
            float dy = this.y - this.targetY;
            if (dx * dx + dy * dy > maxOffsetSq) {
               this.resetPosition();
               return true;
            }
         }

         this.x += this.velocityX * deltaTime;
         this.y += this.velocityY * deltaTime;
         this.stepRadius(deltaTime);
         return false;
      }
   }

   /**
    * Clamps at targetRadius and zeroes the speed so later steps do nothing; e.g. radius 10, target
    * 12, speed 0.5 and deltaTime 5 gives 12.5, clamped to 12.
    */
   void stepRadius(float deltaTime) {
      if (this.radiusSpeed > 0.0F) {
         this.radius += this.radiusSpeed * deltaTime;
         if (this.radius > this.targetRadius) {
            this.radius = this.targetRadius;
            this.radiusSpeed = 0.0F;
         }
      } else if (this.radiusSpeed < 0.0F) {
         this.radius += this.radiusSpeed * deltaTime;
         if (this.radius < this.targetRadius) {
            this.radius = this.targetRadius;
            this.radiusSpeed = 0.0F;
         }
      }
   }

   void resetPosition() {
      this.x = this.targetX;
      this.y = this.targetY;
      this.radius = this.targetRadius;
      this.velocityX = 0.0F;
      this.velocityY = 0.0F;
      this.radiusSpeed = 0.0F;
   }

   /**
    * Grants only the part of deltaTime that fits under the cap and adds it to elapsed. For
    * illustration, with a duration of 10 the cap is 13: elapsed 11 and deltaTime 5 returns 2 and
    * leaves elapsed at 13, after which every call returns 0.
    */
   float consumeTime(float deltaTime) {
      float travelTime = TimeUtil.duration(50);
      float maxTime = travelTime * 1.3F;
      if (this.elapsed >= maxTime) {
         return 0.0F;
      } else {
         if (this.elapsed + deltaTime > maxTime) {
            deltaTime = maxTime - this.elapsed;
            this.elapsed = maxTime;
         } else {
            this.elapsed += deltaTime;
         }

         return deltaTime;
      }
   }

   /**
    * Resetting elapsed gives the new resize a fresh time budget.
    */
   public void resizeTo(float newSize) {
      this.targetRadius = newSize;
      this.radiusSpeed = (newSize - this.radius) / TimeUtil.duration(50);
      this.elapsed = 0.0F;
   }

   public void moveTo(float targetX, float targetY) {
      this.targetX = targetX;
      this.targetY = targetY;
      this.velocityX = (targetX - this.x) / TimeUtil.duration(50);
      this.velocityY = (targetY - this.y) / TimeUtil.duration(50);
      this.elapsed = 0.0F;
   }

   public void animateTo(float targetX, float targetY, float targetRadius) {
      this.moveTo(targetX, targetY);
      this.resizeTo(targetRadius);
   }

   /**
    * Takes the square root only after a full distance test marked the cache stale; after a
    * rejection or reset the stored infinity or zero is returned as is.
    */
   float getDistance() {
      if (this.cachedDistance < 0.0F) {
         this.cachedDistance = MathUtil.safeSqrt(this.distanceSquared);
      }

      return this.cachedDistance;
   }

   public float getRadius() {
      return this.radius;
   }

   public boolean isStopped() {
      return this.stopped;
   }

   /**
    * Sets the flag read by isStopped and setDelay; advance does not check it.
    */
   public void pause() {
      this.stopped = true;
   }

   void resume() {
      this.stopped = false;
   }

   void checkFinite() {
      if (Float.isNaN(this.targetX)) {
         throw new RuntimeException("Object x NAN detected! " + this.toString());
      } else if (Float.isInfinite(this.targetX)) {
         throw new RuntimeException("Object x INF detected! " + this.toString());
      } else if (Float.isNaN(this.targetY)) {
         throw new RuntimeException("Object y NAN detected! " + this.toString());
      } else if (Float.isInfinite(this.targetY)) {
         throw new RuntimeException("Object y INF detected! " + this.toString());
      } else if (Float.isNaN(this.targetRadius)) {
         throw new RuntimeException("Object radius NAN detected! " + this.toString());
      } else if (Float.isInfinite(this.targetRadius)) {
         throw new RuntimeException("Object radius INF detected! " + this.toString());
      }
   }

   /**
    * Uses target centres and target radii; a bounding-box test rejects far pairs cheaply, then the
    * exact test counts touching as overlap. Example: radii 3 and 2 at (0,0) and (4,3) give 25 <=
    * 25, so true.
    */
   public boolean overlaps(Circle other) {
      float x1 = this.targetX;
      float r1 = this.targetRadius;
      float x2 = other.targetX;
      float r2 = other.targetRadius;
      if (!(x1 + r1 < x2 - r2) && !(x1 - r1 > x2 + r2)) {
         float y1 = this.targetY;
         float y2 = other.targetY;
         if (!(y1 + r1 < y2 - r2) && !(y1 - r1 > y2 + r2)) {
            float touch = r1 + r2;
            return this.distanceSquared(x1, y1, x2, y2) <= touch * touch;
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
    * A positive margin shrinks the allowed distance to r1 + r2 - margin; with the example above
    * and margin 1, 25 > 16 gives false.
    */
   public boolean overlapsWithMargin(Circle other, float margin) {
      float x1 = this.targetX;
      float r1 = this.targetRadius;
      float x2 = other.targetX;
      float r2 = other.targetRadius;
      if (!(x1 + r1 - margin < x2 - r2) && !(x1 - r1 + margin > x2 + r2)) {
         float y1 = this.targetY;
         float y2 = other.targetY;
         if (!(y1 + r1 - margin < y2 - r2) && !(y1 - r1 + margin > y2 + r2)) {
            float touch = r1 + r2 - margin;
            return this.distanceSquared(x1, y1, x2, y2) <= touch * touch;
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
    * Uses current centres but target radii, so a resizing circle is tested at its final size.
    */
   public boolean overlapsCurrent(Circle other) {
      float x1 = this.x;
      float r1 = this.targetRadius;
      float x2 = other.x;
      float r2 = other.targetRadius;
      if (!(x1 + r1 < x2 - r2) && !(x1 - r1 > x2 + r2)) {
         float y1 = this.y;
         float y2 = other.y;
         if (!(y1 + r1 < y2 - r2) && !(y1 - r1 > y2 + r2)) {
            float touch = r1 + r2;
            return this.distanceSquared(x1, y1, x2, y2) <= touch * touch;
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

   public boolean overlapsCurrentWithMargin(Circle other, float margin) {
      float x1 = this.x;
      float r1 = this.targetRadius;
      float x2 = other.x;
      float r2 = other.targetRadius;
      if (!(x1 + r1 - margin < x2 - r2) && !(x1 - r1 + margin > x2 + r2)) {
         float y1 = this.y;
         float y2 = other.y;
         if (!(y1 + r1 - margin < y2 - r2) && !(y1 - r1 + margin > y2 + r2)) {
            float touch = r1 + r2 - margin;
            return this.distanceSquared(x1, y1, x2, y2) <= touch * touch;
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
    * Compares this circle's current centre with the other circle's start position.
    */
   public boolean overlapsStartWithMargin(Circle other, float margin) {
      float x1 = this.x;
      float r1 = this.targetRadius;
      float x2 = other.startX;
      float r2 = other.targetRadius;
      if (!(x1 + r1 - margin < x2 - r2) && !(x1 - r1 + margin > x2 + r2)) {
         float y1 = this.y;
         float y2 = other.startY;
         if (!(y1 + r1 - margin < y2 - r2) && !(y1 - r1 + margin > y2 + r2)) {
            float touch = r1 + r2 - margin;
            return this.distanceSquared(x1, y1, x2, y2) <= touch * touch;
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
    * Counts down and stops at zero; a delay already at zero or below is left alone.
    */
   void tickDelay(float deltaTime) {
      if (this.delay > 0.0F) {
         this.delay -= deltaTime;
         if (this.delay < 0.0F) {
            this.delay = 0.0F;
         }
      }
   }
}
