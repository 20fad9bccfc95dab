/*
 * Deferred task that updates an ArenaSetupFragment's price and practice state, then refreshes its
 * account view.
 */
package app.ui2;

public final class UpdateAccountRunnable
        implements Runnable {

    public final ArenaSetupFragment owner;
    public final int boostId;
    public final boolean isTemporary;

    @Override
    public final void run() {
        ArenaSetupFragment owner = this.owner;
        // Does nothing once the owner has no activity. The price becomes 0 when the practice box
        // is ticked, and otherwise it becomes boostId; for example, boostId 5 with the box
        // unticked gives 5.
        if (owner.activity != null) {
            owner.selectedPrice = owner.practiceCheckBox.isChecked() ? 0 : boostId;
            owner.isPracticeChecked = isTemporary;
            owner.practiceCheckBox.setEnabled(true);
            owner.refreshOnUiThread(TargetKind.ACCOUNT);
        }
    }

    public UpdateAccountRunnable(final ArenaSetupFragment owner, final int boostId, final boolean isTemporary) {
        this.owner = owner;
        this.boostId = boostId;
        this.isTemporary = isTemporary;
    }
}
