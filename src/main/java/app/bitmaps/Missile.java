package app.bitmaps;

/**
 * Frames per second, connection quality and latency that the status label shows.
 */
public final class Missile {

   public final int fps;
   public final int connection;
   public final long latency;

   public Missile(int fps, int connection, long latency) {
      this.fps = fps;
      this.connection = connection;
      this.latency = latency;
   }
}
