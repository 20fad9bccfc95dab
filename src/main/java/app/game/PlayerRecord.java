/*
 * Holds a player's name, rank and raw byte data, without logic.
 */
package app.game;

public class PlayerRecord {
   public String name;
   public byte[] data;
   public Rank rank;
}
