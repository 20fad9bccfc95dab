/*
 * Plain holder for a kind id and radius, speed and drag values.
 */
package app.game;

public class Tuning
{
    public int kind;
    public float radius;
    public float speed;
    public float drag;
    
    public Tuning() {
        super();
    }
}
