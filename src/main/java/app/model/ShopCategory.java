/*
 * Defines the shop's fixed categories as static instances, each owning mutable lists of the
 * avatars, eject effects, hats, particles, pets or halos it shows. A static initializer refreshes
 * the season, records its day in version and fills the lists through populateLists.
 * refreshIfVersionChanged rebuilds them in place whenever SeasonManager.seasonDay moves on, and
 * that day decides whether the advent avatars land in CHRISTMAS_ADVENT or in PLASMA. sortItems
 * orders one category's list with a comparator chosen by identity, reading favorites,
 * GameLoop.activeIds and SeasonManager.seasonOf at sort time. A rebuild re-adds entries in a fixed
 * order, so sortItems must run again afterwards.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

import app.game.Avatar;
import app.game.EjectType;
import app.game.GameLoop;
import app.game.Halo;
import app.game.Hat;
import app.game.Holiday;
import app.game.ParticleType;
import app.game.Pet;
import app.game.SeasonManager;

/**
 * Categories are compared by identity (==) throughout. That works because the constructor is
 * private, so the constants declared below are the only instances that can exist.
 */
public class ShopCategory {

	/**
	 * Each constant passes the string resource id of its label. These static fields are
	 * initialized in declaration order before the static block further down runs. That is why
	 * populateLists can dereference them there; a static block placed above them would see them
	 * still null.
	 */
	public static final ShopCategory STANDARD = new ShopCategory(R.string.Standard);
	public static final ShopCategory LEVEL = new ShopCategory(R.string.Level);
	public static final ShopCategory ACHIEVEMENT = new ShopCategory(R.string.Achievement);
	public static final ShopCategory SEASONAL = new ShopCategory(R.string.Seasonal);
	public static final ShopCategory PLASMA = new ShopCategory(R.string.Plasma);

	/**
	 * The categories from here to CHRISTMAS_ADVENT are non-community categories. populateLists
	 * clears and refills all of them.
	 */
	public static final ShopCategory FLAG = new ShopCategory(R.string.Flag);
	public static final ShopCategory PACK = new ShopCategory(R.string.Pack);
	public static final ShopCategory EJECT = new ShopCategory(R.string.Eject);
	public static final ShopCategory HAT = new ShopCategory(R.string.Hat);
	public static final ShopCategory PET_1 = new ShopCategory(R.string.Pet_1);
	public static final ShopCategory PET_2 = new ShopCategory(R.string.Pet_2);
	public static final ShopCategory HALO = new ShopCategory(R.string.Halo);
	public static final ShopCategory PARTICLE = new ShopCategory(R.string.Particle);
	public static final ShopCategory TUBER = new ShopCategory(R.string.Tuber);
	public static final ShopCategory SPECIAL_THANKS = new ShopCategory(R.string.Special_Thanks);
	public static final ShopCategory CHRISTMAS_ADVENT = new ShopCategory(R.string.CHRISTMAS_ADVENT_SKINS);

	/**
	 * The four community categories share one label resource but are separate objects; isCommunity
	 * and getAccountType tell them apart only by identity. populateLists neither clears nor fills
	 * their lists. sortItems has no branch for them, so their contents are never reordered here.
	 */
	public static final ShopCategory COMMUNITY_1 = new ShopCategory(R.string.Community);
	public static final ShopCategory COMMUNITY_2 = new ShopCategory(R.string.Community);
	public static final ShopCategory COMMUNITY_3 = new ShopCategory(R.string.Community);
	public static final ShopCategory COMMUNITY_4 = new ShopCategory(R.string.Community);

	/**
	 * final fixes only the list reference. populateLists clears and refills these same ArrayList
	 * objects, so any code holding a reference sees the rebuilt content. Avatar categories use
	 * items, EJECT uses ejectEffects, HAT uses hats, PARTICLE uses particles, PET_1 and PET_2 use
	 * pets, and HALO uses halos; the other lists of a category stay empty.
	 */
	public final List<Avatar> items = new ArrayList<>();
	public final List<PendingImage> extras = new ArrayList<>();
	public final List<EjectType> ejectEffects = new ArrayList<>();
	public final List<Hat> hats = new ArrayList<>();
	public final List<ParticleType> particles = new ArrayList<>();
	public final List<Pet> pets = new ArrayList<>();
	public final List<Halo> halos = new ArrayList<>();
	/**
	 * Holds the seasonDay that the lists were last built for. The -1 start value is replaced in
	 * the static block before any outside call can reach refreshIfVersionChanged, so the first
	 * check compares against the day actually used for the initial build.
	 */
	private static int version = -1;

	static {
		// The season is refreshed first so that seasonDay is current before it is stored in
		// version and read by populateLists to place the advent avatars. Storing the same day in
		// version keeps the next refreshIfVersionChanged call from rebuilding at once.
		SeasonManager.refreshSeason();
		version = SeasonManager.seasonDay;
		populateLists();
	}

	/**
	 * Private, so the static constants are the only instances. The identity checks in isCommunity,
	 * getAccountType and sortItems therefore cover every category that can exist.
	 */
	private ShopCategory(int name) {

	}

	/**
	 * Orders pets for PET_1 and PET_2. Pet.NONE comes first, then ordinary pets by slot, then VDAY
	 * and XMAS pets, then HALLOWEEN pets, with id as the tie-break. Worked example: NONE gets
	 * -1073741824, an XMAS pet 1073741823 and a HALLOWEEN pet 1073741824. These rank ahead of and
	 * behind any slot value lying strictly between them.
	 */
	private static int comparePets(Pet o1, Pet o2) {
		int p1 = o1.slot;
		int p2 = o2.slot;
		final Pet noPet = Pet.NONE;

		// The NONE check runs before the season lookups, so NONE keeps first place whatever
		// seasonOf reports for its id. Seasons are looked up by pet id here, while the eject,
		// particle, halo and hat comparators pass the item itself.
		if (o1 == noPet)
			p1 = Integer.MIN_VALUE / 2; //No pet always first
		else if (SeasonManager.seasonOf(o1.id) == Holiday.VDAY || SeasonManager.seasonOf(o1.id) == Holiday.XMAS)
			p1 = Integer.MAX_VALUE / 2; //Holiday item second-to-last
		else if (SeasonManager.seasonOf(o1.id) == Holiday.HALLOWEEN)
			p1 = Integer.MAX_VALUE / 2 + 1; //Halloween item last

		if (o2 == noPet)
			p2 = Integer.MIN_VALUE / 2; //No pet always first
		else if (SeasonManager.seasonOf(o2.id) == Holiday.VDAY || SeasonManager.seasonOf(o2.id) == Holiday.XMAS)
			p2 = Integer.MAX_VALUE / 2; //Holiday item second-to-last
		else if (SeasonManager.seasonOf(o2.id) == Holiday.HALLOWEEN)
			p2 = Integer.MAX_VALUE / 2 + 1; //Halloween item last

		// The rank uses Integer.compare, so the sign is correct even for the extreme sentinel
		// ranks. Pets with the same rank and the same id compare as equal, and the stable
		// Collections.sort then keeps their current list order.
		if (p1 != p2)
			return Integer.compare(p1, p2);

		return o1.id - o2.id;
	}

	/**
	 * Used for FLAG. Favorites rank -1073741825, avatars whose type ordinal is in
	 * GameLoop.activeIds rank -1073741824, and all others rank 0. The favorite check runs after
	 * the active one, so an avatar that is both counts as a favorite. Example: favorite against
	 * active gives -1073741825 - (-1073741824) = -1, so the favorite comes first.
	 */
	private static int compareByUnlockState(MainActivity main, Avatar o1, Avatar o2) {
		int p1 = 0, p2 = 0;
		if (GameLoop.activeIds.contains(o1.type.ordinal()))
			p1 = Integer.MIN_VALUE / 2;
		if (GameLoop.activeIds.contains(o2.type.ordinal()))
			p2 = Integer.MIN_VALUE / 2;
		if (main.settings.favoriteAvatars.contains(o1))
			p1 = Integer.MIN_VALUE / 2 - 1;
		if (main.settings.favoriteAvatars.contains(o2))
			p2 = Integer.MIN_VALUE / 2 - 1;

		// Within one rank the order is the lexical, case-sensitive order of the avatars' toString
		// values. Changing what Avatar.toString returns therefore reorders the flag list.
		if (p1 == p2)
			return o1.toString().compareTo(o2.toString());

		// All three ranks lie within two of each other or at 0 against about -1.07 billion, so
		// this subtraction cannot leave the int range.
		return p1 - p2;
	}

	/**
	 * Used for LEVEL. It uses the same favorite and active ranks as compareByUnlockState, but
	 * other avatars rank by their order field. Equal ranks return 0 with no further tie-break, so
	 * the stable sort leaves them in the sequence populateLists added them. The subtraction stays
	 * within int only while order values are far smaller in magnitude than about a billion.
	 */
	private static int compareByOrder(MainActivity main, Avatar o1, Avatar o2) {
		int p1 = o1.order;
		int p2 = o2.order;
		if (GameLoop.activeIds.contains(o1.type.ordinal()))
			p1 = Integer.MIN_VALUE / 2;
		if (GameLoop.activeIds.contains(o2.type.ordinal()))
			p2 = Integer.MIN_VALUE / 2;
		if (main.settings.favoriteAvatars.contains(o1))
			p1 = Integer.MIN_VALUE / 2 - 1;
		if (main.settings.favoriteAvatars.contains(o2))
			p2 = Integer.MIN_VALUE / 2 - 1;

		return p1 - p2;
	}

	/**
	 * Used for SEASONAL. Favorites come first and active avatars next, as in the other avatar
	 * comparators. Then the comparison walks the style layers in a fixed sequence, where -1 marks
	 * a layer as unset. sortValue decides only when no layer has returned a result.
	 */
	private static int compareByDetails(MainActivity main, Avatar o1, Avatar o2) {
		int p1 = 0, p2 = 0;
		if (GameLoop.activeIds.contains(o1.type.ordinal()))
			p1 = Integer.MIN_VALUE / 2;
		if (GameLoop.activeIds.contains(o2.type.ordinal()))
			p2 = Integer.MIN_VALUE / 2;
		if (main.settings.favoriteAvatars.contains(o1))
			p1 = Integer.MIN_VALUE / 2 - 1;
		if (main.settings.favoriteAvatars.contains(o2))
			p2 = Integer.MIN_VALUE / 2 - 1;

		if (p1 != p2)
			return p1 - p2;

		// For layers 1, 2 and 6, an avatar that sets the layer sorts before one that leaves it at
		// -1, whatever the value. Example: o1 at 4 and o2 at -1 returns -1073741827, so o1 comes
		// first. When both set the layer, their difference decides, and equal values return 0 at
		// once. Later layers are then never consulted and the stable sort keeps the existing
		// order.
		if (o1.styleLayer1 != -1 || o2.styleLayer1 != -1) //Layer 1 is non-default
		{
			if (o1.styleLayer1 != -1 && o2.styleLayer1 != -1) //Both are different from default
				return o1.styleLayer1 - o2.styleLayer1;
			if (o1.styleLayer1 != -1 && o2.styleLayer1 == -1)
				return Integer.MIN_VALUE / 2 - 3;
			if (o1.styleLayer1 == -1 && o2.styleLayer1 != -1)
				return Integer.MAX_VALUE / 2 - 3;
		}

		// Layer 2 is reached only when neither avatar sets layer 1, and it follows the same
		// set-before-unset rule.
		if (o1.styleLayer2 != -1 || o2.styleLayer2 != -1) //Layer 2 is non-default
		{
			if (o1.styleLayer2 != -1 && o2.styleLayer2 != -1) //Both are different from default
				return o1.styleLayer2 - o2.styleLayer2;
			if (o1.styleLayer2 != -1 && o2.styleLayer2 == -1)
				return Integer.MIN_VALUE / 2 - 3;
			if (o1.styleLayer2 == -1 && o2.styleLayer2 != -1)
				return Integer.MAX_VALUE / 2 - 3;
		}

		//The following layers only decide when both avatars set them
		if (o1.styleLayer3 != -1 && o2.styleLayer3 != -1)
			return o1.styleLayer3 - o2.styleLayer3;

		// Example: both avatars set layer 4 to 2 and 7, which returns -5, so the avatar with 2
		// comes first. If only one of them sets it, the check passes on to layer 5.
		if (o1.styleLayer4 != -1 && o2.styleLayer4 != -1)
			return o1.styleLayer4 - o2.styleLayer4;

		if (o1.styleLayer5 != -1 && o2.styleLayer5 != -1)
			return o1.styleLayer5 - o2.styleLayer5;

		// Layer 6 goes back to the rule of layers 1 and 2: setting it at all moves an avatar ahead
		// of one that does not.
		if (o1.styleLayer6 != -1 || o2.styleLayer6 != -1) //Layer 6 is non-default
		{
			if (o1.styleLayer6 != -1 && o2.styleLayer6 != -1) //Both are different from default
				return o1.styleLayer6 - o2.styleLayer6;
			if (o1.styleLayer6 != -1 && o2.styleLayer6 == -1)
				return Integer.MIN_VALUE / 2 - 3;
			if (o1.styleLayer6 == -1 && o2.styleLayer6 != -1)
				return Integer.MAX_VALUE / 2 - 3;
		}

		// Layers 7 to 12 follow the both-set-only rule, each taking its turn only if every earlier
		// check fell through.
		if (o1.styleLayer7 != -1 && o2.styleLayer7 != -1)
			return o1.styleLayer7 - o2.styleLayer7;

		if (o1.styleLayer8 != -1 && o2.styleLayer8 != -1)
			return o1.styleLayer8 - o2.styleLayer8;

		if (o1.styleLayer9 != -1 && o2.styleLayer9 != -1)
			return o1.styleLayer9 - o2.styleLayer9;

		if (o1.styleLayer10 != -1 && o2.styleLayer10 != -1)
			return o1.styleLayer10 - o2.styleLayer10;

		if (o1.styleLayer11 != -1 && o2.styleLayer11 != -1)
			return o1.styleLayer11 - o2.styleLayer11;

		if (o1.styleLayer12 != -1 && o2.styleLayer12 != -1)
			return o1.styleLayer12 - o2.styleLayer12;

		// This is reached when no layer decided the order, for example when both avatars leave
		// every style layer at -1 or only one side sets layers that require both.
		return o1.sortValue() - o2.sortValue();
	}

	/**
	 * Used for STANDARD. STANDARD_1 ranks -1073741826, favorites rank -1073741825, and every other
	 * avatar ranks by its type ordinal. Unlike the FLAG, LEVEL and SEASONAL comparators, active
	 * avatars get no boost here. The STANDARD_1 check runs last, so it stays in front even if it
	 * is also a favorite: against a favorite it returns -1.
	 */
	private static int compareWithDefault(MainActivity main, Avatar o1, Avatar o2) {
		int p1 = o1.type.ordinal();
		int p2 = o2.type.ordinal();
		if (main.settings.favoriteAvatars.contains(o1))
			p1 = Integer.MIN_VALUE / 2 - 1;
		if (main.settings.favoriteAvatars.contains(o2))
			p2 = Integer.MIN_VALUE / 2 - 1;

		if (o1 == Avatar.STANDARD_1) //Always first
			p1 = Integer.MIN_VALUE / 2 - 2;
		if (o2 == Avatar.STANDARD_1)
			p2 = Integer.MIN_VALUE / 2 - 2;

		return p1 - p2;
	}

	/**
	 * Used for PACK. Favorites come first, then avatars by the ordinal of their type. Avatars
	 * sharing a type ordinal compare equal and keep their insertion order. Example: with neither a
	 * favorite, ordinals 7 and 3 give 4, so the second avatar is placed first.
	 */
	private static int compareOrdinal(MainActivity main, Avatar o1, Avatar o2) {
		int p1 = o1.type.ordinal();
		int p2 = o2.type.ordinal();
		if (main.settings.favoriteAvatars.contains(o1))
			p1 = Integer.MIN_VALUE / 2 - 1;
		if (main.settings.favoriteAvatars.contains(o2))
			p2 = Integer.MIN_VALUE / 2 - 1;
		return p1 - p2;
	}

	/**
	 * Used for TUBER; it ranks exactly as compareOrdinal does.
	 */
	private static int compareOrdinalSecond(MainActivity main, Avatar o1, Avatar o2) {
		int p1 = o1.type.ordinal();
		int p2 = o2.type.ordinal();
		if (main.settings.favoriteAvatars.contains(o1))
			p1 = Integer.MIN_VALUE / 2 - 1;
		if (main.settings.favoriteAvatars.contains(o2))
			p2 = Integer.MIN_VALUE / 2 - 1;
		return p1 - p2;
	}

	/**
	 * Used for SPECIAL_THANKS; favorites first, then type ordinal, as in compareOrdinal.
	 */
	private static int compareOrdinalThird(MainActivity main, Avatar o1, Avatar o2) {
		int p1 = o1.type.ordinal();
		int p2 = o2.type.ordinal();
		if (main.settings.favoriteAvatars.contains(o1))
			p1 = Integer.MIN_VALUE / 2 - 1;
		if (main.settings.favoriteAvatars.contains(o2))
			p2 = Integer.MIN_VALUE / 2 - 1;
		return p1 - p2;
	}

	/**
	 * Used for CHRISTMAS_ADVENT; favorites first, then type ordinal, as in compareOrdinal.
	 */
	private static int compareOrdinalFourth(MainActivity main, Avatar o1, Avatar o2) {
		int p1 = o1.type.ordinal();
		int p2 = o2.type.ordinal();
		if (main.settings.favoriteAvatars.contains(o1))
			p1 = Integer.MIN_VALUE / 2 - 1;
		if (main.settings.favoriteAvatars.contains(o2))
			p2 = Integer.MIN_VALUE / 2 - 1;
		return p1 - p2;
	}

	/**
	 * Rebuilds every non-community list. Each list is cleared first, so the second and later calls
	 * made through refreshIfVersionChanged do not append duplicates. The avatars are then added in
	 * a fixed, interleaved sequence. That sequence is the order a list has before sortItems runs.
	 * Because Collections.sort is stable, it still decides the position of avatars that a
	 * comparator reports as equal. Moving an add line to another category changes both where the
	 * avatar is shown and which comparator orders it.
	 */
	private static void populateLists() {
		STANDARD.items.clear();
		LEVEL.items.clear();
		ACHIEVEMENT.items.clear();
		// SEASONAL and PLASMA are cleared together with the rest, so a season change cannot leave
		// stale advent avatars in PLASMA.
		SEASONAL.items.clear();
		PLASMA.items.clear();

		FLAG.items.clear();
		PACK.items.clear();
		EJECT.ejectEffects.clear();
		HAT.hats.clear();
		PET_1.pets.clear();
		PET_2.pets.clear();
		HALO.halos.clear();
		PARTICLE.particles.clear();
		TUBER.items.clear();
		SPECIAL_THANKS.items.clear();
		// CHRISTMAS_ADVENT is cleared on every build, even when seasonDay is negative. This way
		// the advent avatars added during an earlier build do not stay behind when they move to
		// PLASMA.
		CHRISTMAS_ADVENT.items.clear();
	
		// STANDARD_1 is added first here, and compareWithDefault also pins it to the front once
		// the list is sorted.
		STANDARD.items.add(Avatar.STANDARD_1);
		STANDARD.items.add(Avatar.STANDARD_2);
		STANDARD.items.add(Avatar.STANDARD_3);
		STANDARD.items.add(Avatar.STANDARD_4);
		STANDARD.items.add(Avatar.STANDARD_5);
		STANDARD.items.add(Avatar.STANDARD_6);
		STANDARD.items.add(Avatar.STANDARD_7);
		STANDARD.items.add(Avatar.STANDARD_8);
		STANDARD.items.add(Avatar.STANDARD_9);
		STANDARD.items.add(Avatar.STANDARD_10);
		STANDARD.items.add(Avatar.STANDARD_11);
		STANDARD.items.add(Avatar.STANDARD_12);
		STANDARD.items.add(Avatar.STANDARD_13);
		STANDARD.items.add(Avatar.STANDARD_14);
		STANDARD.items.add(Avatar.STANDARD_15);
		STANDARD.items.add(Avatar.STANDARD_16);

		// Only the relative sequence of additions to the same list matters. Interleaving additions
		// to different categories, as the rest of this method does, has no effect across lists.
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_1);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_2);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_3);
		LEVEL.items.add(Avatar.LEVEL_1);
		LEVEL.items.add(Avatar.LEVEL_2);
		LEVEL.items.add(Avatar.LEVEL_3);
		LEVEL.items.add(Avatar.LEVEL_4);
		LEVEL.items.add(Avatar.LEVEL_5);
		LEVEL.items.add(Avatar.LEVEL_6);
		LEVEL.items.add(Avatar.LEVEL_7);
		LEVEL.items.add(Avatar.LEVEL_8);
		LEVEL.items.add(Avatar.LEVEL_9);
		LEVEL.items.add(Avatar.LEVEL_10);
		LEVEL.items.add(Avatar.LEVEL_11);
		LEVEL.items.add(Avatar.LEVEL_12);
		LEVEL.items.add(Avatar.LEVEL_13);
		LEVEL.items.add(Avatar.LEVEL_14);
		LEVEL.items.add(Avatar.LEVEL_15);
		LEVEL.items.add(Avatar.LEVEL_16);
		LEVEL.items.add(Avatar.LEVEL_17);
		LEVEL.items.add(Avatar.LEVEL_18);
		LEVEL.items.add(Avatar.LEVEL_19);
		LEVEL.items.add(Avatar.LEVEL_20);
		LEVEL.items.add(Avatar.LEVEL_21);
		LEVEL.items.add(Avatar.LEVEL_22);
		LEVEL.items.add(Avatar.LEVEL_23);
		LEVEL.items.add(Avatar.LEVEL_24);
		LEVEL.items.add(Avatar.LEVEL_25);
		LEVEL.items.add(Avatar.LEVEL_26);
		LEVEL.items.add(Avatar.LEVEL_27);
		LEVEL.items.add(Avatar.LEVEL_28);
		LEVEL.items.add(Avatar.LEVEL_29);
		LEVEL.items.add(Avatar.LEVEL_30);
		LEVEL.items.add(Avatar.LEVEL_31);
		LEVEL.items.add(Avatar.LEVEL_32);
		LEVEL.items.add(Avatar.LEVEL_33);
		LEVEL.items.add(Avatar.LEVEL_34);
		LEVEL.items.add(Avatar.LEVEL_35);
		LEVEL.items.add(Avatar.LEVEL_36);
		LEVEL.items.add(Avatar.LEVEL_37);
		LEVEL.items.add(Avatar.LEVEL_38);
		LEVEL.items.add(Avatar.LEVEL_39);
		LEVEL.items.add(Avatar.LEVEL_40);
		LEVEL.items.add(Avatar.LEVEL_41);
		LEVEL.items.add(Avatar.LEVEL_42);
		LEVEL.items.add(Avatar.LEVEL_43);
		LEVEL.items.add(Avatar.LEVEL_44);
		LEVEL.items.add(Avatar.LEVEL_45);
		LEVEL.items.add(Avatar.LEVEL_46);
		LEVEL.items.add(Avatar.LEVEL_47);
		LEVEL.items.add(Avatar.LEVEL_48);
		LEVEL.items.add(Avatar.LEVEL_49);
		LEVEL.items.add(Avatar.LEVEL_50);
		LEVEL.items.add(Avatar.LEVEL_51);
		LEVEL.items.add(Avatar.LEVEL_52);

		// STANDARD resumes here, after earlier additions to other lists, and these avatars are
		// appended behind STANDARD_16.
		STANDARD.items.add(Avatar.STANDARD_17);
		STANDARD.items.add(Avatar.STANDARD_18);
		STANDARD.items.add(Avatar.STANDARD_19);
		STANDARD.items.add(Avatar.STANDARD_20);
		STANDARD.items.add(Avatar.STANDARD_21);
		STANDARD.items.add(Avatar.STANDARD_22);
		STANDARD.items.add(Avatar.STANDARD_23);
		STANDARD.items.add(Avatar.STANDARD_24);
		STANDARD.items.add(Avatar.STANDARD_25);
		STANDARD.items.add(Avatar.STANDARD_26);
		STANDARD.items.add(Avatar.STANDARD_27);
		STANDARD.items.add(Avatar.STANDARD_28);

		LEVEL.items.add(Avatar.LEVEL_53);
		LEVEL.items.add(Avatar.LEVEL_54);
		LEVEL.items.add(Avatar.LEVEL_55);
		LEVEL.items.add(Avatar.LEVEL_56);
		LEVEL.items.add(Avatar.LEVEL_57);
		LEVEL.items.add(Avatar.LEVEL_58);

		FLAG.items.add(Avatar.FLAG_1);
		FLAG.items.add(Avatar.FLAG_2);
		FLAG.items.add(Avatar.FLAG_3);
		FLAG.items.add(Avatar.FLAG_4);
		FLAG.items.add(Avatar.FLAG_5);
		FLAG.items.add(Avatar.FLAG_6);
		FLAG.items.add(Avatar.FLAG_7);
		FLAG.items.add(Avatar.FLAG_8);
		FLAG.items.add(Avatar.FLAG_9);
		FLAG.items.add(Avatar.FLAG_10);
		FLAG.items.add(Avatar.FLAG_11);
		FLAG.items.add(Avatar.FLAG_12);
		FLAG.items.add(Avatar.FLAG_13);
		FLAG.items.add(Avatar.FLAG_14);
		FLAG.items.add(Avatar.FLAG_15);
		FLAG.items.add(Avatar.FLAG_16);
		FLAG.items.add(Avatar.FLAG_17);
		FLAG.items.add(Avatar.FLAG_18);
		FLAG.items.add(Avatar.FLAG_19);
		FLAG.items.add(Avatar.FLAG_20);
		FLAG.items.add(Avatar.FLAG_21);
		FLAG.items.add(Avatar.FLAG_22);
		FLAG.items.add(Avatar.FLAG_23);
		FLAG.items.add(Avatar.FLAG_24);
		FLAG.items.add(Avatar.FLAG_25);
		FLAG.items.add(Avatar.FLAG_26);
		FLAG.items.add(Avatar.FLAG_27);
		FLAG.items.add(Avatar.FLAG_28);
		FLAG.items.add(Avatar.FLAG_29);
		FLAG.items.add(Avatar.FLAG_30);
		FLAG.items.add(Avatar.FLAG_31);
		FLAG.items.add(Avatar.FLAG_32);
		FLAG.items.add(Avatar.FLAG_33);
		FLAG.items.add(Avatar.FLAG_34);
		FLAG.items.add(Avatar.FLAG_35);
		FLAG.items.add(Avatar.FLAG_36);
		FLAG.items.add(Avatar.FLAG_37);
		FLAG.items.add(Avatar.FLAG_38);
		FLAG.items.add(Avatar.FLAG_39);
		FLAG.items.add(Avatar.FLAG_40);

		FLAG.items.add(Avatar.FLAG_41);
		FLAG.items.add(Avatar.FLAG_42);
		FLAG.items.add(Avatar.FLAG_43);
		FLAG.items.add(Avatar.FLAG_44);
		FLAG.items.add(Avatar.FLAG_45);
		FLAG.items.add(Avatar.FLAG_46);
		FLAG.items.add(Avatar.FLAG_47);
		FLAG.items.add(Avatar.FLAG_48);
		FLAG.items.add(Avatar.FLAG_49);
		FLAG.items.add(Avatar.FLAG_50);
		FLAG.items.add(Avatar.FLAG_51);
		FLAG.items.add(Avatar.FLAG_52);
		FLAG.items.add(Avatar.FLAG_53);
		FLAG.items.add(Avatar.FLAG_54);
		FLAG.items.add(Avatar.FLAG_55);
		FLAG.items.add(Avatar.FLAG_56);
		FLAG.items.add(Avatar.FLAG_57);
		FLAG.items.add(Avatar.FLAG_58);
		FLAG.items.add(Avatar.FLAG_59);
		FLAG.items.add(Avatar.FLAG_60);
		FLAG.items.add(Avatar.FLAG_61);
		FLAG.items.add(Avatar.FLAG_62);
		FLAG.items.add(Avatar.FLAG_63);
		FLAG.items.add(Avatar.FLAG_64);
		FLAG.items.add(Avatar.FLAG_65);
		FLAG.items.add(Avatar.FLAG_66);
		FLAG.items.add(Avatar.FLAG_67);
		FLAG.items.add(Avatar.FLAG_68);
		FLAG.items.add(Avatar.FLAG_69);
		FLAG.items.add(Avatar.FLAG_70);
		FLAG.items.add(Avatar.FLAG_71);
		FLAG.items.add(Avatar.FLAG_72);
		FLAG.items.add(Avatar.FLAG_73);
		FLAG.items.add(Avatar.FLAG_74);
		FLAG.items.add(Avatar.FLAG_75);
		FLAG.items.add(Avatar.FLAG_76);
		FLAG.items.add(Avatar.FLAG_77);
		FLAG.items.add(Avatar.FLAG_78);

		FLAG.items.add(Avatar.FLAG_79);
		FLAG.items.add(Avatar.FLAG_80);
		FLAG.items.add(Avatar.FLAG_81);
		FLAG.items.add(Avatar.FLAG_82);
		FLAG.items.add(Avatar.FLAG_83);
		FLAG.items.add(Avatar.FLAG_84);
		FLAG.items.add(Avatar.FLAG_85);
		FLAG.items.add(Avatar.FLAG_86);
		// Mixed runs like this one append to several lists in turn. Each avatar goes only to the
		// category named on its line.
		STANDARD.items.add(Avatar.STANDARD_29);
		STANDARD.items.add(Avatar.STANDARD_30);
		STANDARD.items.add(Avatar.STANDARD_31);
		STANDARD.items.add(Avatar.STANDARD_32);
		LEVEL.items.add(Avatar.LEVEL_59);
		FLAG.items.add(Avatar.FLAG_87);
		FLAG.items.add(Avatar.FLAG_88);
		STANDARD.items.add(Avatar.STANDARD_33);
		LEVEL.items.add(Avatar.LEVEL_60);
		LEVEL.items.add(Avatar.LEVEL_61);
		STANDARD.items.add(Avatar.STANDARD_34);
		LEVEL.items.add(Avatar.LEVEL_62);
		STANDARD.items.add(Avatar.STANDARD_35);
		LEVEL.items.add(Avatar.LEVEL_63);
		STANDARD.items.add(Avatar.STANDARD_36);
		LEVEL.items.add(Avatar.LEVEL_64);
		LEVEL.items.add(Avatar.LEVEL_65);
		FLAG.items.add(Avatar.FLAG_89);
		STANDARD.items.add(Avatar.STANDARD_37);
		STANDARD.items.add(Avatar.STANDARD_38);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_4);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_5);
		STANDARD.items.add(Avatar.STANDARD_39);
		LEVEL.items.add(Avatar.LEVEL_66);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_6);
		LEVEL.items.add(Avatar.LEVEL_67);
		STANDARD.items.add(Avatar.STANDARD_40);
		STANDARD.items.add(Avatar.STANDARD_41);
		STANDARD.items.add(Avatar.STANDARD_42);
		LEVEL.items.add(Avatar.LEVEL_68);
		STANDARD.items.add(Avatar.STANDARD_43);
		LEVEL.items.add(Avatar.LEVEL_69);
		LEVEL.items.add(Avatar.LEVEL_70);

		STANDARD.items.add(Avatar.STANDARD_44);
		STANDARD.items.add(Avatar.STANDARD_45);
		STANDARD.items.add(Avatar.STANDARD_46);
		STANDARD.items.add(Avatar.STANDARD_47);
		STANDARD.items.add(Avatar.STANDARD_48);
		STANDARD.items.add(Avatar.STANDARD_49);
		LEVEL.items.add(Avatar.LEVEL_71);
		LEVEL.items.add(Avatar.LEVEL_72);

		SEASONAL.items.add(Avatar.SEASONAL_1);
		SEASONAL.items.add(Avatar.SEASONAL_2);
		SEASONAL.items.add(Avatar.SEASONAL_3);
		SEASONAL.items.add(Avatar.SEASONAL_4);
		SEASONAL.items.add(Avatar.SEASONAL_5);
		FLAG.items.add(Avatar.FLAG_90);
		LEVEL.items.add(Avatar.LEVEL_73);
		FLAG.items.add(Avatar.FLAG_91);
		STANDARD.items.add(Avatar.STANDARD_50);
		STANDARD.items.add(Avatar.STANDARD_51);
		STANDARD.items.add(Avatar.STANDARD_52);

		STANDARD.items.add(Avatar.STANDARD_53);
		STANDARD.items.add(Avatar.STANDARD_54);
		LEVEL.items.add(Avatar.LEVEL_74);
		FLAG.items.add(Avatar.FLAG_92);
		FLAG.items.add(Avatar.FLAG_93);
		STANDARD.items.add(Avatar.STANDARD_55);
		STANDARD.items.add(Avatar.STANDARD_56);
		LEVEL.items.add(Avatar.LEVEL_75);
		FLAG.items.add(Avatar.FLAG_94);
		FLAG.items.add(Avatar.FLAG_95);
		STANDARD.items.add(Avatar.STANDARD_57);
		SEASONAL.items.add(Avatar.SEASONAL_6);
		SEASONAL.items.add(Avatar.SEASONAL_7);
		SEASONAL.items.add(Avatar.SEASONAL_8);
		SEASONAL.items.add(Avatar.SEASONAL_9);
		SEASONAL.items.add(Avatar.SEASONAL_10);

		STANDARD.items.add(Avatar.STANDARD_58);
		STANDARD.items.add(Avatar.STANDARD_59);
		STANDARD.items.add(Avatar.STANDARD_60);
		STANDARD.items.add(Avatar.STANDARD_61);
		LEVEL.items.add(Avatar.LEVEL_76);
		LEVEL.items.add(Avatar.LEVEL_77);
		FLAG.items.add(Avatar.FLAG_96);
		LEVEL.items.add(Avatar.LEVEL_78);
		LEVEL.items.add(Avatar.LEVEL_79);

		LEVEL.items.add(Avatar.LEVEL_80);
		LEVEL.items.add(Avatar.LEVEL_81);
		LEVEL.items.add(Avatar.LEVEL_82);
		LEVEL.items.add(Avatar.LEVEL_83);
		LEVEL.items.add(Avatar.LEVEL_84);

		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_7);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_8);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_9);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_10);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_11);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_12);
		PLASMA.items.add(Avatar.PLASMA_1);
		PLASMA.items.add(Avatar.PLASMA_2);
		PLASMA.items.add(Avatar.PLASMA_3);
		PLASMA.items.add(Avatar.PLASMA_4);
		PLASMA.items.add(Avatar.PLASMA_5);
		PLASMA.items.add(Avatar.PLASMA_6);

		PLASMA.items.add(Avatar.PLASMA_7);
		PLASMA.items.add(Avatar.PLASMA_8);
		PLASMA.items.add(Avatar.PLASMA_9);
		PLASMA.items.add(Avatar.PLASMA_10);
		PLASMA.items.add(Avatar.PLASMA_11);
		PLASMA.items.add(Avatar.PLASMA_12);
		PLASMA.items.add(Avatar.PLASMA_13);
		PLASMA.items.add(Avatar.PLASMA_14);
		STANDARD.items.add(Avatar.STANDARD_62);
		PLASMA.items.add(Avatar.PLASMA_15);
		PLASMA.items.add(Avatar.PLASMA_16);
		PLASMA.items.add(Avatar.PLASMA_17);

		PLASMA.items.add(Avatar.PLASMA_18);
		PLASMA.items.add(Avatar.PLASMA_19);
		PLASMA.items.add(Avatar.PLASMA_20);
		PLASMA.items.add(Avatar.PLASMA_21);
		PLASMA.items.add(Avatar.PLASMA_22);
		PLASMA.items.add(Avatar.PLASMA_23);

		PLASMA.items.add(Avatar.PLASMA_24);
		PLASMA.items.add(Avatar.PLASMA_25);
		PLASMA.items.add(Avatar.PLASMA_26);
		PLASMA.items.add(Avatar.PLASMA_27);
		PLASMA.items.add(Avatar.PLASMA_28);
		PLASMA.items.add(Avatar.PLASMA_29);

		PLASMA.items.add(Avatar.PLASMA_30);
		PLASMA.items.add(Avatar.PLASMA_31);
		PLASMA.items.add(Avatar.PLASMA_32);

		SEASONAL.items.add(Avatar.SEASONAL_11);
		SEASONAL.items.add(Avatar.SEASONAL_12);
		SEASONAL.items.add(Avatar.SEASONAL_13);
		SEASONAL.items.add(Avatar.SEASONAL_14);
		SEASONAL.items.add(Avatar.SEASONAL_15);
		SEASONAL.items.add(Avatar.SEASONAL_16);

		STANDARD.items.add(Avatar.STANDARD_63);
		STANDARD.items.add(Avatar.STANDARD_64);
		SEASONAL.items.add(Avatar.SEASONAL_17);
		SEASONAL.items.add(Avatar.SEASONAL_18);
		SEASONAL.items.add(Avatar.SEASONAL_19);
		SEASONAL.items.add(Avatar.SEASONAL_20);
		SEASONAL.items.add(Avatar.SEASONAL_21);
		SEASONAL.items.add(Avatar.SEASONAL_22);
		SEASONAL.items.add(Avatar.SEASONAL_23);

		PLASMA.items.add(Avatar.PLASMA_33);
		PLASMA.items.add(Avatar.PLASMA_34);
		PLASMA.items.add(Avatar.PLASMA_35);
		PLASMA.items.add(Avatar.PLASMA_36);
		PLASMA.items.add(Avatar.PLASMA_37);
		STANDARD.items.add(Avatar.STANDARD_65);
		LEVEL.items.add(Avatar.LEVEL_85);
		STANDARD.items.add(Avatar.STANDARD_66);
		STANDARD.items.add(Avatar.STANDARD_67);
		STANDARD.items.add(Avatar.STANDARD_68);
		STANDARD.items.add(Avatar.STANDARD_69);
		STANDARD.items.add(Avatar.STANDARD_70);
		STANDARD.items.add(Avatar.STANDARD_71);
		STANDARD.items.add(Avatar.STANDARD_72);
		STANDARD.items.add(Avatar.STANDARD_73);
		STANDARD.items.add(Avatar.STANDARD_74);
		STANDARD.items.add(Avatar.STANDARD_75);
		STANDARD.items.add(Avatar.STANDARD_76);
		STANDARD.items.add(Avatar.STANDARD_77);
		STANDARD.items.add(Avatar.STANDARD_78);
		STANDARD.items.add(Avatar.STANDARD_79);

		PLASMA.items.add(Avatar.PLASMA_38);
		PLASMA.items.add(Avatar.PLASMA_39);
		FLAG.items.add(Avatar.FLAG_97);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_13);
		LEVEL.items.add(Avatar.LEVEL_86);
		STANDARD.items.add(Avatar.STANDARD_80);
		FLAG.items.add(Avatar.FLAG_98);
		LEVEL.items.add(Avatar.LEVEL_87);
		LEVEL.items.add(Avatar.LEVEL_88);
		LEVEL.items.add(Avatar.LEVEL_89);
		LEVEL.items.add(Avatar.LEVEL_90);

		SEASONAL.items.add(Avatar.SEASONAL_24);
		SEASONAL.items.add(Avatar.SEASONAL_25);
		SEASONAL.items.add(Avatar.SEASONAL_26);
		SEASONAL.items.add(Avatar.SEASONAL_27);
		SEASONAL.items.add(Avatar.SEASONAL_28);
		SEASONAL.items.add(Avatar.SEASONAL_29);
		SEASONAL.items.add(Avatar.SEASONAL_30);
		SEASONAL.items.add(Avatar.SEASONAL_31);
		SEASONAL.items.add(Avatar.SEASONAL_32);
		SEASONAL.items.add(Avatar.SEASONAL_33);
		SEASONAL.items.add(Avatar.SEASONAL_34);
		SEASONAL.items.add(Avatar.SEASONAL_35);
		SEASONAL.items.add(Avatar.SEASONAL_36);
		SEASONAL.items.add(Avatar.SEASONAL_37);
		SEASONAL.items.add(Avatar.SEASONAL_38);

		LEVEL.items.add(Avatar.LEVEL_91);
		LEVEL.items.add(Avatar.LEVEL_92);
		LEVEL.items.add(Avatar.LEVEL_93);
		LEVEL.items.add(Avatar.LEVEL_94);

		PLASMA.items.add(Avatar.PLASMA_40);
		PLASMA.items.add(Avatar.PLASMA_41);
		PLASMA.items.add(Avatar.PLASMA_42);
		PLASMA.items.add(Avatar.PLASMA_43);

		SEASONAL.items.add(Avatar.SEASONAL_39);
		SEASONAL.items.add(Avatar.SEASONAL_40);
		SEASONAL.items.add(Avatar.SEASONAL_41);
		SEASONAL.items.add(Avatar.SEASONAL_42);
		SEASONAL.items.add(Avatar.SEASONAL_43);

		PLASMA.items.add(Avatar.PLASMA_44);
		PLASMA.items.add(Avatar.PLASMA_45);
		PLASMA.items.add(Avatar.PLASMA_46);
		PLASMA.items.add(Avatar.PLASMA_47);
		PLASMA.items.add(Avatar.PLASMA_48);

		LEVEL.items.add(Avatar.LEVEL_95);
		LEVEL.items.add(Avatar.LEVEL_96);
		FLAG.items.add(Avatar.FLAG_99);
		LEVEL.items.add(Avatar.LEVEL_97);
		LEVEL.items.add(Avatar.LEVEL_98);
		LEVEL.items.add(Avatar.LEVEL_99);
		LEVEL.items.add(Avatar.LEVEL_100);
		LEVEL.items.add(Avatar.LEVEL_101);
		TUBER.items.add(Avatar.TUBER_1);

		STANDARD.items.add(Avatar.STANDARD_81);
		PLASMA.items.add(Avatar.PLASMA_49);
		PLASMA.items.add(Avatar.PLASMA_50);
		PLASMA.items.add(Avatar.PLASMA_51);
		PLASMA.items.add(Avatar.PLASMA_52);
		PLASMA.items.add(Avatar.PLASMA_53);

		SEASONAL.items.add(Avatar.SEASONAL_44);
		SEASONAL.items.add(Avatar.SEASONAL_45);
		SEASONAL.items.add(Avatar.SEASONAL_46);
		SEASONAL.items.add(Avatar.SEASONAL_47);
		SEASONAL.items.add(Avatar.SEASONAL_48);

		LEVEL.items.add(Avatar.LEVEL_102);
		LEVEL.items.add(Avatar.LEVEL_103);
		LEVEL.items.add(Avatar.LEVEL_104);

		PLASMA.items.add(Avatar.PLASMA_54);
		PLASMA.items.add(Avatar.PLASMA_55);
		PLASMA.items.add(Avatar.PLASMA_56);

		SEASONAL.items.add(Avatar.SEASONAL_49);
		SEASONAL.items.add(Avatar.SEASONAL_50);
		SEASONAL.items.add(Avatar.SEASONAL_51);
		SEASONAL.items.add(Avatar.SEASONAL_52);
		SEASONAL.items.add(Avatar.SEASONAL_53);
		FLAG.items.add(Avatar.FLAG_100);

		LEVEL.items.add(Avatar.LEVEL_105);
		LEVEL.items.add(Avatar.LEVEL_106);
		LEVEL.items.add(Avatar.LEVEL_107);

		PLASMA.items.add(Avatar.PLASMA_57);
		PLASMA.items.add(Avatar.PLASMA_58);
		PLASMA.items.add(Avatar.PLASMA_59);

		SEASONAL.items.add(Avatar.SEASONAL_54);
		SEASONAL.items.add(Avatar.SEASONAL_55);
		SEASONAL.items.add(Avatar.SEASONAL_56);
		SEASONAL.items.add(Avatar.SEASONAL_57);
		SEASONAL.items.add(Avatar.SEASONAL_58);

		SEASONAL.items.add(Avatar.SEASONAL_59);
		SEASONAL.items.add(Avatar.SEASONAL_60);
		SEASONAL.items.add(Avatar.SEASONAL_61);
		SEASONAL.items.add(Avatar.SEASONAL_62);
		SEASONAL.items.add(Avatar.SEASONAL_63);

		LEVEL.items.add(Avatar.LEVEL_108);
		LEVEL.items.add(Avatar.LEVEL_109);
		LEVEL.items.add(Avatar.LEVEL_110);

		PLASMA.items.add(Avatar.PLASMA_60);
		PLASMA.items.add(Avatar.PLASMA_61);
		PLASMA.items.add(Avatar.PLASMA_62);

		STANDARD.items.add(Avatar.STANDARD_82);
		STANDARD.items.add(Avatar.STANDARD_83);
		STANDARD.items.add(Avatar.STANDARD_84);
		FLAG.items.add(Avatar.FLAG_101);
		FLAG.items.add(Avatar.FLAG_102);

		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_14);
		STANDARD.items.add(Avatar.STANDARD_85);
		STANDARD.items.add(Avatar.STANDARD_86);
		STANDARD.items.add(Avatar.STANDARD_87);
		STANDARD.items.add(Avatar.STANDARD_88);
		STANDARD.items.add(Avatar.STANDARD_89);

		LEVEL.items.add(Avatar.LEVEL_111);
		LEVEL.items.add(Avatar.LEVEL_112);
		LEVEL.items.add(Avatar.LEVEL_113);
		LEVEL.items.add(Avatar.LEVEL_114);
		LEVEL.items.add(Avatar.LEVEL_115);

		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_15);
		LEVEL.items.add(Avatar.LEVEL_116);
		PLASMA.items.add(Avatar.PLASMA_63);
		STANDARD.items.add(Avatar.STANDARD_90);

		TUBER.items.add(Avatar.TUBER_2);
		TUBER.items.add(Avatar.TUBER_3);
		TUBER.items.add(Avatar.TUBER_4);
		TUBER.items.add(Avatar.TUBER_5);
		TUBER.items.add(Avatar.TUBER_6);
		TUBER.items.add(Avatar.TUBER_7);

		STANDARD.items.add(Avatar.STANDARD_91);
		STANDARD.items.add(Avatar.STANDARD_92);
		TUBER.items.add(Avatar.TUBER_8);
		FLAG.items.add(Avatar.FLAG_103);
		LEVEL.items.add(Avatar.LEVEL_117);
		LEVEL.items.add(Avatar.LEVEL_118);
		LEVEL.items.add(Avatar.LEVEL_119);

		PLASMA.items.add(Avatar.PLASMA_64);
		PLASMA.items.add(Avatar.PLASMA_65);
		PLASMA.items.add(Avatar.PLASMA_66);
		TUBER.items.add(Avatar.TUBER_9);
		TUBER.items.add(Avatar.TUBER_10);
		TUBER.items.add(Avatar.TUBER_11);
		TUBER.items.add(Avatar.TUBER_12);
		STANDARD.items.add(Avatar.STANDARD_93);
		STANDARD.items.add(Avatar.STANDARD_94);
		STANDARD.items.add(Avatar.STANDARD_95);
		STANDARD.items.add(Avatar.STANDARD_96);
		STANDARD.items.add(Avatar.STANDARD_97);
		STANDARD.items.add(Avatar.STANDARD_98);

		LEVEL.items.add(Avatar.LEVEL_120);
		LEVEL.items.add(Avatar.LEVEL_121);
		LEVEL.items.add(Avatar.LEVEL_122);
		LEVEL.items.add(Avatar.LEVEL_123);
		LEVEL.items.add(Avatar.LEVEL_124);
		LEVEL.items.add(Avatar.LEVEL_125);
		LEVEL.items.add(Avatar.LEVEL_126);
		LEVEL.items.add(Avatar.LEVEL_127);
		LEVEL.items.add(Avatar.LEVEL_128);
		LEVEL.items.add(Avatar.LEVEL_129);

		STANDARD.items.add(Avatar.STANDARD_99);
		STANDARD.items.add(Avatar.STANDARD_100);

		TUBER.items.add(Avatar.TUBER_13);
		LEVEL.items.add(Avatar.LEVEL_130);
		LEVEL.items.add(Avatar.LEVEL_131);
		LEVEL.items.add(Avatar.LEVEL_132);
		LEVEL.items.add(Avatar.LEVEL_133);
		LEVEL.items.add(Avatar.LEVEL_134);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_16);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_17);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_18);
		STANDARD.items.add(Avatar.STANDARD_101);
		TUBER.items.add(Avatar.TUBER_14);

		TUBER.items.add(Avatar.TUBER_15);
		TUBER.items.add(Avatar.TUBER_16);
		TUBER.items.add(Avatar.TUBER_17);
		LEVEL.items.add(Avatar.LEVEL_135);
		LEVEL.items.add(Avatar.LEVEL_136);
		LEVEL.items.add(Avatar.LEVEL_137);
		LEVEL.items.add(Avatar.LEVEL_138);
		LEVEL.items.add(Avatar.LEVEL_139);
		TUBER.items.add(Avatar.TUBER_18);

		PLASMA.items.add(Avatar.PLASMA_67);
		PLASMA.items.add(Avatar.PLASMA_68);
		PLASMA.items.add(Avatar.PLASMA_69);
		LEVEL.items.add(Avatar.LEVEL_140);
		LEVEL.items.add(Avatar.LEVEL_141);
		LEVEL.items.add(Avatar.LEVEL_142);
		LEVEL.items.add(Avatar.LEVEL_143);
		LEVEL.items.add(Avatar.LEVEL_144);
		LEVEL.items.add(Avatar.LEVEL_145);
		LEVEL.items.add(Avatar.LEVEL_146);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_19);
		LEVEL.items.add(Avatar.LEVEL_147);
		LEVEL.items.add(Avatar.LEVEL_148);
		LEVEL.items.add(Avatar.LEVEL_149);
		STANDARD.items.add(Avatar.STANDARD_102);
		TUBER.items.add(Avatar.TUBER_19);
		TUBER.items.add(Avatar.TUBER_20);
		LEVEL.items.add(Avatar.LEVEL_150);
		PLASMA.items.add(Avatar.PLASMA_70);
		LEVEL.items.add(Avatar.LEVEL_151);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_20);

		PLASMA.items.add(Avatar.PLASMA_71);

		STANDARD.items.add(Avatar.STANDARD_103);
		STANDARD.items.add(Avatar.STANDARD_104);
		LEVEL.items.add(Avatar.LEVEL_152);
		LEVEL.items.add(Avatar.LEVEL_153);
		LEVEL.items.add(Avatar.LEVEL_154);
		LEVEL.items.add(Avatar.LEVEL_155);
		LEVEL.items.add(Avatar.LEVEL_156);
		LEVEL.items.add(Avatar.LEVEL_157);
		LEVEL.items.add(Avatar.LEVEL_158);
		LEVEL.items.add(Avatar.LEVEL_159);
		PLASMA.items.add(Avatar.PLASMA_72);

		LEVEL.items.add(Avatar.LEVEL_160);
		FLAG.items.add(Avatar.FLAG_104);
		PLASMA.items.add(Avatar.PLASMA_73);
		LEVEL.items.add(Avatar.LEVEL_161);
		LEVEL.items.add(Avatar.LEVEL_162);
		LEVEL.items.add(Avatar.LEVEL_163);
		LEVEL.items.add(Avatar.LEVEL_164);
		LEVEL.items.add(Avatar.LEVEL_165);
		LEVEL.items.add(Avatar.LEVEL_166);
		PLASMA.items.add(Avatar.PLASMA_74);
		LEVEL.items.add(Avatar.LEVEL_167);
		LEVEL.items.add(Avatar.LEVEL_168);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_21);
		PLASMA.items.add(Avatar.PLASMA_75);
		LEVEL.items.add(Avatar.LEVEL_169);
		LEVEL.items.add(Avatar.LEVEL_170);
		LEVEL.items.add(Avatar.LEVEL_171);
		LEVEL.items.add(Avatar.LEVEL_172);
		LEVEL.items.add(Avatar.LEVEL_173);
		PLASMA.items.add(Avatar.PLASMA_76);
		PLASMA.items.add(Avatar.PLASMA_77);
		LEVEL.items.add(Avatar.LEVEL_174);
		LEVEL.items.add(Avatar.LEVEL_175);
		LEVEL.items.add(Avatar.LEVEL_176);
		LEVEL.items.add(Avatar.LEVEL_177);
		LEVEL.items.add(Avatar.LEVEL_178);
		TUBER.items.add(Avatar.TUBER_21);
		LEVEL.items.add(Avatar.LEVEL_179);
		LEVEL.items.add(Avatar.LEVEL_180);
		LEVEL.items.add(Avatar.LEVEL_181);
		LEVEL.items.add(Avatar.LEVEL_182);
		LEVEL.items.add(Avatar.LEVEL_183);
		LEVEL.items.add(Avatar.LEVEL_184);
		LEVEL.items.add(Avatar.LEVEL_185);
		PLASMA.items.add(Avatar.PLASMA_78);
		PLASMA.items.add(Avatar.PLASMA_79);
		LEVEL.items.add(Avatar.LEVEL_186);
		STANDARD.items.add(Avatar.STANDARD_105);
		LEVEL.items.add(Avatar.LEVEL_187);
		LEVEL.items.add(Avatar.LEVEL_188);
		LEVEL.items.add(Avatar.LEVEL_189);
		LEVEL.items.add(Avatar.LEVEL_190);
		LEVEL.items.add(Avatar.LEVEL_191);
		LEVEL.items.add(Avatar.LEVEL_192);
		PLASMA.items.add(Avatar.PLASMA_80);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_22);

		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_23);

		TUBER.items.add(Avatar.TUBER_22);
		LEVEL.items.add(Avatar.LEVEL_193);
		LEVEL.items.add(Avatar.LEVEL_194);
		LEVEL.items.add(Avatar.LEVEL_195);
		LEVEL.items.add(Avatar.LEVEL_196);
		LEVEL.items.add(Avatar.LEVEL_197);
		STANDARD.items.add(Avatar.STANDARD_106);
		PLASMA.items.add(Avatar.PLASMA_81);
		LEVEL.items.add(Avatar.LEVEL_198);
		LEVEL.items.add(Avatar.LEVEL_199);
		LEVEL.items.add(Avatar.LEVEL_200);
		LEVEL.items.add(Avatar.LEVEL_201);
		LEVEL.items.add(Avatar.LEVEL_202);
		LEVEL.items.add(Avatar.LEVEL_203);
		LEVEL.items.add(Avatar.LEVEL_204);
		LEVEL.items.add(Avatar.LEVEL_205);
		LEVEL.items.add(Avatar.LEVEL_206);
		LEVEL.items.add(Avatar.LEVEL_207);
		LEVEL.items.add(Avatar.LEVEL_208);
		LEVEL.items.add(Avatar.LEVEL_209);
		LEVEL.items.add(Avatar.LEVEL_210);
		LEVEL.items.add(Avatar.LEVEL_211);
		LEVEL.items.add(Avatar.LEVEL_212);
		LEVEL.items.add(Avatar.LEVEL_213);
		LEVEL.items.add(Avatar.LEVEL_214);
		LEVEL.items.add(Avatar.LEVEL_215);
		LEVEL.items.add(Avatar.LEVEL_216);
		LEVEL.items.add(Avatar.LEVEL_217);
		LEVEL.items.add(Avatar.LEVEL_218);
		LEVEL.items.add(Avatar.LEVEL_219);
		LEVEL.items.add(Avatar.LEVEL_220);
		LEVEL.items.add(Avatar.LEVEL_221);
		LEVEL.items.add(Avatar.LEVEL_222);
		LEVEL.items.add(Avatar.LEVEL_223);
		SEASONAL.items.add(Avatar.SEASONAL_64);
		LEVEL.items.add(Avatar.LEVEL_224);
		SEASONAL.items.add(Avatar.SEASONAL_65);
		LEVEL.items.add(Avatar.LEVEL_225);
		SEASONAL.items.add(Avatar.SEASONAL_66);
		LEVEL.items.add(Avatar.LEVEL_226);
		LEVEL.items.add(Avatar.LEVEL_227);
		LEVEL.items.add(Avatar.LEVEL_228);
		TUBER.items.add(Avatar.TUBER_23);
		SEASONAL.items.add(Avatar.SEASONAL_67);
		SEASONAL.items.add(Avatar.SEASONAL_68);
		FLAG.items.add(Avatar.FLAG_105);
		LEVEL.items.add(Avatar.LEVEL_229);
		LEVEL.items.add(Avatar.LEVEL_230);
		LEVEL.items.add(Avatar.LEVEL_231);

		// Picks the list that receives the advent avatars. seasonDay 0 or above selects
		// CHRISTMAS_ADVENT, and any negative day selects PLASMA. Example: at seasonDay 3, ADVENT_1
		// to ADVENT_27 fill CHRISTMAS_ADVENT. At seasonDay -1 they are appended to PLASMA after
		// PLASMA_81 and ahead of PLASMA_82, which is added later.
		List<Avatar> holidayItemsList;

		if (SeasonManager.seasonDay >= 0)
			holidayItemsList = CHRISTMAS_ADVENT.items;
		else
			holidayItemsList = PLASMA.items;

		// Every one of these 27 additions goes through the chosen reference, so exactly one of the
		// two lists receives the advent avatars on each build.
		holidayItemsList.add(Avatar.ADVENT_1);
		holidayItemsList.add(Avatar.ADVENT_2);
		holidayItemsList.add(Avatar.ADVENT_3);
		holidayItemsList.add(Avatar.ADVENT_4);
		holidayItemsList.add(Avatar.ADVENT_5);
		holidayItemsList.add(Avatar.ADVENT_6);
		holidayItemsList.add(Avatar.ADVENT_7);
		holidayItemsList.add(Avatar.ADVENT_8);
		holidayItemsList.add(Avatar.ADVENT_9);
		holidayItemsList.add(Avatar.ADVENT_10);
		holidayItemsList.add(Avatar.ADVENT_11);
		holidayItemsList.add(Avatar.ADVENT_12);
		holidayItemsList.add(Avatar.ADVENT_13);
		holidayItemsList.add(Avatar.ADVENT_14);
		holidayItemsList.add(Avatar.ADVENT_15);
		holidayItemsList.add(Avatar.ADVENT_16);
		holidayItemsList.add(Avatar.ADVENT_17);
		holidayItemsList.add(Avatar.ADVENT_18);
		holidayItemsList.add(Avatar.ADVENT_19);
		holidayItemsList.add(Avatar.ADVENT_20);
		holidayItemsList.add(Avatar.ADVENT_21);
		holidayItemsList.add(Avatar.ADVENT_22);
		holidayItemsList.add(Avatar.ADVENT_23);
		holidayItemsList.add(Avatar.ADVENT_24);
		holidayItemsList.add(Avatar.ADVENT_25);
		holidayItemsList.add(Avatar.ADVENT_26);
		holidayItemsList.add(Avatar.ADVENT_27);

		// From here on the additions go to fixed categories again, whatever the season.
		STANDARD.items.add(Avatar.STANDARD_107);
		LEVEL.items.add(Avatar.LEVEL_232);
		LEVEL.items.add(Avatar.LEVEL_233);
		LEVEL.items.add(Avatar.LEVEL_234);
		LEVEL.items.add(Avatar.LEVEL_235);
		LEVEL.items.add(Avatar.LEVEL_236);
		SPECIAL_THANKS.items.add(Avatar.SPECIAL_THANKS_1);
		SPECIAL_THANKS.items.add(Avatar.SPECIAL_THANKS_2);
		TUBER.items.add(Avatar.TUBER_24);
		LEVEL.items.add(Avatar.LEVEL_237);
		LEVEL.items.add(Avatar.LEVEL_238);
		LEVEL.items.add(Avatar.LEVEL_239);
		LEVEL.items.add(Avatar.LEVEL_240);
		LEVEL.items.add(Avatar.LEVEL_241);
		SPECIAL_THANKS.items.add(Avatar.SPECIAL_THANKS_3);
		SPECIAL_THANKS.items.add(Avatar.SPECIAL_THANKS_4);
		LEVEL.items.add(Avatar.LEVEL_242);
		LEVEL.items.add(Avatar.LEVEL_243);
		LEVEL.items.add(Avatar.LEVEL_244);
		LEVEL.items.add(Avatar.LEVEL_245);
		LEVEL.items.add(Avatar.LEVEL_246);
		SPECIAL_THANKS.items.add(Avatar.SPECIAL_THANKS_5);
		LEVEL.items.add(Avatar.LEVEL_247);
		LEVEL.items.add(Avatar.LEVEL_248);
		LEVEL.items.add(Avatar.LEVEL_249);
		LEVEL.items.add(Avatar.LEVEL_250);
		LEVEL.items.add(Avatar.LEVEL_251);
		LEVEL.items.add(Avatar.LEVEL_252);
		SEASONAL.items.add(Avatar.SEASONAL_69);
		LEVEL.items.add(Avatar.LEVEL_253);
		LEVEL.items.add(Avatar.LEVEL_254);
		LEVEL.items.add(Avatar.LEVEL_255);
		LEVEL.items.add(Avatar.LEVEL_256);
		LEVEL.items.add(Avatar.LEVEL_257);
		LEVEL.items.add(Avatar.LEVEL_258);
		LEVEL.items.add(Avatar.LEVEL_259);
		LEVEL.items.add(Avatar.LEVEL_260);
		LEVEL.items.add(Avatar.LEVEL_261);
		LEVEL.items.add(Avatar.LEVEL_262);
		LEVEL.items.add(Avatar.LEVEL_263);
		LEVEL.items.add(Avatar.LEVEL_264);
		LEVEL.items.add(Avatar.LEVEL_265);
		FLAG.items.add(Avatar.FLAG_106);
		LEVEL.items.add(Avatar.LEVEL_266);
		LEVEL.items.add(Avatar.LEVEL_267);
		LEVEL.items.add(Avatar.LEVEL_268);
		LEVEL.items.add(Avatar.LEVEL_269);
		STANDARD.items.add(Avatar.STANDARD_108);
		LEVEL.items.add(Avatar.LEVEL_270);
		LEVEL.items.add(Avatar.LEVEL_271);
		LEVEL.items.add(Avatar.LEVEL_272);
		LEVEL.items.add(Avatar.LEVEL_273);
		LEVEL.items.add(Avatar.LEVEL_274);
		LEVEL.items.add(Avatar.LEVEL_275);
		LEVEL.items.add(Avatar.LEVEL_276);
		LEVEL.items.add(Avatar.LEVEL_277);

		PLASMA.items.add(Avatar.PLASMA_82);

		LEVEL.items.add(Avatar.LEVEL_278);
		LEVEL.items.add(Avatar.LEVEL_279);
		LEVEL.items.add(Avatar.LEVEL_280);
		LEVEL.items.add(Avatar.LEVEL_281);
		LEVEL.items.add(Avatar.LEVEL_282);
		LEVEL.items.add(Avatar.LEVEL_283);
		LEVEL.items.add(Avatar.LEVEL_284);
		LEVEL.items.add(Avatar.LEVEL_285);
		LEVEL.items.add(Avatar.LEVEL_286);
		LEVEL.items.add(Avatar.LEVEL_287);
		STANDARD.items.add(Avatar.STANDARD_109);
		LEVEL.items.add(Avatar.LEVEL_288);
		LEVEL.items.add(Avatar.LEVEL_289);
		LEVEL.items.add(Avatar.LEVEL_290);
		LEVEL.items.add(Avatar.LEVEL_291);
		LEVEL.items.add(Avatar.LEVEL_292);
		LEVEL.items.add(Avatar.LEVEL_293);
		STANDARD.items.add(Avatar.STANDARD_110);
		LEVEL.items.add(Avatar.LEVEL_294);
		LEVEL.items.add(Avatar.LEVEL_295);
		SPECIAL_THANKS.items.add(Avatar.SPECIAL_THANKS_6);
		TUBER.items.add(Avatar.TUBER_25);
		LEVEL.items.add(Avatar.LEVEL_296);
		LEVEL.items.add(Avatar.LEVEL_297);
		LEVEL.items.add(Avatar.LEVEL_298);
		LEVEL.items.add(Avatar.LEVEL_299);
		STANDARD.items.add(Avatar.STANDARD_111);
		PLASMA.items.add(Avatar.PLASMA_83);
		LEVEL.items.add(Avatar.LEVEL_300);
		LEVEL.items.add(Avatar.LEVEL_301);
		LEVEL.items.add(Avatar.LEVEL_302);
		LEVEL.items.add(Avatar.LEVEL_303);
		LEVEL.items.add(Avatar.LEVEL_304);
		LEVEL.items.add(Avatar.LEVEL_305);
		STANDARD.items.add(Avatar.STANDARD_112);
		LEVEL.items.add(Avatar.LEVEL_306);
		LEVEL.items.add(Avatar.LEVEL_307);
		LEVEL.items.add(Avatar.LEVEL_308);
		// PACK receives its avatars in three blocks, here and further down. compareOrdinal then
		// reorders them by type ordinal when sortItems runs.
		PACK.items.add(Avatar.PACK_1);
		PACK.items.add(Avatar.PACK_2);
		PACK.items.add(Avatar.PACK_3);
		PACK.items.add(Avatar.PACK_4);
		PACK.items.add(Avatar.PACK_5);
		LEVEL.items.add(Avatar.LEVEL_309);
		LEVEL.items.add(Avatar.LEVEL_310);
		LEVEL.items.add(Avatar.LEVEL_311);
		LEVEL.items.add(Avatar.LEVEL_312);
		STANDARD.items.add(Avatar.STANDARD_113);
		LEVEL.items.add(Avatar.LEVEL_313);
		LEVEL.items.add(Avatar.LEVEL_314);
		LEVEL.items.add(Avatar.LEVEL_315);
		LEVEL.items.add(Avatar.LEVEL_316);
		LEVEL.items.add(Avatar.LEVEL_317);
		STANDARD.items.add(Avatar.STANDARD_114);
		LEVEL.items.add(Avatar.LEVEL_318);
		LEVEL.items.add(Avatar.LEVEL_319);
		LEVEL.items.add(Avatar.LEVEL_320);
		LEVEL.items.add(Avatar.LEVEL_321);
		PACK.items.add(Avatar.PACK_6);
		PACK.items.add(Avatar.PACK_7);
		PACK.items.add(Avatar.PACK_8);
		PACK.items.add(Avatar.PACK_9);
		PACK.items.add(Avatar.PACK_10);
		STANDARD.items.add(Avatar.STANDARD_115);
		LEVEL.items.add(Avatar.LEVEL_322);
		LEVEL.items.add(Avatar.LEVEL_323);
		LEVEL.items.add(Avatar.LEVEL_324);
		STANDARD.items.add(Avatar.STANDARD_116);
		STANDARD.items.add(Avatar.STANDARD_117);
		STANDARD.items.add(Avatar.STANDARD_118);
		STANDARD.items.add(Avatar.STANDARD_119);
		STANDARD.items.add(Avatar.STANDARD_120);
		STANDARD.items.add(Avatar.STANDARD_121);
		STANDARD.items.add(Avatar.STANDARD_122);
		STANDARD.items.add(Avatar.STANDARD_123);
		LEVEL.items.add(Avatar.LEVEL_325);
		STANDARD.items.add(Avatar.STANDARD_124);
		LEVEL.items.add(Avatar.LEVEL_326);
		LEVEL.items.add(Avatar.LEVEL_327);
		LEVEL.items.add(Avatar.LEVEL_328);
		PACK.items.add(Avatar.PACK_11);
		PACK.items.add(Avatar.PACK_12);
		PACK.items.add(Avatar.PACK_13);
		PACK.items.add(Avatar.PACK_14);
		PACK.items.add(Avatar.PACK_15);
		PACK.items.add(Avatar.PACK_16);
		STANDARD.items.add(Avatar.STANDARD_125);
		LEVEL.items.add(Avatar.LEVEL_329);
		LEVEL.items.add(Avatar.LEVEL_330);
		LEVEL.items.add(Avatar.LEVEL_331);
		LEVEL.items.add(Avatar.LEVEL_332);
		LEVEL.items.add(Avatar.LEVEL_333);
		LEVEL.items.add(Avatar.LEVEL_334);
		LEVEL.items.add(Avatar.LEVEL_335);
		STANDARD.items.add(Avatar.STANDARD_126);
		TUBER.items.add(Avatar.TUBER_26);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_24);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_25);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_26);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_27);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_28);
		LEVEL.items.add(Avatar.LEVEL_336);
		LEVEL.items.add(Avatar.LEVEL_337);
		LEVEL.items.add(Avatar.LEVEL_338);
		LEVEL.items.add(Avatar.LEVEL_339);
		LEVEL.items.add(Avatar.LEVEL_340);
		LEVEL.items.add(Avatar.LEVEL_341);
		LEVEL.items.add(Avatar.LEVEL_342);
		PLASMA.items.add(Avatar.PLASMA_84);
		LEVEL.items.add(Avatar.LEVEL_343);
		LEVEL.items.add(Avatar.LEVEL_344);
		LEVEL.items.add(Avatar.LEVEL_345);
		STANDARD.items.add(Avatar.STANDARD_127);
		STANDARD.items.add(Avatar.STANDARD_128);
		STANDARD.items.add(Avatar.STANDARD_129);
		STANDARD.items.add(Avatar.STANDARD_130);
		STANDARD.items.add(Avatar.STANDARD_131);
		STANDARD.items.add(Avatar.STANDARD_132);
		STANDARD.items.add(Avatar.STANDARD_133);
		STANDARD.items.add(Avatar.STANDARD_134);
		STANDARD.items.add(Avatar.STANDARD_135);
		STANDARD.items.add(Avatar.STANDARD_136);
		STANDARD.items.add(Avatar.STANDARD_137);
		STANDARD.items.add(Avatar.STANDARD_138);
		STANDARD.items.add(Avatar.STANDARD_139);
		STANDARD.items.add(Avatar.STANDARD_140);
		STANDARD.items.add(Avatar.STANDARD_141);
		STANDARD.items.add(Avatar.STANDARD_142);
		STANDARD.items.add(Avatar.STANDARD_143);
		STANDARD.items.add(Avatar.STANDARD_144);
		STANDARD.items.add(Avatar.STANDARD_145);
		STANDARD.items.add(Avatar.STANDARD_146);
		STANDARD.items.add(Avatar.STANDARD_147);
		STANDARD.items.add(Avatar.STANDARD_148);
		STANDARD.items.add(Avatar.STANDARD_149);
		STANDARD.items.add(Avatar.STANDARD_150);
		STANDARD.items.add(Avatar.STANDARD_151);
		STANDARD.items.add(Avatar.STANDARD_152);
		STANDARD.items.add(Avatar.STANDARD_153);
		STANDARD.items.add(Avatar.STANDARD_154);
		STANDARD.items.add(Avatar.STANDARD_155);
		STANDARD.items.add(Avatar.STANDARD_156);
		LEVEL.items.add(Avatar.LEVEL_346);
		LEVEL.items.add(Avatar.LEVEL_347);
		LEVEL.items.add(Avatar.LEVEL_348);
		LEVEL.items.add(Avatar.LEVEL_349);
		LEVEL.items.add(Avatar.LEVEL_350);
		LEVEL.items.add(Avatar.LEVEL_351);
		LEVEL.items.add(Avatar.LEVEL_352);
		LEVEL.items.add(Avatar.LEVEL_353);
		LEVEL.items.add(Avatar.LEVEL_354);
		LEVEL.items.add(Avatar.LEVEL_355);
		STANDARD.items.add(Avatar.STANDARD_157);
		STANDARD.items.add(Avatar.STANDARD_158);
		STANDARD.items.add(Avatar.STANDARD_159);
		STANDARD.items.add(Avatar.STANDARD_160);
		STANDARD.items.add(Avatar.STANDARD_161);
		STANDARD.items.add(Avatar.STANDARD_162);
		STANDARD.items.add(Avatar.STANDARD_163);
		STANDARD.items.add(Avatar.STANDARD_164);
		STANDARD.items.add(Avatar.STANDARD_165);
		STANDARD.items.add(Avatar.STANDARD_166);
		STANDARD.items.add(Avatar.STANDARD_167);
		STANDARD.items.add(Avatar.STANDARD_168);
		STANDARD.items.add(Avatar.STANDARD_169);
		STANDARD.items.add(Avatar.STANDARD_170);
		STANDARD.items.add(Avatar.STANDARD_171);
		STANDARD.items.add(Avatar.STANDARD_172);
		STANDARD.items.add(Avatar.STANDARD_173);
		STANDARD.items.add(Avatar.STANDARD_174);
		STANDARD.items.add(Avatar.STANDARD_175);
		STANDARD.items.add(Avatar.STANDARD_176);
		SPECIAL_THANKS.items.add(Avatar.SPECIAL_THANKS_7);
		LEVEL.items.add(Avatar.LEVEL_356);
		LEVEL.items.add(Avatar.LEVEL_357);
		LEVEL.items.add(Avatar.LEVEL_358);
		LEVEL.items.add(Avatar.LEVEL_359);
		LEVEL.items.add(Avatar.LEVEL_360);
		STANDARD.items.add(Avatar.STANDARD_177);
		LEVEL.items.add(Avatar.LEVEL_361);
		LEVEL.items.add(Avatar.LEVEL_362);
		LEVEL.items.add(Avatar.LEVEL_363);
		LEVEL.items.add(Avatar.LEVEL_364);
		LEVEL.items.add(Avatar.LEVEL_365);
		LEVEL.items.add(Avatar.LEVEL_366);
		LEVEL.items.add(Avatar.LEVEL_367);
		LEVEL.items.add(Avatar.LEVEL_368);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_29);
		LEVEL.items.add(Avatar.LEVEL_369);
		LEVEL.items.add(Avatar.LEVEL_370);
		LEVEL.items.add(Avatar.LEVEL_371);
		STANDARD.items.add(Avatar.STANDARD_178);
		LEVEL.items.add(Avatar.LEVEL_372);
		LEVEL.items.add(Avatar.LEVEL_373);
		LEVEL.items.add(Avatar.LEVEL_374);
		LEVEL.items.add(Avatar.LEVEL_375);
		FLAG.items.add(Avatar.FLAG_107);
		LEVEL.items.add(Avatar.LEVEL_376);
		LEVEL.items.add(Avatar.LEVEL_377);
		LEVEL.items.add(Avatar.LEVEL_378);
		TUBER.items.add(Avatar.TUBER_27);
		TUBER.items.add(Avatar.TUBER_28);
		LEVEL.items.add(Avatar.LEVEL_379);
		LEVEL.items.add(Avatar.LEVEL_380);
		LEVEL.items.add(Avatar.LEVEL_381);
		LEVEL.items.add(Avatar.LEVEL_382);
		TUBER.items.add(Avatar.TUBER_29);
		TUBER.items.add(Avatar.TUBER_30);
		TUBER.items.add(Avatar.TUBER_31);
		TUBER.items.add(Avatar.TUBER_32);
		TUBER.items.add(Avatar.TUBER_33);
		LEVEL.items.add(Avatar.LEVEL_383);
		FLAG.items.add(Avatar.FLAG_108);
		TUBER.items.add(Avatar.TUBER_34);
		LEVEL.items.add(Avatar.LEVEL_384);
		STANDARD.items.add(Avatar.STANDARD_179);
		LEVEL.items.add(Avatar.LEVEL_385);
		LEVEL.items.add(Avatar.LEVEL_386);
		LEVEL.items.add(Avatar.LEVEL_387);
		LEVEL.items.add(Avatar.LEVEL_388);
		LEVEL.items.add(Avatar.LEVEL_389);
		LEVEL.items.add(Avatar.LEVEL_390);
		TUBER.items.add(Avatar.TUBER_35);
		STANDARD.items.add(Avatar.STANDARD_180);
		STANDARD.items.add(Avatar.STANDARD_181);
		LEVEL.items.add(Avatar.LEVEL_391);
		LEVEL.items.add(Avatar.LEVEL_392);
		LEVEL.items.add(Avatar.LEVEL_393);
		LEVEL.items.add(Avatar.LEVEL_394);
		LEVEL.items.add(Avatar.LEVEL_395);
		LEVEL.items.add(Avatar.LEVEL_396);
		STANDARD.items.add(Avatar.STANDARD_182);
		LEVEL.items.add(Avatar.LEVEL_397);
		LEVEL.items.add(Avatar.LEVEL_398);
		LEVEL.items.add(Avatar.LEVEL_399);
		LEVEL.items.add(Avatar.LEVEL_400);
		ACHIEVEMENT.items.add(Avatar.ACHIEVEMENT_30);
		LEVEL.items.add(Avatar.LEVEL_401);
		LEVEL.items.add(Avatar.LEVEL_402);
		LEVEL.items.add(Avatar.LEVEL_403);
		PLASMA.items.add(Avatar.PLASMA_85);
		LEVEL.items.add(Avatar.LEVEL_404);
		LEVEL.items.add(Avatar.LEVEL_405);
		LEVEL.items.add(Avatar.LEVEL_406);

		// The non-avatar categories are filled from their types' own arrays. Collections.addAll
		// appends the elements in array order. The empty choice is added first, so it heads the
		// list even before sorting, and the matching comparator also keeps it first.
		EJECT.ejectEffects.add(EjectType.NONE);
		Collections.addAll(EJECT.ejectEffects, EjectType.VALUES);

		// Hat uses lowercase none and all, while the other types use NONE and VALUES or ALL.
		HAT.hats.add(Hat.none);
		Collections.addAll(HAT.hats, Hat.all);

		PARTICLE.particles.add(ParticleType.NONE);
		Collections.addAll(PARTICLE.particles, ParticleType.VALUES);

		// PET_1 and PET_2 each get their own list with the same content, so sorting one leaves the
		// other untouched.
		PET_1.pets.add(Pet.NONE);
		Collections.addAll(PET_1.pets, Pet.BY_ID);

		PET_2.pets.add(Pet.NONE);
		Collections.addAll(PET_2.pets, Pet.BY_ID);

		// Unlike the other kinds, no separate empty entry is added first. The halo list holds
		// exactly the elements of Halo.ALL, in their array order.
		Collections.addAll(HALO.halos, Halo.ALL);

	}

	/**
	 * Rebuilds all lists only when SeasonManager.seasonDay differs from the day of the last build.
	 * Example: if the lists were built on day 5, a call on day 5 does nothing, while a call on day
	 * 6 sets version to 6 and runs populateLists. It reads seasonDay without calling
	 * refreshSeason, so it sees a new day only after the season has been refreshed. A rebuild
	 * discards any order applied by sortItems.
	 */
	public static void refreshIfVersionChanged() {
		int day = SeasonManager.seasonDay;
		if (day != version) {
			// version is updated before the rebuild, so any further call on the same day returns
			// without rebuilding.
			version = day;
			populateLists();
		}
	}

	/**
	 * Used for ACHIEVEMENT. Favorites come first, then active avatars, then the rest by type
	 * ordinal. Example: an active avatar against one of ordinal 12 gives -1073741824 - 12, which
	 * is negative, so the active avatar comes first. A favorite against an active avatar gives -1.
	 */
	private static int compareFilteredOrdinal(MainActivity main, Avatar o1, Avatar o2) {
		int p1 = o1.type.ordinal();
		int p2 = o2.type.ordinal();
		if (GameLoop.activeIds.contains(o1.type.ordinal()))
			p1 = Integer.MIN_VALUE / 2;
		if (GameLoop.activeIds.contains(o2.type.ordinal()))
			p2 = Integer.MIN_VALUE / 2;
		if (main.settings.favoriteAvatars.contains(o1))
			p1 = Integer.MIN_VALUE / 2 - 1;
		if (main.settings.favoriteAvatars.contains(o2))
			p2 = Integer.MIN_VALUE / 2 - 1;
		return p1 - p2;
	}

	/**
	 * Used for PLASMA. It ranks like compareFilteredOrdinal, but ordinary avatars are placed by
	 * their sortIndex field rather than their type ordinal. Equal sortIndex values return 0, and
	 * those avatars keep their insertion order, including the position of any advent avatars added
	 * to PLASMA.
	 */
	private static int compareSortIndex(MainActivity main, Avatar o1, Avatar o2) {
		int p1 = o1.sortIndex;
		int p2 = o2.sortIndex;
		if (GameLoop.activeIds.contains(o1.type.ordinal()))
			p1 = Integer.MIN_VALUE / 2;
		if (GameLoop.activeIds.contains(o2.type.ordinal()))
			p2 = Integer.MIN_VALUE / 2;
		if (main.settings.favoriteAvatars.contains(o1))
			p1 = Integer.MIN_VALUE / 2 - 1;
		if (main.settings.favoriteAvatars.contains(o2))
			p2 = Integer.MIN_VALUE / 2 - 1;

		return p1 - p2;
	}

	/**
	 * Used for EJECT. NONE comes first, ordinary effects follow by state, and every VDAY, XMAS or
	 * HALLOWEEN effect shares rank 1073741823 at the end. Within one rank, id decides. Unlike
	 * comparePets, HALLOWEEN items are not set apart from the other holiday items; they mix with
	 * them by id.
	 */
	private static int compareEjects(EjectType o1, EjectType o2) {
		int p1 = o1.state;
		int p2 = o2.state;
		final EjectType noEject = EjectType.NONE;

		// The NONE test comes first, so the empty choice keeps the front even if seasonOf would
		// report a holiday for it.
		if (o1 == noEject)
			p1 = Integer.MIN_VALUE / 2; //No eject always first
		else if (SeasonManager.seasonOf(o1) == Holiday.VDAY || SeasonManager.seasonOf(o1) == Holiday.XMAS || SeasonManager.seasonOf(o1) == Holiday.HALLOWEEN)
			p1 = Integer.MAX_VALUE / 2; //Holiday item last

		if (o2 == noEject)
			p2 = Integer.MIN_VALUE / 2; //No eject always first
		else if (SeasonManager.seasonOf(o2) == Holiday.VDAY || SeasonManager.seasonOf(o2) == Holiday.XMAS || SeasonManager.seasonOf(o2) == Holiday.HALLOWEEN)
			p2 = Integer.MAX_VALUE / 2; //Holiday item last

		// Example: states 2 and 5 give -3, so the first effect comes first. Two holiday effects
		// both at 1073741823 fall through to the id comparison.
		if (p1 != p2)
			return p1 - p2;

		return o1.id - o2.id;
	}

	/**
	 * Used for PARTICLE, with the same scheme as compareEjects: NONE first, then state, then all
	 * three holidays together at the end, with id breaking ties. The local named noEject holds
	 * ParticleType.NONE.
	 */
	private static int compareParticles(ParticleType o1, ParticleType o2) {
		int p1 = o1.state;
		int p2 = o2.state;
		final ParticleType noEject = ParticleType.NONE;

		if (o1 == noEject)
			p1 = Integer.MIN_VALUE / 2; //No particle always first
		else if (SeasonManager.seasonOf(o1) == Holiday.VDAY || SeasonManager.seasonOf(o1) == Holiday.XMAS || SeasonManager.seasonOf(o1) == Holiday.HALLOWEEN)
			p1 = Integer.MAX_VALUE / 2; //Holiday item last

		if (o2 == noEject)
			p2 = Integer.MIN_VALUE / 2; //No particle always first
		else if (SeasonManager.seasonOf(o2) == Holiday.VDAY || SeasonManager.seasonOf(o2) == Holiday.XMAS || SeasonManager.seasonOf(o2) == Holiday.HALLOWEEN)
			p2 = Integer.MAX_VALUE / 2; //Holiday item last

		if (p1 != p2)
			return p1 - p2;

		return o1.id - o2.id;
	}

	/**
	 * Used for HALO. Halo.NONE comes first, wherever it sits in Halo.ALL, then halos by their
	 * order field, then holiday halos at 1073741823, with id breaking ties.
	 */
	private static int compareHalos(Halo o1, Halo o2) {
		int p1 = o1.order;
		int p2 = o2.order;
		final Halo noHalo = Halo.NONE;

		if (o1 == noHalo)
			p1 = Integer.MIN_VALUE / 2; //No halo always first
		else if (SeasonManager.seasonOf(o1) == Holiday.VDAY || SeasonManager.seasonOf(o1) == Holiday.XMAS || SeasonManager.seasonOf(o1) == Holiday.HALLOWEEN)
			p1 = Integer.MAX_VALUE / 2; //Holiday item last

		if (o2 == noHalo)
			p2 = Integer.MIN_VALUE / 2; //No halo always first
		else if (SeasonManager.seasonOf(o2) == Holiday.VDAY || SeasonManager.seasonOf(o2) == Holiday.XMAS || SeasonManager.seasonOf(o2) == Holiday.HALLOWEEN)
			p2 = Integer.MAX_VALUE / 2; //Holiday item last

		if (p1 != p2)
			return p1 - p2;

		return o1.id - o2.id;
	}

	/**
	 * Used for HAT. Hat.none comes first, then hats by priority, then VDAY, XMAS and HALLOWEEN
	 * hats at the end. Ties are broken by index rather than by id.
	 */
	private static int compareHats(Hat o1, Hat o2) {
		int p1 = o1.priority;
		int p2 = o2.priority;
		final Hat noHat = Hat.none;

		if (o1 == noHat)
			p1 = Integer.MIN_VALUE / 2; //No hat always first
		else if (SeasonManager.seasonOf(o1) == Holiday.VDAY || SeasonManager.seasonOf(o1) == Holiday.XMAS || SeasonManager.seasonOf(o1) == Holiday.HALLOWEEN)
			p1 = Integer.MAX_VALUE / 2; //Holiday item last

		if (o2 == noHat)
			p2 = Integer.MIN_VALUE / 2; //No hat always first
		else if (SeasonManager.seasonOf(o2) == Holiday.VDAY || SeasonManager.seasonOf(o2) == Holiday.XMAS || SeasonManager.seasonOf(o2) == Holiday.HALLOWEEN)
			p2 = Integer.MAX_VALUE / 2; //Holiday item last

		if (p1 != p2)
			return p1 - p2;

		return o1.index - o2.index;
	}

	/**
	 * True only for the four COMMUNITY constants. Because the comparison is by identity, their
	 * shared label resource plays no part.
	 */
	public boolean isCommunity() {
		return this == COMMUNITY_1 || this == COMMUNITY_2 || this == COMMUNITY_3 || this == COMMUNITY_4;
	}
	
	/**
	 * Maps a category to the item type used for its images. PET_1, PET_2, COMMUNITY_2 and
	 * COMMUNITY_3 give PET, PARTICLE and COMMUNITY_4 give PARTICLE, and every other category,
	 * COMMUNITY_1 included, falls through to ACCOUNT.
	 */
	public WebpBitmap.ItemType getAccountType () {
		
		if (this == PET_1 || this == COMMUNITY_2)
			return WebpBitmap.ItemType.PET;
		
		if (this == PET_2 || this == COMMUNITY_3)
			return WebpBitmap.ItemType.PET;
		
		if (this == PARTICLE || this == COMMUNITY_4)
			return WebpBitmap.ItemType.PARTICLE;
		
		return WebpBitmap.ItemType.ACCOUNT;
	}

	/**
	 * Sorts only the list that belongs to this category, with the comparator matched to it. The
	 * community categories match no branch and are left as they are. The avatar comparators read
	 * main.settings.favoriteAvatars on every comparison, and all of them except compareWithDefault
	 * and the ordinal ones also read GameLoop.activeIds. The result reflects those sets during
	 * this call, and the method has to run again after they change or after a rebuild.
	 */
	public void sortItems(MainActivity main) {

		// Naming the constant's list here is the same as using this.items, because the branch runs
		// only when this is that very constant.
		if (this == ACHIEVEMENT)
			Collections.sort(ACHIEVEMENT.items, (o1, o2) -> compareFilteredOrdinal(main, o1, o2));

		if (this == PLASMA)
			Collections.sort(PLASMA.items, (o1, o2) -> compareSortIndex(main, o1, o2));

		if (this == FLAG)
			Collections.sort(FLAG.items, (o1, o2) -> compareByUnlockState(main, o1, o2));

		if (this == LEVEL)
			Collections.sort(LEVEL.items, (o1, o2) -> compareByOrder(main, o1, o2));

		if (this == SEASONAL)
			Collections.sort(SEASONAL.items, (o1, o2) -> compareByDetails(main, o1, o2));

		if (this == STANDARD)
			Collections.sort(STANDARD.items, (o1, o2) -> compareWithDefault(main, o1, o2));

		if (this == PACK)
			Collections.sort(PACK.items, (o1, o2) -> compareOrdinal(main, o1, o2));

		if (this == TUBER)
			Collections.sort(TUBER.items, (o1, o2) -> compareOrdinalSecond(main, o1, o2));

		if (this == SPECIAL_THANKS)
			Collections.sort(SPECIAL_THANKS.items, (o1, o2) -> compareOrdinalThird(main, o1, o2));

		if (this == CHRISTMAS_ADVENT)
			Collections.sort(CHRISTMAS_ADVENT.items, (o1, o2) -> compareOrdinalFourth(main, o1, o2));

		// The remaining kinds use comparators that depend only on the items and
		// SeasonManager.seasonOf, not on main, so favorites and active ids do not affect their
		// order.
		if (this == EJECT)
			Collections.sort(EJECT.ejectEffects, (o1, o2) -> compareEjects(o1, o2));

		if (this == PARTICLE)
			Collections.sort(PARTICLE.particles, (o1, o2) -> compareParticles(o1, o2));

		if (this == HALO)
			Collections.sort(HALO.halos, (o1, o2) -> compareHalos(o1, o2));

		if (this == HAT)
			Collections.sort(HAT.hats, (o1, o2) -> compareHats(o1, o2));

		// One comparator serves both pet categories, and it sorts this instance's own pets list,
		// so only the calling category's list changes.
		if (this == PET_1 || this == PET_2)
			Collections.sort(pets, (o1, o2) -> comparePets(o1, o2));


	}
}
