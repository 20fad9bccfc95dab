package app.control;

/**
 * Where the player placed the on-screen controls in the custom layout, as fractions of the view's
 * width and height: split, first and second eject, cancel and the joystick.
 */
public class CustomPositions {
    public float splitX = 0.5f, splitY = 0.5f;
    public float eject1X = 0.5f, eject1Y = 0.5f;
    public float eject2X = 0.5f, eject2Y = 0.5f;
    public float cancelX = 0.5f, cancelY = 0.5f;
    public float stickX = 0.5f, stickY = 0.5f;
}
