/*
 * Turns Android touch and game-controller input into actions on the current game session.
 * layoutButtons computes the on-screen button rectangles and the stick anchor from the player
 * settings and view size. onTouchEvent hit-tests each pointer against those rectangles, records
 * which pointer holds which control, and converts stick drags into an angle and magnitude on the
 * active unit through setAnchor and updateJoystick. A second flow driven by touchMode lets the
 * player drag each control to a custom position. After release(), the synchronized entry points
 * return without acting, so displayMetrics and the view size must be supplied before they are
 * used.
 */
package app.input;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.fragment.app.j1_2;

import app.dialog.StatsHelper;
import app.game.Army;
import game.GameData;
import app.game.GameMode;
import game.GameServer;
import app.game.MathUtil;
import game.Player;
import app.tasks2.AchievementText;

import app.dialog.DialogHelper;

import java.util.HashMap;
import java.util.LinkedList;

import settings.PlayerSettings;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Holds the control layout, the pointer-to-control assignments and a rolling tap-timing history;
 * the synchronized methods all lock on this instance.
 */
public final class TouchInputHandler {
    /**
     * Pixel length of a full stick deflection, recomputed from joystickRange in setSensitivity and
     * setJoystickSpeed; updateJoystick multiplies it by the normalized magnitude to place the
     * knob.
     */
    public float scale;
    /**
     * Must be assigned before layoutButtons or onTouchEvent runs, since both dereference it;
     * densityDpi / 160 converts dp values to pixels throughout.
     */
    public DisplayMetrics displayMetrics;
    /**
     * Button hit areas in view pixel coordinates, rebuilt by layoutButtons and read by
     * onTouchEvent; Rect.contains includes the left and top edges but not the right and bottom.
     */
    public final Rect splitRect = new Rect();
    public final Rect cancelRect = new Rect();
    public final Rect ejectRect = new Rect();
    public final Rect toggleRect = new Rect();
    public final Rect menuRect = new Rect();
    public final Rect panelRect = new Rect();
    /**
     * Newest entry first; after recordClick returns it never holds more than 100 entries.
     */
    public final LinkedList<ChannelMessage> clickHistory = new LinkedList<>();
    /**
     * Number of times each entry currently appears in clickHistory, keyed by the entry itself, so
     * entries that compare equal share one count.
     */
    public final HashMap<ChannelMessage, Integer> clickCounts = new HashMap<>();
    /**
     * dialOffset plus joystickRange, in dp, insets the fixed stick anchor from the view edges in
     * controlMode 0; joystickRange is also the dp drag distance that gives full magnitude. The
     * initial size of 1 keeps the divisions by viewWidth and viewHeight finite before setViewSize
     * supplies the real size.
     */
    public float dialOffset = 70, joystickRange = 40f, viewWidth = 1, viewHeight = 1;
    /**
     * In controlMode 1 this marks that the floating anchor has already been placed by the current
     * touch, so later moves do not move it again.
     */
    public boolean centered = false;
    /**
     * stickX/stickY is the drawn knob position; anchorX/anchorY is the stick centre that drags are
     * measured from.
     */
    public float stickX, stickY, anchorX, anchorY;
    /**
     * The value 1 is normal play, and only then do pointer downs trigger actions; other values
     * step the layout-customization flow.
     */
    public int touchMode = 1;
    /**
     * Count of clickHistory entries whose interval is under 20 ms, kept in step as entries are
     * added and trimmed.
     */
    public int shortClickCount = 0;
    /**
     * Millisecond reading of System.nanoTime, so intervals are measured on a monotonic clock. A
     * value of 0 makes the next measured interval very large.
     */
    public long lastTapTime = 0;
    /**
     * For touch, dragX/dragY is the stick pointer's absolute position. For a hardware joystick, it
     * is first an offset in pixels, and the anchor is added to it before use.
     */
    public float dragX, dragY, spareX, spareY;
    /**
     * Each id is -1 while its control is free. Otherwise it holds the pointer id that pressed the
     * control, so only that pointer's lift releases it.
     */
    public int ejectPointerId = -1, cancelPointerId = -1, panelPointerId = -1, toggleMenuPointerId = -1, menuPointerId = -1;
    public int splitPointerId = -1, dragPointerId = -1, stickPointerId = -1;
    /**
     * Volatile so the flag is visible to methods on any thread; once set, the guarded methods
     * return immediately.
     */
    public volatile boolean released = false;
    public PlayerSettings gameState;
    public GameServer gameController;
    public MainActivity activity;
    /**
     * Flipped by cancel-area taps when speedClickToggle is on. While it is true, a split-button
     * tap sets pendingFlagC instead of the unit-specific split action.
     */
    public boolean pendingTap;

    /**
     * Only stores the collaborators. scale, displayMetrics and the view size are set separately,
     * and layoutButtons needs displayMetrics.
     */
    public TouchInputHandler(PlayerSettings gameState, GameServer gameController, MainActivity mainActivity) {
        this.gameState = gameState;
        this.gameController = gameController;
        this.activity = mainActivity;
        clickHistory.clear();
        clickCounts.clear();
        shortClickCount = 0;
        lastTapTime = 0;
        pendingTap = false;
    }

    /**
     * Prepends a click timing to the history of at most 100 entries, keeping a count per distinct entry.  When the
     * history overflows while at least half of it are clicks shorter than 20 ms and at most 16 distinct entries
     * remain, the match is left and a cheat warning is shown.
     */
    public final void recordClick(ChannelMessage gameSession) {
        // Inserting at the front lets the trim loop below drop the oldest entries from the end.
        clickHistory.add(0, gameSession);
        if (gameSession.interval < 20)
            shortClickCount++;
        // merge starts a new key at 1 or adds 1, so every entry in the list has a count of at
        // least 1 and the unboxing get below cannot meet a missing key.
        clickCounts.merge(gameSession, 1, Integer::sum);
        boolean suspicious = false;
        // With one entry added per call, this loop runs at most once, and only once the history is
        // full, so no judgement is made before 100 clicks have been seen.
        while (clickHistory.size() > 100) {
            ChannelMessage removed = clickHistory.remove(clickHistory.size() - 1);
            if (removed.interval < 20)
                shortClickCount--;
            int count = clickCounts.get(removed);
            if (count <= 1)
                clickCounts.remove(removed);
            else
                clickCounts.put(removed, count - 1);
            // The ratio always uses 100, the size after trimming. For example, 55 short clicks
            // give 0.55 and mark the window as suspicious, while 49 give 0.49 and do not.
            float shortRatio = shortClickCount / (float) 100;
            if (shortRatio >= .5f)
                suspicious = true;
        }
        // Both conditions must hold. Many fast clicks alone do not trigger this; the timings must
        // also repeat, since 16 or fewer distinct entries remain among the 100.
        if (suspicious && clickCounts.size() <= 16) {
            // Clearing all history after leaving means the next match starts counting from an
            // empty window.
            activity.leaveGame(true);
            clickHistory.clear();
            clickCounts.clear();
            shortClickCount = 0;
            lastTapTime = 0;
            StatsHelper.showAlert(activity, activity.getString(R.string.ERROR), activity.getString(R.string.CLICK_CHEAT_DETECTED_), activity.getString(R.string.OK), null);
        }
    }

    /**
     * Synchronized so it cannot interleave with a running layout or touch handling. Later guarded
     * calls see released and stop before touching the nulled references.
     */
    public final synchronized void release() {
        released = true;
        gameState = null;
        gameController = null;
        activity = null;
    }

    /**
     * Repositions the on-screen touch controls.
     */
    public final void layoutButtons() {
        // Also called from setViewSize, setSensitivity, setJoystickSpeed and the placement steps,
        // all of which already hold this lock, which is reentrant.
        synchronized (this) {
            if (released) return;
            // Every control is freed because the rectangles are about to move. A finger still down
            // keeps no claim, and its lift then matches no id.
            stickPointerId = -1;
            ejectPointerId = -1;
            cancelPointerId = -1;
            panelPointerId = -1;
            toggleMenuPointerId = -1;
            menuPointerId = -1;
            splitPointerId = -1;
            dragPointerId = -1;
            // Clears any split state held by a press whose pointer claim was just dropped.
            gameController.currentSession.ejectState = 0;
            // Negative coordinates clear the floating anchor in controlMode 1. Modes 0, 2, 3 and 4
            // recompute their fixed anchor for the new size.
            setAnchor(-1, -1);
            stickX = anchorX;
            stickY = anchorY;
            Army unit = gameController.currentSession.activeUnit;
            // controlMode 4 keeps the unit's last magnitude; every other mode stops the unit's
            // stick input here.
            if (unit != null && gameState.controlMode != 4)
                unit.stickMagnitude = 0;
            if (gameState.controlMode == 1)
                centered = false;
            // The setting picks one of two interpolation calls with different bounds. A size of 50
            // passes 0.3 to the first, and 35 passes 1.0 to the second.
            float factor = gameState.buttonSize >= 50 ? MathUtil.lerp((gameState.buttonSize - 35f) / 50f, 1f / 6, 1f / 3) :
                    MathUtil.lerp((gameState.buttonSize + 15f) / 50f, 1f / 30, 1f / 6);
            // Button edge in pixels, proportional to the shorter view side, so it follows
            // orientation.
            float buttonSize = Math.min(viewWidth, viewHeight) * factor;
            // Setting times 0.005 inches of pixels. For example, a margin of 20 at 320 dpi gives
            // 32 px, and the spacing below gives (50 + 20) * 0.005 * 320 / 5 = 22.4 px.
            float buttonMargin = gameState.buttonMargin * .005f * displayMetrics.densityDpi;
            float spacing = (50 + gameState.buttonMargin) * .005f * displayMetrics.densityDpi / 5;
            float buttonHalfMargin = buttonMargin / 2;
            // firstEnd is the far edge of the first button measured from the screen edge. The
            // names below accumulate further offsets along the same row or column.
            float firstEnd = buttonMargin + buttonSize;
            float switchButtonY = firstEnd + spacing;
            float splitButtonY = switchButtonY + buttonSize;
            float halfButton = .5f * buttonSize;
            float cancelButtonY = splitButtonY + spacing + halfButton;
            // Modes 0 and 1 place a row along the bottom from the left or right corner. Mode 2
            // puts eject bottom-left and split bottom-right. Modes 3 and 4 stack a column up the
            // left or right edge. Mode 5 uses custom centres. Any other value leaves the
            // rectangles as they were.
            switch (gameState.buttonMode) {
                case 0: {
                    ejectRect.set((int) buttonMargin, (int) (viewHeight - firstEnd), (int) firstEnd, (int) (viewHeight - buttonMargin));
                    float secondLeft = buttonMargin + spacing + buttonSize;
                    // The split top sits half a margin lower than eject. Its right edge,
                    // splitButtonY, equals secondLeft + buttonSize, so it is one button wide.
                    splitRect.set((int) secondLeft, (int) (viewHeight - firstEnd + buttonHalfMargin), (int) splitButtonY, (int) (viewHeight - buttonMargin + buttonHalfMargin));
                    int thirdLeft = (int) (secondLeft + spacing + buttonSize);
                    float halfTop = halfButton + buttonMargin;
                    int thirdRight = (int) cancelButtonY;
                    // The third column is half a button wide: cancelButtonY - thirdLeft = 0.5 *
                    // buttonSize. Cancel takes its lower half-button and toggle the upper one.
                    cancelRect.set(thirdLeft, (int) (viewHeight - halfTop + buttonHalfMargin), thirdRight, (int) (viewHeight - buttonMargin + buttonHalfMargin));
                    toggleRect.set(thirdLeft, (int) (viewHeight - firstEnd + buttonHalfMargin), thirdRight, (int) (viewHeight - halfTop + buttonHalfMargin));
                    break;
                }
                case 1: {
                    // These rectangles mirror case 0 by measuring every x from viewWidth instead
                    // of from 0.
                    ejectRect.set((int) (viewWidth - firstEnd), (int) (viewHeight - firstEnd), (int) (viewWidth - buttonMargin), (int) (viewHeight - buttonMargin));
                    float secondLeft = buttonMargin + spacing + buttonSize;
                    splitRect.set((int) (viewWidth - splitButtonY), (int) (viewHeight - firstEnd + buttonHalfMargin), (int) (viewWidth - secondLeft), (int) (viewHeight - buttonMargin + buttonHalfMargin));
                    float halfTop = halfButton + buttonMargin;
                    float thirdLeft = secondLeft + spacing + buttonSize;
                    cancelRect.set((int) (viewWidth - cancelButtonY), (int) (viewHeight - halfTop + buttonHalfMargin), (int) (viewWidth - thirdLeft), (int) (viewHeight - buttonMargin + buttonHalfMargin));
                    toggleRect.set((int) (viewWidth - cancelButtonY), (int) (viewHeight - firstEnd + buttonHalfMargin), (int) (viewWidth - thirdLeft), (int) (viewHeight - halfTop + buttonHalfMargin));
                    break;
                }
                case 2: {
                    ejectRect.set((int) buttonMargin, (int) (viewHeight - firstEnd), (int) firstEnd, (int) (viewHeight - buttonMargin));
                    splitRect.set((int) (viewWidth - firstEnd), (int) (viewHeight - firstEnd), (int) (viewWidth - buttonMargin), (int) (viewHeight - buttonMargin));
                    // Cancel and toggle share a half-button-wide column just left of the split
                    // button, with cancel stacked below toggle.
                    float outerEdge = switchButtonY + halfButton;
                    float halfTop = halfButton + buttonMargin;
                    float innerEdge = spacing + buttonMargin + buttonSize;
                    cancelRect.set((int) (viewWidth - outerEdge), (int) (viewHeight - halfTop), (int) (viewWidth - innerEdge), (int) (viewHeight - buttonMargin));
                    toggleRect.set((int) (viewWidth - outerEdge), (int) (viewHeight - firstEnd), (int) (viewWidth - innerEdge), (int) (viewHeight - halfTop));
                    break;
                }
                case 3: {
                    int left = (int) buttonMargin;
                    int right = (int) firstEnd;
                    ejectRect.set(left, (int) (viewHeight - firstEnd), right, (int) (viewHeight - buttonMargin));
                    // Each button's bottom sits one buttonSize plus spacing above the previous
                    // one, so the column grows upward from the bottom-left corner.
                    float secondBottom = viewHeight - buttonMargin - buttonSize - spacing;
                    splitRect.set(left, (int) (secondBottom - buttonSize), right, (int) secondBottom);
                    float thirdBottom = viewHeight - buttonMargin - buttonSize - spacing - buttonSize - spacing;
                    float halfRight = buttonMargin + halfButton;
                    int middle = (int) halfRight;
                    // The third level is split at halfRight into two half-button squares: cancel
                    // on the left and toggle on the right.
                    cancelRect.set(left, (int) (thirdBottom - halfButton), middle, (int) thirdBottom);
                    toggleRect.set(middle, (int) (thirdBottom - halfButton), (int) (halfRight + halfButton), (int) thirdBottom);
                    break;
                }
                case 4: {
                    ejectRect.set((int) (viewWidth - firstEnd), (int) (viewHeight - firstEnd), (int) (viewWidth - buttonMargin), (int) (viewHeight - buttonMargin));
                    float secondBottom = viewHeight - buttonMargin - buttonSize - spacing;
                    splitRect.set((int) (viewWidth - firstEnd), (int) (secondBottom - buttonSize), (int) (viewWidth - buttonMargin), (int) secondBottom);
                    float halfRight = buttonMargin + halfButton;
                    float thirdBottom = viewHeight - buttonMargin - buttonSize - spacing - buttonSize - spacing;
                    // This mirrors case 3, with cancel against the right margin and toggle to its
                    // left.
                    cancelRect.set((int) (viewWidth - halfRight), (int) (thirdBottom - halfButton), (int) (viewWidth - buttonMargin), (int) thirdBottom);
                    toggleRect.set((int) (viewWidth - (halfRight + halfButton)), (int) (thirdBottom - halfButton), (int) (viewWidth - halfRight), (int) thirdBottom);
                    break;
                }
                case 5: {
                    // Custom positions are stored as fractions of the view size, so they survive
                    // size changes. Eject and split are full-size squares centred there.
                    float ejectCenterX = gameState.customControls.ejectX * viewWidth;
                    float ejectCenterY = gameState.customControls.ejectY * viewHeight;
                    ejectRect.set((int) (ejectCenterX - halfButton), (int) (ejectCenterY - halfButton), (int) (ejectCenterX + halfButton), (int) (ejectCenterY + halfButton));
                    float splitCenterX = gameState.customControls.splitX * viewWidth;
                    float splitCenterY = gameState.customControls.splitY * viewHeight;
                    splitRect.set((int) (splitCenterX - halfButton), (int) (splitCenterY - halfButton), (int) (splitCenterX + halfButton), (int) (splitCenterY + halfButton));
                    float cancelCenterX = gameState.customControls.cancelX * viewWidth;
                    // Cancel and toggle get half-size squares: a quarter button on each side of
                    // the centre.
                    float quarterButton = buttonSize * .25f;
                    float cancelCenterY = gameState.customControls.cancelY * viewHeight;
                    cancelRect.set((int) (cancelCenterX - quarterButton), (int) (cancelCenterY - quarterButton), (int) (cancelCenterX + quarterButton), (int) (cancelCenterY + quarterButton));
                    float toggleCenterX = gameState.customControls.toggleX * viewWidth;
                    float toggleCenterY = gameState.customControls.toggleY * viewHeight;
                    toggleRect.set((int) (toggleCenterX - quarterButton), (int) (toggleCenterY - quarterButton), (int) (toggleCenterX + quarterButton), (int) (toggleCenterY + quarterButton));
                    break;
                }
            }
            float density = displayMetrics.densityDpi;
            // The menu hit area is a 60 dp square in the top-right corner; at 320 dpi that is 120
            // px.
            int menuHeight = (int) (60 * density / 160f);
            // topBarMode 2 pushes the menu area down by 40 dp. DialogHelper.scaleOffset adjusts
            // that offset further while lastPingMessage is set.
            int topOffset = activity.gameState.topBarMode == 2 ? (int) (density / 160f * 40) : 0;
            if (activity.game.currentSession.lastPingMessage != null)
                topOffset = (int) DialogHelper.scaleOffset(density, 160f, 150f, topOffset);
            menuRect.set((int) (viewWidth - menuHeight), topOffset, (int) viewWidth, menuHeight + topOffset);
            // topBarMode 1 instead extends the top-left panel area by 40 dp.
            int infoOffset = activity.gameState.topBarMode == 1 ? (int) (displayMetrics.densityDpi / 160f * 40) : 0;
            float panelDensity = displayMetrics.densityDpi;
            // The panel hit area is 200 by 40 dp from the top-left corner, for example 400 by 80
            // px at 320 dpi before the extra offset.
            panelRect.set(0, 0, (int) (200 * panelDensity / 160f), (int) (panelDensity * 40 / 160f) + infoOffset);
        }
    }

    /**
     * Sets the view size.
     *
     * @param width  the width.
     * @param height the height.
     */
    public final void setViewSize(float width, float height) {
        synchronized (this) {
            if (released) return;
            // A zero or negative size is ignored, keeping the old size and rectangles. An
            // unchanged size skips the relayout, which would otherwise also drop every pointer
            // claim.
            if (width <= 0 || height <= 0) return;
            if (viewWidth != width || viewHeight != height) {
                viewWidth = width;
                viewHeight = height;
                layoutButtons();
            }
        }
    }

    public final boolean onTouchEvent(MotionEvent event) {
        synchronized (this) {
            if (released) return false;
            Player gameSession = gameController.currentSession;
            GameMode gameMode = gameSession.mode;
            if (gameSession.cancelAvailable || gameMode == GameMode.X11 || gameMode == GameMode.X14 || gameMode == GameMode.X15)
                pendingTap = false;
            boolean splitEnabled = gameSession.splitAvailable;
            boolean dragEnabled = gameSession.ejectAvailable;
            boolean stickEnabled = gameSession.controlsActive;
            // Without an active unit the split type reads as -1.
            byte unitType = gameSession.activeUnit != null ? gameSession.activeUnit.splitType : -1;

            int currentAction = event.getActionMasked();
            boolean ssglobal;
            boolean stickMoved;
            // A controller stick move takes this branch. Touch pointers and every other event use
            // the loop below.
            if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                    && event.getAction() == MotionEvent.ACTION_MOVE && event.getDevice() != null) {
                InputDevice controller = event.getDevice();
                float xaxis = event.getAxisValue(MotionEvent.AXIS_X);
                float yaxis = event.getAxisValue(MotionEvent.AXIS_Y);
                InputDevice.MotionRange xRange = controller.getMotionRange(MotionEvent.AXIS_X, event.getSource());
                InputDevice.MotionRange yRange = controller.getMotionRange(MotionEvent.AXIS_Y, event.getSource());
                // The left stick is tried first. If it is within its flat zone, the hat is tried,
                // and then the right stick on Z/RZ. A missing motion range stops the fallback
                // chain.
                if (xRange != null && yRange != null)
                    if (Math.abs(xaxis) <= xRange.getFlat() && Math.abs(yaxis) <= yRange.getFlat()) { //no movement from this stick, check other one
                        xaxis = event.getAxisValue(MotionEvent.AXIS_HAT_X);
                        yaxis = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
                        xRange = controller.getMotionRange(MotionEvent.AXIS_HAT_X, event.getSource());
                        yRange = controller.getMotionRange(MotionEvent.AXIS_HAT_Y, event.getSource());
                    }
                if (xRange != null && yRange != null)
                    if (Math.abs(xaxis) <= xRange.getFlat() && Math.abs(yaxis) <= yRange.getFlat()) { //no movement from this stick, check other one
                        xaxis = event.getAxisValue(MotionEvent.AXIS_Z);
                        yaxis = event.getAxisValue(MotionEvent.AXIS_RZ);
                        xRange = controller.getMotionRange(MotionEvent.AXIS_Z, event.getSource());
                        yRange = controller.getMotionRange(MotionEvent.AXIS_RZ, event.getSource());
                    }

                // Deflection counts when either axis is at or beyond its flat value. A missing
                // range or a centred stick yields a zero offset.
                if (xRange != null && yRange != null
                        && (!(Math.abs(xaxis) < Math.abs(xRange.getFlat())) || !(Math.abs(yaxis) < Math.abs(yRange.getFlat())))) {
                    // joystickRange in pixels times the axis value divided by half the range. With
                    // joystickRange 40, 320 dpi, an axis range of 2 and a value of 0.5, this gives
                    // 80 * 0.5 / 1 = 40 px.
                    dragX = joystickRange * displayMetrics.densityDpi / 160f * xaxis / (xRange.getRange() / 2f);
                    dragY = joystickRange * displayMetrics.densityDpi / 160f * yaxis / (xRange.getRange() / 2f);
                } else {
                    dragX = 0;
                    dragY = 0;
                }
                // A deflected stick only drives the unit while controls are active. Otherwise, the
                // stick-reset path below runs.
                stickMoved = (dragX != 0 || dragY != 0) && stickEnabled;
                ssglobal = stickMoved;
            } else {
                ssglobal = false;
                // Every pointer in the event is visited, but down and up actions only act on the
                // pointer whose index getActionIndex reports, or on pointer 0 for the primary
                // actions.
                for (int pnt = 0; pnt < event.getPointerCount(); pnt++) {
                    int fingerId = event.getPointerId(pnt);
                    int pointerIndex = event.getActionIndex();
                    float f_x = event.getX(pnt);
                    float f_y = event.getY(pnt);

                    // The order of the checks below sets the priority when rectangles overlap:
                    // split first, then the cancel-area actions, the ability toggle, eject, menu
                    // and panel, and finally the joystick. Outside touchMode 1, the down is
                    // consumed without any action.
                    if (currentAction == MotionEvent.ACTION_DOWN && pnt == 0 || currentAction == MotionEvent.ACTION_POINTER_DOWN && pnt == pointerIndex) {
                        if (touchMode == 1) {
                            int touchX = (int) f_x;
                            int touchY = (int) f_y;
                            boolean inCancel = cancelRect.contains(touchX, touchY);
                            if (splitRect.contains(touchX, touchY) && splitEnabled) {
                                // The interval is measured from the previous tap, including
                                // cancel-area taps, since those also update lastTapTime.
                                long nowTime = System.nanoTime() / 1000000;
                                long clickSpeed = nowTime - lastTapTime;
                                lastTapTime = nowTime;
                                recordClick(new ChannelMessage(clickSpeed, new PointF(f_x, f_y)));
                                // An active unit's splitType of 0 raises pendingFlagB, while 1 or
                                // 2 set ejectState. Without a unit, the type is -1 and only the
                                // pointer claim below happens.
                                if (gameState.speedClickToggle && pendingTap)
                                    gameController.currentSession.pendingFlagC.set(true);
                                else
                                    switch (unitType) {
                                        case 0:
                                            gameController.currentSession.pendingFlagB.set(true);
                                            break;
                                        case 1:
                                            gameController.currentSession.ejectState = 1;
                                            break;
                                        case 2:
                                            gameController.currentSession.ejectState = 2;
                                            break;
                                    }
                                splitPointerId = fingerId;
                            } else if (gameSession.cancelAvailable && inCancel && cancelPointerId == -1) {
                                lastTapTime = System.nanoTime() / 1000000;
                                gameController.markSecondary();
                                cancelPointerId = fingerId;
                            } else if (gameMode == GameMode.X11 && inCancel && ejectPointerId == -1) {
                                lastTapTime = System.nanoTime() / 1000000;
                                gameController.markReady();
                                ejectPointerId = fingerId;
                            } else if (gameMode == GameMode.X14 && inCancel && panelPointerId == -1) {
                                lastTapTime = System.nanoTime() / 1000000;
                                gameController.markFlag();
                                panelPointerId = fingerId;
                            } else if (gameMode == GameMode.X15 && inCancel && toggleMenuPointerId == -1) {
                                lastTapTime = System.nanoTime() / 1000000;
                                gameController.currentSession.computeCameraTarget();
                                toggleMenuPointerId = fingerId;
                            } else if (gameSession.activeUnit != null && (gameSession.activeUnit.abilityFlags & 0x10) != 0 && toggleRect.contains(touchX, touchY) && menuPointerId == -1) {
                                lastTapTime = System.nanoTime() / 1000000;
                                gameController.currentSession.pendingAbility.set(true);
                                menuPointerId = fingerId;
                            } else if ((unitType == 1 || unitType == 2) && inCancel && splitEnabled && splitPointerId == -1) {
                                long nowTime = System.nanoTime() / 1000000;
                                long clickSpeed = nowTime - lastTapTime;
                                lastTapTime = nowTime;
                                recordClick(new ChannelMessage(clickSpeed, new PointF(f_x, f_y)));
                                // With speedClickToggle on, a tap here only arms or disarms the
                                // next split-button tap through pendingTap.
                                if (!gameState.speedClickToggle)
                                    gameController.currentSession.pendingFlagC.set(true);
                                else
                                    pendingTap = !pendingTap;
                                splitPointerId = fingerId;
                            } else if (ejectRect.contains(touchX, touchY) && dragEnabled) {
                                gameController.currentSession.pendingFlagA.set(true);
                                dragPointerId = fingerId;
                            } else if (menuRect.contains(touchX, touchY) && (activity.currentScreen == 10 ||
                                    activity.currentScreen == 6)) {
                                activity.showMenu = !activity.showMenu;
                            } else if (panelRect.contains(touchX, touchY) && (activity.currentScreen == 10 ||
                                    activity.currentScreen == 6)) {
                                activity.showInfoPanel = !activity.showInfoPanel;
                            } else {
                                // Any other touch takes the virtual joystick if it is free.
                                if (stickPointerId != -1)
                                    continue;
                                dragX = f_x;
                                dragY = f_y;
                                stickPointerId = fingerId;
                            }
                        }
                        ssglobal = true;
                        continue;
                    }

                    if (currentAction == MotionEvent.ACTION_MOVE) {
                        // Placement step while the control layout is being customized.
                        int placement = j1_2.f(touchMode);
                        // During placement every pointer in the move updates the chosen control,
                        // so with several fingers down the last pointer wins.
                        if (placement == 1) {
                            gameState.customControls.stickAnchorX = f_x / viewWidth;
                            gameState.customControls.stickAnchorY = f_y / viewHeight;
                            stickX = f_x;
                            stickY = f_y;
                            setAnchor(f_x, f_y);
                        } else if (placement == 2) {
                            gameState.customControls.ejectX = f_x / viewWidth;
                            gameState.customControls.ejectY = f_y / viewHeight;
                            layoutButtons();
                        } else if (placement == 3) {
                            gameState.customControls.splitX = f_x / viewWidth;
                            gameState.customControls.splitY = f_y / viewHeight;
                            layoutButtons();
                        } else if (placement == 4) {
                            gameState.customControls.cancelX = f_x / viewWidth;
                            gameState.customControls.cancelY = f_y / viewHeight;
                            layoutButtons();
                        } else if (placement == 5) {
                            gameState.customControls.toggleX = f_x / viewWidth;
                            gameState.customControls.toggleY = f_y / viewHeight;
                            layoutButtons();
                        } else {
                            // In normal play only the stick pointer's movement is tracked; moves
                            // of fingers holding buttons are ignored.
                            if (fingerId != stickPointerId)
                                continue;
                            dragX = f_x;
                            dragY = f_y;
                        }
                        ssglobal = true;
                        continue;
                    }

                    // ACTION_CANCEL releases every pointer in the event. ACTION_UP and
                    // ACTION_POINTER_UP release only the lifting pointer.
                    if (!((currentAction == MotionEvent.ACTION_UP && pnt == 0) || (currentAction == MotionEvent.ACTION_POINTER_UP && pnt == pointerIndex) || currentAction == MotionEvent.ACTION_CANCEL))
                        continue;

                    int placement = j1_2.f(touchMode);
                    // Each release commits the dragged position, advances touchMode to the next
                    // step and prompts for it. The step-5 branch ends the flow, restores touchMode
                    // 1, saves the settings to preferences and sends request (6, 4).
                    if (placement == 1) {
                        gameState.customControls.stickAnchorX = f_x / viewWidth;
                        gameState.customControls.stickAnchorY = f_y / viewHeight;
                        stickX = f_x;
                        stickY = f_y;
                        setAnchor(f_x, f_y);
                        ssglobal = true;
                        touchMode = 3;
                        Toast.makeText(activity, R.string.POSITION_SPLIT_BUTTON, Toast.LENGTH_SHORT).show();
                    } else if (placement == 2) {
                        gameState.customControls.ejectX = f_x / viewWidth;
                        gameState.customControls.ejectY = f_y / viewHeight;
                        layoutButtons();
                        ssglobal = true;
                        touchMode = 4;
                        Toast.makeText(activity, R.string.POSITION_EJECT_BUTTON, Toast.LENGTH_SHORT).show();
                    } else if (placement == 3) {
                        gameState.customControls.splitX = f_x / viewWidth;
                        gameState.customControls.splitY = f_y / viewHeight;
                        layoutButtons();
                        ssglobal = true;
                        touchMode = 5;
                        Toast.makeText(activity, R.string.POSITION_EJECT_TOGGLE_BUTTON, Toast.LENGTH_SHORT).show();
                    } else if (placement == 4) {
                        gameState.customControls.cancelX = f_x / viewWidth;
                        gameState.customControls.cancelY = f_y / viewHeight;
                        layoutButtons();
                        ssglobal = true;
                        touchMode = 6;
                        Toast.makeText(activity, R.string.POSITION_CANCEL_BUTTON, Toast.LENGTH_SHORT).show();
                    } else if (placement == 5) {
                        gameState.customControls.toggleX = f_x / viewWidth;
                        gameState.customControls.toggleY = f_y / viewHeight;
                        layoutButtons();
                        touchMode = 1;
                        gameState.save(activity.getPreferences(Context.MODE_PRIVATE).edit());
                        activity.sendRequest((byte) 6, (byte) 4);
                        ssglobal = true;
                    }

                    // Releasing a pointer frees every control it holds.
                    if (fingerId == ejectPointerId) {
                        ejectPointerId = -1;
                        ssglobal = true;
                    }
                    if (fingerId == cancelPointerId) {
                        cancelPointerId = -1;
                        ssglobal = true;
                    }
                    if (fingerId == panelPointerId) {
                        panelPointerId = -1;
                        ssglobal = true;
                    }
                    if (fingerId == toggleMenuPointerId) {
                        toggleMenuPointerId = -1;
                        ssglobal = true;
                    }
                    if (fingerId == menuPointerId) {
                        menuPointerId = -1;
                        ssglobal = true;
                    }
                    if (fingerId == splitPointerId) {
                        // Clears the split state set on press before releaseSplit runs, so lifting
                        // the finger ends a held split.
                        gameController.currentSession.ejectState = 0;
                        gameController.releaseSplit();
                        splitPointerId = -1;
                        ssglobal = true;
                    }
                    // A pointer that holds neither the eject area nor the stick stops here, after
                    // any claims above have been cleared.
                    if (fingerId == dragPointerId) {
                        dragPointerId = -1;
                        gameController.releaseEject();
                    } else {
                        if (fingerId != stickPointerId)
                            continue;
                        stickPointerId = -1;
                    }
                    ssglobal = true;
                }
                stickMoved = false;
            }
            // The stick rests when no finger holds it and no controller deflection arrived.
            // controlMode 5 leaves the knob and the unit untouched.
            if (stickPointerId == -1 && !stickMoved) {
                if (gameState.controlMode != 5) {
                    stickX = anchorX;
                    stickY = anchorY;
                    // controlMode 4 keeps the unit's last magnitude when the stick is let go;
                    // other modes zero it.
                    if (gameState.controlMode != 4) {
                        Army unit = gameSession.activeUnit;
                        if (unit != null)
                            unit.stickMagnitude = 0;
                    }

                    // This lets the next touch in controlMode 1 place a fresh floating anchor.
                    if (gameState.controlMode == 1)
                        centered = false;
                }
            } else {
                // Stick input is applied only in normal play; during placement the drag only moves
                // controls.
                if (gameState.controlMode != 5 && touchMode == 1) {
                    // In controlMode 1 this places the floating anchor at the first drag point.
                    // Other modes ignore the coordinates.
                    setAnchor(dragX, dragY);
                    // A controller reading is an offset, so adding the anchor makes it an absolute
                    // point like a touch.
                    if (stickMoved) {
                        dragX += anchorX;
                        dragY += anchorY;
                    }
                    // Offsets are converted to dp, and y is flipped so that up is positive. A drag
                    // of 80 px right at 320 dpi passes x = 40.
                    updateJoystick((dragX - anchorX) / (displayMetrics.densityDpi / 160f), (anchorY - dragY) / (displayMetrics.densityDpi / 160f));
                }
            }
            return ssglobal;
        }
    }

    /**
     * Takes dp offsets from the anchor with y pointing up. It sets the knob position and writes
     * the resulting angle and magnitude to the active unit.
     */
    public final void updateJoystick(float x, float y) {
        // The value from DialogHelper.magnitude is capped at joystickRange and divided by it, so r
        // is at most 1. With joystickRange 40, a value of 20 gives 0.5.
        float r = Math.min(DialogHelper.magnitude(y, y, x * x), joystickRange) / joystickRange;
        float ang = StatsHelper.atan2Angle(y, x);
        // controlMode 3 turns the angle by pi, wrapping past 2 pi, so the unit moves opposite to
        // the drag.
        if (gameState.controlMode == 3) {
            ang += 3.1415927f;
            if (ang > 6.2831855f)
                ang -= 6.2831855f;
        }
        // controlMode 4 treats the inner half of the range as a dead zone, so r = 0.5 becomes 0.
        if (gameState.controlMode == 4 && r <= .5f)
            r = 0;
        stickX = DialogHelper.polarX(ang, scale * r, anchorX);
        // The sine is subtracted because screen y grows downward while the angle was computed with
        // y pointing up.
        stickY = anchorY - StatsHelper.sineOf(ang) * (scale * r);

        Army unit = gameController.currentSession.activeUnit;
        if (unit != null) {
            unit.stickAngle = ang;
            unit.stickMagnitude = r;
        }
    }

    /**
     * The coordinates matter only in controlMode 1. Modes 0, 2, 3 and 4 derive a fixed anchor, and
     * any other mode leaves the anchor as it is.
     */
    public final void setAnchor(float x, float y) {
        if (gameState.controlMode == 0) {
            // In controlMode 0 the stick is placed on the side opposite the buttons: bottom-right
            // for button modes 0 and 3, bottom-left for 1 and 4, the saved fractions for 5, and
            // bottom-centre otherwise.
            if (gameState.buttonMode == 0 || gameState.buttonMode == 3) {
                anchorX = viewWidth - AchievementText.dpToPx(joystickRange + dialOffset, activity);
                anchorY = viewHeight - AchievementText.dpToPx(joystickRange + dialOffset, activity);
            } else if (gameState.buttonMode == 1 || gameState.buttonMode == 4) {
                anchorX = AchievementText.dpToPx(joystickRange + dialOffset, activity);
                anchorY = viewHeight - AchievementText.dpToPx(joystickRange + dialOffset, activity);
            } else if (gameState.buttonMode == 5) {
                anchorX = viewWidth * gameState.customControls.stickAnchorX;
                anchorY = viewHeight * gameState.customControls.stickAnchorY;
            } else {
                anchorX = viewWidth / 2f;
                anchorY = viewHeight - AchievementText.dpToPx(joystickRange + dialOffset, activity);
            }

            centered = true;
        } else if (gameState.controlMode == 1) {
            // Non-negative coordinates set the anchor only on the first call after a reset;
            // negative ones, as passed from layoutButtons, clear it.
            if (x >= 0 && y >= 0) {
                if (!centered) {
                    centered = true;
                    anchorX = x;
                    anchorY = y;
                }
            } else
                centered = false;
        } else if (gameState.controlMode == 2 || gameState.controlMode == 3 || gameState.controlMode == 4) {
            // Modes 2, 3 and 4 always anchor at the view centre, wherever the finger lands.
            anchorX = viewWidth / 2f;
            anchorY = viewHeight / 2f;
            centered = true;
        }
    }

    public final void setSensitivity(int value) {
        synchronized (this) {
            if (released) return;
            // The anchor inset is value + 30 dp, so 40 gives the default 70 and 60 gives 90. The
            // relayout then moves the fixed anchor.
            dialOffset = value - 40 + 70f;
            scale = AchievementText.dpToPx(joystickRange, activity);
            layoutButtons();
        }
    }

    public final void setJoystickSpeed(int value) {
        synchronized (this) {
            if (released) return;
            // A setting of 55 gives the default 40 dp, 85 gives 30 and 25 gives 50. A smaller
            // range reaches full magnitude with a shorter drag.
            joystickRange = 40f - (value - 55) / 3f;
            // scale follows joystickRange so the knob's travel matches the new range.
            scale = AchievementText.dpToPx(joystickRange, activity);
            layoutButtons();
        }
    }

    /**
     * Handles a split key press or release when the activity's currentScreen is 10, returning true
     * there and false elsewhere.
     */
    public final boolean handleTapAction(boolean splitDown, boolean shiftDown) {
        if (activity.currentScreen == 10) {
            if (splitDown) {
                long nanoTime = System.nanoTime();
                byte[] sharedBytes = GameData.bytes;
                long nowTime = nanoTime / 1000000;
                long clickSpeed = nowTime - lastTapTime;
                lastTapTime = nowTime;
                // The position -1, -1 marks a click without screen coordinates, while it still
                // counts toward the timing check.
                recordClick(new ChannelMessage(clickSpeed, new PointF(-1, -1)));
                // With shiftDown, pendingFlagC is set whatever the unit type. Without a unit and
                // without shift, a press records the click and does nothing else.
                if (shiftDown)
                    gameController.currentSession.pendingFlagC.set(true);
                else if (gameController.currentSession.activeUnit != null)
                    switch (gameController.currentSession.activeUnit.splitType) {
                        case 0:
                            gameController.currentSession.pendingFlagB.set(true);
                            break;
                        case 1:
                            gameController.currentSession.ejectState = 1;
                            break;
                        case 2:
                            gameController.currentSession.ejectState = 2;
                            break;
                    }
            } else
                gameController.currentSession.ejectState = 0;
            return true;
        }
        return false;
    }

    public final boolean onBackPressed() {
        // On screen 6, active controls send request (10, 1); otherwise a match is started from the
        // player's stored settings and boosts.
        if (activity.currentScreen == 6) {
            if (gameController.currentSession.controlsActive)
                activity.sendRequest((byte) 10, (byte) 1);
            else
                gameController.startMatch(gameState.playerAlias, gameState.aliasStyle, activity.gameState.gameOption,
                        gameState.getPlayerAliasColors(), gameState.blobConfig.skin,
                        gameState.blobConfig.pendingSkin, activity.gameState.appearance.scale,
                        gameState.blobConfig.ejectSkin, activity.getSpeedBoostTime(),
                        activity.getShieldBoostTime(), gameState.getPet(1),
                        gameState.getPet(2), gameState.getBlobColor(),
                        gameState.getPetName(1), gameState.getPetName(2),
                        gameState.blobConfig.hat, activity.getBoostTime(1),
                        activity.getBoostTime(2), gameState.blobConfig.halo,
                        activity.getPlasmaBoostTime(), gameState.blobConfig.particle,
                        gameState.levelColors, gameState.spectateKillerOnDeath);
            return true;
        } else if (activity.currentScreen == 10) {
            // Screen 10 hands the back press to the activity. Other screens return false so the
            // caller handles it.
            activity.onBackPressed();
            return true;
        }
        return false;
    }
}
