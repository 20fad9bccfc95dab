/*
 * Six size counters and five cell slots; sizeF has no matching slot.
 */
package app.game;

class SlotSet {
   public int sizeA;
   PlayerCell2 slotA;
   int sizeB;
   public PlayerCell2 slotB;
   public int sizeC;
   public PlayerCell2 slotC;
   public int sizeD;
   public PlayerCell2 slotD;
   public int sizeE;
   public PlayerCell2 slotE;
   public int sizeF;
}
