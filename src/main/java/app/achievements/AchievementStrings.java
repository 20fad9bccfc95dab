/*
 * Turns an achievement's ShopItem into text drawn from Android string resources: getDescription
 * gives the goal the player must meet, and getTitle gives the achievement's name. Both methods are
 * static and keep no state. Each walks its own if/else chain, comparing the item's code with the
 * code of a ShopItem constant, and returns the string for the first match. The two chains cover
 * the same constants in the same grouped order, so an item's title and description come from
 * matching branches. An item whose code matches no branch gets an empty string from either method,
 * not an exception.
 */
package app.achievements;

import android.content.res.Resources;

import software.torrozo.nebulous.R;

import app.game.ShopItem;

/**
 * Has no fields and only static methods, so callers need no instance. The Resources object passed
 * to each call sets the locale and configuration of the text that comes back, so the same item can
 * give different strings on different devices.
 */
public class AchievementStrings
{

   /**
    * Gets the description by testing item.code against each constant's code from top to bottom and
    * returning at the first equal one. item.code is read before any test, so a null item throws a
    * NullPointerException. r is used only once a branch matches, so a null r with an unknown code
    * just returns the empty string. Most branches call getString(int). The year and pet-level
    * branches call getString(int, Object...), which formats the resource with the argument. For
    * example, item118 fills Get_A_Pet_To_Level_X_ with 25, and item111 fills
    * Play_Nebulous_For_X_Years_ with 4.
    */
   public static String getDescription(ShopItem item, Resources r)
   {
      // Branches are grouped by family of goal, not by the numbers in the constant names. For
      // example, item105 follows item7 as the next dot tier, and item107 sits between the score
      // goals and item33. Each branch returns at once, so only the first match counts. If two
      // constants ever shared a code, the later branch could never be reached and both items would
      // show the earlier text. The blank lines mark groups only and have no effect on matching.
      if (item.code == ShopItem.item0.code)
         return r.getString(R.string.Absorb_50_dots);
      else if (item.code == ShopItem.item1.code)
         return r.getString(R.string.Absorb_300_dots);
      else if (item.code == ShopItem.item2.code)
         return r.getString(R.string.Absorb_1_000_dots);
      else if (item.code == ShopItem.item3.code)
         return r.getString(R.string.Absorb_5_000_dots);
      else if (item.code == ShopItem.item4.code)
         return r.getString(R.string.Absorb_10_000_dots);
      else if (item.code == ShopItem.item5.code)
         return r.getString(R.string.Absorb_50_000_dots);
      else if (item.code == ShopItem.item6.code)
         return r.getString(R.string.Absorb_100_000_dots);
      else if (item.code == ShopItem.item7.code)
         return r.getString(R.string.Absorb_1_000_000_dots);
      else if (item.code == ShopItem.item105.code)
         return r.getString(R.string.Absorb_10_000_000_dots);

      else if (item.code == ShopItem.item8.code)
         return r.getString(R.string.Absorb_4_blobs_quickly);
      else if (item.code == ShopItem.item9.code)
         return r.getString(R.string.Absorb_8_blobs_quickly);
      else if (item.code == ShopItem.item10.code)
         return r.getString(R.string.Absorb_16_blobs_quickly);
      else if (item.code == ShopItem.item11.code)
         return r.getString(R.string.Absorb_24_blobs_quickly);
      else if (item.code == ShopItem.item12.code)
         return r.getString(R.string.Absorb_32_blobs_quickly);
      else if (item.code == ShopItem.item13.code)
         return r.getString(R.string.Absorb_40_blobs_quickly);

      else if (item.code == ShopItem.item14.code)
         return r.getString(R.string.Absorb_8_player_blobs_without_restarting);
      else if (item.code == ShopItem.item15.code)
         return r.getString(R.string.Absorb_16_player_blobs_without_restarting);
      else if (item.code == ShopItem.item16.code)
         return r.getString(R.string.Absorb_32_player_blobs_without_restarting);
      else if (item.code == ShopItem.item17.code)
         return r.getString(R.string.Absorb_48_player_blobs_without_restarting);
      else if (item.code == ShopItem.item18.code)
         return r.getString(R.string.Absorb_80_player_blobs_without_restarting);
      else if (item.code == ShopItem.item19.code)
         return r.getString(R.string.Absorb_160_player_blobs_without_restarting);
      else if (item.code == ShopItem.item20.code)
         return r.getString(R.string.Absorb_240_player_blobs_without_restarting);

      else if (item.code == ShopItem.item21.code)
         return r.getString(R.string.Reach_a_score_of_1_000);
      else if (item.code == ShopItem.item22.code)
         return r.getString(R.string.Reach_a_score_of_5_000);
      else if (item.code == ShopItem.item23.code)
         return r.getString(R.string.Reach_a_score_of_10_000);
      else if (item.code == ShopItem.item24.code)
         return r.getString(R.string.Reach_a_score_of_15_000);
      else if (item.code == ShopItem.item25.code)
         return r.getString(R.string.Reach_a_score_of_20_000);
      else if (item.code == ShopItem.item26.code)
         return r.getString(R.string.Reach_a_score_of_10_000_without_losing_any_blobs);
      else if (item.code == ShopItem.item27.code)
         return r.getString(R.string.Reach_a_score_of_5_000_without_splitting_or_ejecting);
      else if (item.code == ShopItem.item28.code)
         return r.getString(R.string.Play_5_minutes_straight_without_colliding_with_a_black_hole);
      else if (item.code == ShopItem.item29.code)
         return r.getString(R.string.Play_5_minutes_straight_without_losing_any_blobs);
      else if (item.code == ShopItem.item30.code)
         return r.getString(R.string.Play_20_minutes_straight_without_restarting);
      else if (item.code == ShopItem.item31.code)
         return r.getString(R.string.Absorb_5_supermassive_black_holes_within_30_seconds_of_starting);
      else if (item.code == ShopItem.item32.code)
         return r.getString(R.string.Reach_a_score_of_5_000_within_1_minute_of_starting);

      else if (item.code == ShopItem.item107.code)
         return r.getString(R.string.Be_pulled_by_a_hookshot_spell_for_10_seconds);

      else if (item.code == ShopItem.item33.code)
         return r.getString(R.string.Shoot_a_black_hole_into_the_last_player_that_shot_a_black_hole_into_you_before_restarting);
      else if (item.code == ShopItem.item34.code)
         return r.getString(R.string.Absorb_5_doges_without_restarting);

      else if (item.code == ShopItem.item35.code)
         return r.getString(R.string.Shoot_20_Powerups_Without_Restarting);
      else if (item.code == ShopItem.item71.code)
         return r.getString(R.string.Shoot_9001_Powerups);

      else if (item.code == ShopItem.item72.code)
         return r.getString(R.string.Teleport_100_Times);

      else if (item.code == ShopItem.item73.code)
         return r.getString(R.string.Gain_100_000_000_mass);

      else if (item.code == ShopItem.item106.code)
         return r.getString(R.string.Perform_10_1000_tricks_in_a_Trick_Mode_game_);

      else if (item.code == ShopItem.item116.code)
         return r.getString(R.string.Win_500_games_of_any_type_);

      else if (item.code == ShopItem.item36.code)
         return r.getString(R.string.Win_by_2_500_points_in_an_FFA_Time_game_);
      else if (item.code == ShopItem.item37.code)
         return r.getString(R.string.Win_by_7_500_points_in_an_Teams_Time_game_);

      else if (item.code == ShopItem.item38.code)
         return r.getString(R.string.Win_by_3_points_in_a_CTF_game_);
      else if (item.code == ShopItem.item39.code)
         return r.getString(R.string.Score_3_points_in_a_single_CTF_game_);

      else if (item.code == ShopItem.item63.code)
         return r.getString(R.string.Win_by_50_points_in_a_DOM_game_);
      else if (item.code == ShopItem.item64.code)
         return r.getString(R.string.Score_33_points_in_a_single_DOM_game_);

      else if (item.code == ShopItem.item101.code)
         return r.getString(R.string.Win_a_Paint_game_with_all_opponents_having_0_score_);
      else if (item.code == ShopItem.item102.code)
         return r.getString(R.string.Win_a_Paint_game_in_60_seconds_or_less_);

      else if (item.code == ShopItem.item40.code)
         return r.getString(R.string.Win_by_2_500_points_in_a_Survival_game_);
      else if (item.code == ShopItem.item41.code)
         return r.getString(R.string.Survive_but_do_not_win_a_survival_game_);

      else if (item.code == ShopItem.item120.code)
         return r.getString(R.string.Win_a_Battle_Royale_);

      else if (item.code == ShopItem.item103.code)
         return r.getString(R.string.Win_by_8_points_in_a_Soccer_game_);
      else if (item.code == ShopItem.item104.code)
         return r.getString(R.string.Score_3_goals_in_a_single_Soccer_game_);

      else if (item.code == ShopItem.item42.code)
         return r.getString(R.string.Finish_the_last_mission_in_the_campaign_);

      else if (item.code == ShopItem.item43.code)
         return r.getString(R.string.Win_as_zombies_in_2_minutes_or_less_);
      else if (item.code == ShopItem.item97.code)
         return r.getString(R.string.Win_as_survivors_with_no_losses_);

      else if (item.code == ShopItem.item98.code)
         return r.getString(R.string.Win_by_at_least_5_players_in_a_Team_Deathmatch_game_);
      else if (item.code == ShopItem.item113.code)
         return r.getString(R.string.Survive_but_do_not_win_a_Team_Deathmatch_game_);

      else if (item.code == ShopItem.item44.code)
         return r.getString(R.string.Collect_1000_pumpkins_);
      else if (item.code == ShopItem.item92.code)
         return r.getString(R.string.Collect_5000_pumpkins_);
      else if (item.code == ShopItem.item93.code)
         return r.getString(R.string.Collect_10000_pumpkins_);

      else if (item.code == ShopItem.item46.code)
         return r.getString(R.string.Collect_1000_leaves_);
      else if (item.code == ShopItem.item47.code)
         return r.getString(R.string.Collect_5000_leaves_);
      else if (item.code == ShopItem.item94.code)
         return r.getString(R.string.Collect_10000_leaves_);

      else if (item.code == ShopItem.item57.code)
         return r.getString(R.string.Collect_1_000_presents_);
      else if (item.code == ShopItem.item58.code)
         return r.getString(R.string.Collect_5_000_presents_);
      else if (item.code == ShopItem.item59.code)
         return r.getString(R.string.Collect_10_000_presents_);

      else if (item.code == ShopItem.item48.code)
         return r.getString(R.string.Collect_1_000_snowflakes_);
      else if (item.code == ShopItem.item49.code)
         return r.getString(R.string.Collect_5_000_snowflakes_);
      else if (item.code == ShopItem.item50.code)
         return r.getString(R.string.Collect_10_000_snowflakes_);

      else if (item.code == ShopItem.item60.code)
         return r.getString(R.string.Collect_1_000_Plasma);
      else if (item.code == ShopItem.item61.code)
         return r.getString(R.string.Collect_10_000_Plasma_);
      else if (item.code == ShopItem.item62.code)
         return r.getString(R.string.Collect_100_000_Plasma);

      else if (item.code == ShopItem.item65.code)
         return r.getString(R.string.Collect_1_000_beads_);
      else if (item.code == ShopItem.item66.code)
         return r.getString(R.string.Collect_5_000_beads_);
      else if (item.code == ShopItem.item67.code)
         return r.getString(R.string.Collect_10_000_beads_);

      else if (item.code == ShopItem.item68.code)
         return r.getString(R.string.Collect_1_000_eggs_);
      else if (item.code == ShopItem.item69.code)
         return r.getString(R.string.Collect_5_000_eggs_);
      else if (item.code == ShopItem.item70.code)
         return r.getString(R.string.Collect_10_000_eggs_);

      else if (item.code == ShopItem.item74.code)
         return r.getString(R.string.Collect_1_000_raindrops_);
      else if (item.code == ShopItem.item75.code)
         return r.getString(R.string.Collect_5_000_raindrops_);
      else if (item.code == ShopItem.item76.code)
         return r.getString(R.string.Collect_10_000_raindrops_);

      else if (item.code == ShopItem.item77.code)
         return r.getString(R.string.Collect_1_000_nebulas_);
      else if (item.code == ShopItem.item78.code)
         return r.getString(R.string.Collect_5_000_nebulas_);
      else if (item.code == ShopItem.item79.code)
         return r.getString(R.string.Collect_10_000_nebulas_);

      else if (item.code == ShopItem.item80.code)
         return r.getString(R.string.Collect_1_000_candies_);
      else if (item.code == ShopItem.item81.code)
         return r.getString(R.string.Collect_5_000_candies_);
      else if (item.code == ShopItem.item82.code)
         return r.getString(R.string.Collect_10_000_candies_);

      else if (item.code == ShopItem.item83.code)
         return r.getString(R.string.Collect_1_000_suns_);
      else if (item.code == ShopItem.item84.code)
         return r.getString(R.string.Collect_5_000_suns_);
      else if (item.code == ShopItem.item85.code)
         return r.getString(R.string.Collect_10_000_suns_);

      else if (item.code == ShopItem.item86.code)
         return r.getString(R.string.Collect_1_000_moons_);
      else if (item.code == ShopItem.item87.code)
         return r.getString(R.string.Collect_5_000_moons_);
      else if (item.code == ShopItem.item88.code)
         return r.getString(R.string.Collect_10_000_moons_);

      else if (item.code == ShopItem.item89.code)
         return r.getString(R.string.Collect_1_000_notes_);
      else if (item.code == ShopItem.item90.code)
         return r.getString(R.string.Collect_5_000_notes_);
      else if (item.code == ShopItem.item91.code)
         return r.getString(R.string.Collect_10_000_notes_);

      else if (item.code == ShopItem.item45.code)
         return r.getString(R.string.Win_a_Clan_War);
      else if (item.code == ShopItem.item55.code)
         return r.getString(R.string.Win_10_Clan_Wars);
      else if (item.code == ShopItem.item56.code)
         return r.getString(R.string.Win_100_Clan_Wars);
      else if (item.code == ShopItem.item96.code)
         return r.getString(R.string.Win_1000_Clan_Wars);

      else if (item.code == ShopItem.item51.code)
         return r.getString(R.string.Win_1_1v1_Arenas_);
      else if (item.code == ShopItem.item52.code)
         return r.getString(R.string.Win_10_Arenas_);
      else if (item.code == ShopItem.item53.code)
         return r.getString(R.string.Win_100_Arenas_);
      else if (item.code == ShopItem.item54.code)
         return r.getString(R.string.Win_1000_Arenas);
      else if (item.code == ShopItem.item95.code)
         return r.getString(R.string.Win_10000_Arenas);

      else if (item.code == ShopItem.item99.code)
         return r.getString(R.string.Enter_a_Tournament);
      else if (item.code == ShopItem.item100.code)
         return r.getString(R.string.Win_a_Tournament);
      else if (item.code == ShopItem.item114.code)
         return r.getString(R.string.Win_10_Tournaments);
      else if (item.code == ShopItem.item115.code)
         return r.getString(R.string.Win_100_Tournaments);

      else if (item.code == ShopItem.item108.code)
         return r.getString(R.string.Play_Nebulous_For_1_Year_);
      else if (item.code == ShopItem.item109.code)
         return r.getString(R.string.Play_Nebulous_For_X_Years_, 2);
      else if (item.code == ShopItem.item110.code)
         return r.getString(R.string.Play_Nebulous_For_X_Years_, 3);
      else if (item.code == ShopItem.item111.code)
         return r.getString(R.string.Play_Nebulous_For_X_Years_, 4);
      else if (item.code == ShopItem.item112.code)
         return r.getString(R.string.Play_Nebulous_For_X_Years_, 5);
      else if (item.code == ShopItem.item122.code)
         return r.getString(R.string.Play_Nebulous_For_X_Years_, 6);

      else if (item.code == ShopItem.item117.code)
         return r.getString(R.string.Get_A_Pet_To_Level_X_, 5);
      else if (item.code == ShopItem.item118.code)
         return r.getString(R.string.Get_A_Pet_To_Level_X_, 25);
      else if (item.code == ShopItem.item119.code)
         return r.getString(R.string.Get_A_Pet_To_Level_X_, 100);
      else if (item.code == ShopItem.item121.code)
         return r.getString(R.string.Get_ALL_Pets_To_Level_100_);

      // Reached only when item.code equals none of the codes tested above. Any new achievement
      // code falls here until a branch is added. Because getTitle keeps its own separate chain, an
      // item that has a branch there but none here gets a title with an empty description.
      return "";
   }

   /**
    * Matches the same way as getDescription, with the same top-to-bottom tests and the first equal
    * code winning. None of its getString calls take format arguments. The veteran tiers build
    * their title by string concatenation instead. For example, item110 returns the VET resource
    * followed by " 3", so the number always comes after the resource text with one space, whatever
    * the locale. item99 uses the Enter_a_Tournament resource, which getDescription also returns
    * for it, so that item's title and description are the same text. As in getDescription, a null
    * item throws on the first read of item.code.
    */
   public static String getTitle(ShopItem item, Resources r)
   {
      // Its branches follow the same grouping and order as the description chain, item for item,
      // so a maintainer can check the two side by side. When an achievement is added or
      // renumbered, both chains need a matching branch, or one of the methods returns an empty
      // string for it. A code repeated across constants would again leave the later branch
      // unreachable.
      if (item.code == ShopItem.item0.code)
         return r.getString(R.string.Dot_Nibbler);
      else if (item.code == ShopItem.item1.code)
         return r.getString(R.string.Dot_Muncher);
      else if (item.code == ShopItem.item2.code)
         return r.getString(R.string.Dot_Eater);
      else if (item.code == ShopItem.item3.code)
         return r.getString(R.string.Dot_Gulper);
      else if (item.code == ShopItem.item4.code)
         return r.getString(R.string.Dot_Gobbler);
      else if (item.code == ShopItem.item5.code)
         return r.getString(R.string.Dot_Devourer);
      else if (item.code == ShopItem.item6.code)
         return r.getString(R.string.Dot_Gormandizer);
      else if (item.code == ShopItem.item7.code)
         return r.getString(R.string.Dot_Sommelier);
      else if (item.code == ShopItem.item105.code)
         return r.getString(R.string.Dot_Deity);

      else if (item.code == ShopItem.item8.code)
         return r.getString(R.string.Quadra_Gulp);
      else if (item.code == ShopItem.item9.code)
         return r.getString(R.string.Multi_Gulp);
      else if (item.code == ShopItem.item10.code)
         return r.getString(R.string.Mega_Gulp);
      else if (item.code == ShopItem.item11.code)
         return r.getString(R.string.Ultra_Gulp);
      else if (item.code == ShopItem.item12.code)
         return r.getString(R.string.Monster_Gulp);
      else if (item.code == ShopItem.item13.code)
         return r.getString(R.string.Ludicrous_Gulp);

      else if (item.code == ShopItem.item14.code)
         return r.getString(R.string.Blobicide);
      else if (item.code == ShopItem.item15.code)
         return r.getString(R.string.Blobtrocity);
      else if (item.code == ShopItem.item16.code)
         return r.getString(R.string.Blobaccre);
      else if (item.code == ShopItem.item17.code)
         return r.getString(R.string.Blobastrophe);
      else if (item.code == ShopItem.item18.code)
         return r.getString(R.string.Blobihilation);
      else if (item.code == ShopItem.item19.code)
         return r.getString(R.string.Blobageddon);
      else if (item.code == ShopItem.item20.code)
         return r.getString(R.string.Blobocalypse);

      else if (item.code == ShopItem.item21.code)
         return r.getString(R.string.Experienced_Nebulator);
      else if (item.code == ShopItem.item22.code)
         return r.getString(R.string.Expert_Nebulator);
      else if (item.code == ShopItem.item23.code)
         return r.getString(R.string.Master_Nebulator);
      else if (item.code == ShopItem.item24.code)
         return r.getString(R.string.Grand_Master_Nebulator);
      else if (item.code == ShopItem.item25.code)
         return r.getString(R.string.Impossible);
      else if (item.code == ShopItem.item26.code)
         return r.getString(R.string.Perfection);
      else if (item.code == ShopItem.item27.code)
         return r.getString(R.string.Single_Handedly);
      else if (item.code == ShopItem.item28.code)
         return r.getString(R.string.Dodgey);
      else if (item.code == ShopItem.item29.code)
         return r.getString(R.string.Self_Contained);
      else if (item.code == ShopItem.item30.code)
         return r.getString(R.string.Survivalist);
      else if (item.code == ShopItem.item31.code)
         return r.getString(R.string.Ultramassive);
      else if (item.code == ShopItem.item32.code)
         return r.getString(R.string.Rapid_Ascension);

      else if (item.code == ShopItem.item107.code)
         return r.getString(R.string.Hooked);

      else if (item.code == ShopItem.item33.code)
         return r.getString(R.string.Revenge);
      else if (item.code == ShopItem.item34.code)
         return r.getString(R.string.Doge_Pound);

      else if (item.code == ShopItem.item35.code)
         return r.getString(R.string.Power_Hungry);
      else if (item.code == ShopItem.item71.code)
         return r.getString(R.string.Over_9000);

      else if (item.code == ShopItem.item72.code)
         return r.getString(R.string.Omnipresence);

      else if (item.code == ShopItem.item73.code)
         return r.getString(R.string.Mass_Mastery);

      else if (item.code == ShopItem.item106.code)
         return r.getString(R.string.Tricky);

      else if (item.code == ShopItem.item116.code)
         return r.getString(R.string.Total_Domination);

      else if (item.code == ShopItem.item36.code)
         return r.getString(R.string.FFA_Time_Domination);
      else if (item.code == ShopItem.item37.code)
         return r.getString(R.string.Teams_Time_Domination);

      else if (item.code == ShopItem.item38.code)
         return r.getString(R.string.CTF_Domination);
      else if (item.code == ShopItem.item39.code)
         return r.getString(R.string.CTF_Hat_Trick);

      else if (item.code == ShopItem.item63.code)
         return r.getString(R.string.DOM_Domination);
      else if (item.code == ShopItem.item64.code)
         return r.getString(R.string.DOM_Hat_Trick);

      else if (item.code == ShopItem.item101.code)
         return r.getString(R.string.Whiteout);
      else if (item.code == ShopItem.item102.code)
         return r.getString(R.string.Speed_Painter);

      else if (item.code == ShopItem.item40.code)
         return r.getString(R.string.Survival_Domination);
      else if (item.code == ShopItem.item41.code)
         return r.getString(R.string.I_Will_Survive);

      else if (item.code == ShopItem.item120.code)
         return r.getString(R.string.Winner_Winner_Chicken_Dinner);

      else if (item.code == ShopItem.item103.code)
         return r.getString(R.string.Soccer_Domination);
      else if (item.code == ShopItem.item104.code)
         return r.getString(R.string.Soccer_Hat_Trick);

      else if (item.code == ShopItem.item42.code)
         return r.getString(R.string.Conquest);

      else if (item.code == ShopItem.item43.code)
         return r.getString(R.string.Pandemic);
      else if (item.code == ShopItem.item97.code)
         return r.getString(R.string.Immunity);

      else if (item.code == ShopItem.item98.code)
         return r.getString(R.string.Team_Deathmatch_Domination);
      else if (item.code == ShopItem.item113.code)
         return r.getString(R.string.We_Will_Survive);

      else if (item.code == ShopItem.item44.code)
         return r.getString(R.string.Pumpkin_Collector);
      else if (item.code == ShopItem.item92.code)
         return r.getString(R.string.Pumpkin_Hoarder);
      else if (item.code == ShopItem.item93.code)
         return r.getString(R.string.Pumpkin_Mogul);

      else if (item.code == ShopItem.item46.code)
         return r.getString(R.string.Leaf_Collector);
      else if (item.code == ShopItem.item47.code)
         return r.getString(R.string.Leaf_Hoarder);
      else if (item.code == ShopItem.item94.code)
         return r.getString(R.string.Leaf_Mogul);

      else if (item.code == ShopItem.item57.code)
         return r.getString(R.string.Present_Collector);
      else if (item.code == ShopItem.item58.code)
         return r.getString(R.string.Present_Hoarder);
      else if (item.code == ShopItem.item59.code)
         return r.getString(R.string.Present_Mogul);

      else if (item.code == ShopItem.item48.code)
         return r.getString(R.string.Snowflake_Collector);
      else if (item.code == ShopItem.item49.code)
         return r.getString(R.string.Snowflake_Hoarder);
      else if (item.code == ShopItem.item50.code)
         return r.getString(R.string.Snowflake_Mogul);

      else if (item.code == ShopItem.item60.code)
         return r.getString(R.string.Plasma_Collector);
      else if (item.code == ShopItem.item61.code)
         return r.getString(R.string.Plasma_Hoarder);
      else if (item.code == ShopItem.item62.code)
         return r.getString(R.string.Plasma_Mogul);

      else if (item.code == ShopItem.item65.code)
         return r.getString(R.string.Bead_Collector);
      else if (item.code == ShopItem.item66.code)
         return r.getString(R.string.Bead_Hoarder);
      else if (item.code == ShopItem.item67.code)
         return r.getString(R.string.Bead_Mogul);

      else if (item.code == ShopItem.item68.code)
         return r.getString(R.string.Egg_Collector);
      else if (item.code == ShopItem.item69.code)
         return r.getString(R.string.Egg_Hoarder);
      else if (item.code == ShopItem.item70.code)
         return r.getString(R.string.Egg_Mogul);

      else if (item.code == ShopItem.item74.code)
         return r.getString(R.string.Raindrop_Collector);
      else if (item.code == ShopItem.item75.code)
         return r.getString(R.string.Raindrop_Hoarder);
      else if (item.code == ShopItem.item76.code)
         return r.getString(R.string.Raindrop_Mogul);

      else if (item.code == ShopItem.item77.code)
         return r.getString(R.string.Nebula_Collector);
      else if (item.code == ShopItem.item78.code)
         return r.getString(R.string.Nebula_Hoarder);
      else if (item.code == ShopItem.item79.code)
         return r.getString(R.string.Nebula_Mogul);

      else if (item.code == ShopItem.item80.code)
         return r.getString(R.string.Candy_Collector);
      else if (item.code == ShopItem.item81.code)
         return r.getString(R.string.Candy_Hoarder);
      else if (item.code == ShopItem.item82.code)
         return r.getString(R.string.Candy_Mogul);

      else if (item.code == ShopItem.item83.code)
         return r.getString(R.string.Sun_Collector);
      else if (item.code == ShopItem.item84.code)
         return r.getString(R.string.Sun_Hoarder);
      else if (item.code == ShopItem.item85.code)
         return r.getString(R.string.Sun_Mogul);

      else if (item.code == ShopItem.item86.code)
         return r.getString(R.string.Moon_Collector);
      else if (item.code == ShopItem.item87.code)
         return r.getString(R.string.Moon_Hoarder);
      else if (item.code == ShopItem.item88.code)
         return r.getString(R.string.Moon_Mogul);

      else if (item.code == ShopItem.item89.code)
         return r.getString(R.string.Note_Collector);
      else if (item.code == ShopItem.item90.code)
         return r.getString(R.string.Note_Hoarder);
      else if (item.code == ShopItem.item91.code)
         return r.getString(R.string.Note_Mogul);

      else if (item.code == ShopItem.item45.code)
         return r.getString(R.string.Clan_Warrior);
      else if (item.code == ShopItem.item55.code)
         return r.getString(R.string.Clan_Commander);
      else if (item.code == ShopItem.item56.code)
         return r.getString(R.string.Clan_General);
      else if (item.code == ShopItem.item96.code)
         return r.getString(R.string.Clan_Hero);

      else if (item.code == ShopItem.item51.code)
         return r.getString(R.string.Contestant);
      else if (item.code == ShopItem.item52.code)
         return r.getString(R.string.Duelist);
      else if (item.code == ShopItem.item53.code)
         return r.getString(R.string.Challenger);
      else if (item.code == ShopItem.item54.code)
         return r.getString(R.string.Gladiator);
      else if (item.code == ShopItem.item95.code)
         return r.getString(R.string.LEGEND);

      else if (item.code == ShopItem.item99.code)
         return r.getString(R.string.Enter_a_Tournament);
      else if (item.code == ShopItem.item100.code)
         return r.getString(R.string.Victorious);
      else if (item.code == ShopItem.item114.code)
         return r.getString(R.string.Dominant);
      else if (item.code == ShopItem.item115.code)
         return r.getString(R.string.Champion);

      else if (item.code == ShopItem.item108.code)
         return r.getString(R.string.VET) + " 1";
      else if (item.code == ShopItem.item109.code)
         return r.getString(R.string.VET) + " 2";
      else if (item.code == ShopItem.item110.code)
         return r.getString(R.string.VET) + " 3";
      else if (item.code == ShopItem.item111.code)
         return r.getString(R.string.VET) + " 4";
      else if (item.code == ShopItem.item112.code)
         return r.getString(R.string.VET) + " 5";
      else if (item.code == ShopItem.item122.code)
         return r.getString(R.string.VET) + " 6";

      else if (item.code == ShopItem.item117.code)
         return r.getString(R.string.Responsible_Pet_Owner);
      else if (item.code == ShopItem.item118.code)
         return r.getString(R.string.Animal_Tamer);
      else if (item.code == ShopItem.item119.code)
         return r.getString(R.string.Crocodile_Hunter);
      else if (item.code == ShopItem.item121.code)
         return r.getString(R.string.Master_Tamer);


      // Reached only when item.code equals none of the codes tested above. Callers get an empty
      // title and no error, so an item missing from this chain shows up in the interface only as a
      // blank name beside whatever getDescription returns.
      return "";
   }


}
