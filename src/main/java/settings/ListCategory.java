/*
 * Builds a fixed set of twenty shared category objects, each carrying seven lists of game catalog
 * entries, and fills those lists from constant tables when the class is first loaded. The static
 * block prepares AvatarUtils, records its game mode and calls resetLists. resetLists empties and
 * rebuilds the one list used by each of sixteen categories. The remaining four stay empty, and
 * they are exactly the ones isSpecial reports. Avatar constants go into ten avatar lists, while
 * terrains, terrain types, skins, emblems and item types come from their own value arrays.
 * getGroup maps a category to an ItemCategory, and sortLists reorders the receiver's list in place
 * with a comparator chosen by identity.
 */
package settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.game.Avatar;
import app.game.AvatarUtils;
import app.game.Emblem;
import app.game.ItemType2;
import app.game.Skin;
import app.game.Terrain;
import app.game.TerrainType;
import software.torrozo.nebulous.application.MainActivity;
import sorting.Comparators;

/**
 * The class declares no constructor, so Java supplies a public no-argument one. A freshly
 * constructed instance gets seven empty lists but matches none of the identity checks in getGroup,
 * sortLists or isSpecial. Such an instance therefore reports the account group, sorts nothing and
 * is not special. Only the static instances below are filled by resetLists, and every method here
 * tells categories apart with ==, never by contents.
 */
public final class ListCategory {
    /**
     * Static fields initialize in textual order, and these twenty come before the static block.
     * That is why every category object and its lists already exist when resetLists runs there.
     * Placing the block above these declarations would let resetLists reach primary while it is
     * still null. primary is an avatar category, sorted by sortLists with ItemComparator index 5.
     */
    public static final ListCategory primary = new ListCategory();
    /**
     * secondary is the avatar category that receives the most entries. resetLists appends
     * SECONDARY_1 upward in ascending order, interleaved with the other lists' adds. sortLists
     * sorts it with ItemComparator index 3.
     */
    public static final ListCategory secondary = new ListCategory();
    /**
     * tertiary is an avatar category that resetLists fills in small batches from TERTIARY_1
     * upward. sortLists sorts it with ItemComparator index 0.
     */
    public static final ListCategory tertiary = new ListCategory();
    /**
     * quaternary is an avatar category sorted with ItemComparator index 4. Its entries are added
     * in ascending order, spread across the whole avatar section of resetLists.
     */
    public static final ListCategory quaternary = new ListCategory();
    /**
     * quinary is an avatar category sorted with ItemComparator index 1. When AvatarUtils.gameMode
     * is negative at reset time, it also receives the pet constants in the middle of its own
     * sequence.
     */
    public static final ListCategory quinary = new ListCategory();
    /**
     * senary is an avatar category sorted with ItemComparator index 2. Its first run, SENARY_1 to
     * SENARY_86, is added in one block, and later entries follow one or a few at a time.
     */
    public static final ListCategory senary = new ListCategory();
    /**
     * septenary is an avatar category sorted with ItemComparator index 6. It receives nothing
     * until late in resetLists, where SEPTENARY_1 to SEPTENARY_16 arrive in three blocks.
     */
    public static final ListCategory septenary = new ListCategory();
    /**
     * octonary holds terrains in altItems rather than items. Terrain.NONE is placed ahead of
     * Terrain.BY_ID, and the list is sorted with Comparators(12).
     */
    public static final ListCategory octonary = new ListCategory();
    /**
     * nonary holds terrain types in sortedItems. TerrainType.DEFAULT comes first, then
     * TerrainType.VALUES, and the list is sorted with Comparators(15).
     */
    public static final ListCategory nonary = new ListCategory();
    /**
     * denary holds emblems in sharedItems, beginning with Emblem.NONE. getGroup puts it in the pet
     * group, and sortLists sorts it with Comparators(16).
     */
    public static final ListCategory denary = new ListCategory();
    /**
     * undenary is filled with the same emblem sequence as denary but in its own separate list. It
     * is also in the pet group and also sorted with Comparators(16).
     */
    public static final ListCategory undenary = new ListCategory();
    /**
     * duodenary holds ItemType2.VALUES in pinnedItems, with no placeholder in front. It is sorted
     * with Comparators(14).
     */
    public static final ListCategory duodenary = new ListCategory();
    /**
     * tredenary holds skins in extraItems, starting with Skin.NONE. It maps to the particle group
     * and is sorted with Comparators(13).
     */
    public static final ListCategory tredenary = new ListCategory();
    /**
     * quattuordenary is an avatar category sorted with ItemComparator index 7. Its local alias in
     * resetLists is declared only partway through that method.
     */
    public static final ListCategory quattuordenary = new ListCategory();
    /**
     * quindenary is an avatar category sorted with ItemComparator index 8. It is filled from
     * QUINDENARY_1 to QUINDENARY_12 in small groups in the second half of resetLists.
     */
    public static final ListCategory quindenary = new ListCategory();
    /**
     * sexdenary is an avatar category sorted with ItemComparator index 9. It receives PET_1 to
     * PET_27 only when AvatarUtils.gameMode is zero or more at reset time; otherwise it is left
     * empty after being cleared.
     */
    public static final ListCategory sexdenary = new ListCategory();
    /**
     * septendenary is one of the four categories that resetLists neither clears nor fills, and
     * isSpecial returns true for it. getGroup places it in account, and sortLists does nothing for
     * it.
     */
    public static final ListCategory septendenary = new ListCategory();
    /**
     * octodenary is special, and resetLists neither clears nor fills it. getGroup still places it
     * in the pet group, and sortLists does nothing for it.
     */
    public static final ListCategory octodenary = new ListCategory();
    /**
     * novendenary is special and in the pet group. resetLists never touches its lists, and
     * sortLists does nothing for it.
     */
    public static final ListCategory novendenary = new ListCategory();
    /**
     * vigenary is special and in the particle group. resetLists never touches its lists, and
     * sortLists does nothing for it.
     */
    public static final ListCategory vigenary = new ListCategory();
    /**
     * This field holds AvatarUtils.gameMode as read once in the static block, right after
     * AvatarUtils.init. resetLists reads AvatarUtils.gameMode directly instead of this field, and
     * nothing in this class writes the field again. It therefore reflects the mode at class load,
     * not necessarily the mode used by a later resetLists call.
     */
    public static int mode;

    /**
     * This list is used by ten categories: primary through septenary, plus quattuordenary,
     * quindenary and sexdenary. For every other category it stays empty. Being final fixes only
     * the reference, so resetLists and sortLists change its contents in place. Any caller holding
     * the list sees those changes immediately.
     */
    public final ArrayList<Avatar> items = new ArrayList<>(); // avatars
    public final ArrayList<ImageSlot> reserves = new ArrayList<>(); // community rows
    /**
     * Only octonary fills this list; in every other category it remains empty.
     */
    public final ArrayList<Terrain> altItems = new ArrayList<>(); // terrains
    /**
     * Only nonary fills this list; in every other category it remains empty.
     */
    public final ArrayList<TerrainType> sortedItems = new ArrayList<>(); // terrain types
    /**
     * Only tredenary fills this list; in every other category it remains empty.
     */
    public final ArrayList<Skin> extraItems = new ArrayList<>(); // skins
    /**
     * denary and undenary both use this field, each through its own instance, so they hold two
     * independent lists. The last branch of sortLists sorts the receiver's field. Sorting one of
     * the two therefore never reorders the other.
     */
    public final ArrayList<Emblem> sharedItems = new ArrayList<>(); // emblems
    /**
     * Only duodenary fills this list, straight from ItemType2.VALUES.
     */
    public final ArrayList<ItemType2> pinnedItems = new ArrayList<>(); // item types

    static {
        // This call runs before gameMode is copied on the next line and before resetLists.
        // resetLists chooses where the pet constants go from AvatarUtils.gameMode, so whatever
        // init establishes is in place for both reads.
        AvatarUtils.init();
        mode = AvatarUtils.gameMode;
        // This fills every list once at class load. Calling resetLists again later throws away any
        // order applied by sortLists and rebuilds the lists from the constants.
        resetLists();
    }

    /**
     * The method rebuilds from scratch. It first clears exactly the list that each filled category
     * uses, then appends constants in a fixed sequence. ArrayList keeps duplicates, so without the
     * clears a second call would double every entry. The shared lists are mutated in place:
     * references obtained earlier stay valid but return to insertion order. Callers that need
     * sorted lists must call sortLists again afterwards.
     */
    public static void resetLists() {

        // There are sixteen clears, one for each list that is refilled below, while the four
        // special categories are left alone. sexdenary is cleared even when the current mode sends
        // pets to quinary instead. Suppose an earlier call ran with a non-negative mode and this
        // one runs with a negative mode: the clear leaves sexdenary empty rather than holding
        // stale pets.
        primary.items.clear();
        secondary.items.clear();
        tertiary.items.clear();
        quaternary.items.clear();
        quinary.items.clear();
        senary.items.clear();
        septenary.items.clear();
        // Each non-avatar category clears only the field it uses: octonary its altItems, nonary
        // its sortedItems, denary and undenary their sharedItems, duodenary its pinnedItems and
        // tredenary its extraItems.
        octonary.altItems.clear();
        nonary.sortedItems.clear();
        denary.sharedItems.clear();
        undenary.sharedItems.clear();
        duodenary.pinnedItems.clear();
        tredenary.extraItems.clear();
        quattuordenary.items.clear();
        quindenary.items.clear();
        sexdenary.items.clear();

        // The local aliases only shorten the long run of adds. They refer to the same shared
        // ArrayList, so adding through primaryList fills primary.items directly. Adds to different
        // lists are interleaved below, but only the sequence within each list affects its
        // contents. For example, primary receives PRIMARY_1 to PRIMARY_16 here and PRIMARY_17
        // onward only after secondary's first block. Its list still reads PRIMARY_1, 2, 3 and so
        // on without gaps.
        final ArrayList<Avatar> primaryList = primary.items;
            primaryList.add(Avatar.PRIMARY_1);
            primaryList.add(Avatar.PRIMARY_2);
            primaryList.add(Avatar.PRIMARY_3);
            primaryList.add(Avatar.PRIMARY_4);
            primaryList.add(Avatar.PRIMARY_5);
            primaryList.add(Avatar.PRIMARY_6);
            primaryList.add(Avatar.PRIMARY_7);
            primaryList.add(Avatar.PRIMARY_8);
            primaryList.add(Avatar.PRIMARY_9);
            primaryList.add(Avatar.PRIMARY_10);
            primaryList.add(Avatar.PRIMARY_11);
            primaryList.add(Avatar.PRIMARY_12);
            primaryList.add(Avatar.PRIMARY_13);
            primaryList.add(Avatar.PRIMARY_14);
            primaryList.add(Avatar.PRIMARY_15);

            primaryList.add(Avatar.PRIMARY_16);

        // tertiary's alias is declared before secondary's. This has no effect on the results,
        // because each list depends only on the order of the adds made to it.
        final ArrayList<Avatar> tertiaryList = tertiary.items;
            tertiaryList.add(Avatar.TERTIARY_1);
            tertiaryList.add(Avatar.TERTIARY_2);
            tertiaryList.add(Avatar.TERTIARY_3);

        // Secondary's first block runs from SECONDARY_1 to SECONDARY_52 before primary resumes.
        // Later secondary entries continue the same ascending sequence throughout the rest of the
        // avatar section.
        final ArrayList<Avatar> secondaryList = secondary.items;
            secondaryList.add(Avatar.SECONDARY_1);
            secondaryList.add(Avatar.SECONDARY_2);
            secondaryList.add(Avatar.SECONDARY_3);
            secondaryList.add(Avatar.SECONDARY_4);
            secondaryList.add(Avatar.SECONDARY_5);
            secondaryList.add(Avatar.SECONDARY_6);
            secondaryList.add(Avatar.SECONDARY_7);
            secondaryList.add(Avatar.SECONDARY_8);
            secondaryList.add(Avatar.SECONDARY_9);
            secondaryList.add(Avatar.SECONDARY_10);
            secondaryList.add(Avatar.SECONDARY_11);
            secondaryList.add(Avatar.SECONDARY_12);
            secondaryList.add(Avatar.SECONDARY_13);
            secondaryList.add(Avatar.SECONDARY_14);
            secondaryList.add(Avatar.SECONDARY_15);
            secondaryList.add(Avatar.SECONDARY_16);
            secondaryList.add(Avatar.SECONDARY_17);
            secondaryList.add(Avatar.SECONDARY_18);
            secondaryList.add(Avatar.SECONDARY_19);
            secondaryList.add(Avatar.SECONDARY_20);
            secondaryList.add(Avatar.SECONDARY_21);
            secondaryList.add(Avatar.SECONDARY_22);
            secondaryList.add(Avatar.SECONDARY_23);
            secondaryList.add(Avatar.SECONDARY_24);
            secondaryList.add(Avatar.SECONDARY_25);
            secondaryList.add(Avatar.SECONDARY_26);
            secondaryList.add(Avatar.SECONDARY_27);
            secondaryList.add(Avatar.SECONDARY_28);
            secondaryList.add(Avatar.SECONDARY_29);
            secondaryList.add(Avatar.SECONDARY_30);
            secondaryList.add(Avatar.SECONDARY_31);
            secondaryList.add(Avatar.SECONDARY_32);
            secondaryList.add(Avatar.SECONDARY_33);
            secondaryList.add(Avatar.SECONDARY_34);
            secondaryList.add(Avatar.SECONDARY_35);
            secondaryList.add(Avatar.SECONDARY_36);
            secondaryList.add(Avatar.SECONDARY_37);
            secondaryList.add(Avatar.SECONDARY_38);
            secondaryList.add(Avatar.SECONDARY_39);
            secondaryList.add(Avatar.SECONDARY_40);
            secondaryList.add(Avatar.SECONDARY_41);
            secondaryList.add(Avatar.SECONDARY_42);
            secondaryList.add(Avatar.SECONDARY_43);
            secondaryList.add(Avatar.SECONDARY_44);
            secondaryList.add(Avatar.SECONDARY_45);
            secondaryList.add(Avatar.SECONDARY_46);
            secondaryList.add(Avatar.SECONDARY_47);
            secondaryList.add(Avatar.SECONDARY_48);

            secondaryList.add(Avatar.SECONDARY_49);

            secondaryList.add(Avatar.SECONDARY_50);
            secondaryList.add(Avatar.SECONDARY_51);
            secondaryList.add(Avatar.SECONDARY_52);

            // Primary resumes here after secondary's first block. The adds to other lists in
            // between do not touch primary.items, so its order so far is PRIMARY_1 through
            // PRIMARY_28 with no break.
            primaryList.add(Avatar.PRIMARY_17);
            primaryList.add(Avatar.PRIMARY_18);
            primaryList.add(Avatar.PRIMARY_19);
            primaryList.add(Avatar.PRIMARY_20);
            primaryList.add(Avatar.PRIMARY_21);
            primaryList.add(Avatar.PRIMARY_22);
            primaryList.add(Avatar.PRIMARY_23);
            primaryList.add(Avatar.PRIMARY_24);
            primaryList.add(Avatar.PRIMARY_25);

            primaryList.add(Avatar.PRIMARY_26);
            
            primaryList.add(Avatar.PRIMARY_27);

            primaryList.add(Avatar.PRIMARY_28);

            secondaryList.add(Avatar.SECONDARY_53);
            secondaryList.add(Avatar.SECONDARY_54);
            secondaryList.add(Avatar.SECONDARY_55);
            secondaryList.add(Avatar.SECONDARY_56);
            secondaryList.add(Avatar.SECONDARY_57);
            
            secondaryList.add(Avatar.SECONDARY_58);

        // senary's first block, SENARY_1 to SENARY_86, is added in one uninterrupted run. Later
        // SENARY constants are appended one or a few at a time among other lists' adds, always
        // continuing the ascending sequence.
        final ArrayList<Avatar> senaryList = senary.items;
            senaryList.add(Avatar.SENARY_1);
            senaryList.add(Avatar.SENARY_2);
            senaryList.add(Avatar.SENARY_3);
            senaryList.add(Avatar.SENARY_4);
            senaryList.add(Avatar.SENARY_5);
            senaryList.add(Avatar.SENARY_6);
            senaryList.add(Avatar.SENARY_7);
            senaryList.add(Avatar.SENARY_8);
            senaryList.add(Avatar.SENARY_9);
            senaryList.add(Avatar.SENARY_10);
            senaryList.add(Avatar.SENARY_11);
            senaryList.add(Avatar.SENARY_12);
            senaryList.add(Avatar.SENARY_13);
            senaryList.add(Avatar.SENARY_14);
            senaryList.add(Avatar.SENARY_15);
            senaryList.add(Avatar.SENARY_16);
            senaryList.add(Avatar.SENARY_17);
            senaryList.add(Avatar.SENARY_18);
            senaryList.add(Avatar.SENARY_19);
            senaryList.add(Avatar.SENARY_20);
            senaryList.add(Avatar.SENARY_21);
            senaryList.add(Avatar.SENARY_22);
            senaryList.add(Avatar.SENARY_23);
            senaryList.add(Avatar.SENARY_24);
            senaryList.add(Avatar.SENARY_25);
            senaryList.add(Avatar.SENARY_26);
            senaryList.add(Avatar.SENARY_27);
            senaryList.add(Avatar.SENARY_28);
            senaryList.add(Avatar.SENARY_29);
            senaryList.add(Avatar.SENARY_30);
            senaryList.add(Avatar.SENARY_31);
            senaryList.add(Avatar.SENARY_32);
            senaryList.add(Avatar.SENARY_33);
            senaryList.add(Avatar.SENARY_34);
            senaryList.add(Avatar.SENARY_35);
            senaryList.add(Avatar.SENARY_36);
            senaryList.add(Avatar.SENARY_37);
            senaryList.add(Avatar.SENARY_38);
            senaryList.add(Avatar.SENARY_39);
            senaryList.add(Avatar.SENARY_40);
            senaryList.add(Avatar.SENARY_41);
            senaryList.add(Avatar.SENARY_42);
            senaryList.add(Avatar.SENARY_43);
            senaryList.add(Avatar.SENARY_44);
            senaryList.add(Avatar.SENARY_45);
            senaryList.add(Avatar.SENARY_46);
            senaryList.add(Avatar.SENARY_47);
            senaryList.add(Avatar.SENARY_48);
            senaryList.add(Avatar.SENARY_49);
            senaryList.add(Avatar.SENARY_50);
            senaryList.add(Avatar.SENARY_51);
            senaryList.add(Avatar.SENARY_52);
            senaryList.add(Avatar.SENARY_53);
            senaryList.add(Avatar.SENARY_54);
            senaryList.add(Avatar.SENARY_55);
            senaryList.add(Avatar.SENARY_56);
            senaryList.add(Avatar.SENARY_57);
            senaryList.add(Avatar.SENARY_58);
            senaryList.add(Avatar.SENARY_59);
            senaryList.add(Avatar.SENARY_60);
            senaryList.add(Avatar.SENARY_61);
            senaryList.add(Avatar.SENARY_62);
            senaryList.add(Avatar.SENARY_63);
            senaryList.add(Avatar.SENARY_64);
            senaryList.add(Avatar.SENARY_65);
            senaryList.add(Avatar.SENARY_66);
            senaryList.add(Avatar.SENARY_67);
            senaryList.add(Avatar.SENARY_68);
            senaryList.add(Avatar.SENARY_69);
            senaryList.add(Avatar.SENARY_70);
            senaryList.add(Avatar.SENARY_71);
            senaryList.add(Avatar.SENARY_72);
            senaryList.add(Avatar.SENARY_73);
            senaryList.add(Avatar.SENARY_74);
            senaryList.add(Avatar.SENARY_75);
            senaryList.add(Avatar.SENARY_76);
            senaryList.add(Avatar.SENARY_77);
            senaryList.add(Avatar.SENARY_78);
            senaryList.add(Avatar.SENARY_79);
            senaryList.add(Avatar.SENARY_80);
            senaryList.add(Avatar.SENARY_81);
            senaryList.add(Avatar.SENARY_82);
            senaryList.add(Avatar.SENARY_83);
            senaryList.add(Avatar.SENARY_84);
            senaryList.add(Avatar.SENARY_85);
            senaryList.add(Avatar.SENARY_86);
            // From here on the adds alternate quickly between lists. Swapping lines that target
            // different lists changes nothing. Moving a line within one list's own sequence
            // changes that list's insertion order. That order is what readers see before sortLists
            // runs, and it also decides ties afterwards.
            primaryList.add(Avatar.PRIMARY_29);
            primaryList.add(Avatar.PRIMARY_30);
            primaryList.add(Avatar.PRIMARY_31);
            primaryList.add(Avatar.PRIMARY_32);
            secondaryList.add(Avatar.SECONDARY_59);
            senaryList.add(Avatar.SENARY_87);
            
            senaryList.add(Avatar.SENARY_88);
            primaryList.add(Avatar.PRIMARY_33);
            secondaryList.add(Avatar.SECONDARY_60);
            secondaryList.add(Avatar.SECONDARY_61);
            primaryList.add(Avatar.PRIMARY_34);
            secondaryList.add(Avatar.SECONDARY_62);
            primaryList.add(Avatar.PRIMARY_35);
            secondaryList.add(Avatar.SECONDARY_63);
            primaryList.add(Avatar.PRIMARY_36);
            secondaryList.add(Avatar.SECONDARY_64);
            secondaryList.add(Avatar.SECONDARY_65);
            
            senaryList.add(Avatar.SENARY_89);
            primaryList.add(Avatar.PRIMARY_37);
            primaryList.add(Avatar.PRIMARY_38);
            tertiaryList.add(Avatar.TERTIARY_4);
            tertiaryList.add(Avatar.TERTIARY_5);
            primaryList.add(Avatar.PRIMARY_39);
            secondaryList.add(Avatar.SECONDARY_66);
            tertiaryList.add(Avatar.TERTIARY_6);
            secondaryList.add(Avatar.SECONDARY_67);
            primaryList.add(Avatar.PRIMARY_40);
            primaryList.add(Avatar.PRIMARY_41);
            primaryList.add(Avatar.PRIMARY_42);
            secondaryList.add(Avatar.SECONDARY_68);
            primaryList.add(Avatar.PRIMARY_43);
            secondaryList.add(Avatar.SECONDARY_69);
            secondaryList.add(Avatar.SECONDARY_70);
            primaryList.add(Avatar.PRIMARY_44);
            primaryList.add(Avatar.PRIMARY_45);
            primaryList.add(Avatar.PRIMARY_46);
            primaryList.add(Avatar.PRIMARY_47);
            primaryList.add(Avatar.PRIMARY_48);
            
            primaryList.add(Avatar.PRIMARY_49);

            secondaryList.add(Avatar.SECONDARY_71);
            secondaryList.add(Avatar.SECONDARY_72);

        // quaternary.items has been cleared but stays empty until this point. It then grows in
        // batches, QUATERNARY_1 to QUATERNARY_5 first, in ascending order up to QUATERNARY_69.
        final ArrayList<Avatar> quaternaryList = quaternary.items;
            quaternaryList.add(Avatar.QUATERNARY_1);
            quaternaryList.add(Avatar.QUATERNARY_2);
            quaternaryList.add(Avatar.QUATERNARY_3);
            quaternaryList.add(Avatar.QUATERNARY_4);
            quaternaryList.add(Avatar.QUATERNARY_5);
            senaryList.add(Avatar.SENARY_90);
            secondaryList.add(Avatar.SECONDARY_73);
            
            senaryList.add(Avatar.SENARY_91);
            primaryList.add(Avatar.PRIMARY_50);
            primaryList.add(Avatar.PRIMARY_51);
            primaryList.add(Avatar.PRIMARY_52);
            primaryList.add(Avatar.PRIMARY_53);
            primaryList.add(Avatar.PRIMARY_54);

            secondaryList.add(Avatar.SECONDARY_74);
            
            senaryList.add(Avatar.SENARY_92);
            
            senaryList.add(Avatar.SENARY_93);

            primaryList.add(Avatar.PRIMARY_55);
            primaryList.add(Avatar.PRIMARY_56);

            secondaryList.add(Avatar.SECONDARY_75);
            
            senaryList.add(Avatar.SENARY_94);

            senaryList.add(Avatar.SENARY_95);
            
            primaryList.add(Avatar.PRIMARY_57);
            quaternaryList.add(Avatar.QUATERNARY_6);
            quaternaryList.add(Avatar.QUATERNARY_7);
            quaternaryList.add(Avatar.QUATERNARY_8);
            quaternaryList.add(Avatar.QUATERNARY_9);
            quaternaryList.add(Avatar.QUATERNARY_10);
            primaryList.add(Avatar.PRIMARY_58);
            primaryList.add(Avatar.PRIMARY_59);
            primaryList.add(Avatar.PRIMARY_60);
            primaryList.add(Avatar.PRIMARY_61);
            secondaryList.add(Avatar.SECONDARY_76);
            secondaryList.add(Avatar.SECONDARY_77);
            senaryList.add(Avatar.SENARY_96);
            secondaryList.add(Avatar.SECONDARY_78);
            secondaryList.add(Avatar.SECONDARY_79);
            secondaryList.add(Avatar.SECONDARY_80);
            secondaryList.add(Avatar.SECONDARY_81);
            secondaryList.add(Avatar.SECONDARY_82);
            secondaryList.add(Avatar.SECONDARY_83);
            secondaryList.add(Avatar.SECONDARY_84);
            tertiaryList.add(Avatar.TERTIARY_7);
            tertiaryList.add(Avatar.TERTIARY_8);
            tertiaryList.add(Avatar.TERTIARY_9);
            tertiaryList.add(Avatar.TERTIARY_10);
            tertiaryList.add(Avatar.TERTIARY_11);
            tertiaryList.add(Avatar.TERTIARY_12);

        // The quinary adds are separated by blank lines but form one ascending run, QUINARY_1 to
        // QUINARY_32. The only interruption is PRIMARY_62, which goes into primary, so quinary's
        // own sequence is unbroken.
        final ArrayList<Avatar> quinaryList = quinary.items;
            quinaryList.add(Avatar.QUINARY_1);
            
            quinaryList.add(Avatar.QUINARY_2);
            
            quinaryList.add(Avatar.QUINARY_3);
            
            quinaryList.add(Avatar.QUINARY_4);
            
            quinaryList.add(Avatar.QUINARY_5);
            
            quinaryList.add(Avatar.QUINARY_6);
            
            quinaryList.add(Avatar.QUINARY_7);
            
            quinaryList.add(Avatar.QUINARY_8);
            
            quinaryList.add(Avatar.QUINARY_9);
            
            quinaryList.add(Avatar.QUINARY_10);
            
            quinaryList.add(Avatar.QUINARY_11);
            
            quinaryList.add(Avatar.QUINARY_12);
            
            quinaryList.add(Avatar.QUINARY_13);
            
            quinaryList.add(Avatar.QUINARY_14);
            
            primaryList.add(Avatar.PRIMARY_62);

            quinaryList.add(Avatar.QUINARY_15);
            
            quinaryList.add(Avatar.QUINARY_16);
            
            quinaryList.add(Avatar.QUINARY_17);
            
            quinaryList.add(Avatar.QUINARY_18);
            
            quinaryList.add(Avatar.QUINARY_19);
            
            quinaryList.add(Avatar.QUINARY_20);
            
            quinaryList.add(Avatar.QUINARY_21);
            
            quinaryList.add(Avatar.QUINARY_22);

            quinaryList.add(Avatar.QUINARY_23);
            
            quinaryList.add(Avatar.QUINARY_24);
            
            quinaryList.add(Avatar.QUINARY_25);
            
            quinaryList.add(Avatar.QUINARY_26);
            
            quinaryList.add(Avatar.QUINARY_27);
            
            quinaryList.add(Avatar.QUINARY_28);
            
            quinaryList.add(Avatar.QUINARY_29);
            
            quinaryList.add(Avatar.QUINARY_30);
            
            quinaryList.add(Avatar.QUINARY_31);
            
            quinaryList.add(Avatar.QUINARY_32);
            
            quaternaryList.add(Avatar.QUATERNARY_11);
            quaternaryList.add(Avatar.QUATERNARY_12);
            quaternaryList.add(Avatar.QUATERNARY_13);
            quaternaryList.add(Avatar.QUATERNARY_14);
            quaternaryList.add(Avatar.QUATERNARY_15);
            quaternaryList.add(Avatar.QUATERNARY_16);
            primaryList.add(Avatar.PRIMARY_63);
            primaryList.add(Avatar.PRIMARY_64);

            
            quaternaryList.add(Avatar.QUATERNARY_17);
            quaternaryList.add(Avatar.QUATERNARY_18);
            quaternaryList.add(Avatar.QUATERNARY_19);
            quaternaryList.add(Avatar.QUATERNARY_20);
            quaternaryList.add(Avatar.QUATERNARY_21);
            quaternaryList.add(Avatar.QUATERNARY_22);

            quaternaryList.add(Avatar.QUATERNARY_23);

            // Quinary continues at QUINARY_33 after the quaternary and primary adds above, keeping
            // its ascending order.
            quinaryList.add(Avatar.QUINARY_33);
            quinaryList.add(Avatar.QUINARY_34);
            quinaryList.add(Avatar.QUINARY_35);
            quinaryList.add(Avatar.QUINARY_36);
            quinaryList.add(Avatar.QUINARY_37);
            primaryList.add(Avatar.PRIMARY_65);
            
            secondaryList.add(Avatar.SECONDARY_85);
            primaryList.add(Avatar.PRIMARY_66);
            primaryList.add(Avatar.PRIMARY_67);
            primaryList.add(Avatar.PRIMARY_68);
            primaryList.add(Avatar.PRIMARY_69);
            primaryList.add(Avatar.PRIMARY_70);
            primaryList.add(Avatar.PRIMARY_71);
            primaryList.add(Avatar.PRIMARY_72);
            primaryList.add(Avatar.PRIMARY_73);
            primaryList.add(Avatar.PRIMARY_74);
            primaryList.add(Avatar.PRIMARY_75);
            primaryList.add(Avatar.PRIMARY_76);
            primaryList.add(Avatar.PRIMARY_77);
            primaryList.add(Avatar.PRIMARY_78);
            primaryList.add(Avatar.PRIMARY_79);

            quinaryList.add(Avatar.QUINARY_38);
            
            quinaryList.add(Avatar.QUINARY_39);
            
            senaryList.add(Avatar.SENARY_97);
            
            tertiaryList.add(Avatar.TERTIARY_13);
            
            secondaryList.add(Avatar.SECONDARY_86);

            primaryList.add(Avatar.PRIMARY_80);
            senaryList.add(Avatar.SENARY_98);
            
            secondaryList.add(Avatar.SECONDARY_87);
            
            secondaryList.add(Avatar.SECONDARY_88);
            
            secondaryList.add(Avatar.SECONDARY_89);
            
            secondaryList.add(Avatar.SECONDARY_90);
            
            quaternaryList.add(Avatar.QUATERNARY_24);
            quaternaryList.add(Avatar.QUATERNARY_25);
            quaternaryList.add(Avatar.QUATERNARY_26);
            quaternaryList.add(Avatar.QUATERNARY_27);
            quaternaryList.add(Avatar.QUATERNARY_28);
            quaternaryList.add(Avatar.QUATERNARY_29);
            quaternaryList.add(Avatar.QUATERNARY_30);
            quaternaryList.add(Avatar.QUATERNARY_31);
            quaternaryList.add(Avatar.QUATERNARY_32);
            quaternaryList.add(Avatar.QUATERNARY_33);
            quaternaryList.add(Avatar.QUATERNARY_34);
            
            quaternaryList.add(Avatar.QUATERNARY_35);
            
            quaternaryList.add(Avatar.QUATERNARY_36);

            quaternaryList.add(Avatar.QUATERNARY_37);

            quaternaryList.add(Avatar.QUATERNARY_38);

            secondaryList.add(Avatar.SECONDARY_91);

            secondaryList.add(Avatar.SECONDARY_92);

            secondaryList.add(Avatar.SECONDARY_93);

            secondaryList.add(Avatar.SECONDARY_94);

            quinaryList.add(Avatar.QUINARY_40);
            
            quinaryList.add(Avatar.QUINARY_41);

            quinaryList.add(Avatar.QUINARY_42);
            
            quinaryList.add(Avatar.QUINARY_43);

            quaternaryList.add(Avatar.QUATERNARY_39);

            quaternaryList.add(Avatar.QUATERNARY_40);

            quaternaryList.add(Avatar.QUATERNARY_41);

            quaternaryList.add(Avatar.QUATERNARY_42);

            quaternaryList.add(Avatar.QUATERNARY_43);

            quinaryList.add(Avatar.QUINARY_44);
            quinaryList.add(Avatar.QUINARY_45);
            quinaryList.add(Avatar.QUINARY_46);
            quinaryList.add(Avatar.QUINARY_47);
            quinaryList.add(Avatar.QUINARY_48);

            secondaryList.add(Avatar.SECONDARY_95);

            secondaryList.add(Avatar.SECONDARY_96);

            senaryList.add(Avatar.SENARY_99);

            secondaryList.add(Avatar.SECONDARY_97);

            secondaryList.add(Avatar.SECONDARY_98);

            secondaryList.add(Avatar.SECONDARY_99);

            secondaryList.add(Avatar.SECONDARY_100);

            secondaryList.add(Avatar.SECONDARY_101);

            // The alias is declared here, partway through the method, because a Java local must be
            // declared before its first use. Moving any quattuordenaryList add above this line
            // would not compile. The same applies to quindenaryList and septenaryList further
            // down.
            final ArrayList<Avatar> quattuordenaryList = quattuordenary.items;

            quattuordenaryList.add(Avatar.QUATTUORDENARY_1);

            primaryList.add(Avatar.PRIMARY_81);

            quinaryList.add(Avatar.QUINARY_49);
            quinaryList.add(Avatar.QUINARY_50);
            quinaryList.add(Avatar.QUINARY_51);
            quinaryList.add(Avatar.QUINARY_52);
            quinaryList.add(Avatar.QUINARY_53);
            
            quaternaryList.add(Avatar.QUATERNARY_44);

            quaternaryList.add(Avatar.QUATERNARY_45);

            quaternaryList.add(Avatar.QUATERNARY_46);

            quaternaryList.add(Avatar.QUATERNARY_47);

            quaternaryList.add(Avatar.QUATERNARY_48);

            secondaryList.add(Avatar.SECONDARY_102);

            secondaryList.add(Avatar.SECONDARY_103);
            
            secondaryList.add(Avatar.SECONDARY_104);
            
            quinaryList.add(Avatar.QUINARY_54);
            quinaryList.add(Avatar.QUINARY_55);
            quinaryList.add(Avatar.QUINARY_56);
            quaternaryList.add(Avatar.QUATERNARY_49);
            quaternaryList.add(Avatar.QUATERNARY_50);
            quaternaryList.add(Avatar.QUATERNARY_51);
            quaternaryList.add(Avatar.QUATERNARY_52);
            quaternaryList.add(Avatar.QUATERNARY_53);
            senaryList.add(Avatar.SENARY_100);
            
            secondaryList.add(Avatar.SECONDARY_105);
            secondaryList.add(Avatar.SECONDARY_106);
            secondaryList.add(Avatar.SECONDARY_107);

            quinaryList.add(Avatar.QUINARY_57);

            quinaryList.add(Avatar.QUINARY_58);

            quinaryList.add(Avatar.QUINARY_59);

            quaternaryList.add(Avatar.QUATERNARY_54);

            quaternaryList.add(Avatar.QUATERNARY_55);

            quaternaryList.add(Avatar.QUATERNARY_56);

            quaternaryList.add(Avatar.QUATERNARY_57);

            quaternaryList.add(Avatar.QUATERNARY_58);

            quaternaryList.add(Avatar.QUATERNARY_59);

            quaternaryList.add(Avatar.QUATERNARY_60);
            
            quaternaryList.add(Avatar.QUATERNARY_61);
            
            quaternaryList.add(Avatar.QUATERNARY_62);

            quaternaryList.add(Avatar.QUATERNARY_63);
            
            secondaryList.add(Avatar.SECONDARY_108);
            secondaryList.add(Avatar.SECONDARY_109);
            secondaryList.add(Avatar.SECONDARY_110);

            quinaryList.add(Avatar.QUINARY_60);
            quinaryList.add(Avatar.QUINARY_61);
            quinaryList.add(Avatar.QUINARY_62);

            primaryList.add(Avatar.PRIMARY_82);
            primaryList.add(Avatar.PRIMARY_83);
            primaryList.add(Avatar.PRIMARY_84);


            senaryList.add(Avatar.SENARY_101);

            senaryList.add(Avatar.SENARY_102);
            
            tertiaryList.add(Avatar.TERTIARY_14);
            
            primaryList.add(Avatar.PRIMARY_85);

            primaryList.add(Avatar.PRIMARY_86);
            
            primaryList.add(Avatar.PRIMARY_87);
            
            primaryList.add(Avatar.PRIMARY_88);

            primaryList.add(Avatar.PRIMARY_89);
            
            secondaryList.add(Avatar.SECONDARY_111);
            
            secondaryList.add(Avatar.SECONDARY_112);
            
            secondaryList.add(Avatar.SECONDARY_113);
            
            secondaryList.add(Avatar.SECONDARY_114);
            
            secondaryList.add(Avatar.SECONDARY_115);
            
            tertiaryList.add(Avatar.TERTIARY_15);
            
            secondaryList.add(Avatar.SECONDARY_116);

            quinaryList.add(Avatar.QUINARY_63);
            
            primaryList.add(Avatar.PRIMARY_90);

            // Until this line quattuordenary holds only QUATTUORDENARY_1; entries 2 to 7 follow
            // here as one block.
            quattuordenaryList.add(Avatar.QUATTUORDENARY_2);
            quattuordenaryList.add(Avatar.QUATTUORDENARY_3);
            quattuordenaryList.add(Avatar.QUATTUORDENARY_4);
            quattuordenaryList.add(Avatar.QUATTUORDENARY_5);
            quattuordenaryList.add(Avatar.QUATTUORDENARY_6);
            quattuordenaryList.add(Avatar.QUATTUORDENARY_7);

            primaryList.add(Avatar.PRIMARY_91);

            primaryList.add(Avatar.PRIMARY_92);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_8);

            senaryList.add(Avatar.SENARY_103);

            secondaryList.add(Avatar.SECONDARY_117);

            secondaryList.add(Avatar.SECONDARY_118);

            secondaryList.add(Avatar.SECONDARY_119);
            
            quinaryList.add(Avatar.QUINARY_64);

            quinaryList.add(Avatar.QUINARY_65);

            quinaryList.add(Avatar.QUINARY_66);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_9);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_10);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_11);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_12);

            primaryList.add(Avatar.PRIMARY_93);

            primaryList.add(Avatar.PRIMARY_94);

            primaryList.add(Avatar.PRIMARY_95);

            primaryList.add(Avatar.PRIMARY_96);

            primaryList.add(Avatar.PRIMARY_97);

            primaryList.add(Avatar.PRIMARY_98);

            secondaryList.add(Avatar.SECONDARY_120);

            secondaryList.add(Avatar.SECONDARY_121);

            secondaryList.add(Avatar.SECONDARY_122);

            secondaryList.add(Avatar.SECONDARY_123);

            secondaryList.add(Avatar.SECONDARY_124);

            secondaryList.add(Avatar.SECONDARY_125);

            secondaryList.add(Avatar.SECONDARY_126);

            secondaryList.add(Avatar.SECONDARY_127);

            secondaryList.add(Avatar.SECONDARY_128);

            secondaryList.add(Avatar.SECONDARY_129);

            primaryList.add(Avatar.PRIMARY_99);

            primaryList.add(Avatar.PRIMARY_100);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_13);

            secondaryList.add(Avatar.SECONDARY_130);

            secondaryList.add(Avatar.SECONDARY_131);

            secondaryList.add(Avatar.SECONDARY_132);

            secondaryList.add(Avatar.SECONDARY_133);

            secondaryList.add(Avatar.SECONDARY_134);

            tertiaryList.add(Avatar.TERTIARY_16);
            
            tertiaryList.add(Avatar.TERTIARY_17);
            
            tertiaryList.add(Avatar.TERTIARY_18);

            primaryList.add(Avatar.PRIMARY_101);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_14);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_15);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_16);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_17);

            secondaryList.add(Avatar.SECONDARY_135);

            secondaryList.add(Avatar.SECONDARY_136);

            secondaryList.add(Avatar.SECONDARY_137);

            secondaryList.add(Avatar.SECONDARY_138);

            secondaryList.add(Avatar.SECONDARY_139);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_18);

            quinaryList.add(Avatar.QUINARY_67);

            quinaryList.add(Avatar.QUINARY_68);

            quinaryList.add(Avatar.QUINARY_69);

            secondaryList.add(Avatar.SECONDARY_140);

            secondaryList.add(Avatar.SECONDARY_141);

            secondaryList.add(Avatar.SECONDARY_142);

            secondaryList.add(Avatar.SECONDARY_143);

            secondaryList.add(Avatar.SECONDARY_144);

            secondaryList.add(Avatar.SECONDARY_145);

            secondaryList.add(Avatar.SECONDARY_146);

            tertiaryList.add(Avatar.TERTIARY_19);
            
            secondaryList.add(Avatar.SECONDARY_147);


            secondaryList.add(Avatar.SECONDARY_148);

            secondaryList.add(Avatar.SECONDARY_149);

            primaryList.add(Avatar.PRIMARY_102);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_19);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_20);

            secondaryList.add(Avatar.SECONDARY_150);

            quinaryList.add(Avatar.QUINARY_70);


            secondaryList.add(Avatar.SECONDARY_151);

            tertiaryList.add(Avatar.TERTIARY_20);

            quinaryList.add(Avatar.QUINARY_71);

            primaryList.add(Avatar.PRIMARY_103);

            primaryList.add(Avatar.PRIMARY_104);

            secondaryList.add(Avatar.SECONDARY_152);

            secondaryList.add(Avatar.SECONDARY_153);

            secondaryList.add(Avatar.SECONDARY_154);

            secondaryList.add(Avatar.SECONDARY_155);

            secondaryList.add(Avatar.SECONDARY_156);

            secondaryList.add(Avatar.SECONDARY_157);

            secondaryList.add(Avatar.SECONDARY_158);

            secondaryList.add(Avatar.SECONDARY_159);

            quinaryList.add(Avatar.QUINARY_72);

            secondaryList.add(Avatar.SECONDARY_160);

            senaryList.add(Avatar.SENARY_104);

            quinaryList.add(Avatar.QUINARY_73);

            secondaryList.add(Avatar.SECONDARY_161);

            secondaryList.add(Avatar.SECONDARY_162);

            secondaryList.add(Avatar.SECONDARY_163);

            secondaryList.add(Avatar.SECONDARY_164);

            secondaryList.add(Avatar.SECONDARY_165);

            secondaryList.add(Avatar.SECONDARY_166);

            quinaryList.add(Avatar.QUINARY_74);

            secondaryList.add(Avatar.SECONDARY_167);

            secondaryList.add(Avatar.SECONDARY_168);

            tertiaryList.add(Avatar.TERTIARY_21);

            quinaryList.add(Avatar.QUINARY_75);

            secondaryList.add(Avatar.SECONDARY_169);

            secondaryList.add(Avatar.SECONDARY_170);

            secondaryList.add(Avatar.SECONDARY_171);

            secondaryList.add(Avatar.SECONDARY_172);

            secondaryList.add(Avatar.SECONDARY_173);

            quinaryList.add(Avatar.QUINARY_76);

            quinaryList.add(Avatar.QUINARY_77);

            secondaryList.add(Avatar.SECONDARY_174);

            secondaryList.add(Avatar.SECONDARY_175);

            secondaryList.add(Avatar.SECONDARY_176);

            secondaryList.add(Avatar.SECONDARY_177);

            secondaryList.add(Avatar.SECONDARY_178);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_21);

            secondaryList.add(Avatar.SECONDARY_179);

            secondaryList.add(Avatar.SECONDARY_180);

            secondaryList.add(Avatar.SECONDARY_181);

            secondaryList.add(Avatar.SECONDARY_182);

            secondaryList.add(Avatar.SECONDARY_183);

            secondaryList.add(Avatar.SECONDARY_184);

            secondaryList.add(Avatar.SECONDARY_185);

            quinaryList.add(Avatar.QUINARY_78);

            quinaryList.add(Avatar.QUINARY_79);

            secondaryList.add(Avatar.SECONDARY_186);

            primaryList.add(Avatar.PRIMARY_105);

            secondaryList.add(Avatar.SECONDARY_187);

            secondaryList.add(Avatar.SECONDARY_188);

            secondaryList.add(Avatar.SECONDARY_189);

            secondaryList.add(Avatar.SECONDARY_190);

            secondaryList.add(Avatar.SECONDARY_191);

            secondaryList.add(Avatar.SECONDARY_192);

            quinaryList.add(Avatar.QUINARY_80);

            tertiaryList.add(Avatar.TERTIARY_22);
            
            tertiaryList.add(Avatar.TERTIARY_23);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_22);

            secondaryList.add(Avatar.SECONDARY_193);

            secondaryList.add(Avatar.SECONDARY_194);

            secondaryList.add(Avatar.SECONDARY_195);

            secondaryList.add(Avatar.SECONDARY_196);

            secondaryList.add(Avatar.SECONDARY_197);

            primaryList.add(Avatar.PRIMARY_106);

            quinaryList.add(Avatar.QUINARY_81);

            secondaryList.add(Avatar.SECONDARY_198);

            secondaryList.add(Avatar.SECONDARY_199);

            secondaryList.add(Avatar.SECONDARY_200);

            secondaryList.add(Avatar.SECONDARY_201);

            secondaryList.add(Avatar.SECONDARY_202);

            secondaryList.add(Avatar.SECONDARY_203);

            secondaryList.add(Avatar.SECONDARY_204);

            secondaryList.add(Avatar.SECONDARY_205);

            secondaryList.add(Avatar.SECONDARY_206);

            secondaryList.add(Avatar.SECONDARY_207);

            secondaryList.add(Avatar.SECONDARY_208);

            secondaryList.add(Avatar.SECONDARY_209);

            secondaryList.add(Avatar.SECONDARY_210);

            secondaryList.add(Avatar.SECONDARY_211);

            secondaryList.add(Avatar.SECONDARY_212);

            secondaryList.add(Avatar.SECONDARY_213);

            secondaryList.add(Avatar.SECONDARY_214);

            secondaryList.add(Avatar.SECONDARY_215);

            secondaryList.add(Avatar.SECONDARY_216);

            secondaryList.add(Avatar.SECONDARY_217);

            secondaryList.add(Avatar.SECONDARY_218);

            secondaryList.add(Avatar.SECONDARY_219);

            secondaryList.add(Avatar.SECONDARY_220);

            secondaryList.add(Avatar.SECONDARY_221);

            secondaryList.add(Avatar.SECONDARY_222);

            secondaryList.add(Avatar.SECONDARY_223);

            quaternaryList.add(Avatar.QUATERNARY_64);

            secondaryList.add(Avatar.SECONDARY_224);

            quaternaryList.add(Avatar.QUATERNARY_65);

            secondaryList.add(Avatar.SECONDARY_225);

            quaternaryList.add(Avatar.QUATERNARY_66);

            secondaryList.add(Avatar.SECONDARY_226);

            secondaryList.add(Avatar.SECONDARY_227);

            secondaryList.add(Avatar.SECONDARY_228);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_23);

            quaternaryList.add(Avatar.QUATERNARY_67);

            quaternaryList.add(Avatar.QUATERNARY_68);

            senaryList.add(Avatar.SENARY_105);

            secondaryList.add(Avatar.SECONDARY_229);

            secondaryList.add(Avatar.SECONDARY_230);

            secondaryList.add(Avatar.SECONDARY_231);

        // The variable is declared without an initializer and assigned in exactly one branch,
        // which satisfies Java's definite-assignment rule before the adds below. It is typed as
        // List because it aliases one of two ArrayList fields.
        final List<Avatar> pets;

        // A non-negative gameMode sends the pet constants to sexdenary, and a negative one appends
        // them to quinary instead. Example: with gameMode 0, sexdenary ends with PET_1 to PET_27
        // and quinary has no pets. With gameMode -1, quinary holds QUINARY_1 to QUINARY_81, then
        // PET_1 to PET_27, then QUINARY_82 onward. In that case sexdenary stays empty from the
        // clear at the top.
        if (AvatarUtils.gameMode >= 0)
            pets = sexdenary.items;
        else
            pets = quinaryList;
        
            // In the negative-mode case the pets become ordinary members of quinary.items.
            // sortLists then sorts them together with the quinary avatars under ItemComparator
            // index 1.
            pets.add(Avatar.PET_1);
            pets.add(Avatar.PET_2);
            pets.add(Avatar.PET_3);
            pets.add(Avatar.PET_4);
            pets.add(Avatar.PET_5);
            pets.add(Avatar.PET_6);
            pets.add(Avatar.PET_7);
            pets.add(Avatar.PET_8);
            pets.add(Avatar.PET_9);
            pets.add(Avatar.PET_10);
            pets.add(Avatar.PET_11);
            pets.add(Avatar.PET_12);
            pets.add(Avatar.PET_13);
            pets.add(Avatar.PET_14);
            pets.add(Avatar.PET_15);
            pets.add(Avatar.PET_16);
            pets.add(Avatar.PET_17);
            pets.add(Avatar.PET_18);
            pets.add(Avatar.PET_19);
            pets.add(Avatar.PET_20);
            pets.add(Avatar.PET_21);
            pets.add(Avatar.PET_22);
            pets.add(Avatar.PET_23);
            pets.add(Avatar.PET_24);
            pets.add(Avatar.PET_25);
            pets.add(Avatar.PET_26);
            pets.add(Avatar.PET_27);

            // After the pet branch, every add targets a fixed list again whatever the game mode.
            primaryList.add(Avatar.PRIMARY_107);

            secondaryList.add(Avatar.SECONDARY_232);
            secondaryList.add(Avatar.SECONDARY_233);
            secondaryList.add(Avatar.SECONDARY_234);
            secondaryList.add(Avatar.SECONDARY_235);
            secondaryList.add(Avatar.SECONDARY_236);

            // quindenaryList is declared at its first use, for the same reason as
            // quattuordenaryList above.
            final ArrayList<Avatar> quindenaryList = quindenary.items;

            quindenaryList.add(Avatar.QUINDENARY_1);

            quindenaryList.add(Avatar.QUINDENARY_2);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_24);

            secondaryList.add(Avatar.SECONDARY_237);

            secondaryList.add(Avatar.SECONDARY_238);

            secondaryList.add(Avatar.SECONDARY_239);

            secondaryList.add(Avatar.SECONDARY_240);

            secondaryList.add(Avatar.SECONDARY_241);

            quindenaryList.add(Avatar.QUINDENARY_3);

            quindenaryList.add(Avatar.QUINDENARY_4);

            secondaryList.add(Avatar.SECONDARY_242);
            
            secondaryList.add(Avatar.SECONDARY_243);

            secondaryList.add(Avatar.SECONDARY_244);

            secondaryList.add(Avatar.SECONDARY_245);

            secondaryList.add(Avatar.SECONDARY_246);

            quindenaryList.add(Avatar.QUINDENARY_5);

            secondaryList.add(Avatar.SECONDARY_247);

            secondaryList.add(Avatar.SECONDARY_248);

            secondaryList.add(Avatar.SECONDARY_249);

            secondaryList.add(Avatar.SECONDARY_250);

            secondaryList.add(Avatar.SECONDARY_251);

            secondaryList.add(Avatar.SECONDARY_252);

            quaternaryList.add(Avatar.QUATERNARY_69);

            secondaryList.add(Avatar.SECONDARY_253);

            secondaryList.add(Avatar.SECONDARY_254);

            secondaryList.add(Avatar.SECONDARY_255);

            secondaryList.add(Avatar.SECONDARY_256);

            secondaryList.add(Avatar.SECONDARY_257);

            secondaryList.add(Avatar.SECONDARY_258);

            secondaryList.add(Avatar.SECONDARY_259);

            secondaryList.add(Avatar.SECONDARY_260);

            secondaryList.add(Avatar.SECONDARY_261);

            secondaryList.add(Avatar.SECONDARY_262);

            secondaryList.add(Avatar.SECONDARY_263);

            secondaryList.add(Avatar.SECONDARY_264);

            secondaryList.add(Avatar.SECONDARY_265);

            senaryList.add(Avatar.SENARY_106);

            secondaryList.add(Avatar.SECONDARY_266);

            secondaryList.add(Avatar.SECONDARY_267);

            secondaryList.add(Avatar.SECONDARY_268);

            secondaryList.add(Avatar.SECONDARY_269);

            primaryList.add(Avatar.PRIMARY_108);

            secondaryList.add(Avatar.SECONDARY_270);

            secondaryList.add(Avatar.SECONDARY_271);

            secondaryList.add(Avatar.SECONDARY_272);

            secondaryList.add(Avatar.SECONDARY_273);

            secondaryList.add(Avatar.SECONDARY_274);

            secondaryList.add(Avatar.SECONDARY_275);

            secondaryList.add(Avatar.SECONDARY_276);

            secondaryList.add(Avatar.SECONDARY_277);

            quinaryList.add(Avatar.QUINARY_82);

            secondaryList.add(Avatar.SECONDARY_278);

            secondaryList.add(Avatar.SECONDARY_279);

            secondaryList.add(Avatar.SECONDARY_280);

            secondaryList.add(Avatar.SECONDARY_281);

            secondaryList.add(Avatar.SECONDARY_282);

            secondaryList.add(Avatar.SECONDARY_283);

            secondaryList.add(Avatar.SECONDARY_284);

            secondaryList.add(Avatar.SECONDARY_285);

            secondaryList.add(Avatar.SECONDARY_286);

            secondaryList.add(Avatar.SECONDARY_287);

            primaryList.add(Avatar.PRIMARY_109);

            secondaryList.add(Avatar.SECONDARY_288);

            secondaryList.add(Avatar.SECONDARY_289);

            secondaryList.add(Avatar.SECONDARY_290);

            secondaryList.add(Avatar.SECONDARY_291);

            secondaryList.add(Avatar.SECONDARY_292);

            secondaryList.add(Avatar.SECONDARY_293);

            primaryList.add(Avatar.PRIMARY_110);

            secondaryList.add(Avatar.SECONDARY_294);

            secondaryList.add(Avatar.SECONDARY_295);

            quindenaryList.add(Avatar.QUINDENARY_6);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_25);

            secondaryList.add(Avatar.SECONDARY_296);

            secondaryList.add(Avatar.SECONDARY_297);

            secondaryList.add(Avatar.SECONDARY_298);

            secondaryList.add(Avatar.SECONDARY_299);

            primaryList.add(Avatar.PRIMARY_111);

            quinaryList.add(Avatar.QUINARY_83);

            secondaryList.add(Avatar.SECONDARY_300);

            secondaryList.add(Avatar.SECONDARY_301);

            secondaryList.add(Avatar.SECONDARY_302);

            secondaryList.add(Avatar.SECONDARY_303);

            secondaryList.add(Avatar.SECONDARY_304);

            secondaryList.add(Avatar.SECONDARY_305);

            primaryList.add(Avatar.PRIMARY_112);

            secondaryList.add(Avatar.SECONDARY_306);

            secondaryList.add(Avatar.SECONDARY_307);

            secondaryList.add(Avatar.SECONDARY_308);

            // septenary.items was cleared at the top but receives its first entry only here. The
            // next entries are SEPTENARY_1 to SEPTENARY_5, with 6 to 10 and 11 to 16 added in
            // later blocks.
            final ArrayList<Avatar> septenaryList = septenary.items;

            septenaryList.add(Avatar.SEPTENARY_1);

            septenaryList.add(Avatar.SEPTENARY_2);

            septenaryList.add(Avatar.SEPTENARY_3);

            septenaryList.add(Avatar.SEPTENARY_4);

            septenaryList.add(Avatar.SEPTENARY_5);

            secondaryList.add(Avatar.SECONDARY_309);

            secondaryList.add(Avatar.SECONDARY_310);

            secondaryList.add(Avatar.SECONDARY_311);
            
            secondaryList.add(Avatar.SECONDARY_312);

            primaryList.add(Avatar.PRIMARY_113);

            secondaryList.add(Avatar.SECONDARY_313);

            secondaryList.add(Avatar.SECONDARY_314);

            secondaryList.add(Avatar.SECONDARY_315);

            secondaryList.add(Avatar.SECONDARY_316);

            secondaryList.add(Avatar.SECONDARY_317);

            primaryList.add(Avatar.PRIMARY_114);

            secondaryList.add(Avatar.SECONDARY_318);

            secondaryList.add(Avatar.SECONDARY_319);

            secondaryList.add(Avatar.SECONDARY_320);

            secondaryList.add(Avatar.SECONDARY_321);

            septenaryList.add(Avatar.SEPTENARY_6);

            septenaryList.add(Avatar.SEPTENARY_7);

            septenaryList.add(Avatar.SEPTENARY_8);

            septenaryList.add(Avatar.SEPTENARY_9);

            septenaryList.add(Avatar.SEPTENARY_10);

            primaryList.add(Avatar.PRIMARY_115);

            secondaryList.add(Avatar.SECONDARY_322);

            secondaryList.add(Avatar.SECONDARY_323);

            secondaryList.add(Avatar.SECONDARY_324);

            primaryList.add(Avatar.PRIMARY_116);

            primaryList.add(Avatar.PRIMARY_117);

            primaryList.add(Avatar.PRIMARY_118);

            primaryList.add(Avatar.PRIMARY_119);

            primaryList.add(Avatar.PRIMARY_120);

            primaryList.add(Avatar.PRIMARY_121);

            primaryList.add(Avatar.PRIMARY_122);

            primaryList.add(Avatar.PRIMARY_123);

            secondaryList.add(Avatar.SECONDARY_325);

            primaryList.add(Avatar.PRIMARY_124);

            secondaryList.add(Avatar.SECONDARY_326);

            secondaryList.add(Avatar.SECONDARY_327);

            secondaryList.add(Avatar.SECONDARY_328);

            septenaryList.add(Avatar.SEPTENARY_11);

            septenaryList.add(Avatar.SEPTENARY_12);

            septenaryList.add(Avatar.SEPTENARY_13);

            septenaryList.add(Avatar.SEPTENARY_14);

            septenaryList.add(Avatar.SEPTENARY_15);

            septenaryList.add(Avatar.SEPTENARY_16);

            primaryList.add(Avatar.PRIMARY_125);
            
            secondaryList.add(Avatar.SECONDARY_329);

            secondaryList.add(Avatar.SECONDARY_330);

            secondaryList.add(Avatar.SECONDARY_331);

            secondaryList.add(Avatar.SECONDARY_332);

            secondaryList.add(Avatar.SECONDARY_333);

            secondaryList.add(Avatar.SECONDARY_334);

            secondaryList.add(Avatar.SECONDARY_335);

            primaryList.add(Avatar.PRIMARY_126);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_26);

            tertiaryList.add(Avatar.TERTIARY_24);

            tertiaryList.add(Avatar.TERTIARY_25);

            tertiaryList.add(Avatar.TERTIARY_26);

            tertiaryList.add(Avatar.TERTIARY_27);

            tertiaryList.add(Avatar.TERTIARY_28);

            secondaryList.add(Avatar.SECONDARY_336);

            secondaryList.add(Avatar.SECONDARY_337);

            secondaryList.add(Avatar.SECONDARY_338);

            secondaryList.add(Avatar.SECONDARY_339);

            secondaryList.add(Avatar.SECONDARY_340);

            secondaryList.add(Avatar.SECONDARY_341);
            
            secondaryList.add(Avatar.SECONDARY_342);
            
            quinaryList.add(Avatar.QUINARY_84);

            secondaryList.add(Avatar.SECONDARY_343);

            secondaryList.add(Avatar.SECONDARY_344);

            secondaryList.add(Avatar.SECONDARY_345);

            primaryList.add(Avatar.PRIMARY_127);

            primaryList.add(Avatar.PRIMARY_128);

            primaryList.add(Avatar.PRIMARY_129);

            primaryList.add(Avatar.PRIMARY_130);

            primaryList.add(Avatar.PRIMARY_131);

            primaryList.add(Avatar.PRIMARY_132);

            primaryList.add(Avatar.PRIMARY_133);

            primaryList.add(Avatar.PRIMARY_134);

            primaryList.add(Avatar.PRIMARY_135);

            primaryList.add(Avatar.PRIMARY_136);

            primaryList.add(Avatar.PRIMARY_137);

            primaryList.add(Avatar.PRIMARY_138);

            primaryList.add(Avatar.PRIMARY_139);

            primaryList.add(Avatar.PRIMARY_140);

            primaryList.add(Avatar.PRIMARY_141);

            primaryList.add(Avatar.PRIMARY_142);

            primaryList.add(Avatar.PRIMARY_143);

            primaryList.add(Avatar.PRIMARY_144);

            primaryList.add(Avatar.PRIMARY_145);

            primaryList.add(Avatar.PRIMARY_146);

            primaryList.add(Avatar.PRIMARY_147);

            primaryList.add(Avatar.PRIMARY_148);

            primaryList.add(Avatar.PRIMARY_149);

            primaryList.add(Avatar.PRIMARY_150);

            primaryList.add(Avatar.PRIMARY_151);

            primaryList.add(Avatar.PRIMARY_152);

            primaryList.add(Avatar.PRIMARY_153);

            primaryList.add(Avatar.PRIMARY_154);

            primaryList.add(Avatar.PRIMARY_155);

            primaryList.add(Avatar.PRIMARY_156);
            
            secondaryList.add(Avatar.SECONDARY_346);

            secondaryList.add(Avatar.SECONDARY_347);

            secondaryList.add(Avatar.SECONDARY_348);

            secondaryList.add(Avatar.SECONDARY_349);

            secondaryList.add(Avatar.SECONDARY_350);
            
            secondaryList.add(Avatar.SECONDARY_351);

            secondaryList.add(Avatar.SECONDARY_352);

            secondaryList.add(Avatar.SECONDARY_353);

            secondaryList.add(Avatar.SECONDARY_354);

            secondaryList.add(Avatar.SECONDARY_355);


            primaryList.add(Avatar.PRIMARY_157);

            primaryList.add(Avatar.PRIMARY_158);

            primaryList.add(Avatar.PRIMARY_159);

            primaryList.add(Avatar.PRIMARY_160);

            primaryList.add(Avatar.PRIMARY_161);

            primaryList.add(Avatar.PRIMARY_162);

            primaryList.add(Avatar.PRIMARY_163);

            primaryList.add(Avatar.PRIMARY_164);

            primaryList.add(Avatar.PRIMARY_165);

            primaryList.add(Avatar.PRIMARY_166);

            primaryList.add(Avatar.PRIMARY_167);

            primaryList.add(Avatar.PRIMARY_168);

            primaryList.add(Avatar.PRIMARY_169);

            primaryList.add(Avatar.PRIMARY_170);

            primaryList.add(Avatar.PRIMARY_171);

            primaryList.add(Avatar.PRIMARY_172);

            primaryList.add(Avatar.PRIMARY_173);

            primaryList.add(Avatar.PRIMARY_174);

            primaryList.add(Avatar.PRIMARY_175);

            primaryList.add(Avatar.PRIMARY_176);

            // QUINDENARY_7 continues quindenary's sequence. Its earlier entries, 1 to 6, were
            // added between the pet branch and this point.
            quindenaryList.add(Avatar.QUINDENARY_7);

            secondaryList.add(Avatar.SECONDARY_356);

            secondaryList.add(Avatar.SECONDARY_357);

            secondaryList.add(Avatar.SECONDARY_358);

            secondaryList.add(Avatar.SECONDARY_359);

            secondaryList.add(Avatar.SECONDARY_360);
            
            primaryList.add(Avatar.PRIMARY_177);

            secondaryList.add(Avatar.SECONDARY_361);

            secondaryList.add(Avatar.SECONDARY_362);

            secondaryList.add(Avatar.SECONDARY_363);

            secondaryList.add(Avatar.SECONDARY_364);

            secondaryList.add(Avatar.SECONDARY_365);
            
            secondaryList.add(Avatar.SECONDARY_366);
            
            secondaryList.add(Avatar.SECONDARY_367);
            
            secondaryList.add(Avatar.SECONDARY_368);

            tertiaryList.add(Avatar.TERTIARY_29);

            secondaryList.add(Avatar.SECONDARY_369);

            secondaryList.add(Avatar.SECONDARY_370);

            secondaryList.add(Avatar.SECONDARY_371);

            primaryList.add(Avatar.PRIMARY_178);

            secondaryList.add(Avatar.SECONDARY_372);

            secondaryList.add(Avatar.SECONDARY_373);

            secondaryList.add(Avatar.SECONDARY_374);

            secondaryList.add(Avatar.SECONDARY_375);

            senaryList.add(Avatar.SENARY_107);

            secondaryList.add(Avatar.SECONDARY_376);

            secondaryList.add(Avatar.SECONDARY_377);
            secondaryList.add(Avatar.SECONDARY_378);
            
            quattuordenaryList.add(Avatar.QUATTUORDENARY_27);
            quattuordenaryList.add(Avatar.QUATTUORDENARY_28);
            
            secondaryList.add(Avatar.SECONDARY_379);
            
            secondaryList.add(Avatar.SECONDARY_380);
            
            secondaryList.add(Avatar.SECONDARY_381);
            
            secondaryList.add(Avatar.SECONDARY_382);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_29);
            
            quattuordenaryList.add(Avatar.QUATTUORDENARY_30);
            
            quattuordenaryList.add(Avatar.QUATTUORDENARY_31);
            
            quattuordenaryList.add(Avatar.QUATTUORDENARY_32);
            
            quattuordenaryList.add(Avatar.QUATTUORDENARY_33);
            
            secondaryList.add(Avatar.SECONDARY_383);
            
            senaryList.add(Avatar.SENARY_108);
            
            quattuordenaryList.add(Avatar.QUATTUORDENARY_34);
            
            secondaryList.add(Avatar.SECONDARY_384);

            primaryList.add(Avatar.PRIMARY_179);

            secondaryList.add(Avatar.SECONDARY_385);

            secondaryList.add(Avatar.SECONDARY_386);

            secondaryList.add(Avatar.SECONDARY_387);

            secondaryList.add(Avatar.SECONDARY_388);

            secondaryList.add(Avatar.SECONDARY_389);
            
            secondaryList.add(Avatar.SECONDARY_390);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_35);

            primaryList.add(Avatar.PRIMARY_180);

            primaryList.add(Avatar.PRIMARY_181);

            secondaryList.add(Avatar.SECONDARY_391);

            secondaryList.add(Avatar.SECONDARY_392);

            secondaryList.add(Avatar.SECONDARY_393);

            secondaryList.add(Avatar.SECONDARY_394);

            secondaryList.add(Avatar.SECONDARY_395);
            
            secondaryList.add(Avatar.SECONDARY_396);

            primaryList.add(Avatar.PRIMARY_182);

            secondaryList.add(Avatar.SECONDARY_397);

            secondaryList.add(Avatar.SECONDARY_398);

            secondaryList.add(Avatar.SECONDARY_399);

            secondaryList.add(Avatar.SECONDARY_400);

            tertiaryList.add(Avatar.TERTIARY_30);

            secondaryList.add(Avatar.SECONDARY_401);

            secondaryList.add(Avatar.SECONDARY_402);

            secondaryList.add(Avatar.SECONDARY_403);

            quinaryList.add(Avatar.QUINARY_85);

            secondaryList.add(Avatar.SECONDARY_404);

            secondaryList.add(Avatar.SECONDARY_405);

            secondaryList.add(Avatar.SECONDARY_406);

            senaryList.add(Avatar.SENARY_109);

            secondaryList.add(Avatar.SECONDARY_407);

            primaryList.add(Avatar.PRIMARY_183);

            secondaryList.add(Avatar.SECONDARY_408);

            secondaryList.add(Avatar.SECONDARY_409);

            primaryList.add(Avatar.PRIMARY_184);

            secondaryList.add(Avatar.SECONDARY_410);

            secondaryList.add(Avatar.SECONDARY_411);

            secondaryList.add(Avatar.SECONDARY_412);

            senaryList.add(Avatar.SENARY_110);

            senaryList.add(Avatar.SENARY_111);

            senaryList.add(Avatar.SENARY_112);

            senaryList.add(Avatar.SENARY_113);

            senaryList.add(Avatar.SENARY_114);

            senaryList.add(Avatar.SENARY_115);

            senaryList.add(Avatar.SENARY_116);

            secondaryList.add(Avatar.SECONDARY_413);

            secondaryList.add(Avatar.SECONDARY_414);

            secondaryList.add(Avatar.SECONDARY_415);

            senaryList.add(Avatar.SENARY_117);

            primaryList.add(Avatar.PRIMARY_185);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_36);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_37);

            tertiaryList.add(Avatar.TERTIARY_31);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_38);

            // These quindenary and quattuordenary adds end the avatar section. Every avatar list
            // now holds its constants in ascending suffix order, which is the order callers see
            // until sortLists is applied.
            quindenaryList.add(Avatar.QUINDENARY_8);

            quindenaryList.add(Avatar.QUINDENARY_9);

            quindenaryList.add(Avatar.QUINDENARY_10);

            secondaryList.add(Avatar.SECONDARY_416);

            secondaryList.add(Avatar.SECONDARY_417);

            primaryList.add(Avatar.PRIMARY_186);

            quindenaryList.add(Avatar.QUINDENARY_11);

            quindenaryList.add(Avatar.QUINDENARY_12);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_39);

            quattuordenaryList.add(Avatar.QUATTUORDENARY_40);


            // The non-avatar lists are built last. Each starts with a placeholder value, such as
            // Terrain.NONE here, at index 0, followed by the whole constant array. Before sorting,
            // the placeholder is therefore first and array element i sits at list index i + 1. For
            // example, Terrain.BY_ID[0] ends up at index 1.
            final ArrayList<Terrain> octonaryList = octonary.altItems;
            octonaryList.add(Terrain.NONE);
            // Collections.addAll copies the array's elements into the list in array order. Later
            // writes to the array's slots do not change this list, although the list holds the
            // same element objects.
            Collections.addAll(octonaryList, Terrain.BY_ID);

            // nonary follows the same placeholder-then-array pattern, with TerrainType.DEFAULT at
            // index 0 and TerrainType.VALUES[i] at index i + 1 before sorting.
            final ArrayList<TerrainType> nonaryList = nonary.sortedItems;
            nonaryList.add(TerrainType.DEFAULT);
            Collections.addAll(nonaryList, TerrainType.VALUES);

            // tredenary gets Skin.NONE first, then every element of Skin.SKINS in array order.
            // getGroup puts this category in the particle group.
            final ArrayList<Skin> tredenaryList = tredenary.extraItems;
            tredenaryList.add(Skin.NONE);
            Collections.addAll(tredenaryList, Skin.SKINS);


            // denary and undenary receive identical contents, Emblem.NONE followed by
            // Emblem.BY_ID, but in two separate ArrayLists. Sorting or editing one leaves the
            // other unchanged.
            final ArrayList<Emblem> denaryList = denary.sharedItems;
            denaryList.add(Emblem.NONE);
            Collections.addAll(denaryList, Emblem.BY_ID);

            // This repeats the denary fill for undenary, so both emblem categories start from the
            // same order after every reset.
            final ArrayList<Emblem> undenaryList = undenary.sharedItems;
            undenaryList.add(Emblem.NONE);
            Collections.addAll(undenaryList, Emblem.BY_ID);

            // duodenary gets no placeholder, so index 0 is ItemType2.VALUES[0], unlike the lists
            // above. An empty VALUES array would leave duodenary empty.
            Collections.addAll(duodenary.pinnedItems, ItemType2.VALUES);

    }

    /**
     * The group is chosen by object identity, not by list contents. denary, undenary, octodenary
     * and novendenary map to pet, and tredenary and vigenary map to particle. Every other
     * category, including all ten avatar categories, nonary, octonary and duodenary, falls through
     * to account. Example: primary fails both tests and gets ItemCategory.account. A new category
     * needs its own clause here, or it silently defaults to account.
     */
    public final ItemCategory getGroup() {
        if (this == ListCategory.denary || this == ListCategory.octodenary || this == ListCategory.undenary || this == ListCategory.novendenary)
            return ItemCategory.pet;
        else if (this == ListCategory.tredenary || this == ListCategory.vigenary)
            return ItemCategory.particle;
        else return ItemCategory.account;
    }

    /**
     * This sorts in place only the list that belongs to the receiver. Each test compares this with
     * one category, and since the twenty objects are distinct, at most one branch matches even
     * though the ifs are not chained with else. The activity is passed only to ItemComparator for
     * the avatar lists; Comparators takes just an index. septendenary, octodenary, novendenary and
     * vigenary match no branch, so the call does nothing for them. The new order is visible to
     * every holder of the list until resetLists restores insertion order.
     */
    public final void sortLists(final MainActivity activity) {
        // Collections.sort is stable, so entries the comparator treats as equal keep the order in
        // which resetLists added them. For quinary in negative game mode, this means tied pets
        // stay where they were inserted, between QUINARY_81 and QUINARY_82.
        if (this == tertiary)
            Collections.sort(tertiary.items, new ItemComparator(0, activity));
        if (this == quinary)
            Collections.sort(quinary.items, new ItemComparator(1, activity));
        if (this == senary)
            Collections.sort(senary.items, new ItemComparator(2, activity));
        if (this == secondary)
            Collections.sort(secondary.items, new ItemComparator(3, activity));
        if (this == quaternary)
            Collections.sort(quaternary.items, new ItemComparator(4, activity));
        if (this == primary)
            Collections.sort(primary.items, new ItemComparator(5, activity));
        if (this == septenary)
            Collections.sort(septenary.items, new ItemComparator(6, activity));
        if (this == quattuordenary)
            Collections.sort(quattuordenary.items, new ItemComparator(7, activity));
        if (this == quindenary)
            Collections.sort(quindenary.items, new ItemComparator(8, activity));
        if (this == sexdenary)
            Collections.sort(sexdenary.items, new ItemComparator(9, activity));
        // The terrain, skin, item type and terrain type lists use Comparators with indexes 12 to
        // 15, and the emblem lists use 16, with no activity. The placeholder added first in
        // resetLists moves to wherever its comparator places it, so it is no longer guaranteed to
        // be at index 0 after sorting.
        if (this == octonary)
            Collections.sort(octonary.altItems, new Comparators(12));
        if (this == tredenary)
            Collections.sort(tredenary.extraItems, new Comparators(13));
        if (this == duodenary)
            Collections.sort(duodenary.pinnedItems, new Comparators(14));
        if (this == nonary)
            Collections.sort(nonary.sortedItems, new Comparators(15));
        // A single branch serves both emblem categories by sorting the receiver's own sharedItems.
        // Calling this on denary sorts only denary's list, and undenary keeps its order until it
        // is sorted separately.
        if (this == denary || this == undenary)
            Collections.sort(sharedItems, new Comparators(16));
    }

    /**
     * Returns true for exactly the four categories that resetLists neither clears nor fills and
     * that sortLists skips. Special status does not follow the group lines: octodenary and
     * novendenary are in the pet group, vigenary in particle and septendenary in account. Like
     * getGroup, it tests identity, so a newly constructed ListCategory is never special.
     */
    public final boolean isSpecial() {
        return this == ListCategory.septendenary || this == ListCategory.octodenary || this == ListCategory.novendenary || this == ListCategory.vigenary;
    }
}
