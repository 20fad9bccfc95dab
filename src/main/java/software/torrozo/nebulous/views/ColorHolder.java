/*
 * Holds a counter that starts at zero and a four-float colour array.
 */
package software.torrozo.nebulous.views;

class ColorHolder
{
    int count = 0;
    public float color[] = new float[4];
}
