/*
 * Sets the spin wheel image's rotation from a raw angle, and skips the update once the fragment
 * has lost its activity.
 */
package app.ui2;

public final class RotateViewTask implements Runnable {

    @Override
    public final void run() {
        if (spinWheelFragment.activity != null) {
            // The angle is negated and converted from radians to degrees. Example: a raw value of
            // about 1.5708 gives a rotation of -90.
            spinWheelFragment.wheelImage.setRotation((float) Math.toDegrees((double) (-this.rawRotation)));
        }
    }

    public RotateViewTask(SpinWheelFragment spinWheelFragment, float rawRotation) {
        this.spinWheelFragment = spinWheelFragment;
        this.rawRotation = rawRotation;
    }

    public final SpinWheelFragment spinWheelFragment;
    public final float rawRotation;
}
