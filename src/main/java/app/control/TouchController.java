/*
 * Turns touchscreen, gamepad and tilt-sensor input into a stick vector written to the local player
 * and into game-client calls such as split, primary, secondary and ability requests.
 * recalculateLayout builds the button hit rectangles and the stick anchor from the settings and
 * view size, and handleTouchEvent tests each pressed pointer against them in a fixed priority
 * order. A set of pointer-ID fields records which finger owns which button, so only that finger's
 * release stops the button. Stick coordinates pass through resetAnchor and then
 * updateStickPosition, which handleTiltSensor also feeds directly. attach must run before layout
 * or touch handling because it sets displayMetrics. After destroy, the entry points that check the
 * destroyed flag return early.
 */
package app.control;

import software.torrozo.nebulous.control.ButtonMode;
import software.torrozo.nebulous.control.ControlMode;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.SensorEvent;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.Toast;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.model.GameScreen;
import app.model.SettingsManager;
import app.tasks2.AchievementText;
import app.dialog.DialogHelper;

import app.game.GameClient;
import app.game.GameMode;
import app.game.GameWorld;
import app.game.MathUtil;
import app.game.Mode;
import game.Player;
import app.game.TimeUtil;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;

/**
 * Translates all raw input (touchscreen, gamepad and tilt sensor) into normalised movement
 * vectors and button states consumed by the game world.
 */
public class TouchController
{
	/**
	 * Collaborators passed to the constructor. destroy sets all three to null.
	 */
	private SettingsManager settings;
	private GameClient gameHandler;
	private MainActivity activity;

	/**
	 * Newest press first, so trimming from the tail drops the oldest. recordTouch keeps at most
	 * 100 entries.
	 */
	private List<TimedTouch> recentTouches = new LinkedList<>();
	/**
	 * Counts equal TimedTouch entries within recentTouches. Its key count is the number of
	 * distinct touches that recordTouch compares against 33.
	 */
	private Map<TimedTouch, Integer> touchCounts = new HashMap<>();
	/**
	 * Number of entries now in recentTouches whose durationMs is under 25. It rises and falls in
	 * step with the list.
	 */
	private int fastTapCount = 0;
	/**
	 * Millisecond time of the last counted press. After clearHistory it is 0, so the first
	 * interval recorded after a reset is the whole converted nanoTime value.
	 */
	private long lastEventTime = 0;

	/** distance between the stick's anchor and the corresponding edge of the screen */
	public float stickOffset = 70, stickRadius = 40;
	/** size of the view in pixels */
	public float viewWidth = 1, viewHeight = 1;
	/**
	 * Set only in attach. recalculateLayout and handleTouchEvent dereference it, so attach must
	 * come first.
	 */
	private DisplayMetrics displayMetrics;
	/**
	 * Knob travel in pixels, computed as dpToPx(stickRadius). updateStickPosition multiplies
	 * intensity by it, so a full deflection moves the knob one stick radius.
	 */
	public float pixelScale;
	/** whether the stick's anchor point has been set up */
	public boolean hasAnchor = false;
	/** position of the stick's knob */
	public float knobX = 0, knobY = 0;
	/**
	 * Stick anchor in view pixels, written by resetAnchor. The knob rests here when idle.
	 */
	public float centerX = 0, centerY = 0;

	/**
	 * Hit areas in view pixels. recalculateLayout rebuilds the four game buttons from buttonMode
	 * and always rebuilds menuRect and chatRect. A button mode with no case leaves the four
	 * game-button rectangles at their previous values.
	 */
	public Rect boostRect = new Rect();
	public Rect fireRect = new Rect();
	public Rect abilityRect = new Rect();
	public Rect reverseRect = new Rect();
	public Rect menuRect = new Rect();
	public Rect chatRect = new Rect();

	/** the current movement input vector in pixels */
	private float inputX = 0, inputY = 0;
	/**
	 * Last accepted tilt vector. It is reused when a new reading is below 5 on both axes.
	 */
	private float tiltX = 0, tiltY = 0;
	/** prevent multiple presses triggering simultaneous actions */
	private int abilityPointerId = -1;
	/** prevent multiple presses triggering simultaneous actions */
	private int boostPointerId = -1;
	/** prevent multiple presses triggering simultaneous actions */
	private int secondaryPointerId = -1;
	/** prevent multiple presses triggering simultaneous actions */
	private int tertiaryPointerId = -1;
	/** prevent multiple presses triggering simultaneous actions */
	private int quaternaryPointerId = -1;
	/** prevent multiple presses triggering simultaneous actions */
	private int firePointerId = -1;
	/** prevent multiple presses triggering simultaneous actions */
	private int reversePointerId = -1;
	/** prevent multiple presses triggering simultaneous actions */
	private int stickPointerId = -1;
	/**
	 * Volatile so a call from another thread sees destroy's write before it takes the lock.
	 */
	private volatile boolean destroyed = false;
	/**
	 * Speed-click toggle state. In toggle mode the fire button and gamepad B flip it, and a boost
	 * press then sends requestSplit instead of startPrimaryAction. handleTouchEvent clears it when
	 * split mode is active or the game mode is X11, X14 or X15.
	 */
	private boolean toggled;

	/**
	 * NONE for normal play. The other values step through the custom-layout editor that
	 * startStickPositioning begins.
	 */
	public ControlEditMode editMode = ControlEditMode.NONE;

	public TouchController(SettingsManager settings, GameClient gameHandler, MainActivity activity)
	{
		this.settings = settings;
		this.gameHandler = gameHandler;
		this.activity = activity;

		// Starts with empty click-detection state.
		clearHistory();
		toggled = false;
	}

	/**
	 * Autoclick detection runs only while trimming, so it cannot trip before the 101st recorded
	 * touch. After the oldest entry is dropped, it requires at least 50 of the 100 kept touches to
	 * be under 25 ms and no more than 33 distinct touches among them. For example, 60 fast taps
	 * with 20 distinct touches trips it, while 60 fast taps spread over 40 distinct touches does
	 * not. A trip stops voice, clears the history, resets app state and shows an error dialog.
	 */
	private void recordTouch(TimedTouch touch)
	{
		// flags autoclickers: too many very fast taps on too few distinct touches
		boolean cheat = false;
		recentTouches.add(0, touch);
		if (touch.durationMs < 25)
			fastTapCount++;
		Integer count = touchCounts.get(touch);
		if (count == null)
			touchCounts.put(touch, 1);
		else
			touchCounts.put(touch, count + 1);
		// Only one entry is added per call, so this loop runs at most once.
		while (recentTouches.size() > 100)
		{
			TimedTouch lastTouch = recentTouches.remove(recentTouches.size() - 1);
			if (lastTouch.durationMs < 25)
				fastTapCount--;
			// Every entry in the list was counted when it was added, so the lookup finds it. A
			// count of 1 removes the key, keeping touchCounts.size() equal to the number of
			// distinct entries.
			Integer lastCount = touchCounts.get(lastTouch);
			if (lastCount <= 1)
				touchCounts.remove(lastTouch);
			else
				touchCounts.put(lastTouch, lastCount - 1);
			if (fastTapCount / 100.f >= 0.5f)
				cheat = true;
		}
		if (cheat && touchCounts.size() <= 33)
		{
			activity.stopVoice(true);
			// Clearing first means the taps that follow are judged against a fresh window of 100
			// and cannot trip the check again straight away.
			clearHistory();
			activity.appState.reset();
			DialogHelper.showMessage(activity, activity.getString(R.string.ERROR), activity.getString(R.string.CLICK_CHEAT_DETECTED_), activity.getString(R.string.OK));
		}
	}

	/**
	 * Updates the normalised movement vector of the player. Invoked when the
	 * current input vector changes.
	 */
	private void updateStickPosition(float x, float y)
	{
		// x and y are density-independent offsets from the anchor, with y positive upward. The
		// distance is clamped to stickRadius, so intensity stays within 0 to 1. For example, with
		// radius 40, an offset of (30, 40) has length 50, which is clamped to 40 and gives
		// intensity 1.
		float dist = MathUtil.safeSqrt(x * x + y * y);
		if (dist > stickRadius)
			dist = stickRadius;
		float angle = MathUtil.angleOf(y, x);
		// Drag-away mode points the player opposite to the drag by turning the angle half a
		// circle. The check after it keeps the angle from going past its upper bound.
		if (settings.controlMode == ControlMode.DRAG_AWAY)
		{
			angle += (float) Math.PI;
			if (angle > 6.2831855f)
				angle -= 6.2831855f;
		}
		float moveIntensity = dist / stickRadius;
		// Touch-and-go treats the inner half of the radius as a dead zone. Intensity 0.4 becomes
		// 0, while 0.6 passes unchanged.
		if (settings.controlMode == ControlMode.TOUCH_AND_GO && moveIntensity <= 0.5f)
			moveIntensity = 0;
		knobX = centerX + pixelScale * moveIntensity * MathUtil.cosine(angle);
		// Screen y grows downward, so the upward sine component is subtracted.
		knobY = centerY - pixelScale * moveIntensity * MathUtil.sine(angle);
		Player player = gameHandler.getCurrentGame().getLocalPlayer();
		// With no local player, only the knob moves.
		if (player != null)
		{
			player.inputX = MathUtil.cosine(angle) * moveIntensity;
			player.inputY = MathUtil.sine(angle) * moveIntensity;
		}
	}

	/**
	 * Redefines the current anchor point of the stick; the given coordinates
	 * are only used in RELATIVE mode.
	 */
	private void resetAnchor(float x, float y)
	{
		// Each control mode decides where the stick is centred. TILT and any unlisted mode leave
		// the anchor unchanged.
		switch (settings.controlMode)
		{
			case DRAG_AWAY:
			case DRAG_TOWARD:
			case TOUCH_AND_GO:
				centerX = viewWidth / 2;
				centerY = viewHeight / 2;
				hasAnchor = true;
				break;
			case NORMAL:
				// In NORMAL mode the stick sits on the side away from the buttons, stickRadius +
				// stickOffset dp from the bottom and side edges. Left-hand buttons put it at the
				// bottom right, right-hand buttons at the bottom left. CUSTOM scales saved
				// fractions of the view, and every other button mode centres it horizontally.
				if (settings.buttonMode == ButtonMode.LEFT || settings.buttonMode == ButtonMode.STACK_LEFT)
				{
					centerX = viewWidth - AchievementText.dpToPx(stickRadius + stickOffset, activity);
					centerY = viewHeight - AchievementText.dpToPx(stickRadius + stickOffset, activity);
				}
				else if (settings.buttonMode == ButtonMode.RIGHT || settings.buttonMode == ButtonMode.STACK_RIGHT)
				{
					centerX = AchievementText.dpToPx(stickRadius + stickOffset, activity);
					centerY = viewHeight - AchievementText.dpToPx(stickRadius + stickOffset, activity);
				}
				else if (settings.buttonMode == ButtonMode.CUSTOM)
				{
					centerX = viewWidth * settings.customPositions.stickX;
					centerY = viewHeight * settings.customPositions.stickY;
				}
				else
				{
					centerX = viewWidth / 2;
					centerY = viewHeight - AchievementText.dpToPx(stickRadius + stickOffset, activity);
				}
				hasAnchor = true;
				break;
			case RELATIVE:
				// A negative coordinate, as from recalculateLayout, drops the anchor. Otherwise
				// the first touch becomes the anchor and later calls keep it until it is dropped.
				if (x < 0 || y < 0)
					hasAnchor = false;
				else if (!hasAnchor)
				{
					hasAnchor = true;
					centerX = x;
					centerY = y;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Triggers the ability action while in game.
	 */
	private boolean triggerAbility()
	{
		// Returns whether the key was consumed. Outside IN_GAME the key is left for other
		// handlers.
		switch (activity.currentScreen)
		{
			case IN_GAME:
				gameHandler.requestAbility();
				return true;
			default:
				return false;
		}
	}

	/**
	 * Starts or stops (depending on {@code start}) the fire action while in game.
	 */
	private boolean handleFireKey(boolean start, boolean isSecondary)
	{
		switch (activity.currentScreen)
		{
			case IN_GAME:
				// Gamepad presses go into the same autoclick history as touches, at the fixed
				// point (-1, -1).
				if (start)
				{
					long nowms = TimeUtil.nanosToMillis(System.nanoTime());
					long clickTime = nowms - lastEventTime;
					lastEventTime = nowms;
					recordTouch(new TimedTouch(clickTime, new PointF(-1, -1)));

					if (isSecondary)
						gameHandler.requestSplit();
					else
						gameHandler.startPrimaryAction();
				}
				else
				{
					gameHandler.resetSplitMode();
					gameHandler.stopPrimaryAction();
				}
				return true;
			default:
				return false;
		}
	}

	/**
	 * Simulates the back button press.
	 */
	private boolean handleBackKey()
	{
		switch (activity.currentScreen)
		{
			case IN_GAME:
				activity.onBackPressed();
				return true;
			default:
				return false;
		}
	}

	/**
	 * Triggers the secondary action while in game.
	 */
	private boolean handleSecondaryKey()
	{
		switch (activity.currentScreen)
		{
			case IN_GAME:
				gameHandler.startSecondaryAction();
				return true;
			default:
				return false;
		}
	}

	/**
	 * Joins the game, or returns to it if already spawned.
	 */
	private boolean handleMenuKey()
	{
		// In game this acts as back. In the game menu it resumes play if already spawned, or joins
		// with the player's alias, skins, pets, colours and effect settings.
		switch (activity.currentScreen)
		{
			case IN_GAME:
				activity.onBackPressed();
				return true;
			case GAME_MENU:
				if (gameHandler.getCurrentGame().spawned)
					activity.changeState(GameScreen.IN_GAME, NavigationAction.IGNORE);
				else
					gameHandler.joinGame(settings.playerAlias, settings.playerAliasFont, settings.playerAliasAnimation, settings.getPlayerAliasColors(),
								settings.blobConfig.avatar, settings.blobConfig.avatar2, settings.blobConfig.multiskinPeriod, settings.blobConfig.ejectSkin,
								activity.getCustomSkinId(), activity.getCustomSkin2Id(), settings.getPet(1), settings.getPet(2), settings.getBlobColor(),
								settings.getPetName(1), settings.getPetName(2), settings.blobConfig.hat, activity.getCustomPetId(1), activity.getCustomPetId(2),
								settings.blobConfig.halo, activity.getCustomParticleId(), settings.blobConfig.particle, settings.levelColors, settings.spectateKillerOnDeath);
				return true;
			default:
				return false;
		}
	}

	/**
	 * Initialises the virtual controller for the given context.
	 */
	public synchronized void attach(Context context)
	{
		// setViewSize(0, 0) returns at its size check, so layout is built only once a real view
		// size arrives.
		pixelScale = AchievementText.dpToPx(stickRadius, context);
		displayMetrics = context.getResources().getDisplayMetrics();

		setViewSize(0, 0);
	}

	public synchronized void destroy()
	{
		// The flag is set before the references are cleared, so guarded methods that acquire the
		// lock afterwards return instead of reaching nulled fields.
		destroyed = true;
		settings = null;
		gameHandler = null;
		activity = null;
	}

	/**
	 * Updates layout attributes to match the current set of app preferences.
	 */
	public synchronized void recalculateLayout()
	{
		if (destroyed)
			return;
		// Layout changes invalidate every held button and the stick, so all pointer slots are
		// released and split mode is reset before the rects move.
		stickPointerId = abilityPointerId = boostPointerId = secondaryPointerId = tertiaryPointerId = quaternaryPointerId = firePointerId = reversePointerId = -1;
		gameHandler.resetSplitMode();
		// Passing -1 drops a RELATIVE anchor, and other modes recompute their fixed anchor.
		resetAnchor(-1, -1);

		knobX = centerX;
		knobY = centerY;
		Player player = gameHandler.getCurrentGame().getLocalPlayer();
		// Touch-and-go keeps the player's last input, and every other mode stops the player.
		if (player != null && settings.controlMode != ControlMode.TOUCH_AND_GO)
			player.inputX = player.inputY = 0;

		if (settings.controlMode == ControlMode.RELATIVE)
			hasAnchor = false;

		// button size scales with the smaller view dimension
		int bsize = settings.buttonSize;
		// The two segments meet at 1/6. Example: bsize 50 feeds (50 - 35) / 50 = 0.3 into the
		// upper range, and bsize 35 feeds 0 into it, matching the lower one's end at (35 + 15) / 50 = 1.0.
		float ratio = bsize >= 35 ? MathUtil.lerpClamped((bsize - 35) / 50.f, 0.16666667f, 0.33333334f)
				: MathUtil.lerpClamped((bsize + 15) / 50.f, 0.033333335f, 0.16666667f);
		// buttonRadius is used as the full side length of the large buttons. Fire and reverse are
		// half that size.
		float buttonRadius = Math.min(viewWidth, viewHeight) * ratio;

		int margin = settings.buttonMargin;
		int dpi = displayMetrics.densityDpi;
		// Margins scale with screen density. For example, a margin of 20 at 320 dpi gives xOffset
		// 32 px, yOffset (70 × 0.005 × 320) / 5 = 22.4 px and yxCompensation 16 px.
		float xOffset = margin * 0.005f * dpi;
		float yOffset = (margin + 50) * 0.005f * dpi / 5;
		float yxCompensation = xOffset / 2;

		switch (settings.buttonMode)
		{
			// A horizontal row along the bottom left: ability in the corner, then boost yOffset
			// further right, then fire and reverse. Fire and reverse are half-size and stacked
			// with reverse on top. All except ability are lowered by yxCompensation.
			case LEFT:
				abilityRect.set((int) xOffset, (int) (viewHeight - (xOffset + buttonRadius)), (int) (xOffset + buttonRadius), (int) (viewHeight - xOffset));
				boostRect.set((int) (xOffset + yOffset + buttonRadius), (int) (viewHeight - (xOffset + buttonRadius) + yxCompensation),
						(int) (xOffset + buttonRadius + yOffset + buttonRadius), (int) (viewHeight - xOffset + yxCompensation));
				fireRect.set((int) (xOffset + yOffset + buttonRadius + yOffset + buttonRadius), (int) (viewHeight - (xOffset + buttonRadius * 0.5f) + yxCompensation),
						(int) (xOffset + buttonRadius + yOffset + buttonRadius + yOffset + buttonRadius * 0.5f), (int) (viewHeight - xOffset + yxCompensation));
				reverseRect.set((int) (xOffset + yOffset + buttonRadius + yOffset + buttonRadius), (int) (viewHeight - (xOffset + buttonRadius) + yxCompensation),
						(int) (xOffset + buttonRadius + yOffset + buttonRadius + yOffset + buttonRadius * 0.5f), (int) (viewHeight - (xOffset + buttonRadius * 0.5f) + yxCompensation));
				break;

			// Mirror image of LEFT, measured from the right edge.
			case RIGHT:
				abilityRect.set((int) (viewWidth - (xOffset + buttonRadius)), (int) (viewHeight - (xOffset + buttonRadius)), (int) (viewWidth - xOffset), (int) (viewHeight - xOffset));
				boostRect.set((int) (viewWidth - (xOffset + buttonRadius + yOffset + buttonRadius)), (int) (viewHeight - (xOffset + buttonRadius) + yxCompensation),
						(int) (viewWidth - (xOffset + yOffset + buttonRadius)), (int) (viewHeight - xOffset + yxCompensation));
				fireRect.set((int) (viewWidth - (xOffset + buttonRadius + yOffset + buttonRadius + yOffset + buttonRadius * 0.5f)), (int) (viewHeight - (buttonRadius * 0.5f + xOffset) + yxCompensation),
						(int) (viewWidth - (xOffset + yOffset + buttonRadius + yOffset + buttonRadius)), (int) (viewHeight - xOffset + yxCompensation));
				reverseRect.set((int) (viewWidth - (xOffset + buttonRadius + yOffset + buttonRadius + yOffset + buttonRadius * 0.5f)), (int) (viewHeight - (xOffset + buttonRadius) + yxCompensation),
						(int) (viewWidth - (xOffset + yOffset + buttonRadius + yOffset + buttonRadius)), (int) (viewHeight - (buttonRadius * 0.5f + xOffset) + yxCompensation));
				break;

			// Ability in the bottom-left corner and boost in the bottom-right. Half-size fire and
			// reverse are stacked just left of boost.
			case SIDES:
				abilityRect.set((int) xOffset, (int) (viewHeight - (xOffset + buttonRadius)), (int) (xOffset + buttonRadius), (int) (viewHeight - xOffset));
				boostRect.set((int) (viewWidth - (xOffset + buttonRadius)), (int) (viewHeight - (xOffset + buttonRadius)),
						(int) (viewWidth - xOffset), (int) (viewHeight - xOffset));
				fireRect.set((int) (viewWidth - (xOffset + buttonRadius + yOffset + buttonRadius * 0.5f)), (int) (viewHeight - (buttonRadius * 0.5f + xOffset)),
						(int) (viewWidth - (yOffset + xOffset + buttonRadius)), (int) (viewHeight - xOffset));
				reverseRect.set((int) (viewWidth - (xOffset + buttonRadius + yOffset + buttonRadius * 0.5f)), (int) (viewHeight - (xOffset + buttonRadius)),
						(int) (viewWidth - (yOffset + xOffset + buttonRadius)), (int) (viewHeight - (buttonRadius * 0.5f + xOffset)));
				break;

			// A vertical column from the bottom left: ability, then boost above it with a yOffset
			// gap, then half-size fire and reverse side by side with fire nearer the edge.
			case STACK_LEFT:
				abilityRect.set((int) xOffset, (int) (viewHeight - (xOffset + buttonRadius)), (int) (xOffset + buttonRadius), (int) (viewHeight - xOffset));
				boostRect.set((int) xOffset, (int) (viewHeight - xOffset - buttonRadius - yOffset - buttonRadius), (int) (xOffset + buttonRadius),
						(int) (viewHeight - xOffset - buttonRadius - yOffset));
				fireRect.set((int) xOffset, (int) (viewHeight - xOffset - buttonRadius - yOffset - buttonRadius - yOffset - buttonRadius * 0.5f),
						(int) (xOffset + buttonRadius * 0.5f), (int) (viewHeight - xOffset - buttonRadius - yOffset - buttonRadius - yOffset));
				reverseRect.set((int) (xOffset + buttonRadius * 0.5f), (int) (viewHeight - xOffset - buttonRadius - yOffset - buttonRadius - yOffset - buttonRadius * 0.5f),
						(int) (xOffset + buttonRadius * 0.5f + buttonRadius * 0.5f), (int) (viewHeight - xOffset - buttonRadius - yOffset - buttonRadius - yOffset));
				break;

			// Mirror image of STACK_LEFT, so reverse is on the inner side of fire.
			case STACK_RIGHT:
				abilityRect.set((int) (viewWidth - (xOffset + buttonRadius)), (int) (viewHeight - (xOffset + buttonRadius)), (int) (viewWidth - xOffset), (int) (viewHeight - xOffset));
				boostRect.set((int) (viewWidth - (xOffset + buttonRadius)), (int) (viewHeight - xOffset - buttonRadius - yOffset - buttonRadius), (int) (viewWidth - xOffset),
						(int) (viewHeight - xOffset - buttonRadius - yOffset));
				fireRect.set((int) (viewWidth - (xOffset + buttonRadius * 0.5f)), (int) (viewHeight - xOffset - buttonRadius - yOffset - buttonRadius - yOffset - buttonRadius * 0.5f),
						(int) (viewWidth - xOffset), (int) (viewHeight - xOffset - buttonRadius - yOffset - buttonRadius - yOffset));
				reverseRect.set((int) (viewWidth - (xOffset + buttonRadius * 0.5f + buttonRadius * 0.5f)), (int) (viewHeight - xOffset - buttonRadius - yOffset - buttonRadius - yOffset - buttonRadius * 0.5f),
						(int) (viewWidth - (xOffset + buttonRadius * 0.5f)), (int) (viewHeight - xOffset - buttonRadius - yOffset - buttonRadius - yOffset));
				break;

			// Each button is centred on its saved fraction of the view. Ability and boost extend
			// half a radius each way, and fire and reverse a quarter, giving half-size squares.
			case CUSTOM:
				abilityRect.set((int) (settings.customPositions.splitX * viewWidth - buttonRadius * 0.5f), (int) (settings.customPositions.splitY * viewHeight - buttonRadius * 0.5f),
								(int) (settings.customPositions.splitX * viewWidth + buttonRadius * 0.5f), (int) (settings.customPositions.splitY * viewHeight + buttonRadius * 0.5f));
				boostRect.set((int) (settings.customPositions.eject1X * viewWidth - buttonRadius * 0.5f), (int) (settings.customPositions.eject1Y * viewHeight - buttonRadius * 0.5f),
								(int) (settings.customPositions.eject1X * viewWidth + buttonRadius * 0.5f), (int) (settings.customPositions.eject1Y * viewHeight + buttonRadius * 0.5f));
				fireRect.set((int) (settings.customPositions.eject2X * viewWidth - buttonRadius * 0.25f), (int) (settings.customPositions.eject2Y * viewHeight - buttonRadius * 0.25f),
								(int) (settings.customPositions.eject2X * viewWidth + buttonRadius * 0.25f), (int) (settings.customPositions.eject2Y * viewHeight + buttonRadius * 0.25f));
				reverseRect.set((int) (settings.customPositions.cancelX * viewWidth - buttonRadius * 0.25f), (int) (settings.customPositions.cancelY * viewHeight - buttonRadius * 0.25f),
								(int) (settings.customPositions.cancelX * viewWidth + buttonRadius * 0.25f), (int) (settings.customPositions.cancelY * viewHeight + buttonRadius * 0.25f));
				break;
		}

		int menutop = 0;
		// dpi / 160 converts dp to pixels, so the menu button is a 60 dp square at the top-right
		// edge.
		int menuheight = (int) (dpi * 60.f / 160);
		int menuwidth = (int) (dpi * 60.f / 160);

		// Moves down 40 dp when navButtonMode is RIGHT, and a further 150 dp while minimap data is
		// present.
		if (activity.settings.navButtonMode == HandSide.RIGHT)
			menutop = (int) (dpi / 160.f * 40);

		if (activity.gameClient.getCurrentGame().minimapData != null)
			menutop += dpi / 160.f * 150;

		menuRect.set((int) (viewWidth - menuwidth), menutop, (int) viewWidth, menutop + menuheight);

		int chattop = 0;
		int chatwidth = (int) (dpi * 200.f / 160);
		int chatheight = (int) (dpi * 40.f / 160);

		// The chat area always starts at the top-left corner. When navButtonMode is LEFT it grows
		// taller by 40 dp instead of moving.
		if (activity.settings.navButtonMode == HandSide.LEFT)
			chattop = (int) (dpi / 160.f * 40);

		chatRect.set(0, 0, chatwidth, chattop + chatheight);
	}

	/**
	 * Resets autoclick detection. It does not take the lock, unlike the input handlers that also
	 * modify this state.
	 */
	public void clearHistory()
	{
		recentTouches.clear();
		touchCounts.clear();
		fastTapCount = 0;
		lastEventTime = 0;
	}

	/**
	 * Notifies the virtual controller it's now displayed inside a specific screen area.
	 */
	public synchronized void setViewSize(float width, float height)
	{
		if (destroyed)
			return;
		// Non-positive sizes are ignored. An unchanged size skips the layout rebuild, which would
		// otherwise release every held pointer.
		if (width <= 0 || height <= 0)
			return;
		if (viewWidth == width && viewHeight == height)
			return;
		viewWidth = width;
		viewHeight = height;
		recalculateLayout();
	}

	/**
	 * Starts the layout editor. Each release in handleTouchEvent then advances the mode through
	 * STICK, SPLIT, EJECT_1, EJECT_2 and CANCEL, and saves at the end.
	 */
	public void startStickPositioning()
	{
		editMode = ControlEditMode.POSITION_STICK;
		Toast.makeText(activity, R.string.POSITION_CONTROL_STICK, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Passes the incoming joystick/touch event to the controller.
	 */
	public synchronized boolean handleTouchEvent(MotionEvent event)
	{
		if (destroyed)
			return false;
		boolean found = false;
		boolean joystickMoved = false;
		// Game state is read once per event, so every pointer in the event is judged against the
		// same split and click modes.
		GameWorld currentGame = gameHandler.getCurrentGame();
		Mode mode = Mode.NORMAL;
		GameMode gameMode = currentGame.gameMode;
		if (currentGame.splitMode != Mode.NORMAL || gameMode == GameMode.X11 || gameMode == GameMode.X14 || gameMode == GameMode.X15)
			toggled = false;
		boolean canSplit = currentGame.getCanSplit();
		boolean canEject = currentGame.getCanEject();
		boolean spawned = currentGame.spawned;
		Mode inputMode = currentGame.getLocalPlayer().clickMode;
		int action = event.getActionMasked();

		// The gamepad path applies only to joystick-source move events with a known device. Every
		// other event takes the pointer path.
		if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK && event.getAction() == MotionEvent.ACTION_MOVE
				&& event.getDevice() != null)
		{
			InputDevice mInputDevice = event.getDevice();
			float x = event.getAxisValue(MotionEvent.AXIS_X);
			float y = event.getAxisValue(MotionEvent.AXIS_Y);
			InputDevice.MotionRange xRange = mInputDevice.getMotionRange(MotionEvent.AXIS_X, event.getSource());
			InputDevice.MotionRange yRange = mInputDevice.getMotionRange(MotionEvent.AXIS_Y, event.getSource());

			// while the left stick rests inside its flat zone, fall back to the
			// hat axes, then to the right stick
			if (xRange != null && yRange != null && Math.abs(x) <= xRange.getFlat() && Math.abs(y) <= yRange.getFlat())
			{
				x = event.getAxisValue(MotionEvent.AXIS_HAT_X);
				y = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
				xRange = mInputDevice.getMotionRange(MotionEvent.AXIS_HAT_X, event.getSource());
				yRange = mInputDevice.getMotionRange(MotionEvent.AXIS_HAT_Y, event.getSource());
			}
			if (xRange != null && yRange != null && Math.abs(x) <= xRange.getFlat() && Math.abs(y) <= yRange.getFlat())
			{
				x = event.getAxisValue(MotionEvent.AXIS_Z);
				y = event.getAxisValue(MotionEvent.AXIS_RZ);
				xRange = mInputDevice.getMotionRange(MotionEvent.AXIS_Z, event.getSource());
				yRange = mInputDevice.getMotionRange(MotionEvent.AXIS_RZ, event.getSource());
			}

			// A missing axis range, or both axes inside their flat zone, gives no input.
			if (xRange == null || yRange == null || (Math.abs(x) < Math.abs(xRange.getFlat()) && Math.abs(y) < Math.abs(yRange.getFlat())))
			{
				x = 0;
				y = 0;
			}
			else
			{
				// Dividing by half the axis range brings the reading to about -1 to 1, then it is
				// scaled to stickRadius dp converted to pixels. For example, at 320 dpi with
				// radius 40, a full deflection gives 80 px from the anchor.
				x = stickRadius * displayMetrics.densityDpi / 160 * x / (xRange.getRange() / 2);
				y = stickRadius * displayMetrics.densityDpi / 160 * y / (xRange.getRange() / 2);
			}

			inputX = x;
			inputY = y;

			// Input only counts while spawned. found follows it, so unspawned gamepad motion is
			// not consumed.
			if (inputX != 0 || inputY != 0)
			{
				if (spawned)
					joystickMoved = true;
			}
			found = joystickMoved;
		}
		else
		{
			for (int i = 0; i < event.getPointerCount(); i++)
			{
				int pid = event.getPointerId(i);
				// The action index identifies which pointer a POINTER_DOWN or POINTER_UP refers
				// to. The branches below compare it with i, so only that pointer is acted on.
				int mIndex = event.getActionIndex();

				float tx = event.getX(i);
				float ty = event.getY(i);

				// A new press is tested against the rects in this order and the first match wins.
				// A press that hits no button becomes the stick pointer, but only if no other
				// finger already holds the stick.
				if ((action == MotionEvent.ACTION_DOWN && i == 0) || (action == MotionEvent.ACTION_POINTER_DOWN && i == mIndex))
				{
					// While editing the layout, presses are consumed without triggering anything.
					// Only moves and releases position buttons.
					if (editMode != ControlEditMode.NONE)
					{
						found = true;
						continue;
					}
					// Boost has no busy check, so a second finger on it replaces firePointerId.
					// The first finger's release then no longer stops the action.
					if (boostRect.contains((int) tx, (int) ty) && canSplit)
					{
						found = true;
						long nowms = TimeUtil.nanosToMillis(System.nanoTime());
						long clickTime = nowms - lastEventTime;
						lastEventTime = nowms;
						recordTouch(new TimedTouch(clickTime, new PointF(tx, ty)));

						if (settings.speedClickToggle && toggled)
							gameHandler.requestSplit();
						else
							gameHandler.startPrimaryAction();
						// The release of this press goes through firePointerId, which resets split
						// mode and stops the primary action.
						firePointerId = pid;
					}
					else if (currentGame.splitMode != Mode.NORMAL && fireRect.contains((int) tx, (int) ty) && boostPointerId == -1)
					{
						found = true;
						lastEventTime = TimeUtil.nanosToMillis(System.nanoTime());
						gameHandler.requestSplit();
						boostPointerId = pid;
					}
					else if (gameMode == GameMode.X11 && fireRect.contains((int) tx, (int) ty) && abilityPointerId == -1)
					{
						found = true;
						lastEventTime = TimeUtil.nanosToMillis(System.nanoTime());
						gameHandler.requestReady();
						abilityPointerId = pid;
					}
					else if (gameMode == GameMode.X14 && fireRect.contains((int) tx, (int) ty) && secondaryPointerId == -1)
					{
						found = true;
						lastEventTime = TimeUtil.nanosToMillis(System.nanoTime());
						gameHandler.requestPing();
						secondaryPointerId = pid;
					}
					else if (gameMode == GameMode.X15 && fireRect.contains((int) tx, (int) ty) && tertiaryPointerId == -1)
					{
						found = true;
						lastEventTime = TimeUtil.nanosToMillis(System.nanoTime());
						gameHandler.getCurrentGame().updateSpectateIndex();
						tertiaryPointerId = pid;
					}
					else if (((currentGame.getLocalPlayer().flags & 16) != 0) && reverseRect.contains((int) tx, (int) ty) && quaternaryPointerId == -1)
					{
						found = true;
						lastEventTime = TimeUtil.nanosToMillis(System.nanoTime());
						gameHandler.requestAbility();
						quaternaryPointerId = pid;
					}
					else if ((inputMode == Mode.AUTO || inputMode == Mode.ULTRA) && fireRect.contains((int) tx, (int) ty) && canSplit && firePointerId == -1)
					{
						found = true;
						long nowms = TimeUtil.nanosToMillis(System.nanoTime());
						long clickTime = nowms - lastEventTime;
						lastEventTime = nowms;
						recordTouch(new TimedTouch(clickTime, new PointF(tx, ty)));

						// In toggle mode this button only flips toggled. The next boost press then
						// sends requestSplit instead of startPrimaryAction.
						if (!settings.speedClickToggle)
							gameHandler.requestSplit();
						else
							toggled = !toggled;
						firePointerId = pid;
					}
					else if (abilityRect.contains((int) tx, (int) ty) && canEject)
					{
						found = true;
						gameHandler.startSecondaryAction();
						reversePointerId = pid;
					}
					else if (menuRect.contains((int) tx, (int) ty) && (activity.currentScreen == GameScreen.IN_GAME || activity.currentScreen == GameScreen.GAME_MENU))
					{
						found = true;
						activity.isHost = !activity.isHost;
					}
					else if (chatRect.contains((int) tx, (int) ty) && (activity.currentScreen == GameScreen.IN_GAME || activity.currentScreen == GameScreen.GAME_MENU))
					{
						found = true;
						activity.hudVisible = !activity.hudVisible;
					}
					else if (stickPointerId == -1)
					{
						found = true;
						inputX = tx;
						inputY = ty;
						stickPointerId = pid;
					}
				}
				else if (action == MotionEvent.ACTION_MOVE)
				{
					switch (editMode)
					{
					case NONE:
						if (pid == stickPointerId)
						{
							found = true;
							inputX = tx;
							inputY = ty;
						}
						break;
					case POSITION_STICK:
						// Positions are saved as fractions of the view, so they still fit after a
						// size change.
						settings.customPositions.stickX = tx / viewWidth;
						settings.customPositions.stickY = ty / viewHeight;
						knobX = tx;
						knobY = ty;
						resetAnchor(tx, ty);
						found = true;
						break;
					case POSITION_SPLIT:
						settings.customPositions.splitX = tx / viewWidth;
						settings.customPositions.splitY = ty / viewHeight;
						recalculateLayout();
						found = true;
						break;
					case POSITION_EJECT_1:
						settings.customPositions.eject1X = tx / viewWidth;
						settings.customPositions.eject1Y = ty / viewHeight;
						recalculateLayout();
						found = true;
						break;
					case POSITION_EJECT_2:
						settings.customPositions.eject2X = tx / viewWidth;
						settings.customPositions.eject2Y = ty / viewHeight;
						recalculateLayout();
						found = true;
						break;
					case POSITION_CANCEL:
						settings.customPositions.cancelX = tx / viewWidth;
						settings.customPositions.cancelY = ty / viewHeight;
						recalculateLayout();
						found = true;
						break;
					}
				}
				else if ((action == MotionEvent.ACTION_UP && i == 0) || (action == MotionEvent.ACTION_POINTER_UP && i == mIndex)
							|| action == MotionEvent.ACTION_CANCEL)
				{
					switch (editMode)
					{
					case NONE:
						break;
					case POSITION_STICK:
						// Each release commits the element being placed, then moves on to the next
						// element with a prompt.
						settings.customPositions.stickX = tx / viewWidth;
						settings.customPositions.stickY = ty / viewHeight;
						knobX = tx;
						knobY = ty;
						resetAnchor(tx, ty);
						editMode = ControlEditMode.POSITION_SPLIT;
						Toast.makeText(activity, R.string.POSITION_SPLIT_BUTTON, Toast.LENGTH_SHORT).show();
						found = true;
						break;
					case POSITION_SPLIT:
						found = true;
						settings.customPositions.splitX = tx / viewWidth;
						settings.customPositions.splitY = ty / viewHeight;
						recalculateLayout();
						editMode = ControlEditMode.POSITION_EJECT_1;
						Toast.makeText(activity, R.string.POSITION_EJECT_BUTTON, Toast.LENGTH_SHORT).show();
						break;
					case POSITION_EJECT_1:
						found = true;
						settings.customPositions.eject1X = tx / viewWidth;
						settings.customPositions.eject1Y = ty / viewHeight;
						recalculateLayout();
						editMode = ControlEditMode.POSITION_EJECT_2;
						Toast.makeText(activity, R.string.POSITION_EJECT_TOGGLE_BUTTON, Toast.LENGTH_SHORT).show();
						break;
					case POSITION_EJECT_2:
						found = true;
						settings.customPositions.eject2X = tx / viewWidth;
						settings.customPositions.eject2Y = ty / viewHeight;
						recalculateLayout();
						editMode = ControlEditMode.POSITION_CANCEL;
						Toast.makeText(activity, R.string.POSITION_CANCEL_BUTTON, Toast.LENGTH_SHORT).show();
						break;
					case POSITION_CANCEL:
						found = true;
						settings.customPositions.cancelX = tx / viewWidth;
						settings.customPositions.cancelY = ty / viewHeight;
						recalculateLayout();
						editMode = ControlEditMode.NONE;
						// The last step saves the custom layout to preferences and returns to the
						// game menu.
						settings.save(activity.getPreferences(Context.MODE_PRIVATE).edit());
						activity.changeState(GameScreen.GAME_MENU, NavigationAction.ADD_OR_BACK_TO_FIRST);
						break;
					}

					// Releasing frees the finger's slot. Only the fire and reverse slots also send
					// stop calls to the game client.
					if (pid == abilityPointerId)
					{
						abilityPointerId = -1;
						found = true;
					}
					if (pid == boostPointerId)
					{
						boostPointerId = -1;
						found = true;
					}
					if (pid == secondaryPointerId)
					{
						secondaryPointerId = -1;
						found = true;
					}
					if (pid == tertiaryPointerId)
					{
						tertiaryPointerId = -1;
						found = true;
					}
					if (pid == quaternaryPointerId)
					{
						quaternaryPointerId = -1;
						found = true;
					}
					if (pid == firePointerId)
					{
						gameHandler.resetSplitMode();
						gameHandler.stopPrimaryAction();
						firePointerId = -1;
						found = true;
					}
					if (pid == reversePointerId)
					{
						reversePointerId = -1;
						gameHandler.stopSecondaryAction();
						found = true;
					}
					if (pid == stickPointerId)
					{
						stickPointerId = -1;
						found = true;
					}
				}
			}
		}
		// When no finger holds the stick and no gamepad input arrived, the knob returns to the
		// anchor. TILT is skipped, so the sensor keeps control.
		if (stickPointerId == -1 && !joystickMoved && settings.controlMode != ControlMode.TILT)
		{
			// no stick pointer and no joystick input: return the stick to idle
			knobX = centerX;
			knobY = centerY;
			if (settings.controlMode != ControlMode.TOUCH_AND_GO)
			{
				Player player = currentGame.getLocalPlayer();
				if (player != null)
					player.inputX = player.inputY = 0;
			}
			if (settings.controlMode == ControlMode.RELATIVE)
				hasAnchor = false;
		}
		else if (settings.controlMode != ControlMode.TILT && editMode == ControlEditMode.NONE)
		{
			// In RELATIVE mode the first stick position becomes the anchor. In other modes the
			// anchor is fixed, so only the offset from it matters.
			resetAnchor(inputX, inputY);
			// joystick input is relative to the anchor
			if (joystickMoved)
			{
				// Gamepad values are offsets, so adding the anchor makes them absolute like touch
				// coordinates.
				inputX += centerX;
				inputY += centerY;
			}
			// Dividing by dpi / 160 turns the pixel offset into dp, and y is flipped so up is
			// positive. For example, at 320 dpi, 100 px right of the anchor is 50 dp, which clamps
			// to a full deflection with radius 40.
			updateStickPosition((inputX - centerX) / (displayMetrics.densityDpi / 160.f), (centerY - inputY) / (displayMetrics.densityDpi / 160.f));
		}
		return found;
	}

	/**
	 * Acts only in TILT mode, and the touch path leaves the stick alone in that mode.
	 */
	public synchronized void handleTiltSensor(SensorEvent event, int rotation)
	{
		if (destroyed)
			return;
		if (settings.controlMode == ControlMode.TILT)
		{
			float x = event.values[0];
			float y = event.values[1];
			float swap;
			// Remaps the sensor axes to the current screen rotation. The case that swaps without
			// negating covers every rotation value not listed.
			switch (rotation)
			{
			case Surface.ROTATION_0:
				x = -x;
				y = -y;
				swap = x;
				x = y;
				y = swap;
				break;
			case Surface.ROTATION_90:
				x = -x;
				break;
			case Surface.ROTATION_270:
				y = -y;
				break;
			default:
				swap = x;
				x = y;
				y = swap;
				break;
			}
			// The x reading is shifted by 2.8 before scaling. After scaling, a reading of 2.45
			// equals one stick radius, and updateStickPosition clamps anything larger.
			x += 2.8f;
			// The axes swap here: moveX comes from y and moveY from x.
			float moveX = y * stickRadius / 2.45f;
			float moveY = x * stickRadius / 2.45f;

			// Small readings are not allowed to stop the player. The previous tilt is kept
			// instead.
			if (Math.abs(moveX) < 5 && Math.abs(moveY) < 5)
			{
				moveX = tiltX;
				moveY = tiltY;
			}
			tiltX = moveX;
			tiltY = moveY;

			updateStickPosition(moveX, moveY);
		}
	}

	public boolean isToggled()
	{
		return toggled;
	}

	/**
	 * Handles gamepad button presses.
	 */
	public synchronized boolean handleKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first event of a held key acts, because auto-repeats have a repeat count above
		// zero.
		if ((event.getSource() & 1025) == 1025 && event.getRepeatCount() == 0)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_MENU:
				case KeyEvent.KEYCODE_BUTTON_SELECT:
					return handleBackKey();

				case KeyEvent.KEYCODE_BUTTON_A:
				case KeyEvent.KEYCODE_BUTTON_L1:
				case KeyEvent.KEYCODE_BUTTON_R1:
					// In toggle mode, once toggled, fire keys send a split instead of the primary
					// action.
					return handleFireKey(true, settings.speedClickToggle && toggled);

				case KeyEvent.KEYCODE_BUTTON_B:
					// Without toggle mode, B is a direct split. With toggle mode it only flips
					// toggled and always reports the key as consumed.
					if (!settings.speedClickToggle)
						return handleFireKey(true, true);
					toggled = !toggled;
					return true;

				case KeyEvent.KEYCODE_BUTTON_X:
					return triggerAbility();

				case KeyEvent.KEYCODE_BUTTON_Y:
					return handleSecondaryKey();

				case KeyEvent.KEYCODE_BUTTON_START:
					return handleMenuKey();

				default:
					return false;
			}
		}
		return false;
	}

	public synchronized boolean handleKeyUp(int keyCode, KeyEvent event)
	{
		if ((event.getSource() & 1025) == 1025 && event.getRepeatCount() == 0)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_BUTTON_A:
				case KeyEvent.KEYCODE_BUTTON_L1:
				case KeyEvent.KEYCODE_BUTTON_R1:
					return handleFireKey(false, false);

				case KeyEvent.KEYCODE_BUTTON_B:
					// B's release resets split mode and stops the primary action, even when its
					// press only flipped the toggle.
					return handleFireKey(false, true);

				default:
					return false;
			}
		}
		return false;
	}

	public synchronized void setStickSize(int buttonSize)
	{
		if (destroyed)
			return;
		// Equals buttonSize + 30, so the default button size 40 restores the default offset of 70
		// dp.
		stickOffset = buttonSize - 40 + 70;
		pixelScale = AchievementText.dpToPx(stickRadius, activity);
		recalculateLayout();
	}

	public synchronized void setStickRadius(int stickSize)
	{
		if (destroyed)
			return;
		// A stick size of 55 gives the default radius 40, and every 3 above that shrinks it by 1
		// dp. For example, 85 gives 30. pixelScale is recomputed so knob travel follows the new
		// radius.
		stickRadius = 40 - (stickSize - 55) / 3.f;
		pixelScale = AchievementText.dpToPx(stickRadius, activity);
		recalculateLayout();
	}
}
