/*
 * Builds nine lookup tables, one int array per enum, that turn an enum constant into a small case
 * number. Each array is sized from the enum's values() as loaded at run time and is indexed by
 * ordinal(). It holds 1, 2, 3 and so on for the constants listed here, and 0 in any slot the block
 * does not set. All state is static and is filled once, when the class is initialized, by a static
 * block that runs top to bottom and creates each array just before storing into it. Each store
 * sits in its own try that swallows NoSuchFieldError, so a constant missing from the loaded enum
 * leaves one slot at 0 instead of stopping the rest of the setup.
 */
package software.torrozo.nebulous.views;

import app.game.BlackHole;
import game.CollectibleType;
import game.ColorEffect;
import app.game.PlayMode;
import app.game.PowerUp;
import app.game.Skin;
import app.model.BackgroundStyle;

/**
 * Holds only static state: nine int tables, with no methods and no instances. None of the fields
 * is a compile-time constant, so the first read of any of them from another class starts
 * initialization of this class. That runs the whole static block once and fills all nine tables,
 * including the large Skin table, before the read returns. Under the JVM's class-initialization
 * locking, a thread that finds the class initialized also sees every entry written below, so a
 * lookup needs no extra synchronization.
 */
class GameViewSwitchMaps {
    /**
     * Unlike the other eight tables, this one is created in its own declaration. Field
     * initializers and the static block run in the order they appear, so this array already exists
     * when the first store below reaches it. Its length comes from PlayMode.values() at run time,
     * so any PlayMode ordinal is a valid index. Three constants are listed below; if PlayMode held
     * a fourth, that slot would simply keep 0.
     */
    static final int[] $SwitchMap$game$PlayMode = new int[PlayMode.values().length];
    /**
     * Declared final with no initializer, so the static block must assign it exactly once; it does
     * so just before the CollectibleType stores begin. The final modifier fixes only which array
     * the field points to. The entries themselves can still be written by code in this package.
     */
    static final int[] $SwitchMap$game$CollectibleType;
    /**
     * DotType is this package's SpriteKind, the kinds of dot, from which the table is filled. The
     * field name spells out that package. The names of all these fields are what the reading code
     * refers to, so renaming a field means updating every reader, whether or not the new name
     * still matches the enum's actual package.
     */
    static final int[] $SwitchMap$software$torrozo$nebulous$views$DotType;
    /**
     * The largest table. The block below gives Skin constants the numbers 1 through 547, in the
     * order they are listed there. Any Skin constant the block does not name keeps 0.
     */
    static final int[] $SwitchMap$game$Skin;
    /**
     * Seven ColorEffect constants are numbered below, 1 to 7. NONE is one of them and takes a real
     * number.
     */
    static final int[] $SwitchMap$game$ColorEffect;
    /**
     * PowerUp.State is an enum nested inside PowerUp; the $ in the field name separates the outer
     * and nested names. Three states are numbered below.
     */
    static final int[] $SwitchMap$game$PowerUp$State;
    /**
     * Twenty-one PowerUp.Type constants are numbered 1 to 21 below, and UNKNOWN takes the last
     * number.
     */
    static final int[] $SwitchMap$game$PowerUp$Type;
    /**
     * BlackHole.Type is also nested; its four constants get the numbers 1 to 4.
     */
    static final int[] $SwitchMap$game$BlackHole$Type;
    /**
     * The options segment in this name does not follow the package BackgroundStyle is imported
     * from. As with the other tables, a lookup finds the table by this exact name. Five styles are
     * numbered below, 1 to 5.
     */
    static final int[] $SwitchMap$options$BackgroundStyle;

    static {
        // Each store is wrapped in its own try. If the enum loaded at run time lacks a constant
        // named here, resolving that field throws NoSuchFieldError. Catching it on this one
        // statement skips only that slot, which stays 0, and the block moves on to the next
        // constant. Any other throwable is not caught here. It ends this class's initialization
        // abruptly, the class is then marked as failed, and later uses of it throw
        // NoClassDefFoundError.
        try {
            // The case number comes from this constant's place in the list, not from its ordinal.
            // If NORMAL were declared first in PlayMode, this would set slot 0 to 1; if it were
            // declared third, slot 2 would get 1. Either way a lookup for NORMAL returns 1,
            // because ordinal() is read from the enum as loaded when this line runs.
            $SwitchMap$game$PlayMode[PlayMode.NORMAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // AUTO gets 2. Numbering starts at 1 because 0 is the value an untouched slot holds.
            // No store anywhere in the block writes 0, so a 0 from any table can only mean the
            // constant is not listed there.
            $SwitchMap$game$PlayMode[PlayMode.AUTO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            // ULTRA closes the PlayMode numbers at 3. The three numbers are distinct, so no two
            // modes share a case.
            $SwitchMap$game$PlayMode[PlayMode.ULTRA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Created immediately before its first store. Naming this field in a store placed above
        // this line would not compile, because the blank final would not yet be definitely
        // assigned. Sixteen constants follow, numbered 1 to 16.
        $SwitchMap$game$CollectibleType = new int[CollectibleType.values().length];
        try {
            // PRESENT is listed first and gets 1. The list is neither alphabetical nor tied to the
            // declaration order in CollectibleType. A constant's number therefore cannot be worked
            // out from the enum's source; it has to be read from this block.
            $SwitchMap$game$CollectibleType[CollectibleType.PRESENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // CAKE_PLASMA and CAKE_XP share a prefix and sit next to each other, at 2 and 3. Each
            // is still its own case: a lookup for one never returns the other's number.
            $SwitchMap$game$CollectibleType[CollectibleType.CAKE_PLASMA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$CollectibleType[CollectibleType.CAKE_XP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$CollectibleType[CollectibleType.PUMPKIN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            // CollectibleType.LEAF gets 5, and SpriteKind.LEAF further down also gets 5, but that
            // match comes from position alone. Each table has its own numbering, so equal numbers
            // in different tables mean nothing shared. By contrast, BEAD gets 8 here and 6 in the
            // SpriteKind table.
            $SwitchMap$game$CollectibleType[CollectibleType.LEAF.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$CollectibleType[CollectibleType.COIN.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            // SNOWFLAKE is a single constant here, numbered 7. The SpriteKind table instead has
            // seven numbered snowflake constants, spread over two runs of its own numbers.
            $SwitchMap$game$CollectibleType[CollectibleType.SNOWFLAKE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$CollectibleType[CollectibleType.BEAD.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            // EGG here is one constant, numbered 9. The SpriteKind table has six egg constants,
            // EGG1 to EGG6, numbered separately from 7 to 12.
            $SwitchMap$game$CollectibleType[CollectibleType.EGG.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$CollectibleType[CollectibleType.RAINDROP.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            // NEBULA gets 11 in this table and 14 in the SpriteKind table. It is another name
            // shared by two enums, each with its own number.
            $SwitchMap$game$CollectibleType[CollectibleType.NEBULA.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$CollectibleType[CollectibleType.CANDY.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            // SUN and MOON take 13 and 14 here, and 16 and 17 in the SpriteKind table. The gap of
            // three between the pairs comes from how many entries precede them in each list, not
            // from any link between the tables.
            $SwitchMap$game$CollectibleType[CollectibleType.SUN.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$CollectibleType[CollectibleType.MOON.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$CollectibleType[CollectibleType.NOTE.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            // BIGDOT takes 16, the highest CollectibleType number. Each number from 1 through 16
            // appears exactly once, so a collectible's case is a value in that range, or 0 when
            // its constant is missing from the list.
            $SwitchMap$game$CollectibleType[CollectibleType.BIGDOT.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        // Sized by SpriteKind.values(), the enum that the note above the field ties to this table.
        // SpriteKind is used without an import, so it is resolved in this class's own package.
        // Forty-three constants follow, numbered 1 to 43.
        $SwitchMap$software$torrozo$nebulous$views$DotType = new int[SpriteKind.values().length];
        try {
            // SpriteKind.NORMAL gets 1, as PlayMode.NORMAL did above, while BlackHole.Type.NORMAL
            // near the end gets 2. A constant's name says nothing about its number; only the table
            // it is looked up in decides that.
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.NORMAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // NORMAL2 is a separate constant with its own number, 2. It is not folded into
            // NORMAL's case.
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.NORMAL2.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.SQUARE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.BAT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.LEAF.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.BEAD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            // EGG1 through EGG6 form one unbroken run, numbered 7 to 12, so egg constant n maps to
            // 6 plus n. For example, EGG4 gives 6 + 4 = 10, which matches its store below.
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.EGG1.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.EGG2.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.EGG3.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.EGG4.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.EGG5.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.EGG6.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            // SPRING_LEAF takes 13 and is distinct from LEAF at 5; the two do not share a case.
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.SPRING_LEAF.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.NEBULA.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.CANDY.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.SUN.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.MOON.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            // NOTE1 to NOTE3 take 18, 19 and 20, so note constant n maps to 17 plus n; NOTE2 gives
            // 19.
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.NOTE1.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.NOTE2.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.NOTE3.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.LINE.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            // ACHIEVE_ARENA and ACHIEVE_CW take 22 and 23 here. The Skin table has similarly named
            // constants, achieve_arena_10000 at 216 and achieve_cw_1000 at 217, but they belong to
            // a different enum and a different table.
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.ACHIEVE_ARENA.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.ACHIEVE_CW.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            // SNOWFLAKE1 to SNOWFLAKE3 take 24 to 26, but SNOWFLAKE4 to SNOWFLAKE7 come much
            // later, at 37 to 40. The snowflake numbers therefore fall in two runs. A single range
            // test over 24 to 40 would also take in other constants, such as COIN at 33 and PAWS
            // at 34.
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.SNOWFLAKE1.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.SNOWFLAKE2.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.SNOWFLAKE3.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            // HALLOWEEN_1 to HALLOWEEN_3 take 27 to 29, with an underscore before the digit,
            // unlike the EGG and NOTE names.
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.HALLOWEEN_1.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.HALLOWEEN_2.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.HALLOWEEN_3.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            // PRESENT1 to PRESENT3 take 30 to 32. PRESENT4 is listed after COIN, PAWS and
            // CANDY_CANE and gets 36.
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.PRESENT1.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.PRESENT2.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.PRESENT3.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.COIN.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.PAWS.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            // CANDY_CANE takes 35, apart from CANDY at 15 and HEART_CANDY at 41. Three different
            // constants with three different cases.
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.CANDY_CANE.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.PRESENT4.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            // SNOWFLAKE4 to SNOWFLAKE7 take 37 to 40, so for these four, snowflake n maps to 33
            // plus n; SNOWFLAKE6 gives 39. The first three use the earlier formula of 23 plus n.
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.SNOWFLAKE4.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.SNOWFLAKE5.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.SNOWFLAKE6.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.SNOWFLAKE7.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.HEART_CANDY.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.MMS.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            // ROSE closes the SpriteKind numbering at 43. The 43 numbers are all distinct, and any
            // sprite kind beyond these keeps 0.
            $SwitchMap$software$torrozo$nebulous$views$DotType[SpriteKind.ROSE.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        // Created just before the 547 Skin stores. Each store's try runs once, at class
        // initialization; the table is not rebuilt after that, so this cost is paid a single time
        // per class load.
        $SwitchMap$game$Skin = new int[Skin.values().length];
        try {
            // scifi_comet comes first, with 1. Constants with the same prefix are spread through
            // the list rather than grouped: plasma_pulsar gets 2, plasma_fireball 6 and
            // plasma_plasma 504. A prefix therefore does not mark out a range of numbers.
            $SwitchMap$game$Skin[Skin.scifi_comet.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_pulsar.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_fireball.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.st_andre.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_phoenix.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_fireball.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_dragon.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_bh.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.st_exdreamz.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_dish.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_green_spinnie.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_blue_spinnie.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_red_spinnies.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.st_sk.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_lollipop.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_bat.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_lock.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_galactic.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.st_victor.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_spinster.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_colorwheel.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_eyeball.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_unicorn.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.st_index.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_shell.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_hand.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            // level_fireflower and level_fireflower2 are separate constants with adjacent numbers,
            // 27 and 28. A lookup for one never returns the other's number.
            $SwitchMap$game$Skin[Skin.level_fireflower.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_fireflower2.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_hydra.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_artifact.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            // level_hole_2 and level_hole_3 take 31 and 32, but level_hole_4 is listed much later
            // and gets 185.
            $SwitchMap$game$Skin[Skin.level_hole_2.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_hole_3.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_turbineflower.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_chakras.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_fireturbine.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_void.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_plasma_ball.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_lightning.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_fireatom.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            // Digits in xmas names do not predict their numbers. xmas2 gets 40 and xmas10 gets 41,
            // while xmas1 sits near the end at 546.
            $SwitchMap$game$Skin[Skin.xmas2.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas10.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_clown_hole.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_wobble.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_laser_1.ordinal()] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_cubes.ordinal()] = 45;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_plasmadna.ordinal()] = 46;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_psiturbine.ordinal()] = 47;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_rgbturbine.ordinal()] = 48;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_purplehole.ordinal()] = 49;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_face.ordinal()] = 50;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_sunball.ordinal()] = 51;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_marble.ordinal()] = 52;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_retroswirl.ordinal()] = 53;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_plantbubble.ordinal()] = 54;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_mobius.ordinal()] = 55;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_goldlattice.ordinal()] = 56;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_magneticfield.ordinal()] = 57;
        } catch (NoSuchFieldError e) {}
        try {
            // pack_jack gets 58. The other pack constants are scattered: pack_snowflake at 93,
            // pack_santa at 94, pack_snow at 96, pack_cupid to pack_bouquet at 180 to 182, and
            // pack_candytown at 524.
            $SwitchMap$game$Skin[Skin.pack_jack.ordinal()] = 58;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_nebunaut.ordinal()] = 59;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_bluestar.ordinal()] = 60;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_psiflower.ordinal()] = 61;
        } catch (NoSuchFieldError e) {}
        try {
            // achieve_vet_5 gets 62, and the other achieve_vet constants are scattered. Number 4
            // is at 90, 1 at 97, 6 at 268, 3 at 297 and 2 at 329, so the suffix and the case
            // number are unrelated.
            $SwitchMap$game$Skin[Skin.achieve_vet_5.ordinal()] = 62;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_pastel.ordinal()] = 63;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_fireplane.ordinal()] = 64;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_firebirdy.ordinal()] = 65;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_missile.ordinal()] = 66;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_plasma_comet.ordinal()] = 67;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_trident.ordinal()] = 68;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_shockwave.ordinal()] = 69;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_jellyfish.ordinal()] = 70;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_rocketship.ordinal()] = 71;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_kittycat.ordinal()] = 72;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_energyshield.ordinal()] = 73;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_bluespark.ordinal()] = 74;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_redspark.ordinal()] = 75;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_wavytwist.ordinal()] = 76;
        } catch (NoSuchFieldError e) {}
        try {
            // special_summer_canopy begins an unbroken run of special constants at 77 that ends
            // with special_moon_stars at 86. special_canopy, listed much later, is a separate
            // constant at 168.
            $SwitchMap$game$Skin[Skin.special_summer_canopy.ordinal()] = 77;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_oasis.ordinal()] = 78;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_sunset.ordinal()] = 79;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_wave.ordinal()] = 80;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_sun.ordinal()] = 81;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_earth_night.ordinal()] = 82;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_eiffel.ordinal()] = 83;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_night_sky.ordinal()] = 84;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_aurora.ordinal()] = 85;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_moon_stars.ordinal()] = 86;
        } catch (NoSuchFieldError e) {}
        try {
            // level_plasma gets 87. Other plasma-named constants fall elsewhere: scifi_plasma at
            // 203, scifi_plasma_2 at 483 and plasma_plasma at 504.
            $SwitchMap$game$Skin[Skin.level_plasma.ordinal()] = 87;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_plasmabeams.ordinal()] = 88;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_plasma_ball_2.ordinal()] = 89;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.achieve_vet_4.ordinal()] = 90;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_plasmastorm_2.ordinal()] = 91;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_boomerang.ordinal()] = 92;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.pack_snowflake.ordinal()] = 93;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.pack_santa.ordinal()] = 94;
        } catch (NoSuchFieldError e) {}
        try {
            // level_gif13 gets 95. The other gif constants are not in order: level_gif5 at 115,
            // level_gif7 at 430, level_gif11 at 435 and level_gif12 at 517.
            $SwitchMap$game$Skin[Skin.level_gif13.ordinal()] = 95;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.pack_snow.ordinal()] = 96;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.achieve_vet_1.ordinal()] = 97;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_ufos.ordinal()] = 98;
        } catch (NoSuchFieldError e) {}
        try {
            // special_mask_1 to special_mask_3 form an unbroken run at 99 to 101. special_masks
            // follows at 102 as a fourth, separate constant.
            $SwitchMap$game$Skin[Skin.special_mask_1.ordinal()] = 99;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_mask_2.ordinal()] = 100;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_mask_3.ordinal()] = 101;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_masks.ordinal()] = 102;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_feathers.ordinal()] = 103;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_drum.ordinal()] = 104;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_guitar.ordinal()] = 105;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_horn.ordinal()] = 106;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_ocarina.ordinal()] = 107;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_piano.ordinal()] = 108;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_smoke.ordinal()] = 109;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_dragonskin.ordinal()] = 110;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_bird.ordinal()] = 111;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_firedragon.ordinal()] = 112;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas24.ordinal()] = 113;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_balloon.ordinal()] = 114;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_gif5.ordinal()] = 115;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_digitalwaterfall.ordinal()] = 116;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.scifi_galaxy.ordinal()] = 117;
        } catch (NoSuchFieldError e) {}
        try {
            // special_easter_garden through special_egg take 118 to 123. special_eggs,
            // special_egg_basket and special_egg differ by only a few letters, but each has its
            // own number.
            $SwitchMap$game$Skin[Skin.special_easter_garden.ordinal()] = 118;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_eggs_transparent.ordinal()] = 119;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_eggs.ordinal()] = 120;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_egg_basket.ordinal()] = 121;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_easter_bunny.ordinal()] = 122;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_egg.ordinal()] = 123;
        } catch (NoSuchFieldError e) {}
        try {
            // special_snow begins a run from 124 to 136 ending with special_snowleaf. special_snow
            // and misc_snow, at 475, are unrelated entries.
            $SwitchMap$game$Skin[Skin.special_snow.ordinal()] = 124;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_snow_globe.ordinal()] = 125;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_christmas_wreath.ordinal()] = 126;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_gifts.ordinal()] = 127;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_santa.ordinal()] = 128;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_christmas_tree.ordinal()] = 129;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_iceberg.ordinal()] = 130;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_igloo.ordinal()] = 131;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_penguin.ordinal()] = 132;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_icicles.ordinal()] = 133;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_winter_tree.ordinal()] = 134;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_ice.ordinal()] = 135;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_snowleaf.ordinal()] = 136;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_watermelon.ordinal()] = 137;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_cinamon.ordinal()] = 138;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_cupcake.ordinal()] = 139;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_gummy.ordinal()] = 140;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas21.ordinal()] = 141;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_rgbplasma.ordinal()] = 142;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_pulse.ordinal()] = 143;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_fallingstars.ordinal()] = 144;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_arrowinder.ordinal()] = 145;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_oscope.ordinal()] = 146;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_purplepulsar.ordinal()] = 147;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_horse.ordinal()] = 148;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_firehorse.ordinal()] = 149;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_cardio.ordinal()] = 150;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_ghost.ordinal()] = 151;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_astronaut.ordinal()] = 152;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.scifi_line_sink.ordinal()] = 153;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.scifi_vortex.ordinal()] = 154;
        } catch (NoSuchFieldError e) {}
        try {
            // special_pumpkin through special_hand take 155 to 162, and the list then continues
            // straight into special_acorn at 163. Where one run of specials ends and the next
            // begins is set only by the order of this list.
            $SwitchMap$game$Skin[Skin.special_pumpkin.ordinal()] = 155;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_cemetary.ordinal()] = 156;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_cat.ordinal()] = 157;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_town.ordinal()] = 158;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_pumpkin_tree.ordinal()] = 159;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_pumpkindrop.ordinal()] = 160;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_jack.ordinal()] = 161;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_hand.ordinal()] = 162;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_acorn.ordinal()] = 163;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_leaf.ordinal()] = 164;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_harvest.ordinal()] = 165;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_cornucopia.ordinal()] = 166;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_autumn_tree.ordinal()] = 167;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_canopy.ordinal()] = 168;
        } catch (NoSuchFieldError e) {}
        try {
            // special_flowers through special_leaves take 169 to 174. special_leaf at 164 and
            // special_leaf_wreath at 173 are separate cases from special_leaves.
            $SwitchMap$game$Skin[Skin.special_flowers.ordinal()] = 169;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_grass.ordinal()] = 170;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_ladybug.ordinal()] = 171;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_butterfly.ordinal()] = 172;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_leaf_wreath.ordinal()] = 173;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_leaves.ordinal()] = 174;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas12.ordinal()] = 175;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_wavy.ordinal()] = 176;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_wavy_rgb.ordinal()] = 177;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_look.ordinal()] = 178;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_noob.ordinal()] = 179;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.pack_cupid.ordinal()] = 180;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.pack_heart.ordinal()] = 181;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.pack_bouquet.ordinal()] = 182;
        } catch (NoSuchFieldError e) {}
        try {
            // misc_bulb and level_bulb differ only in prefix and get 183 and 184. level_rgbbulb
            // comes two entries later, at 186.
            $SwitchMap$game$Skin[Skin.misc_bulb.ordinal()] = 183;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_bulb.ordinal()] = 184;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_hole_4.ordinal()] = 185;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_rgbbulb.ordinal()] = 186;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_bauble.ordinal()] = 187;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_camo.ordinal()] = 188;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_spirit_wolf.ordinal()] = 189;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_phoenix_electric.ordinal()] = 190;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.st_ferdios.ordinal()] = 191;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_leopard.ordinal()] = 192;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_fawkes.ordinal()] = 193;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_ra.ordinal()] = 194;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_eye_raptor.ordinal()] = 195;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_tiger.ordinal()] = 196;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_nebgod.ordinal()] = 197;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_alien.ordinal()] = 198;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_leopard_2.ordinal()] = 199;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_plasmablades.ordinal()] = 200;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_deadmau5.ordinal()] = 201;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.scifi_pastry_cat.ordinal()] = 202;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.scifi_plasma.ordinal()] = 203;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.pack_xmas.ordinal()] = 204;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_flickerskull.ordinal()] = 205;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.pack_halloween.ordinal()] = 206;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_skullbones.ordinal()] = 207;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_lightning_ball.ordinal()] = 208;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_spiderweb.ordinal()] = 209;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_spiral_2.ordinal()] = 210;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_whitehall.ordinal()] = 211;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_discoball.ordinal()] = 212;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_ourboros.ordinal()] = 213;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.scifi_prism_dust.ordinal()] = 214;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_bouncing_ball.ordinal()] = 215;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.achieve_arena_10000.ordinal()] = 216;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.achieve_cw_1000.ordinal()] = 217;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_dotty.ordinal()] = 218;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_tesselation.ordinal()] = 219;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_firework.ordinal()] = 220;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_brain.ordinal()] = 221;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_skull.ordinal()] = 222;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_fist.ordinal()] = 223;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_fish.ordinal()] = 224;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_ufo.ordinal()] = 225;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_mandala.ordinal()] = 226;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_sunface.ordinal()] = 227;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_maze.ordinal()] = 228;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_arrow.ordinal()] = 229;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_moon_1.ordinal()] = 230;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_moon_2.ordinal()] = 231;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_turtle.ordinal()] = 232;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_shark.ordinal()] = 233;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_wings.ordinal()] = 234;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_dragons.ordinal()] = 235;
        } catch (NoSuchFieldError e) {}
        try {
            // level_illusion_2 gets 236. The related names land at 259 for level_illusion_5, 396
            // for level_illusion_3, 400 for level_illusion_4, 510 for level_illusionpattern and
            // 535 for plain level_illusion.
            $SwitchMap$game$Skin[Skin.level_illusion_2.ordinal()] = 236;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_fidget.ordinal()] = 237;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_crab.ordinal()] = 238;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_spider.ordinal()] = 239;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_grid.ordinal()] = 240;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_swisscheese.ordinal()] = 241;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_target.ordinal()] = 242;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_turbine_2.ordinal()] = 243;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_whaleshark.ordinal()] = 244;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_paw.ordinal()] = 245;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_colorfireballs.ordinal()] = 246;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_spindle.ordinal()] = 247;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_cylinders.ordinal()] = 248;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_lightexplosion.ordinal()] = 249;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_atom_2.ordinal()] = 250;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_squares.ordinal()] = 251;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_stars.ordinal()] = 252;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas5.ordinal()] = 253;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas18.ordinal()] = 254;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas27.ordinal()] = 255;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas14.ordinal()] = 256;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas26.ordinal()] = 257;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_meander.ordinal()] = 258;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_illusion_5.ordinal()] = 259;
        } catch (NoSuchFieldError e) {}
        try {
            // level_squarespiral gets 260, while level_square_spiral, spelled with an underscore,
            // is a different constant at 425. Likewise level_rgbturbine at 48 is not
            // level_rgb_turbine at 442, and level_firewheel at 315 is not level_fire_wheel at 439.
            $SwitchMap$game$Skin[Skin.level_squarespiral.ordinal()] = 260;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_rgbvortex.ordinal()] = 261;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_abstractturbine.ordinal()] = 262;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_popo.ordinal()] = 263;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_colorstar.ordinal()] = 264;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_orborous2.ordinal()] = 265;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_leopardskin.ordinal()] = 266;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_dandylion.ordinal()] = 267;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.achieve_vet_6.ordinal()] = 268;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas4.ordinal()] = 269;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas9.ordinal()] = 270;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_stealth.ordinal()] = 271;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_rgbplane.ordinal()] = 272;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas11.ordinal()] = 273;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas13.ordinal()] = 274;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_unicorn.ordinal()] = 275;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_fistbump.ordinal()] = 276;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_eartheye.ordinal()] = 277;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_eyeflower.ordinal()] = 278;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_wormhole.ordinal()] = 279;
        } catch (NoSuchFieldError e) {}
        try {
            // level_wormhole_2 gets 280, one after plasma_wormhole at 279, while plain
            // level_wormhole is listed later at 368.
            $SwitchMap$game$Skin[Skin.level_wormhole_2.ordinal()] = 280;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_hadron.ordinal()] = 281;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_red_vortex.ordinal()] = 282;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_magni.ordinal()] = 283;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_greenstar.ordinal()] = 284;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_energy.ordinal()] = 285;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_flowerspiral.ordinal()] = 286;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_purplelightning.ordinal()] = 287;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_atom.ordinal()] = 288;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_golden_glow.ordinal()] = 289;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_symmetry.ordinal()] = 290;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_puzzle_pieces.ordinal()] = 291;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_shuriken_2.ordinal()] = 292;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.pack_skeleton.ordinal()] = 293;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas25.ordinal()] = 294;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_faces.ordinal()] = 295;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_purplephoenix.ordinal()] = 296;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.achieve_vet_3.ordinal()] = 297;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_rgb.ordinal()] = 298;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_beachball.ordinal()] = 299;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_metalmaze.ordinal()] = 300;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_rgball.ordinal()] = 301;
        } catch (NoSuchFieldError e) {}
        try {
            // level_mandala_2 gets 302, well after level_mandala at 226.
            $SwitchMap$game$Skin[Skin.level_mandala_2.ordinal()] = 302;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_psysun.ordinal()] = 303;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_bee.ordinal()] = 304;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_skull.ordinal()] = 305;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_heart.ordinal()] = 306;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_woofer.ordinal()] = 307;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_eye_2.ordinal()] = 308;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_pixelheart.ordinal()] = 309;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_concentric_rings.ordinal()] = 310;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_glowydonut.ordinal()] = 311;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.achieve_nebulator.ordinal()] = 312;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_zoom.ordinal()] = 313;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_bluepulse.ordinal()] = 314;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_firewheel.ordinal()] = 315;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_nebula.ordinal()] = 316;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_trifire.ordinal()] = 317;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_pulsar.ordinal()] = 318;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_rainbow.ordinal()] = 319;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_paintsplosion.ordinal()] = 320;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_hangloose.ordinal()] = 321;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_coin.ordinal()] = 322;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_star.ordinal()] = 323;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_pearl.ordinal()] = 324;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_fan.ordinal()] = 325;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_eye.ordinal()] = 326;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_beetle.ordinal()] = 327;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.pack_ghost.ordinal()] = 328;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.achieve_vet_2.ordinal()] = 329;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_fish.ordinal()] = 330;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.achieve_dab.ordinal()] = 331;
        } catch (NoSuchFieldError e) {}
        try {
            // achieve_dab at 331 and level_dab at 332 are adjacent but separate cases.
            $SwitchMap$game$Skin[Skin.level_dab.ordinal()] = 332;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_firebird.ordinal()] = 333;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_panda.ordinal()] = 334;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_doggy.ordinal()] = 335;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_tank.ordinal()] = 336;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_spiral.ordinal()] = 337;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_chomp_1.ordinal()] = 338;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.pack_bow_1.ordinal()] = 339;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_saw.ordinal()] = 340;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_pointer.ordinal()] = 341;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.st_mueka.ordinal()] = 342;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_hourglass.ordinal()] = 343;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_butterfly.ordinal()] = 344;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_turbine.ordinal()] = 345;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.scifi_pink_hole.ordinal()] = 346;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_whirlpool.ordinal()] = 347;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_f1topdown.ordinal()] = 348;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_plane.ordinal()] = 349;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_reel.ordinal()] = 350;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_clock.ordinal()] = 351;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_shuttle.ordinal()] = 352;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_phoenix_fire.ordinal()] = 353;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_earth.ordinal()] = 354;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_goldenring.ordinal()] = 355;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_goldenring2.ordinal()] = 356;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_firetwirl.ordinal()] = 357;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_earth.ordinal()] = 358;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_fire_wings.ordinal()] = 359;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_asteroids.ordinal()] = 360;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_satellite.ordinal()] = 361;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_galaxy.ordinal()] = 362;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_tracks.ordinal()] = 363;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_shark.ordinal()] = 364;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_telephone.ordinal()] = 365;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_spin_cats.ordinal()] = 366;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_chip_ship.ordinal()] = 367;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_wormhole.ordinal()] = 368;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_spiral.ordinal()] = 369;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_pickaxe.ordinal()] = 370;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_bee.ordinal()] = 371;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_fossil.ordinal()] = 372;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_pizzacutter.ordinal()] = 373;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_shuriken.ordinal()] = 374;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_bow.ordinal()] = 375;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_copter.ordinal()] = 376;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_hammer.ordinal()] = 377;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.achieve_pinwheel.ordinal()] = 378;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.achieve_shark.ordinal()] = 379;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_green_embroider.ordinal()] = 380;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_spin_ribbon.ordinal()] = 381;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_yinyang.ordinal()] = 382;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_fractal.ordinal()] = 383;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_portal.ordinal()] = 384;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_firepower.ordinal()] = 385;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_prism_flower.ordinal()] = 386;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_liquorice.ordinal()] = 387;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.achievement_bubble.ordinal()] = 388;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_bluesun.ordinal()] = 389;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.achieve_dot_gulper.ordinal()] = 390;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_colorwheel_2.ordinal()] = 391;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_adze.ordinal()] = 392;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_fidget2.ordinal()] = 393;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.achieve_fidget.ordinal()] = 394;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_fidget.ordinal()] = 395;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_illusion_3.ordinal()] = 396;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_squid_1.ordinal()] = 397;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_plasmastorm.ordinal()] = 398;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_glare.ordinal()] = 399;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_illusion_4.ordinal()] = 400;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_phoenix.ordinal()] = 401;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_blades.ordinal()] = 402;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.achieve_nebulator_2.ordinal()] = 403;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_parabola.ordinal()] = 404;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_orborous.ordinal()] = 405;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_leaf.ordinal()] = 406;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_rings.ordinal()] = 407;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_blades.ordinal()] = 408;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_emeralddove.ordinal()] = 409;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_radioplasma.ordinal()] = 410;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_colorplane.ordinal()] = 411;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_sunmoondog.ordinal()] = 412;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_firewater.ordinal()] = 413;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas6.ordinal()] = 414;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas7.ordinal()] = 415;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas20.ordinal()] = 416;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas23.ordinal()] = 417;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_cartoon_hole.ordinal()] = 418;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_neon_spinner.ordinal()] = 419;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_fly.ordinal()] = 420;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_fireplant.ordinal()] = 421;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_bubblemouse.ordinal()] = 422;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_purple_spinny.ordinal()] = 423;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_jadeflower.ordinal()] = 424;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_square_spiral.ordinal()] = 425;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_earthstar.ordinal()] = 426;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_glassflower.ordinal()] = 427;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_greenstar.ordinal()] = 428;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.pack_eye.ordinal()] = 429;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_gif7.ordinal()] = 430;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_plasmayang.ordinal()] = 431;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_nebrings.ordinal()] = 432;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_turbine_stars.ordinal()] = 433;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_waterbowl.ordinal()] = 434;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_gif11.ordinal()] = 435;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_blueturbine.ordinal()] = 436;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_skullflower.ordinal()] = 437;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_purplespiral.ordinal()] = 438;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_fire_wheel.ordinal()] = 439;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_ice_wheel.ordinal()] = 440;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_water_wheel.ordinal()] = 441;
        } catch (NoSuchFieldError e) {}
        try {
            // The turbine run from level_rgb_turbine through level_grassturbine takes 442 to 446.
            // Other turbine constants lie outside it, such as level_turbineflower at 33 and
            // level_blueturbine at 436.
            $SwitchMap$game$Skin[Skin.level_rgb_turbine.ordinal()] = 442;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_bloodturbine.ordinal()] = 443;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_snowturbine.ordinal()] = 444;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_lavaturbine.ordinal()] = 445;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_grassturbine.ordinal()] = 446;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_plasmaswirl.ordinal()] = 447;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_wobblespin.ordinal()] = 448;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_goldhalo.ordinal()] = 449;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_prismaticdisc.ordinal()] = 450;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_firegalaxy.ordinal()] = 451;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_binary_spiral.ordinal()] = 452;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_sun.ordinal()] = 453;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_eyes.ordinal()] = 454;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_mouse_pointer.ordinal()] = 455;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_mouse_hourglass.ordinal()] = 456;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_chicken.ordinal()] = 457;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_pizza.ordinal()] = 458;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_redblue_spiral.ordinal()] = 459;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_lightningball.ordinal()] = 460;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_moskull.ordinal()] = 461;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_boo1.ordinal()] = 462;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas3.ordinal()] = 463;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_prismzoom.ordinal()] = 464;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas16.ordinal()] = 465;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_plasmatile.ordinal()] = 466;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_purplebubbles.ordinal()] = 467;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas15.ordinal()] = 468;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.st_emre.ordinal()] = 469;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_lightball.ordinal()] = 470;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_psyflower.ordinal()] = 471;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.pack_vday.ordinal()] = 472;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_bluedisc.ordinal()] = 473;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_rain.ordinal()] = 474;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_snow.ordinal()] = 475;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_matrix_2.ordinal()] = 476;
        } catch (NoSuchFieldError e) {}
        try {
            // scifi_dust, scifi_dust_red and scifi_dust_blue get 477, 478 and 480; level_emojis at
            // 479 sits between the last two.
            $SwitchMap$game$Skin[Skin.scifi_dust.ordinal()] = 477;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.scifi_dust_red.ordinal()] = 478;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_emojis.ordinal()] = 479;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.scifi_dust_blue.ordinal()] = 480;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_circuit_2.ordinal()] = 481;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_magma.ordinal()] = 482;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.scifi_plasma_2.ordinal()] = 483;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.scifi_happy_stars.ordinal()] = 484;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_circles.ordinal()] = 485;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_happy_stars.ordinal()] = 486;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_peacock.ordinal()] = 487;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_space.ordinal()] = 488;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_purpleplanetstars.ordinal()] = 489;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_clouds.ordinal()] = 490;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_space_2.ordinal()] = 491;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_neurons.ordinal()] = 492;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_metal.ordinal()] = 493;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_glowstars.ordinal()] = 494;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_tapestry.ordinal()] = 495;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_scales.ordinal()] = 496;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.special_starfield.ordinal()] = 497;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_bamboo.ordinal()] = 498;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_wall.ordinal()] = 499;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_puzzle.ordinal()] = 500;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_dot_illusion.ordinal()] = 501;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_binary.ordinal()] = 502;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_bolts.ordinal()] = 503;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_plasma.ordinal()] = 504;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_cursors.ordinal()] = 505;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.misc_hearts.ordinal()] = 506;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_cells.ordinal()] = 507;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_plasma_sky.ordinal()] = 508;
        } catch (NoSuchFieldError e) {}
        try {
            // level_bubbles_2 gets 509, while level_bubbles is the very last Skin store, at 547.
            $SwitchMap$game$Skin[Skin.level_bubbles_2.ordinal()] = 509;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_illusionpattern.ordinal()] = 510;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas22.ordinal()] = 511;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_moltenarmor.ordinal()] = 512;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_green_plasma.ordinal()] = 513;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_fractal_2.ordinal()] = 514;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_purpleshell.ordinal()] = 515;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_trippy.ordinal()] = 516;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_gif12.ordinal()] = 517;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_rosey.ordinal()] = 518;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_trippypurp.ordinal()] = 519;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_stainedfractal.ordinal()] = 520;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_electric_plasma.ordinal()] = 521;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_entropy.ordinal()] = 522;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_happystars.ordinal()] = 523;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.pack_candytown.ordinal()] = 524;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_stardust.ordinal()] = 525;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_peacock.ordinal()] = 526;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_trippyteal.ordinal()] = 527;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_blueflowers.ordinal()] = 528;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_neuroticnebula.ordinal()] = 529;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_purplefeathers.ordinal()] = 530;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_anchorage.ordinal()] = 531;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_electrobauble.ordinal()] = 532;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_pencils.ordinal()] = 533;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_swirls.ordinal()] = 534;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_illusion.ordinal()] = 535;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_colorful.ordinal()] = 536;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas17.ordinal()] = 537;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas19.ordinal()] = 538;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.xmas8.ordinal()] = 539;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.plasma_invaders.ordinal()] = 540;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_madavian.ordinal()] = 541;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_shuttlecraft.ordinal()] = 542;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_probe.ordinal()] = 543;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_plasma_arrow.ordinal()] = 544;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$Skin[Skin.level_arrows.ordinal()] = 545;
        } catch (NoSuchFieldError e) {}
        try {
            // xmas1 gets 546, the highest number of any xmas constant in this table.
            $SwitchMap$game$Skin[Skin.xmas1.ordinal()] = 546;
        } catch (NoSuchFieldError e) {}
        try {
            // level_bubbles ends the Skin numbering at 547. Each number from 1 to 547 appears once
            // in this table, so a Skin lookup returns a value in that range, or 0 for a constant
            // not listed.
            $SwitchMap$game$Skin[Skin.level_bubbles.ordinal()] = 547;
        } catch (NoSuchFieldError e) {}
        // ColorEffect.NONE is listed and gets 1, so looking up NONE does not give 0. Here too, 0
        // only means a constant is missing from the table.
        $SwitchMap$game$ColorEffect = new int[ColorEffect.values().length];
        try {
            $SwitchMap$game$ColorEffect[ColorEffect.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // The speed variants alternate. Each _FAST constant takes an even number (2, 4 or 6),
            // and the _SLOW constant listed after it takes the next odd one. For example,
            // RAINBOW_VERTICAL_FAST is 4 and RAINBOW_VERTICAL_SLOW is 5.
            $SwitchMap$game$ColorEffect[ColorEffect.RAINBOW_HORIZONTAL_FAST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$ColorEffect[ColorEffect.RAINBOW_HORIZONTAL_SLOW.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$ColorEffect[ColorEffect.RAINBOW_VERTICAL_FAST.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$ColorEffect[ColorEffect.RAINBOW_VERTICAL_SLOW.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$ColorEffect[ColorEffect.COLOR_CYCLE_FAST.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$ColorEffect[ColorEffect.COLOR_CYCLE_SLOW.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // State is nested in PowerUp, so both the size and the stores go through PowerUp.State.
        // DEAD, INACTIVE and ACTIVE take 1, 2 and 3 in that order.
        $SwitchMap$game$PowerUp$State = new int[PowerUp.State.values().length];
        try {
            $SwitchMap$game$PowerUp$State[PowerUp.State.DEAD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$State[PowerUp.State.INACTIVE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$State[PowerUp.State.ACTIVE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Sized from PowerUp.Type.values(); twenty-one types follow, numbered 1 to 21 in listing
        // order.
        $SwitchMap$game$PowerUp$Type = new int[PowerUp.Type.values().length];
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.SHOCK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.POISON.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.MAGNET.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.HEAL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.BOMB.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.RADIATION.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.FREEZE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.SPEED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.SHIELD.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.SHROOM.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.CLONE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.RECOMBINE.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.PHASE.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.ATTRACTOR.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.HOOK.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.BLIND.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.MINIMAP.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.TP.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.SWAP.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.PUSH.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            // UNKNOWN is a listed constant, so it gets a real number, 21. It is not the same as
            // the 0 left in slots for constants this table does not name.
            $SwitchMap$game$PowerUp$Type[PowerUp.Type.UNKNOWN.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        // Four black-hole types follow. NORMAL here gets 2, not the 1 that PlayMode.NORMAL and
        // SpriteKind.NORMAL get in their own tables.
        $SwitchMap$game$BlackHole$Type = new int[BlackHole.Type.values().length];
        try {
            $SwitchMap$game$BlackHole$Type[BlackHole.Type.NEBU.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$BlackHole$Type[BlackHole.Type.NORMAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$BlackHole$Type[BlackHole.Type.SUPERMASSIVE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$game$BlackHole$Type[BlackHole.Type.TELEPORT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // The last table built. Its stores finish the static block, after which the class counts
        // as initialized and every table is complete.
        $SwitchMap$options$BackgroundStyle = new int[BackgroundStyle.values().length];
        try {
            // GRID_DARK gets 1 and GRID_WHITE 2. A lookup needs a non-null constant: calling
            // ordinal() on null throws NullPointerException before any slot is read, so no table
            // has an entry for null.
            $SwitchMap$options$BackgroundStyle[BackgroundStyle.GRID_DARK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$options$BackgroundStyle[BackgroundStyle.GRID_WHITE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            // BackgroundStyle.NONE gets 3, from the middle of the list, so the none style's case
            // is 3 rather than 0 or 1; compare ColorEffect.NONE at 1.
            $SwitchMap$options$BackgroundStyle[BackgroundStyle.NONE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$options$BackgroundStyle[BackgroundStyle.SPACE_DARK.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            // CUSTOM closes the block at 5. As with every store above, a CUSTOM constant missing
            // at run time would leave its slot at 0 and let initialization finish normally.
            $SwitchMap$options$BackgroundStyle[BackgroundStyle.CUSTOM.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
