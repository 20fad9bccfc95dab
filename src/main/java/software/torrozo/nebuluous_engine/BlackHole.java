/*
 * Black hole entity that configure resets with an id, position, velocity, type and a size that is
 * clamped before it is passed to Entity's configure.
 */
package software.torrozo.nebuluous_engine;

public class BlackHole extends Entity
{
    public Type type;
    public int id;
    public float age = 0;
    public boolean active = false;
    public int counter = 0;

    public void configure(int id, float x, float y, float vx, float vy, Type type, float size)
    {
    	// Size is clamped to 0.0001 through 62.6, so -5 becomes 0.0001 and 100 becomes 62.6. Age
    	// and counter restart at zero, but active keeps its prior value.
    	float maxSize = 62.6f;
    	float checkedSize = 0.0001f;
    	
    	if (!(size < 0.0001f))
    		checkedSize = size;
    	
        super.configure(x, y, !(checkedSize > maxSize) ? checkedSize : maxSize);
        this.id = id;
        this.type = type;
        this.vx = vx;
        this.vy = vy;
        age = 0;
        counter = 0;
    }
    
    public enum Type
    {
        NORMAL,
        SUPERMASSIVE,
        TELEPORT,
        NEBU;
        
        public static final Type[] VALUES = values();
    }
}
