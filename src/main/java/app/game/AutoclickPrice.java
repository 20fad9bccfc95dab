package app.game;

import java.util.Date;

/**
 * One entry of the server's price list or of the player's purchase history: the product
 * (key, product id or name, item type and id), what it costs, and for a purchase its id, amount,
 * value and date.
 */
public class AutoclickPrice {
    public String key;
    public String productId;
    public String name;
    public String type;
    public int itemId;
    public int index;
    public int price;
    public int cost;
    public String id;
    public int amount;
    public int value;
    public Date date;
    public Date purchased;
}
