/*
 * Touch handler shared by several screens; the kind code chooses both the target's type and the
 * behaviour, and the target is cast on each touch. Kind 3 and the default let a mayhem grid's
 * parent intercept touches again. Kind 0 toggles the selection of single characters in
 * ColorNameFragment. Kind 2 rebuilds the spectate list in MainActivity on press and turns release
 * into a click. Kind 1 runs HomeTouchAction on press. The return value tells Android whether the
 * touch was consumed.
 */
package app.ui2;

import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.logging.Level;

import app.game.Army;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import app.util.GameUtils;

public final class TouchListener implements View.OnTouchListener
{
    public final Object target;
    public final int kind;

    public TouchListener(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        Object target = this.target;
        switch (kind) {
            default:
            {
                AdvancedSetupFragment f = (AdvancedSetupFragment) target;
                // Passing false lets the parent intercept the gesture again, while the listener
                // returns false so the grid still handles the touch itself.
                f.mayhemPowerUpsGrid.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            case 3:
                ((PrivateGameSetupFragment) target).mayhemGrid.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case 0:
            {
                ColorNameFragment f = (ColorNameFragment) target;
                // Only ACTION_DOWN (0) on an enabled fragment is handled; any other event returns
                // false and gets normal handling.
                if (f.enabled && (motionEvent.getAction() == 0)) {
                    try {
                        Layout layout = f.nameText.getLayout();
                        int x = (int) motionEvent.getX();
                        int y = (int) motionEvent.getY();

                        if (layout != null) {
                            // The touch point is mapped to a line and then to a character offset;
                            // selection holds one flag per char, so offsets past its end change
                            // nothing but the touch is still consumed.
                            int line = layout.getLineForVertical(y);
                            int offset = layout.getOffsetForHorizontal(line, x);
                            if (offset < f.selection.length) {
                                boolean surrogate;
                                try {
                                    // A code point that needs two chars, such as an emoji, cannot
                                    // be toggled one char at a time and is refused with a message;
                                    // if codePointAt throws, the char is treated as ordinary.
                                    surrogate = Character.charCount(f.text.codePointAt(offset)) > 1;
                                } catch (Exception e) {
                                    surrogate = false;
                                }

                                if (!surrogate) {
                                    f.selection[offset] = !f.selection[offset];
                                    f.refreshViews();
                                } else {
                                    f.activity.showMessage(0, f.getString(R.string.Cannot_change_this_character_));
                                }
                                return true;
                            }
                        }
                        // With no layout yet, or an offset out of range, the down event is still
                        // consumed.
                        return true;
                    } catch (Exception e) {
                        Level level = Level.SEVERE;
                        e.getMessage();
                        return false;
                    }
                }

                return false;
            }
            case 2:
            {
                MainActivity a = (MainActivity) target;
                if (motionEvent.getAction() == 0) {
                    // -1 and -2 go first so they line up with the NONE and BIGGEST rows added
                    // below, which keeps each id at the same position as its adapter row.
                    a.spectateIds.clear();
                    a.spectateIds.add(-1);
                    a.spectateIds.add(-2);
                    ArrayList<String> spectateNames = new ArrayList<>();
                    for (Army e : a.game.matchState.units) {
                        if (e.selected) {
                            // Names are shown only when namesEnabled is set; otherwise a unit
                            // appears as its index plus one, so index 0 is listed as 1.
                            String str = a.gameState.namesEnabled ? GameUtils.formatName(e.name, e.nameColors, e.nameFont, a) : (e.index + 1) + "";
                            spectateNames.add(str);
                            a.spectateIds.add((int) e.index);
                        }
                    }

                    a.spectateAdapter.clear();
                    a.spectateAdapter.add(a.getString(R.string.NONE));
                    a.spectateAdapter.add(a.getString(R.string.BIGGEST));
                    a.spectateAdapter.addAll(spectateNames);
                    a.spectateAdapter.notifyDataSetChanged();
                } else if (motionEvent.getAction() == 1) {
                    view.performClick();
                }
                break;
            }
            case 1:
            {
                HomeFragment f = (HomeFragment) target;
                // Only a down event with an attached activity is consumed, and the action is
                // queued through runAction instead of running here.
                if (f.activity == null || motionEvent.getAction() != 0)
                    return false;
                f.activity.runAction(new HomeTouchAction(f));
                return true;
            }
        }

        return false;
    }
}
