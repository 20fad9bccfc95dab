package app.achievements;

import android.content.res.Resources;

import software.torrozo.nebulous.R;

import app.game.ShopItem;

/**
 * Static lookups from a ShopItem to its achievement title and description. The class keeps no
 * state; every call reads from the Resources passed in, so the results follow whatever
 * configuration that object holds. Both methods list items in the same families and the same
 * order. The families are dots, gulps, player-blob kills, score and survival feats, game-mode
 * wins, seasonal collectibles, clan wars, arenas, tournaments, veteran years and pets. A new
 * achievement should go into the matching family in both methods.
 */
public class AchievementStrings
{

   /**
    * Returns the unlock-condition text for an achievement, resolved through Resources so it
    * follows the device locale. This method only chooses text. The numbers in the resource names,
    * such as the 50 dots of the first tier, are part of the string keys and are never used as
    * values here. Most entries are fixed strings, but two groups pass a format argument to
    * Resources.getString. Veteran tiers 2 through 6 pass their year count, and three pet tiers
    * pass a target level of 5, 25 or 100. The first veteran tier and the all-pets tier use their
    * own fixed strings instead. For example, vet3 formats the year template with 3, and
    * animalTamer formats the level template with 25. Each of those calls supplies exactly one
    * argument, so an edited template must not need more than one placeholder; a second one would
    * fail at format time.
    */
   public static String getDescription(ShopItem item, Resources r)
   {
      // The chain is a plain sequence of comparisons with no map behind it, so each lookup costs
      // one comparison per branch passed. Items near the end, such as the pet tiers, are the
      // slowest to resolve. As in getTitle, the first branch whose code equals the item's code
      // returns. A duplicated code would leave the later branch unreachable, and a null item
      // throws here.
      if (item.code == ShopItem.dotNibbler.code)
         return r.getString(R.string.Absorb_50_dots);
      else if (item.code == ShopItem.dotMuncher.code)
         return r.getString(R.string.Absorb_300_dots);
      else if (item.code == ShopItem.dotEater.code)
         return r.getString(R.string.Absorb_1_000_dots);
      else if (item.code == ShopItem.dotGulper.code)
         return r.getString(R.string.Absorb_5_000_dots);
      else if (item.code == ShopItem.dotGobbler.code)
         return r.getString(R.string.Absorb_10_000_dots);
      else if (item.code == ShopItem.dotDevourer.code)
         return r.getString(R.string.Absorb_50_000_dots);
      else if (item.code == ShopItem.dotGormandizer.code)
         return r.getString(R.string.Absorb_100_000_dots);
      else if (item.code == ShopItem.dotSommelier.code)
         return r.getString(R.string.Absorb_1_000_000_dots);
      else if (item.code == ShopItem.dotDeity.code)
         return r.getString(R.string.Absorb_10_000_000_dots);

      else if (item.code == ShopItem.quadraGulp.code)
         return r.getString(R.string.Absorb_4_blobs_quickly);
      else if (item.code == ShopItem.multiGulp.code)
         return r.getString(R.string.Absorb_8_blobs_quickly);
      else if (item.code == ShopItem.megaGulp.code)
         return r.getString(R.string.Absorb_16_blobs_quickly);
      else if (item.code == ShopItem.ultraGulp.code)
         return r.getString(R.string.Absorb_24_blobs_quickly);
      else if (item.code == ShopItem.monsterGulp.code)
         return r.getString(R.string.Absorb_32_blobs_quickly);
      else if (item.code == ShopItem.ludicrousGulp.code)
         return r.getString(R.string.Absorb_40_blobs_quickly);

      else if (item.code == ShopItem.blobicide.code)
         return r.getString(R.string.Absorb_8_player_blobs_without_restarting);
      else if (item.code == ShopItem.blobtrocity.code)
         return r.getString(R.string.Absorb_16_player_blobs_without_restarting);
      else if (item.code == ShopItem.blobaccre.code)
         return r.getString(R.string.Absorb_32_player_blobs_without_restarting);
      else if (item.code == ShopItem.blobastrophe.code)
         return r.getString(R.string.Absorb_48_player_blobs_without_restarting);
      else if (item.code == ShopItem.blobihilation.code)
         return r.getString(R.string.Absorb_80_player_blobs_without_restarting);
      else if (item.code == ShopItem.blobageddon.code)
         return r.getString(R.string.Absorb_160_player_blobs_without_restarting);
      else if (item.code == ShopItem.blobocalypse.code)
         return r.getString(R.string.Absorb_240_player_blobs_without_restarting);

      else if (item.code == ShopItem.experiencedNebulator.code)
         return r.getString(R.string.Reach_a_score_of_1_000);
      else if (item.code == ShopItem.expertNebulator.code)
         return r.getString(R.string.Reach_a_score_of_5_000);
      else if (item.code == ShopItem.masterNebulator.code)
         return r.getString(R.string.Reach_a_score_of_10_000);
      else if (item.code == ShopItem.grandMasterNebulator.code)
         return r.getString(R.string.Reach_a_score_of_15_000);
      else if (item.code == ShopItem.impossible.code)
         return r.getString(R.string.Reach_a_score_of_20_000);
      else if (item.code == ShopItem.perfection.code)
         return r.getString(R.string.Reach_a_score_of_10_000_without_losing_any_blobs);
      else if (item.code == ShopItem.singleHandedly.code)
         return r.getString(R.string.Reach_a_score_of_5_000_without_splitting_or_ejecting);
      else if (item.code == ShopItem.dodgey.code)
         return r.getString(R.string.Play_5_minutes_straight_without_colliding_with_a_black_hole);
      else if (item.code == ShopItem.selfContained.code)
         return r.getString(R.string.Play_5_minutes_straight_without_losing_any_blobs);
      else if (item.code == ShopItem.survivalist.code)
         return r.getString(R.string.Play_20_minutes_straight_without_restarting);
      else if (item.code == ShopItem.ultramassive.code)
         return r.getString(R.string.Absorb_5_supermassive_black_holes_within_30_seconds_of_starting);
      else if (item.code == ShopItem.rapidAscension.code)
         return r.getString(R.string.Reach_a_score_of_5_000_within_1_minute_of_starting);

      else if (item.code == ShopItem.hooked.code)
         return r.getString(R.string.Be_pulled_by_a_hookshot_spell_for_10_seconds);

      else if (item.code == ShopItem.revenge.code)
         return r.getString(R.string.Shoot_a_black_hole_into_the_last_player_that_shot_a_black_hole_into_you_before_restarting);
      else if (item.code == ShopItem.dogePound.code)
         return r.getString(R.string.Absorb_5_doges_without_restarting);

      else if (item.code == ShopItem.powerHungry.code)
         return r.getString(R.string.Shoot_20_Powerups_Without_Restarting);
      else if (item.code == ShopItem.over9000.code)
         return r.getString(R.string.Shoot_9001_Powerups);

      else if (item.code == ShopItem.omnipresence.code)
         return r.getString(R.string.Teleport_100_Times);

      else if (item.code == ShopItem.massMastery.code)
         return r.getString(R.string.Gain_100_000_000_mass);

      else if (item.code == ShopItem.tricky.code)
         return r.getString(R.string.Perform_10_1000_tricks_in_a_Trick_Mode_game_);

      else if (item.code == ShopItem.totalDomination.code)
         return r.getString(R.string.Win_500_games_of_any_type_);

      else if (item.code == ShopItem.ffaTimeDomination.code)
         return r.getString(R.string.Win_by_2_500_points_in_an_FFA_Time_game_);
      else if (item.code == ShopItem.teamsTimeDomination.code)
         return r.getString(R.string.Win_by_7_500_points_in_an_Teams_Time_game_);

      else if (item.code == ShopItem.ctfDomination.code)
         return r.getString(R.string.Win_by_3_points_in_a_CTF_game_);
      else if (item.code == ShopItem.ctfHatTrick.code)
         return r.getString(R.string.Score_3_points_in_a_single_CTF_game_);

      else if (item.code == ShopItem.domDomination.code)
         return r.getString(R.string.Win_by_50_points_in_a_DOM_game_);
      else if (item.code == ShopItem.domHatTrick.code)
         return r.getString(R.string.Score_33_points_in_a_single_DOM_game_);

      else if (item.code == ShopItem.whiteout.code)
         return r.getString(R.string.Win_a_Paint_game_with_all_opponents_having_0_score_);
      else if (item.code == ShopItem.speedPainter.code)
         return r.getString(R.string.Win_a_Paint_game_in_60_seconds_or_less_);

      else if (item.code == ShopItem.survivalDomination.code)
         return r.getString(R.string.Win_by_2_500_points_in_a_Survival_game_);
      else if (item.code == ShopItem.iWillSurvive.code)
         return r.getString(R.string.Survive_but_do_not_win_a_survival_game_);

      else if (item.code == ShopItem.winnerWinnerChickenDinner.code)
         return r.getString(R.string.Win_a_Battle_Royale_);

      else if (item.code == ShopItem.soccerDomination.code)
         return r.getString(R.string.Win_by_8_points_in_a_Soccer_game_);
      else if (item.code == ShopItem.soccerHatTrick.code)
         return r.getString(R.string.Score_3_goals_in_a_single_Soccer_game_);

      else if (item.code == ShopItem.conquest.code)
         return r.getString(R.string.Finish_the_last_mission_in_the_campaign_);

      else if (item.code == ShopItem.pandemic.code)
         return r.getString(R.string.Win_as_zombies_in_2_minutes_or_less_);
      else if (item.code == ShopItem.immunity.code)
         return r.getString(R.string.Win_as_survivors_with_no_losses_);

      else if (item.code == ShopItem.teamDeathmatchDomination.code)
         return r.getString(R.string.Win_by_at_least_5_players_in_a_Team_Deathmatch_game_);
      else if (item.code == ShopItem.weWillSurvive.code)
         return r.getString(R.string.Survive_but_do_not_win_a_Team_Deathmatch_game_);

      else if (item.code == ShopItem.pumpkinCollector.code)
         return r.getString(R.string.Collect_1000_pumpkins_);
      else if (item.code == ShopItem.pumpkinHoarder.code)
         return r.getString(R.string.Collect_5000_pumpkins_);
      else if (item.code == ShopItem.pumpkinMogul.code)
         return r.getString(R.string.Collect_10000_pumpkins_);

      else if (item.code == ShopItem.leafCollector.code)
         return r.getString(R.string.Collect_1000_leaves_);
      else if (item.code == ShopItem.leafHoarder.code)
         return r.getString(R.string.Collect_5000_leaves_);
      else if (item.code == ShopItem.leafMogul.code)
         return r.getString(R.string.Collect_10000_leaves_);

      else if (item.code == ShopItem.presentCollector.code)
         return r.getString(R.string.Collect_1_000_presents_);
      else if (item.code == ShopItem.presentHoarder.code)
         return r.getString(R.string.Collect_5_000_presents_);
      else if (item.code == ShopItem.presentMogul.code)
         return r.getString(R.string.Collect_10_000_presents_);

      else if (item.code == ShopItem.snowflakeCollector.code)
         return r.getString(R.string.Collect_1_000_snowflakes_);
      else if (item.code == ShopItem.snowflakeHoarder.code)
         return r.getString(R.string.Collect_5_000_snowflakes_);
      else if (item.code == ShopItem.snowflakeMogul.code)
         return r.getString(R.string.Collect_10_000_snowflakes_);

      else if (item.code == ShopItem.plasmaCollector.code)
         return r.getString(R.string.Collect_1_000_Plasma);
      else if (item.code == ShopItem.plasmaHoarder.code)
         return r.getString(R.string.Collect_10_000_Plasma_);
      else if (item.code == ShopItem.plasmaMogul.code)
         return r.getString(R.string.Collect_100_000_Plasma);

      else if (item.code == ShopItem.beadCollector.code)
         return r.getString(R.string.Collect_1_000_beads_);
      else if (item.code == ShopItem.beadHoarder.code)
         return r.getString(R.string.Collect_5_000_beads_);
      else if (item.code == ShopItem.beadMogul.code)
         return r.getString(R.string.Collect_10_000_beads_);

      else if (item.code == ShopItem.eggCollector.code)
         return r.getString(R.string.Collect_1_000_eggs_);
      else if (item.code == ShopItem.eggHoarder.code)
         return r.getString(R.string.Collect_5_000_eggs_);
      else if (item.code == ShopItem.eggMogul.code)
         return r.getString(R.string.Collect_10_000_eggs_);

      else if (item.code == ShopItem.raindropCollector.code)
         return r.getString(R.string.Collect_1_000_raindrops_);
      else if (item.code == ShopItem.raindropHoarder.code)
         return r.getString(R.string.Collect_5_000_raindrops_);
      else if (item.code == ShopItem.raindropMogul.code)
         return r.getString(R.string.Collect_10_000_raindrops_);

      else if (item.code == ShopItem.nebulaCollector.code)
         return r.getString(R.string.Collect_1_000_nebulas_);
      else if (item.code == ShopItem.nebulaHoarder.code)
         return r.getString(R.string.Collect_5_000_nebulas_);
      else if (item.code == ShopItem.nebulaMogul.code)
         return r.getString(R.string.Collect_10_000_nebulas_);

      else if (item.code == ShopItem.candyCollector.code)
         return r.getString(R.string.Collect_1_000_candies_);
      else if (item.code == ShopItem.candyHoarder.code)
         return r.getString(R.string.Collect_5_000_candies_);
      else if (item.code == ShopItem.candyMogul.code)
         return r.getString(R.string.Collect_10_000_candies_);

      else if (item.code == ShopItem.sunCollector.code)
         return r.getString(R.string.Collect_1_000_suns_);
      else if (item.code == ShopItem.sunHoarder.code)
         return r.getString(R.string.Collect_5_000_suns_);
      else if (item.code == ShopItem.sunMogul.code)
         return r.getString(R.string.Collect_10_000_suns_);

      else if (item.code == ShopItem.moonCollector.code)
         return r.getString(R.string.Collect_1_000_moons_);
      else if (item.code == ShopItem.moonHoarder.code)
         return r.getString(R.string.Collect_5_000_moons_);
      else if (item.code == ShopItem.moonMogul.code)
         return r.getString(R.string.Collect_10_000_moons_);

      else if (item.code == ShopItem.noteCollector.code)
         return r.getString(R.string.Collect_1_000_notes_);
      else if (item.code == ShopItem.noteHoarder.code)
         return r.getString(R.string.Collect_5_000_notes_);
      else if (item.code == ShopItem.noteMogul.code)
         return r.getString(R.string.Collect_10_000_notes_);

      else if (item.code == ShopItem.clanWarrior.code)
         return r.getString(R.string.Win_a_Clan_War);
      else if (item.code == ShopItem.clanCommander.code)
         return r.getString(R.string.Win_10_Clan_Wars);
      else if (item.code == ShopItem.clanGeneral.code)
         return r.getString(R.string.Win_100_Clan_Wars);
      else if (item.code == ShopItem.clanHero.code)
         return r.getString(R.string.Win_1000_Clan_Wars);

      else if (item.code == ShopItem.contestant.code)
         return r.getString(R.string.Win_1_1v1_Arenas_);
      else if (item.code == ShopItem.duelist.code)
         return r.getString(R.string.Win_10_Arenas_);
      else if (item.code == ShopItem.challenger.code)
         return r.getString(R.string.Win_100_Arenas_);
      else if (item.code == ShopItem.gladiator.code)
         return r.getString(R.string.Win_1000_Arenas);
      else if (item.code == ShopItem.legend.code)
         return r.getString(R.string.Win_10000_Arenas);

      else if (item.code == ShopItem.enterATournament.code)
         return r.getString(R.string.Enter_a_Tournament);
      else if (item.code == ShopItem.victorious.code)
         return r.getString(R.string.Win_a_Tournament);
      else if (item.code == ShopItem.dominant.code)
         return r.getString(R.string.Win_10_Tournaments);
      else if (item.code == ShopItem.champion.code)
         return r.getString(R.string.Win_100_Tournaments);

      else if (item.code == ShopItem.vet1.code)
         return r.getString(R.string.Play_Nebulous_For_1_Year_);
      else if (item.code == ShopItem.vet2.code)
         return r.getString(R.string.Play_Nebulous_For_X_Years_, 2);
      else if (item.code == ShopItem.vet3.code)
         return r.getString(R.string.Play_Nebulous_For_X_Years_, 3);
      else if (item.code == ShopItem.vet4.code)
         return r.getString(R.string.Play_Nebulous_For_X_Years_, 4);
      else if (item.code == ShopItem.vet5.code)
         return r.getString(R.string.Play_Nebulous_For_X_Years_, 5);
      else if (item.code == ShopItem.vet6.code)
         return r.getString(R.string.Play_Nebulous_For_X_Years_, 6);

      else if (item.code == ShopItem.responsiblePetOwner.code)
         return r.getString(R.string.Get_A_Pet_To_Level_X_, 5);
      else if (item.code == ShopItem.animalTamer.code)
         return r.getString(R.string.Get_A_Pet_To_Level_X_, 25);
      else if (item.code == ShopItem.crocodileHunter.code)
         return r.getString(R.string.Get_A_Pet_To_Level_X_, 100);
      else if (item.code == ShopItem.masterTamer.code)
         return r.getString(R.string.Get_ALL_Pets_To_Level_100_);

      // Any item whose code matches none of the branches above ends up here, so this method never
      // returns null. Callers get an empty string both for items that are not achievements and for
      // achievements added to ShopItem but not to this chain. The Resources argument is not read
      // on this path, so a null Resources only fails when some branch matches. Every achievement
      // needs a branch both here and in getTitle. Adding it to only one of them gives a title with
      // a blank description, or a description with a blank title.
      return "";
   }

   /**
    * Returns the display title of an achievement, in whatever locale the given Resources resolves
    * to. The branches follow the same order and grouping as getDescription, so the two methods can
    * be compared line by line. Most titles are a single resource string. The veteran tiers are
    * different: they append a space and the tier digit to the VET string, so vet4 yields the VET
    * text followed by " 4". That suffix is not localized and always comes after the word, whatever
    * the language. The tournament-entry title uses the same resource as its description, so both
    * read identically.
    */
   public static String getTitle(ShopItem item, Resources r)
   {
      // Matching goes through the code field, not the ShopItem instance, so any item carrying a
      // listed constant's code gets that constant's title. A null item throws on this first
      // comparison, before any resource is read. Branches are tried top to bottom and the first
      // match returns. If two constants ever shared a code, the later branch could never be
      // reached.
      if (item.code == ShopItem.dotNibbler.code)
         return r.getString(R.string.Dot_Nibbler);
      else if (item.code == ShopItem.dotMuncher.code)
         return r.getString(R.string.Dot_Muncher);
      else if (item.code == ShopItem.dotEater.code)
         return r.getString(R.string.Dot_Eater);
      else if (item.code == ShopItem.dotGulper.code)
         return r.getString(R.string.Dot_Gulper);
      else if (item.code == ShopItem.dotGobbler.code)
         return r.getString(R.string.Dot_Gobbler);
      else if (item.code == ShopItem.dotDevourer.code)
         return r.getString(R.string.Dot_Devourer);
      else if (item.code == ShopItem.dotGormandizer.code)
         return r.getString(R.string.Dot_Gormandizer);
      else if (item.code == ShopItem.dotSommelier.code)
         return r.getString(R.string.Dot_Sommelier);
      else if (item.code == ShopItem.dotDeity.code)
         return r.getString(R.string.Dot_Deity);

      else if (item.code == ShopItem.quadraGulp.code)
         return r.getString(R.string.Quadra_Gulp);
      else if (item.code == ShopItem.multiGulp.code)
         return r.getString(R.string.Multi_Gulp);
      else if (item.code == ShopItem.megaGulp.code)
         return r.getString(R.string.Mega_Gulp);
      else if (item.code == ShopItem.ultraGulp.code)
         return r.getString(R.string.Ultra_Gulp);
      else if (item.code == ShopItem.monsterGulp.code)
         return r.getString(R.string.Monster_Gulp);
      else if (item.code == ShopItem.ludicrousGulp.code)
         return r.getString(R.string.Ludicrous_Gulp);

      else if (item.code == ShopItem.blobicide.code)
         return r.getString(R.string.Blobicide);
      else if (item.code == ShopItem.blobtrocity.code)
         return r.getString(R.string.Blobtrocity);
      else if (item.code == ShopItem.blobaccre.code)
         return r.getString(R.string.Blobaccre);
      else if (item.code == ShopItem.blobastrophe.code)
         return r.getString(R.string.Blobastrophe);
      else if (item.code == ShopItem.blobihilation.code)
         return r.getString(R.string.Blobihilation);
      else if (item.code == ShopItem.blobageddon.code)
         return r.getString(R.string.Blobageddon);
      else if (item.code == ShopItem.blobocalypse.code)
         return r.getString(R.string.Blobocalypse);

      else if (item.code == ShopItem.experiencedNebulator.code)
         return r.getString(R.string.Experienced_Nebulator);
      else if (item.code == ShopItem.expertNebulator.code)
         return r.getString(R.string.Expert_Nebulator);
      else if (item.code == ShopItem.masterNebulator.code)
         return r.getString(R.string.Master_Nebulator);
      else if (item.code == ShopItem.grandMasterNebulator.code)
         return r.getString(R.string.Grand_Master_Nebulator);
      else if (item.code == ShopItem.impossible.code)
         return r.getString(R.string.Impossible);
      else if (item.code == ShopItem.perfection.code)
         return r.getString(R.string.Perfection);
      else if (item.code == ShopItem.singleHandedly.code)
         return r.getString(R.string.Single_Handedly);
      else if (item.code == ShopItem.dodgey.code)
         return r.getString(R.string.Dodgey);
      else if (item.code == ShopItem.selfContained.code)
         return r.getString(R.string.Self_Contained);
      else if (item.code == ShopItem.survivalist.code)
         return r.getString(R.string.Survivalist);
      else if (item.code == ShopItem.ultramassive.code)
         return r.getString(R.string.Ultramassive);
      else if (item.code == ShopItem.rapidAscension.code)
         return r.getString(R.string.Rapid_Ascension);

      else if (item.code == ShopItem.hooked.code)
         return r.getString(R.string.Hooked);

      else if (item.code == ShopItem.revenge.code)
         return r.getString(R.string.Revenge);
      else if (item.code == ShopItem.dogePound.code)
         return r.getString(R.string.Doge_Pound);

      else if (item.code == ShopItem.powerHungry.code)
         return r.getString(R.string.Power_Hungry);
      else if (item.code == ShopItem.over9000.code)
         return r.getString(R.string.Over_9000);

      else if (item.code == ShopItem.omnipresence.code)
         return r.getString(R.string.Omnipresence);

      else if (item.code == ShopItem.massMastery.code)
         return r.getString(R.string.Mass_Mastery);

      else if (item.code == ShopItem.tricky.code)
         return r.getString(R.string.Tricky);

      else if (item.code == ShopItem.totalDomination.code)
         return r.getString(R.string.Total_Domination);

      else if (item.code == ShopItem.ffaTimeDomination.code)
         return r.getString(R.string.FFA_Time_Domination);
      else if (item.code == ShopItem.teamsTimeDomination.code)
         return r.getString(R.string.Teams_Time_Domination);

      else if (item.code == ShopItem.ctfDomination.code)
         return r.getString(R.string.CTF_Domination);
      else if (item.code == ShopItem.ctfHatTrick.code)
         return r.getString(R.string.CTF_Hat_Trick);

      else if (item.code == ShopItem.domDomination.code)
         return r.getString(R.string.DOM_Domination);
      else if (item.code == ShopItem.domHatTrick.code)
         return r.getString(R.string.DOM_Hat_Trick);

      else if (item.code == ShopItem.whiteout.code)
         return r.getString(R.string.Whiteout);
      else if (item.code == ShopItem.speedPainter.code)
         return r.getString(R.string.Speed_Painter);

      else if (item.code == ShopItem.survivalDomination.code)
         return r.getString(R.string.Survival_Domination);
      else if (item.code == ShopItem.iWillSurvive.code)
         return r.getString(R.string.I_Will_Survive);

      else if (item.code == ShopItem.winnerWinnerChickenDinner.code)
         return r.getString(R.string.Winner_Winner_Chicken_Dinner);

      else if (item.code == ShopItem.soccerDomination.code)
         return r.getString(R.string.Soccer_Domination);
      else if (item.code == ShopItem.soccerHatTrick.code)
         return r.getString(R.string.Soccer_Hat_Trick);

      else if (item.code == ShopItem.conquest.code)
         return r.getString(R.string.Conquest);

      else if (item.code == ShopItem.pandemic.code)
         return r.getString(R.string.Pandemic);
      else if (item.code == ShopItem.immunity.code)
         return r.getString(R.string.Immunity);

      else if (item.code == ShopItem.teamDeathmatchDomination.code)
         return r.getString(R.string.Team_Deathmatch_Domination);
      else if (item.code == ShopItem.weWillSurvive.code)
         return r.getString(R.string.We_Will_Survive);

      else if (item.code == ShopItem.pumpkinCollector.code)
         return r.getString(R.string.Pumpkin_Collector);
      else if (item.code == ShopItem.pumpkinHoarder.code)
         return r.getString(R.string.Pumpkin_Hoarder);
      else if (item.code == ShopItem.pumpkinMogul.code)
         return r.getString(R.string.Pumpkin_Mogul);

      else if (item.code == ShopItem.leafCollector.code)
         return r.getString(R.string.Leaf_Collector);
      else if (item.code == ShopItem.leafHoarder.code)
         return r.getString(R.string.Leaf_Hoarder);
      else if (item.code == ShopItem.leafMogul.code)
         return r.getString(R.string.Leaf_Mogul);

      else if (item.code == ShopItem.presentCollector.code)
         return r.getString(R.string.Present_Collector);
      else if (item.code == ShopItem.presentHoarder.code)
         return r.getString(R.string.Present_Hoarder);
      else if (item.code == ShopItem.presentMogul.code)
         return r.getString(R.string.Present_Mogul);

      else if (item.code == ShopItem.snowflakeCollector.code)
         return r.getString(R.string.Snowflake_Collector);
      else if (item.code == ShopItem.snowflakeHoarder.code)
         return r.getString(R.string.Snowflake_Hoarder);
      else if (item.code == ShopItem.snowflakeMogul.code)
         return r.getString(R.string.Snowflake_Mogul);

      else if (item.code == ShopItem.plasmaCollector.code)
         return r.getString(R.string.Plasma_Collector);
      else if (item.code == ShopItem.plasmaHoarder.code)
         return r.getString(R.string.Plasma_Hoarder);
      else if (item.code == ShopItem.plasmaMogul.code)
         return r.getString(R.string.Plasma_Mogul);

      else if (item.code == ShopItem.beadCollector.code)
         return r.getString(R.string.Bead_Collector);
      else if (item.code == ShopItem.beadHoarder.code)
         return r.getString(R.string.Bead_Hoarder);
      else if (item.code == ShopItem.beadMogul.code)
         return r.getString(R.string.Bead_Mogul);

      else if (item.code == ShopItem.eggCollector.code)
         return r.getString(R.string.Egg_Collector);
      else if (item.code == ShopItem.eggHoarder.code)
         return r.getString(R.string.Egg_Hoarder);
      else if (item.code == ShopItem.eggMogul.code)
         return r.getString(R.string.Egg_Mogul);

      else if (item.code == ShopItem.raindropCollector.code)
         return r.getString(R.string.Raindrop_Collector);
      else if (item.code == ShopItem.raindropHoarder.code)
         return r.getString(R.string.Raindrop_Hoarder);
      else if (item.code == ShopItem.raindropMogul.code)
         return r.getString(R.string.Raindrop_Mogul);

      else if (item.code == ShopItem.nebulaCollector.code)
         return r.getString(R.string.Nebula_Collector);
      else if (item.code == ShopItem.nebulaHoarder.code)
         return r.getString(R.string.Nebula_Hoarder);
      else if (item.code == ShopItem.nebulaMogul.code)
         return r.getString(R.string.Nebula_Mogul);

      else if (item.code == ShopItem.candyCollector.code)
         return r.getString(R.string.Candy_Collector);
      else if (item.code == ShopItem.candyHoarder.code)
         return r.getString(R.string.Candy_Hoarder);
      else if (item.code == ShopItem.candyMogul.code)
         return r.getString(R.string.Candy_Mogul);

      else if (item.code == ShopItem.sunCollector.code)
         return r.getString(R.string.Sun_Collector);
      else if (item.code == ShopItem.sunHoarder.code)
         return r.getString(R.string.Sun_Hoarder);
      else if (item.code == ShopItem.sunMogul.code)
         return r.getString(R.string.Sun_Mogul);

      else if (item.code == ShopItem.moonCollector.code)
         return r.getString(R.string.Moon_Collector);
      else if (item.code == ShopItem.moonHoarder.code)
         return r.getString(R.string.Moon_Hoarder);
      else if (item.code == ShopItem.moonMogul.code)
         return r.getString(R.string.Moon_Mogul);

      else if (item.code == ShopItem.noteCollector.code)
         return r.getString(R.string.Note_Collector);
      else if (item.code == ShopItem.noteHoarder.code)
         return r.getString(R.string.Note_Hoarder);
      else if (item.code == ShopItem.noteMogul.code)
         return r.getString(R.string.Note_Mogul);

      else if (item.code == ShopItem.clanWarrior.code)
         return r.getString(R.string.Clan_Warrior);
      else if (item.code == ShopItem.clanCommander.code)
         return r.getString(R.string.Clan_Commander);
      else if (item.code == ShopItem.clanGeneral.code)
         return r.getString(R.string.Clan_General);
      else if (item.code == ShopItem.clanHero.code)
         return r.getString(R.string.Clan_Hero);

      else if (item.code == ShopItem.contestant.code)
         return r.getString(R.string.Contestant);
      else if (item.code == ShopItem.duelist.code)
         return r.getString(R.string.Duelist);
      else if (item.code == ShopItem.challenger.code)
         return r.getString(R.string.Challenger);
      else if (item.code == ShopItem.gladiator.code)
         return r.getString(R.string.Gladiator);
      else if (item.code == ShopItem.legend.code)
         return r.getString(R.string.LEGEND);

      else if (item.code == ShopItem.enterATournament.code)
         return r.getString(R.string.Enter_a_Tournament);
      else if (item.code == ShopItem.victorious.code)
         return r.getString(R.string.Victorious);
      else if (item.code == ShopItem.dominant.code)
         return r.getString(R.string.Dominant);
      else if (item.code == ShopItem.champion.code)
         return r.getString(R.string.Champion);

      else if (item.code == ShopItem.vet1.code)
         return r.getString(R.string.VET) + " 1";
      else if (item.code == ShopItem.vet2.code)
         return r.getString(R.string.VET) + " 2";
      else if (item.code == ShopItem.vet3.code)
         return r.getString(R.string.VET) + " 3";
      else if (item.code == ShopItem.vet4.code)
         return r.getString(R.string.VET) + " 4";
      else if (item.code == ShopItem.vet5.code)
         return r.getString(R.string.VET) + " 5";
      else if (item.code == ShopItem.vet6.code)
         return r.getString(R.string.VET) + " 6";

      else if (item.code == ShopItem.responsiblePetOwner.code)
         return r.getString(R.string.Responsible_Pet_Owner);
      else if (item.code == ShopItem.animalTamer.code)
         return r.getString(R.string.Animal_Tamer);
      else if (item.code == ShopItem.crocodileHunter.code)
         return r.getString(R.string.Crocodile_Hunter);
      else if (item.code == ShopItem.masterTamer.code)
         return r.getString(R.string.Master_Tamer);


      // This is the same fallback as in getDescription. When nothing matches, the result is an
      // empty string rather than null, and r is never read. An empty title looks the same to a
      // caller as a missing one. So a new achievement without a branch above shows up untitled
      // instead of failing.
      return "";
   }


}
