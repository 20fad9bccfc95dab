/*
 * Draws small HUD labels into reusable ARGB bitmaps, one kind of label per instance, chosen by the
 * integer type given to the constructor. The type fixes the text size, colour and alignment, and
 * the class of the initial state object. render switches on the same type, casts its argument to
 * that class and draws it. Each typed setter compares its arguments with the current state; only
 * when something differs does it replace the state with a new value object and pass it to the
 * inherited update. Bitmaps and canvases are created on the first render, then erased and redrawn
 * on every later call, while the icon labels draw shared static bitmaps that the static load
 * methods decode from resources.
 */
package app.bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;
import java.util.UUID;

import app.dialog.StatsHelper;
import app.game.Effect;
import app.game.GameMode;
import app.game.Preset;
import app.model.IntPair;
import app.dialog.DialogHelper;
import app.util.GameUtils;
import settings.ViewHelpers;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Reuses the paint, bitmap, canvas, resources and textSize fields inherited from TextBitmapLoader,
 * so every render branch changes the same Paint object and leaves its colour and style set for the
 * next call on this instance.
 */
public final class Texture
	extends TextBitmapLoader {
	/**
	 * Holds the value currently shown. Its concrete class is whatever stateFor made for this type,
	 * and each setter casts it to one fixed class, so calling a setter meant for another type
	 * throws ClassCastException.
	 */
	public Object state;
	/**
	 * Types 0 to 14 have their own render branches. Type 15 gets a GridPair state and falls to the
	 * default render branch, which draws the multiplier timer.
	 */
	public final int type;

	// Text size, color, alignment and initial state all depend on the label type.
	public Texture(int type, Resources resources) {
		// The static helpers run inside the super call because the base class takes size, colour
		// and alignment as constructor arguments. The state is set afterwards, and type 6 then
		// also gets a stroke width of 2 and a bold typeface on the shared paint.
		super(resources, textSizeFor(type), colorFor(type), alignFor(type));
		this.type = type;
		this.state = stateFor(type);
		if (type == 6) {
			this.paint.setStrokeWidth(2.0F);
			this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		}
	}

	/**
	 * Type 13 gets 57.6, type 9 gets 48, type 6 gets 22.4, and every other type gets 28.8.
	 */
	private static float textSizeFor(int type) {
		switch (type) {
			default:
				return 28.8F;
			case 13:
				return 57.6F;
			case 9:
				return 48.0F;
			case 6:
				return 22.4F;
		}
	}

	/**
	 * Type 7 gets opaque white built with argb, type 6 a fixed packed ARGB value, and type 10
	 * magenta. Case 1 has no return, so it leaves the switch and reaches the final cyan return.
	 * Every other type gets Color.WHITE.
	 */
	private static int colorFor(int type) {
		int levelColor = -11484929;
		int plasmaColor = Color.argb(255, 255, 0, 255);
		int playersColor = Color.argb(255, 255, 255, 255);
		int thumbsUpColor = Color.argb(255, 0, 255, 255);
		switch (type) {
			default:
				return Color.WHITE;
			case 7:
				return playersColor;
			case 6:
				return levelColor;
			case 10:
				return plasmaColor;
			case 1:
		}
		return thumbsUpColor;
	}

	/**
	 * Cases 6 and 13 leave the switch and reach the CENTER return; all other types are
	 * left-aligned. Those two types draw at half the bitmap width in render, so their text is
	 * centred on the bitmap.
	 */
	private static Paint.Align alignFor(int type) {
		switch (type) {
			default:
				return Paint.Align.LEFT;
			case 6:
			case 13:
		}
		return Paint.Align.CENTER;
	}

	/**
	 * The object built here sets the class that render and the setters later cast to for this
	 * type. The default branch covers type 0 and any unlisted type, and returns a RoomState.
	 */
	private static Object stateFor(int type) {
		switch (type) {
			default:
				return new RoomState(Effect.EFFECT_35, 0, -1, -1, true, -1, -1);
			case 1:
				return new IntValue(0);
			case 2:
				return new CachedIcon(Effect.EFFECT_27, 0);
			case 3:
				return new IconSlot(Effect.EFFECT_39, 0, -1);
			case 4:
				return new MatchInfo(Effect.EFFECT_49, 0, -1, -1, GameMode.FFA, Effect.EFFECT_78);
			case 5:
				return new CacheKey(Preset.EMPTY, GameMode.FFA, -1);
			case 6:
				return new LoginState(-1, false, 0, false, false, -1, false, 0);
			case 7:
				return new Player(0);
			case 8:
				return new Missile(0, 0, 0L);
			case 9:
				return new LabelKey("");
			case 10:
				return new IntPair(0, 1);
			case 11:
				return new FloatIntPair(-1, 0.0F);
			case 12:
				return new IntPair2(0, -1);
			case 13:
				return new Motion(0, -1, false, -1, false, -1, GameMode.FFA);
			case 14:
				return new TripleKey(Effect.EFFECT_86, 0, -1);
			case 15:
				return new GridPair(-1, -1);
		}
	}

	/**
	 * Draws the multiplier timer from a GridPair. column picks the label 2X to 5X and its colour,
	 * and row is a minute count converted to milliseconds, with negative results clamped to 0. For
	 * example, column 3 and row 4 pass 240000 ms to formatMinutesSeconds after "3X - ", in red.
	 * Any other column draws an empty string in colour 0, which is fully transparent, so the
	 * bitmap comes back blank.
	 */
	private Bitmap drawMultiplierTime(Object value) {
		GridPair gridPair = (GridPair) value;
		if (gridPair == null) {
			return null;
		}
		// The 256x32 bitmap and its canvas are built once per instance. Later calls only erase and
		// redraw them.
		if (this.bitmap == null) {
			this.bitmap = Bitmap.createBitmap(256, 32, Bitmap.Config.ARGB_8888);
			this.canvas = new Canvas(this.bitmap);
		}
		String text;
		int color;
		int minutes = gridPair.row;
		switch (gridPair.column) {
			default:
				text = "";
				color = 0;
				break;
			case 2:
				text = "2X - " + GameUtils.formatMinutesSeconds(Math.max(minutes * 60 * 1000, 0));
				color = Color.rgb(255, 255, 0);
				break;
			case 3:
				text = "3X - " + GameUtils.formatMinutesSeconds(Math.max(minutes * 60 * 1000, 0));
				color = Color.rgb(255, 0, 0);
				break;
			case 4:
				text = "4X - " + GameUtils.formatMinutesSeconds(Math.max(minutes * 60 * 1000, 0));
				color = -3759617;
				break;
			case 5:
				text = "5X - " + GameUtils.formatMinutesSeconds(Math.max(minutes * 60 * 1000, 0));
				color = -12451921;
		}

		// Erasing to transparent first stops the previous text from showing through. A baseline at
		// 0.8 of the height sits at 25.6 px on a 32 px bitmap, leaving 6.4 px below it.
		this.bitmap.eraseColor(0);
		this.paint.setColor(color);
		this.canvas.drawText(text, 0.0F, 0.8F * this.bitmap.getHeight(), this.paint);
		return this.bitmap;
	}

	/**
	 * Fills the two shared plasma statics that type 10 draws. render uses them directly, so this
	 * must run before any type 10 label is rendered.
	 */
	public static void loadPlasmaIcons(Resources resources) {
		plasmaIcon = BitmapFactory.decodeResource(resources, R.drawable.plasma, MainActivity.DECODE_OPTIONS);
		plasmaGoldIcon = BitmapFactory.decodeResource(resources, R.drawable.plasma_gold_3x, MainActivity.DECODE_OPTIONS);
	}

	/**
	 * Fills the shared icon drawn by type 1 labels; run it before they render.
	 */
	public static void loadThumbsUpIcon(Resources resources) {
		thumbsUpIcon = BitmapFactory.decodeResource(resources, R.drawable.thumbs_up, MainActivity.DECODE_OPTIONS);
	}

	/**
	 * Fills the shared icon drawn by type 7 labels; run it before they render.
	 */
	public static void loadPlayersIcon(Resources resources) {
		playersIcon = BitmapFactory.decodeResource(resources, R.drawable.players_icon, MainActivity.DECODE_OPTIONS);
	}

	/**
	 * Fills the shared icon drawn by type 12 labels; run it before they render.
	 */
	public static void loadEyeIcon(Resources resources) {
		eyeIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_eye, MainActivity.DECODE_OPTIONS);
	}

	/**
	 * Casts value to the class that stateFor uses for this type and returns null when value is
	 * null. Otherwise it draws into the instance's lazily built bitmap and returns that same
	 * Bitmap object, whose pixels the next call overwrites. text starts as "NULL", and branches
	 * that only pick a colour leave it at that value.
	 */
	@Override
	public final Bitmap render(Object value) {
		String text = "NULL";
		int color;
		switch (this.type) {
			default:
				// Reached by type 15, whose GridPair state is drawn as the multiplier timer.
				return drawMultiplierTime(value);
			case 0: {
				RoomState roomState = (RoomState) value;
				if (roomState == null) {
					return null;
				}
				if (this.bitmap == null) {
					this.bitmap = Bitmap.createBitmap(256, 32, Bitmap.Config.ARGB_8888);
					this.canvas = new Canvas(this.bitmap);
				}
				// While queued, effect code 2 shows "Forming current/capacity" in green and code 3
				// shows the Searching form in yellow, for example 3/8. Other codes only take
				// defaultColor.
				if (roomState.inQueue) {
					switch (roomState.effect.code) {
						default:
							color = roomState.defaultColor;
							break;
						case 2:
							text = this.resources.getString(R.string.Forming) + " " + roomState.current + "/" + roomState.capacity;
							color = Color.GREEN;
							break;
						case 3:
							text = this.resources.getString(R.string.Searching) + " " + roomState.current + "/" + roomState.capacity;
							color = Color.YELLOW;
					}
				} else {
					// Outside the queue, a positive mission number takes precedence and is shown
					// in pink. Otherwise team 0 reads as zombie in red, and any other team,
					// including the initial -1, reads as survivor in green.
					int mission = roomState.mission;
					if (mission > 0) {
						text = this.resources.getString(R.string.Mission) + " " + mission;
						color = Color.rgb(255, 105, 180);
					} else if (roomState.team == 0) {
						text = this.resources.getString(R.string.ZOMBIE_);
						color = Color.RED;
					} else {
						text = this.resources.getString(R.string.SURVIVOR_);
						color = Color.GREEN;
					}
				}
				this.bitmap.eraseColor(0);
				this.paint.setColor(color);
				this.canvas.drawText(text, 0.0F, 0.8F * this.bitmap.getHeight(), this.paint);
				return this.bitmap;
			}
			case 1: {
				IntValue intValue = (IntValue) value;
				if (intValue == null) {
					return null;
				}
				if (this.bitmap == null) {
					this.bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
					this.canvas = new Canvas(this.bitmap);
				}
				this.bitmap.eraseColor(0);

				// The icon is a square as wide as the 32 px height. The count starts at x = 32
				// behind a space, which leaves the other 32 px of the 64 px bitmap for digits.
				float iconSize = this.canvas.getHeight();
				float iconHeight = this.canvas.getHeight();
				RectF iconRect = new RectF(0.0F, 0.0F, iconSize, iconHeight);
				this.canvas.drawBitmap(thumbsUpIcon, null, iconRect, null);
				this.canvas.drawText(" " + intValue.value, iconSize, 0.8F * this.canvas.getHeight(), this.paint);
				return this.bitmap;
			}
			case 2: {
				CachedIcon cachedIcon = (CachedIcon) value;
				if (cachedIcon == null) {
					return null;
				}
				if (this.bitmap == null) {
					this.bitmap = Bitmap.createBitmap(256, 32, Bitmap.Config.ARGB_8888);
					this.canvas = new Canvas(this.bitmap);
				}
				// Image codes 1 to 4 map to four arena status lines, each with its own colour. Any
				// other code only uses slot as the paint colour.
				switch (cachedIcon.image.code) {
					default:
						color = cachedIcon.slot;
						break;
					case 1:
						text = this.resources.getString(R.string.Searching) + " " + this.resources.getString(R.string.Arena);
						color = Color.GREEN;
						break;
					case 2:
						text = this.resources.getString(R.string.Competing) + " " + this.resources.getString(R.string.Arena);
						color = Color.RED;
						break;
					case 3:
						text = this.resources.getString(R.string.Arena) + " " + this.resources.getString(R.string.COMPLETE);
						color = Color.BLUE;
						break;
					case 4:
						text = this.resources.getString(R.string.Validating) + " " + this.resources.getString(R.string.Arena);
						color = Color.YELLOW;
				}
				this.bitmap.eraseColor(0);
				this.paint.setColor(color);
				this.canvas.drawText(text, 0.0F, 0.8F * this.bitmap.getHeight(), this.paint);
				return this.bitmap;
			}
			case 3: {
				IconSlot iconSlot = (IconSlot) value;
				if (iconSlot == null) {
					return null;
				}
				if (this.bitmap == null) {
					this.bitmap = Bitmap.createBitmap(512, 32, Bitmap.Config.ARGB_8888);
					this.canvas = new Canvas(this.bitmap);
				}
				// Code 1 shows the registered count out of 16 in green, and code 3 shows the
				// battle text in yellow. Codes 2 and above 3 fall to default and only take row as
				// the colour.
				switch (iconSlot.image.code) {
					default:
						color = iconSlot.row;
						break;
					case 1:
						text = DialogHelper.appendWithSuffix(new StringBuilder().append(this.resources.getString(R.string.Registered)).append(" "), ((IconSlot) this.state).column, "/16");
						color = Color.GREEN;
						break;
					case 3:
						text = this.resources.getString(R.string.Battle_);
						color = Color.YELLOW;
						break;
				}
				this.bitmap.eraseColor(0);
				this.paint.setColor(color);
				this.canvas.drawText(text, 0.0F, 0.8F * this.bitmap.getHeight(), this.paint);
				return this.bitmap;
			}
			case 4: {
				MatchInfo matchInfo = (MatchInfo) value;
				if (matchInfo == null) {
					return null;
				}
				if (this.bitmap == null) {
					this.bitmap = Bitmap.createBitmap(256, 32, Bitmap.Config.ARGB_8888);
					this.canvas = new Canvas(this.bitmap);
				}
				// In the default branch, campaign modes show the objective's name in pink, and
				// other modes only use countdown as the colour. Code 3 also falls to default.
				switch (matchInfo.effect.code) {
					default:
						if ((matchInfo.mode != GameMode.CAMPAIGN) && (matchInfo.mode != GameMode.CAMPAIGN_2)) {
							color = matchInfo.countdown;
						} else {
							text = GameUtils.getObjectiveName(matchInfo.objective, this.resources);
							color = Color.rgb(255, 105, 180);
						}
						break;
					case 1:
						text = this.resources.getString(R.string.Forming) + " " + matchInfo.current + "/" + matchInfo.capacity;
						color = Color.GREEN;
						break;
					case 2:
						text = this.resources.getString(R.string.Searching) + " " + matchInfo.current + "/" + matchInfo.capacity;
						color = Color.YELLOW;
						break;
					case 4:
						text = GameUtils.getModeName(matchInfo.mode, this.resources);
						color = Color.RED;
						break;
					case 5:
						text = this.resources.getString(R.string.COMPLETE);
						color = Color.BLUE;
				}
				this.bitmap.eraseColor(0);
				this.paint.setColor(color);
				this.canvas.drawText(text, 0.0F, 0.8F * this.bitmap.getHeight(), this.paint);
				return this.bitmap;
			}
			case 5: {
				CacheKey cacheKey = (CacheKey) value;
				if (cacheKey == null) {
					return null;
				}
				if (this.bitmap == null) {
					this.bitmap = Bitmap.createBitmap(512, 32, Bitmap.Config.ARGB_8888);
					this.canvas = new Canvas(this.bitmap);
				}
				// A preset shows its description only when paired with its matching game mode.
				// TYPE_8, TYPE_9 and TYPE_12 ignore the mode. Score lines put count over
				// preset.size, so count 7 with size 10 reads "Score: 7/10". Unmatched pairs,
				// including the initial EMPTY with FFA, leave notice empty and return a blank
				// bitmap.
				String notice = "";
				Preset preset = cacheKey.item;
				GameMode gameMode = cacheKey.state;
				int count = cacheKey.count;
				if ((preset == Preset.TYPE_1) && (gameMode == GameMode.FFA_TIME)) {
					notice = StatsHelper.describeGameType(preset, this.resources);
				} else if ((preset == Preset.TYPE_3) && (gameMode == GameMode.CTF)) {
					notice = StatsHelper.describeGameType(preset, this.resources);
				} else if ((preset == Preset.TYPE_11) && (gameMode == GameMode.DOMINATION)) {
					notice = StatsHelper.describeGameType(preset, this.resources);
				} else if ((preset == Preset.TYPE_15) && (gameMode == GameMode.PAINT)) {
					notice = StatsHelper.describeGameType(preset, this.resources);
				} else if ((preset == Preset.TYPE_5) && (gameMode == GameMode.SOCCER)) {
					notice = StatsHelper.describeGameType(preset, this.resources);
				} else if ((preset == Preset.TYPE_4) && (gameMode == GameMode.SURVIVAL)) {
					notice = StatsHelper.describeGameType(preset, this.resources);
				} else if ((preset == Preset.TYPE_2) && (gameMode == GameMode.TEAMS_TIME)) {
					notice = StatsHelper.describeGameType(preset, this.resources);
				} else if ((preset == Preset.TYPE_16) && (gameMode == GameMode.TEAM_DEATHMATCH)) {
					notice = StatsHelper.describeGameType(preset, this.resources);
				} else if ((preset == Preset.TYPE_14) && (gameMode == GameMode.ZA)) {
					notice = StatsHelper.describeGameType(preset, this.resources);
				} else if ((preset == Preset.TYPE_6) && (gameMode == GameMode.FFA)) {
					notice = this.resources.getString(R.string.Score) + ": " + count + "/" + preset.size;
				} else if ((preset == Preset.TYPE_13) && (gameMode == GameMode.FFA_ULTRA)) {
					notice = this.resources.getString(R.string.Score) + ": " + count + "/" + preset.size;
				} else if ((preset == Preset.TYPE_7) && (gameMode == GameMode.TEAMS)) {
					notice = this.resources.getString(R.string.Score) + ": " + count + "/" + preset.size;
				} else if (preset == Preset.TYPE_8) {
					notice = "Dots : " + count + "/" + preset.size;
				} else if (preset == Preset.TYPE_9) {
					notice = "Blobs : " + count + "/" + preset.size;
				} else if (preset == Preset.TYPE_12) {
					notice = StatsHelper.describeGameType(preset, this.resources);
				} else if ((preset == Preset.TYPE_17) && (gameMode == GameMode.SPLIT_16X)) {
					notice = this.resources.getString(R.string.Score) + ": " + count + "/" + preset.size;
				} else if ((preset == Preset.TYPE_18) && ((gameMode == GameMode.CAMPAIGN) || (gameMode == GameMode.CAMPAIGN_2))) {
					notice = StatsHelper.describeGameType(preset, this.resources);
				}

				this.bitmap.eraseColor(0);
				// Every notice uses this one fixed colour, whatever the preset.
				this.paint.setColor(-14496513);
				this.canvas.drawText(notice, 0.0F, 0.8F * this.bitmap.getHeight(), this.paint);
				return this.bitmap;
			}
			case 6: {
				LoginState loginState = (LoginState) value;
				if (loginState == null) {
					return null;
				}
				if (this.bitmap == null) {
					this.bitmap = Bitmap.createBitmap(160, 32, Bitmap.Config.ARGB_8888);
					this.canvas = new Canvas(this.bitmap);
				}
				this.bitmap.eraseColor(0);
				// loginState.color is the colour for the loading, spectating and not-signed-in
				// lines. It is replaced by the rank colour only after loading finishes.
				color = loginState.color;
				String label;
				if (loginState.signedIn) {
					int rankColor;
					// Ranks 1 to 5 map to fixed colours; any other rank, including the initial 0,
					// keeps loginState.color.
					switch (loginState.rank) {
						default:
							rankColor = color;
							break;
						case 1:
							rankColor = -11484929;
							break;
						case 2:
							rankColor = -256;
							break;
						case 3:
							rankColor = -65536;
							break;
						case 4:
							rankColor = -3759617;
							break;
						case 5:
							rankColor = -12451921;
							break;
					}
					if (loginState.loaded) {
						// progress counts tenths of a percent, so level 12 with progress 457 gives
						// "12/45.7%". Locale.US keeps the decimal separator a dot whatever the
						// device locale.
						label = loginState.hasProgress
							? String.format(Locale.US, "%d/%.1f%%", Integer.valueOf(loginState.level), Float.valueOf(loginState.progress / 10.0F))
							: this.resources.getString(R.string.Level) + ": " + loginState.level;
						color = rankColor;
					} else {
						label = this.resources.getString(R.string.Loading___);
					}
				} else if (loginState.spectating) {
					label = this.resources.getString(R.string.Spectating);
				} else {
					label = this.resources.getString(R.string.Not_signed_in_);
				}
				this.paint.setColor(color);
				// The x of half the width matches the CENTER alignment used for type 6. A baseline
				// of 1.05 × textSize is 23.52 px at size 22.4, which falls inside the 32 px
				// height.
				this.canvas.drawText(label, this.bitmap.getWidth() / 2.0F, 1.05F * this.textSize, this.paint);
				return this.bitmap;
			}
			case 7: {
				Player player = (Player) value;
				if (player == null) {
					return null;
				}
				if (this.bitmap == null) {
					this.bitmap = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
					this.canvas = new Canvas(this.bitmap);
				}
				this.bitmap.eraseColor(0);

				// Same layout as type 1: a 32 px square icon, then the count after a space, on a
				// 128 px bitmap.
				float iconSize = this.canvas.getHeight();
				float iconHeight = this.canvas.getHeight();
				RectF iconRect = new RectF(0.0F, 0.0F, iconSize, iconHeight);
				this.canvas.drawBitmap(playersIcon, null, iconRect, null);
				this.canvas.drawText(" " + player.count, iconSize, 0.8F * this.canvas.getHeight(), this.paint);
				return this.bitmap;
			}
			case 8: {
				Missile netStats = (Missile) value;
				if (netStats == null) {
					return null;
				}
				if (this.bitmap == null) {
					this.bitmap = Bitmap.createBitmap(448, 32, Bitmap.Config.ARGB_8888);
					this.canvas = new Canvas(this.bitmap);
				}
				int fps = netStats.fps;
				String fpsText = "FPS: " + fps;
				// Goes from red through yellow to green as fps rises toward 60. At fps 15, red is
				// 255 and green is 127. At fps 30 both are 255. At fps 45, red is 127 and green is
				// 255. Values above 60 are capped for the red term.
				int fpsColor = Color.rgb(fps < 30 ? 255 : (int) ((60 - Math.min(fps, 60)) * 255 / 30.0F), fps > 30 ? 255 : (int) (fps * 255 / 30.0F), 0);

				int connection = netStats.connection;
				String connectionText = DialogHelper.appendWithSuffix(new StringBuilder(" CON: "), connection, "%");
				// The same red-to-green ramp centred on 50 instead of 30. For example, connection
				// 75 gives red 127 and green 255, and connection 25 gives red 255 and green 127.
				int connectionColor = Color.rgb(connection < 50 ? 255 : (int) ((100 - connection) * 255 / 50.0F), connection > 50 ? 255 : (int) (connection * 255 / 50.0F), 0);

				int latencyColor = Color.rgb(255, 255, 255);
				long latency = netStats.latency;
				String latencyText;
				// excess is latency minus 50 ms, clamped to 0..100 in the colour terms. 75 ms
				// gives red 127 and green 255, 125 ms gives red 255 and green 127, and 150 ms or
				// more is pure red. A negative latency shows dashes in white.
				if (latency >= 0L) {
					latencyText = " LAT: " + latency + " ms";
					int excess = (int) (latency - 50L);
					int green = excess < 50 ? 255 : (int) ((100 - Math.min(Math.max(excess, 0), 100)) / 50.0F * 255.0F);
					latencyColor = Color.rgb(excess <= 50 ? (int) (Math.min(Math.max(excess, 0), 100) * 255 / 50.0F) : 255, green, 0);
				} else {
					latencyText = " LAT: ---";
				}

				// The span offsets assume joinThree places the three pieces in order with nothing
				// between them, so each ForegroundColorSpan covers exactly its own piece.
				SpannableString spannable = new SpannableString(DialogHelper.joinThree(fpsText, connectionText, latencyText));
				spannable.setSpan(new ForegroundColorSpan(fpsColor), 0, fpsText.length(), 17);
				spannable.setSpan(new ForegroundColorSpan(connectionColor), fpsText.length(), fpsText.length() + connectionText.length(), 33);
				spannable.setSpan(new ForegroundColorSpan(latencyColor), fpsText.length() + connectionText.length(), spannable.length(), 33);
				this.bitmap.eraseColor(0);
				// Uses a StaticLayout at the full 448 px canvas width, because drawText cannot
				// apply the per-piece colours held in the spans.
				GameUtils.createStaticLayout(spannable, this.paint, this.canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL).draw(this.canvas);
				return this.bitmap;
			}
			case 9: {
				LabelKey labelKey = (LabelKey) value;
				if (labelKey == null) {
					return null;
				}
				// This branch also rebuilds when only the canvas is missing. The 256x64 size is
				// taller than the other labels, matching the 48 text size set for type 9.
				if ((this.bitmap == null) || (this.canvas == null)) {
					this.bitmap = Bitmap.createBitmap(256, 64, Bitmap.Config.ARGB_8888);
					this.canvas = new Canvas(this.bitmap);
					this.canvas.drawColor(Color.argb(100, 255, 0, 0));
				}
				this.bitmap.eraseColor(0);
				// Gray outline first, then the white fill on top
				this.paint.setStyle(Paint.Style.STROKE);
				this.paint.setColor(Color.argb(255, 127, 127, 127));
				// Both passes lay out the same text at the same width and centring, so the fill
				// lands exactly on the outline. The style goes back to FILL afterwards because the
				// paint is shared by later renders of this instance.
				int width = this.canvas.getWidth();
				GameUtils.createStaticLayout(labelKey.text, this.paint, width, Layout.Alignment.ALIGN_CENTER).draw(this.canvas);
				this.paint.setStyle(Paint.Style.FILL);
				this.paint.setColor(Color.argb(255, 255, 255, 255));
				GameUtils.createStaticLayout(labelKey.text, this.paint, this.canvas.getWidth(), Layout.Alignment.ALIGN_CENTER).draw(this.canvas);
				return this.bitmap;
			}
			case 10: {
				IntPair plasma = (IntPair) value;
				if (plasma == null) {
					return null;
				}
				if (this.bitmap == null) {
					this.bitmap = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
					this.canvas = new Canvas(this.bitmap);
				}
				this.bitmap.eraseColor(0);
				float iconSize = this.canvas.getHeight();
				float iconHeight = this.canvas.getHeight();
				RectF iconRect = new RectF(0.0F, 0.0F, iconSize, iconHeight);
				// A first value above 1 selects the gold icon, and second is the number drawn. The
				// initial (0, 1) therefore shows the plain icon with " 1".
				this.canvas.drawBitmap(plasma.first > 1 ? plasmaGoldIcon : plasmaIcon, null, iconRect, null);
				this.canvas.drawText(" " + plasma.second, iconSize, 0.8F * this.canvas.getHeight(), this.paint);
				return this.bitmap;
			}
			case 11: {
				FloatIntPair recombine = (FloatIntPair) value;
				if (recombine == null) {
					return null;
				}
				if (this.bitmap == null) {
					this.bitmap = Bitmap.createBitmap(512, 32, Bitmap.Config.ARGB_8888);
					this.canvas = new Canvas(this.bitmap);
				}
				// The cast truncates toward zero, so a scale of 4.7 shows 4. index then serves as
				// the paint colour.
				String recombineText = this.resources.getString(R.string.Recombine_) + (int) recombine.scale;

				this.bitmap.eraseColor(0);
				this.paint.setColor(recombine.index);
				this.canvas.drawText(recombineText, 0.0F, 0.8F * this.bitmap.getHeight(), this.paint);
				return this.bitmap;
			}
			case 12: {
				IntPair2 viewers = (IntPair2) value;
				if (viewers == null) {
					return null;
				}
				if (this.bitmap == null) {
					this.bitmap = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
					this.canvas = new Canvas(this.bitmap);
				}
				this.bitmap.eraseColor(0);
				// The icon takes a quarter of the 128 px width, a 32x32 square, and the count text
				// starts right where it ends.
				float iconWidth = this.bitmap.getWidth() / 4.0F;
				float iconHeight = this.bitmap.getHeight();
				RectF iconRect = new RectF(0.0F, 0.0F, iconWidth, iconHeight);
				this.canvas.drawBitmap(eyeIcon, null, iconRect, null);
				String countText = "" + viewers.first;
				String shownText = countText;
				// 255 and above are shown as "255+"
				if (viewers.first >= 255) {
					// The suffix is added to the real count, so 300 shows as "300+".
					shownText = DialogHelper.appendSuffix(countText, "+");
				}
				this.paint.setColor(viewers.second);
				this.canvas.drawText(shownText, this.bitmap.getWidth() / 4.0F, 0.825F * this.bitmap.getHeight(), this.paint);
				return this.bitmap;
			}
			case 13: {
				Motion motion = (Motion) value;
				if (motion == null) {
					return null;
				}
				if (this.bitmap == null) {
					this.bitmap = Bitmap.createBitmap(512, 64, Bitmap.Config.ARGB_8888);
					this.canvas = new Canvas(this.bitmap);
				}
				int time = motion.time;
				color = motion.color;
				String matchText = "";
				// 32767 means no time to show
				if (time != 32767) {
					// Campaign modes with a negative time show a START countdown of time + 5 in
					// red, so -3 shows 2. Every other case goes through the ranges below.
					if ((motion.mode != GameMode.CAMPAIGN) && (motion.mode != GameMode.CAMPAIGN_2) || (time >= 0)) {
						// Time at or below -40 draws nothing. From -39 to -30 the label shows
						// MATCH_START with time + 40, so -35 shows 5.
						if (time > -40) {
							if (time <= -30) {
								matchText = this.resources.getString(R.string.MATCH_START) + ": " + (time + 40);
								color = Color.rgb(255, 0, 0);
							} else if (time <= -10) {
								matchText = this.resources.getString(R.string.GOAL_);
								color = time <= -20 ? Color.rgb(255, 0, 0) : Color.rgb(0, 255, 0);
							} else if ((time <= 0) && (motion.finished)) {
								int winner = motion.winner;
								if ((winner >= 0) && (winner < motion.teamCount)) {
									if (motion.draw) {
										matchText = this.resources.getString(R.string.DRAW);
									} else {
										// Mode id 10 swaps the first two team names for the
										// Zombies and Survivors strings, and id 37 swaps them for
										// Defenders and Attackers.
										byte modeId = motion.mode.id;
										switch (winner) {
											default:
												matchText = this.resources.getString(R.string.Green_Team) + " " + this.resources.getString(R.string.Wins);
												color = Color.rgb(255, 255, 255);
												break;
											case 0:
												matchText = ViewHelpers.appendResourceString(this.resources, R.string.Wins, DialogHelper.appendSeparator(modeId == 10 ? this.resources.getString(R.string.Zombies) : modeId == 37 ? this.resources.getString(R.string.Defenders) : this.resources.getString(R.string.Red_Team), " "));
												color = Color.rgb(255, 0, 0);
												break;
											case 1:
												matchText = ViewHelpers.appendResourceString(this.resources, R.string.Wins, DialogHelper.appendSeparator(modeId == 10 ? this.resources.getString(R.string.Survivors) : modeId == 37 ? this.resources.getString(R.string.Attackers) : this.resources.getString(R.string.Green_Team), " "));
												color = Color.rgb(0, 255, 0);
												break;
											case 2:
												matchText = this.resources.getString(R.string.Blue_Team) + " " + this.resources.getString(R.string.Wins);
												color = Color.rgb(0, 0, 255);
												break;
											case 3:
												matchText = this.resources.getString(R.string.Yellow_Team) + " " + this.resources.getString(R.string.Wins);
												color = Color.rgb(255, 255, 0);
												break;
										}
									}
								} else {
									matchText = this.resources.getString(R.string.WINNER_);
								}
							} else if ((time > 0) && (motion.mode != GameMode.BATTLE_ROYALE)) {
								// The clock is red at 20 or less, yellow at 60 or less, and green
								// above that. Battle royale shows no clock.
								color = time <= 20 ? Color.rgb(255, 0, 0) : time <= 60 ? Color.rgb(255, 255, 0) : Color.rgb(0, 255, 0);
								UUID serviceId = GameUtils.serviceUuid;
								// seconds equals time. The format drops whole hours through %
								// 3600, so 125 and 3725 both show "2:05". Cases that match no
								// branch keep motion.color and draw an empty string.
								int seconds = (int) (time * 1000L / 1000L);
								matchText = String.format("%d:%02d", Integer.valueOf(seconds % 3600 / 60), Integer.valueOf(seconds % 60));
							}
						}
					} else {
						matchText = this.resources.getString(R.string.START) + ": " + (time + 5);
						color = Color.rgb(255, 0, 0);
					}
				}
				this.bitmap.eraseColor(0);
				this.paint.setColor(color);
				this.canvas.drawText(matchText, this.bitmap.getWidth() / 2.0F, 0.8F * this.bitmap.getHeight(), this.paint);
				return this.bitmap;
			}
			case 14: {
				TripleKey tournament = (TripleKey) value;
				if (tournament == null) {
					return null;
				}
				if (this.bitmap == null) {
					this.bitmap = Bitmap.createBitmap(512, 32, Bitmap.Config.ARGB_8888);
					this.canvas = new Canvas(this.bitmap);
				}
				// Codes 2 to 5 map to tournament status lines, and Starting appends count. Other
				// codes only use index as the colour.
				switch (tournament.type.code) {
					default:
						color = tournament.index;
						break;
					case 2:
						text = this.resources.getString(R.string.Tournament_Registered);
						color = Color.GREEN;
						break;
					case 3:
						text = this.resources.getString(R.string.Tournament_Competing);
						color = Color.YELLOW;
						break;
					case 4:
						text = this.resources.getString(R.string.Tournament_Forming);
						color = Color.rgb(255, 165, 0);
						break;
					case 5:
						text = this.resources.getString(R.string.Tournament_Starting) + " " + tournament.count;
						color = Color.rgb(0, 255, 255);
				}
				this.bitmap.eraseColor(0);
				this.paint.setColor(color);
				this.canvas.drawText(text, 0.0F, 0.8F * this.bitmap.getHeight(), this.paint);
				return this.bitmap;
			}
		}
	}

	/**
	 * Type 1 only. It skips the redraw when the count is unchanged; otherwise it stores a new
	 * value and hands it to update.
	 */
	public final void setCount(int count) {
		if (((IntValue) this.state).value == count) {
			return;
		}
		this.state = new IntValue(count);
		update(this.state, true);
	}

	/**
	 * Type 11 only. Both the colour index and the scale must match for the call to be skipped.
	 */
	public final void setCountAndRate(int index, float scale) {
		if ((((FloatIntPair) this.state).scale == scale) && (((FloatIntPair) this.state).index == index)) {
			return;
		}
		this.state = new FloatIntPair(index, scale);
		update(this.state, true);
	}

	/**
	 * Type 8 only. Any change in fps, connection or latency rebuilds the stats line.
	 */
	public final void setFpsAndLatency(int fps, int connection, long latency) {
		if ((((Missile) this.state).fps == fps) && (((Missile) this.state).connection == connection) && (((Missile) this.state).latency == latency)) {
			return;
		}
		this.state = new Missile(fps, connection, latency);
		update(this.state, true);
	}

	/**
	 * Type 2 only. It compares the image by reference and the slot by value.
	 */
	public final void setItem(int slot, Effect image) {
		if ((((CachedIcon) this.state).image == image) && (((CachedIcon) this.state).slot == slot)) {
			return;
		}
		this.state = new CachedIcon(image, slot);
		update(this.state, true);
	}

	/**
	 * Type 6 only. progress is compared only when hasProgress is true, so progress changes while
	 * it is false cause no redraw.
	 */
	public final void setTeamState(int level, boolean signedIn, int rank, boolean loaded, boolean spectating, int color, boolean hasProgress, int progress) {
		if ((((LoginState) this.state).level == level) && (((LoginState) this.state).signedIn == signedIn) && (((LoginState) this.state).rank == rank) && (((LoginState) this.state).loaded == loaded) && (((LoginState) this.state).spectating == spectating) && (((LoginState) this.state).color == color) && (hasProgress == ((LoginState) this.state).hasProgress)
			&& ((!hasProgress) || (progress == ((LoginState) this.state).progress))) {
			return;
		}
		this.state = new LoginState(level, signedIn, rank, loaded, spectating, color, hasProgress, progress);
		update(this.state, true);
	}

	/**
	 * Type 3 only. image, row and column must all match for the call to be skipped.
	 */
	public final void setPlayer(Effect image, int row, int column) {
		if ((((IconSlot) this.state).image == image) && (((IconSlot) this.state).row == row) && (((IconSlot) this.state).column == column)) {
			return;
		}
		this.state = new IconSlot(image, row, column);
		update(this.state, true);
	}

	/**
	 * Type 4 only. It compares all six fields before replacing the MatchInfo.
	 */
	public final void setGame(Effect effect, int countdown, int current, int capacity, GameMode mode, Effect objective) {
		if ((((MatchInfo) this.state).effect == effect) && (((MatchInfo) this.state).current == current) && (((MatchInfo) this.state).capacity == capacity) && (((MatchInfo) this.state).countdown == countdown) && (((MatchInfo) this.state).mode == mode) && (((MatchInfo) this.state).objective == objective)) {
			return;
		}
		this.state = new MatchInfo(effect, countdown, current, capacity, mode, objective);
		update(this.state, true);
	}

	/**
	 * Type 0 only. The seven arguments map one to one onto RoomState fields.
	 */
	public final void setArena(Effect effect, int defaultColor, int current, int capacity, boolean inQueue, int mission, int team) {
		if ((((RoomState) this.state).effect == effect) && (((RoomState) this.state).current == current) && (((RoomState) this.state).capacity == capacity) && (((RoomState) this.state).defaultColor == defaultColor) && (((RoomState) this.state).inQueue == inQueue) && (((RoomState) this.state).mission == mission) && (((RoomState) this.state).team == team)) {
			return;
		}
		this.state = new RoomState(effect, defaultColor, current, capacity, inQueue, mission, team);
		update(this.state, true);
	}

	/**
	 * Type 5 only. The preset is compared with equals and the mode by reference; a change in any
	 * of the three fields rebuilds the notice.
	 */
	public final void setNotice(Preset preset, GameMode gameMode, int count) {
		if (((CacheKey) this.state).item.equals(preset)) {
			if (((CacheKey) this.state).count == count) {
				if (((CacheKey) this.state).state == gameMode) {
					return;
				}
			}
		}
		this.state = new CacheKey(preset, gameMode, count);
		update(this.state, true);
	}

	/**
	 * Type 7 only. Returns true when the count changed and an update was issued, and false when
	 * nothing was done.
	 */
	public final boolean setSearching(int count) {
		if (((Player) this.state).count == count) {
			return false;
		}
		this.state = new Player(count);
		update(this.state, true);
		return true;
	}

	/**
	 * Type 14 only. The new TripleKey is built only when type, index or count differs.
	 */
	public final void setTournament(Effect type, int index, int count) {
		if ((((TripleKey) this.state).type == type) && (((TripleKey) this.state).index == index) && (((TripleKey) this.state).count == count)) {
			return;
		}
		this.state = new TripleKey(type, index, count);
		update(this.state, true);
	}

	/**
	 * Serves two types: type 12 stores an IntPair2 as viewers and colour, and any other type
	 * stores a GridPair with first as column and second as row. For the timer that makes first the
	 * multiplier and second the minutes.
	 */
	public final void setPair(int first, int second) {
		if (this.type == 12) {
			if ((((IntPair2) this.state).first != first) || (((IntPair2) this.state).second != second)) {
				this.state = new IntPair2(first, second);
				update(this.state, true);
			}
		} else if ((((GridPair) this.state).column != first) || (((GridPair) this.state).row != second)) {
			this.state = new GridPair(first, second);
			update(this.state, true);
		}
	}

	/**
	 * Type 13 only. Motion takes color before time, so the constructor's argument order differs
	 * from this method's parameter order.
	 */
	public final void setMatchState(int time, int color, boolean finished, int teamCount, boolean draw, int winner, GameMode gameMode) {
		if ((((Motion) this.state).time == time) && (((Motion) this.state).finished == finished) && (((Motion) this.state).teamCount == teamCount) && (((Motion) this.state).draw == draw) && (((Motion) this.state).winner == winner) && (((Motion) this.state).mode == gameMode)) {
			return;
		}
		this.state = new Motion(color, time, finished, teamCount, draw, winner, gameMode);
		update(this.state, true);
	}

	/**
	 * Shared by all instances and assigned only by the static load methods. render reads them for
	 * types 1, 7, 12 and 10.
	 */
	public static Bitmap thumbsUpIcon;
	public static Bitmap playersIcon;
	public static Bitmap eyeIcon;
	public static Bitmap plasmaIcon;
	public static Bitmap plasmaGoldIcon;
}
