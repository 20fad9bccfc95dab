/*
 * Mutable box around one long, so the value can be changed in place.
 */
package app.bitmaps;

public final class LongBox 
{
   public long value;
   
   public LongBox(long value) 
   {
      this.value = value;
   }

}
