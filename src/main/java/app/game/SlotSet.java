package app.game;

/**
 * Five player slots, A to E, each with a size, plus a size F with no player.
 */
class SlotSet {
   public int sizeA;
   Player slotA;
   int sizeB;
   public Player slotB;
   public int sizeC;
   public Player slotC;
   public int sizeD;
   public Player slotD;
   public int sizeE;
   public Player slotE;
   public int sizeF;
}
