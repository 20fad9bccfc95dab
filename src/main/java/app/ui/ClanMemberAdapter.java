/*
 * Binds clan member records to the rows of a list and refreshes them from batched status updates.
 * getView fills a recycled or newly inflated row. It reads the viewer's clan role and region from
 * activity.gameState and decides which of six action buttons to show, from the viewer's role, the
 * member's rank, the member's status and whether both share a location. It then builds the status
 * line, an addendum of level, join and ban dates, and a location line. Button visibility is
 * layered, so later steps override earlier ones: first the role and status switches, then the view
 * mode, then a check of the member's count against the game's group ids and the client's account
 * id. updateMembers writes parallel-array updates into the existing records, marks members without
 * an update as status 2, re-sorts the list and notifies it, which makes the list call getView
 * again for its rows.
 */
package app.ui;

import app.enums.LevelFormatter;
import app.game.GameConstants;
import app.game.GameMode;
import app.game.GuildRank;
import app.game.Record;
import app.game.Region;
import app.game.Temperament;
import app.res.PermissionCompat;
import app.util.GameUtils;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.DialogHelper;
import settings.PlayerSettings;
import settings.ViewHelpers;
import sorting.Comparators;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * List adapter whose items are cast to Record in both getView and updateMembers, so only Record
 * items may be added.
 */
public final class ClanMemberAdapter extends ArrayAdapter {
   /**
    * Matches the viewMode value that getView treats as the interactive mode, in which click
    * listeners are attached and remove is gated by power.
    */
   public static final int DEFAULT_VIEW_MODE;
   /**
    * Source of the layout inflater, strings, colours, resources and the shared gameState, game and
    * networkClient used while binding rows.
    */
   public final MainActivity activity;
   /**
    * 0 enables the action buttons and their listeners; any other value hides all six action
    * buttons and attaches none of their listeners.
    */
   public final byte viewMode;

   static {
      DEFAULT_VIEW_MODE = 0;
   }

   /**
    * The layout id given to ArrayAdapter is the same one getView inflates itself, so the
    * superclass's default row creation is not relied on.
    */
   public ClanMemberAdapter(MainActivity activity, byte viewMode) {
      super(activity, R.layout.item_clan_member);
      this.activity = activity;
      this.viewMode = viewMode;
   }

   /**
    * Each call must set every view state it touches, because convertView may carry visibilities,
    * colours and listeners left over from another member.
    */
   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      MainActivity activity = this.activity;
      if (convertView == null) {
         // The string is the value of Context.LAYOUT_INFLATER_SERVICE; inflating with attachToRoot
         // false lets the ListView attach the row itself.
         LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
         convertView = inflater.inflate(R.layout.item_clan_member, parent, false);
      }

      Record clanMember = (Record) this.getItem(position);
      // A null item throws NullPointerException here, before any view of the row is changed.
      Objects.requireNonNull(clanMember);
      ImageView roleIcon = (ImageView) convertView.findViewById(R.id.ivRole);
      TextView nameText = (TextView) convertView.findViewById(R.id.tvName);
      TextView statusText = (TextView) convertView.findViewById(R.id.tvStatus);
      TextView addendumText = (TextView) convertView.findViewById(R.id.tvAddendum);
      TextView locationText = (TextView) convertView.findViewById(R.id.tvLocation);
      nameText.setText(clanMember.lookupText(activity.gameState.friendlyNames));
      // Clears the addendum up front; it is replaced by the spannable built further down.
      addendumText.setText("");
      ImageButton inviteButton = (ImageButton) convertView.findViewById(R.id.ibInvite);
      ImageButton joinButton = (ImageButton) convertView.findViewById(R.id.ibJoin);
      ImageButton spectateButton = (ImageButton) convertView.findViewById(R.id.ibSpectate);
      ImageButton promoteButton = (ImageButton) convertView.findViewById(R.id.ibPromote);
      ImageButton demoteButton = (ImageButton) convertView.findViewById(R.id.ibDemote);
      ImageButton removeButton = (ImageButton) convertView.findViewById(R.id.ibRemove);
      ImageView bffIcon = (ImageView) convertView.findViewById(R.id.ivBFF);
      PlayerSettings settings = activity.gameState;
      // the member can only be invited, joined or spectated when playing in the same place
      boolean sameLocation;
      // Both tests compare by reference: the viewer's region must be the member's region and the
      // member's temperament must be GameConstants.DEFAULT_SHAPE. The result gates invite, join
      // and spectate and picks the location colour.
      if (settings.region == clanMember.region && GameConstants.DEFAULT_SHAPE == clanMember.temperament) {
         sameLocation = true;
      } else {
         sameLocation = false;
      }

      int heartResource;
      if (clanMember.favorite) {
         heartResource = R.drawable.heart;
      } else {
         heartResource = R.drawable.heart_dark;
      }

      bffIcon.setImageResource(heartResource);
      // Button choices below switch on the viewer's own clan role id, not the member's rank; the
      // member's rank only narrows them inside each case.
      byte roleId = settings.clanRole.id;
      GuildRank memberRank = GuildRank.MEMBER;
      GuildRank elderRank = GuildRank.ELDER;
      GuildRank officerRank = GuildRank.OFFICER;
      GuildRank leaderRank = GuildRank.LEADER;
      // Holds Android visibility codes: 0 is VISIBLE, 4 is INVISIBLE and 8 is GONE.
      int visibility;
      switch (roleId) {
         // Viewer role id 2: promote for MEMBER or ELDER, demote for ELDER or OFFICER, remove for
         // any of those three ranks.
         case 2:
            GuildRank rank = clanMember.guildRank;
            if (rank == memberRank || rank == elderRank) {
               visibility = 0;
            } else {
               visibility = 8;
            }

            promoteButton.setVisibility(visibility);
            rank = clanMember.guildRank;
            if (rank == elderRank || rank == officerRank) {
               visibility = 0;
            } else {
               visibility = 8;
            }

            demoteButton.setVisibility(visibility);
            rank = clanMember.guildRank;
            if (rank == memberRank || rank == elderRank || rank == officerRank) {
               visibility = 0;
            } else {
               visibility = 8;
            }

            removeButton.setVisibility(visibility);
            break;
         // Viewer role id 3: promote for anyone but LEADER, demote for anyone but MEMBER and
         // LEADER, and remove is always shown here. In view mode 0, remove is recomputed later by
         // power anyway.
         case 3:
            if (clanMember.guildRank != leaderRank) {
               visibility = 0;
            } else {
               visibility = 8;
            }

            promoteButton.setVisibility(visibility);
            rank = clanMember.guildRank;
            if (rank == memberRank || rank == leaderRank) {
               visibility = 8;
            } else {
               visibility = 0;
            }

            demoteButton.setVisibility(visibility);
            removeButton.setVisibility(0);
            break;
         // Viewer role id 4 and any id without its own case hide all three management buttons.
         case 4:
         default:
            promoteButton.setVisibility(8);
            demoteButton.setVisibility(8);
            removeButton.setVisibility(8);
            break;
         // Viewer role id 5 extends the id 2 pattern by one rank: promote up to OFFICER, demote
         // and remove also cover CO_LEADER; LEADER gets none.
         case 5:
            rank = clanMember.guildRank;
            if (rank == memberRank || rank == elderRank || rank == officerRank) {
               visibility = 0;
            } else {
               visibility = 8;
            }

            promoteButton.setVisibility(visibility);
            rank = clanMember.guildRank;
            GuildRank coLeaderRank = GuildRank.CO_LEADER;
            if (rank == elderRank || rank == officerRank || rank == coLeaderRank) {
               visibility = 0;
            } else {
               visibility = 8;
            }

            demoteButton.setVisibility(visibility);
            rank = clanMember.guildRank;
            if (rank == memberRank || rank == elderRank || rank == officerRank || rank == coLeaderRank) {
               visibility = 0;
            } else {
               visibility = 8;
            }

            removeButton.setVisibility(visibility);
      }

      // Picks the star by the member's own rank id. Id 0 uses INVISIBLE rather than GONE, so the
      // icon keeps its space and names stay aligned across rows.
      switch (clanMember.guildRank.id) {
         case 0:
            roleIcon.setVisibility(4);
            break;
         case 1:
            roleIcon.setImageResource(R.drawable.green_star);
            roleIcon.setVisibility(0);
            break;
         case 2:
            roleIcon.setImageResource(R.drawable.blue_star);
            roleIcon.setVisibility(0);
            break;
         case 3:
            roleIcon.setImageResource(R.drawable.gold_star);
            roleIcon.setVisibility(0);
            break;
         case 4:
            roleIcon.setImageResource(R.drawable.teal_star);
            roleIcon.setVisibility(0);
            break;
         case 5:
            roleIcon.setImageResource(R.drawable.orange_star);
            roleIcon.setVisibility(0);
            break;
         case 6:
            roleIcon.setImageResource(R.drawable.pink_star);
            roleIcon.setVisibility(0);
            break;
         default:
            break;
      }

      // Invite, join and spectate depend on the member's status code and always need sameLocation;
      // any status without a case hides all three.
      switch (clanMember.status) {
         // Status 3 allows an invite only.
         case 3:
            if (sameLocation) {
               visibility = 0;
            } else {
               visibility = 8;
            }

            inviteButton.setVisibility(visibility);
            joinButton.setVisibility(8);
            spectateButton.setVisibility(8);
            break;
         // These are the same status codes that get a lobby privacy suffix below. Each offers
         // invite, join and spectate together when sameLocation holds.
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 12:
         case 13:
         case 15:
         case 17:
         case 18:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         case 29:
         case 30:
         case 31:
         case 32:
         case 33:
         case 34:
         case 35:
         case 36:
         case 37:
         case 38:
         case 39:
         case 40:
         case 41:
         case 42:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         case 48:
         case 49:
            if (sameLocation) {
               visibility = 0;
            } else {
               visibility = 8;
            }

            inviteButton.setVisibility(visibility);
            if (sameLocation) {
               visibility = 0;
            } else {
               visibility = 8;
            }

            joinButton.setVisibility(visibility);
            if (sameLocation) {
               visibility = 0;
            } else {
               visibility = 8;
            }

            spectateButton.setVisibility(visibility);
            break;
         // Status 11 offers invite and join but no spectate.
         case 11:
            if (sameLocation) {
               visibility = 0;
            } else {
               visibility = 8;
            }

            inviteButton.setVisibility(visibility);
            if (sameLocation) {
               visibility = 0;
            } else {
               visibility = 8;
            }

            joinButton.setVisibility(visibility);
            spectateButton.setVisibility(8);
            break;
         // Statuses 14, 16 and 19 offer invite and spectate but no join.
         case 14:
         case 16:
         case 19:
            if (sameLocation) {
               visibility = 0;
            } else {
               visibility = 8;
            }

            inviteButton.setVisibility(visibility);
            joinButton.setVisibility(8);
            if (sameLocation) {
               visibility = 0;
            } else {
               visibility = 8;
            }

            spectateButton.setVisibility(visibility);
            break;
         default:
            inviteButton.setVisibility(8);
            joinButton.setVisibility(8);
            spectateButton.setVisibility(8);
      }

      // Green is the default; the offline, unknown and loading branches below override it.
      statusText.setTextColor(Color.rgb(0, 255, 0));
      // only game mode statuses get the lobby privacy appended
      boolean showPrivacy;
      String status;
      byte state = clanMember.status;
      // The labelled blocks route each status. A plain break out of the switch reaches showPrivacy
      // = true and leaves both blocks. break withoutPrivacy skips to showPrivacy = false. Status 0
      // falls past the switch to the loading text, then also to false.
      withPrivacy:
      {
         withoutPrivacy:
         {
            if (state != 0) {
               switch (state) {
                  // Offline is drawn red and gets no privacy suffix.
                  case 2:
                     statusText.setTextColor(Color.rgb(255, 0, 0));
                     status = DialogHelper.formatResource(activity, R.string.Offline, new StringBuilder(""));
                     break withoutPrivacy;
                  // Statuses 3, 11, 13, 14, 16 and 19 leave through withoutPrivacy, so their text
                  // has no privacy suffix; the other named modes get one.
                  case 3:
                     status = DialogHelper.formatResource(activity, R.string.Online, new StringBuilder(""));
                     break withoutPrivacy;
                  case 4:
                     status = DialogHelper.formatResource(activity, R.string.FFA, new StringBuilder(""));
                     break;
                  case 5:
                     status = DialogHelper.formatResource(activity, R.string.FFA_CLASSIC, new StringBuilder(""));
                     break;
                  case 6:
                     status = DialogHelper.formatResource(activity, R.string.FFA_TIME, new StringBuilder(""));
                     break;
                  case 7:
                     status = DialogHelper.formatResource(activity, R.string.TEAMS, new StringBuilder(""));
                     break;
                  case 8:
                     status = DialogHelper.formatResource(activity, R.string.TEAMS_TIME, new StringBuilder(""));
                     break;
                  case 9:
                     status = DialogHelper.formatResource(activity, R.string.CTF, new StringBuilder(""));
                     break;
                  case 10:
                     status = DialogHelper.formatResource(activity, R.string.SURVIVAL, new StringBuilder(""));
                     break;
                  case 11:
                     status = DialogHelper.formatResource(activity, R.string.CHAT, new StringBuilder(""));
                     break withoutPrivacy;
                  case 12:
                     status = DialogHelper.formatResource(activity, R.string.SOCCER, new StringBuilder(""));
                     break;
                  case 13:
                     status = DialogHelper.formatResource(activity, R.string.Clan_War, new StringBuilder(""));
                     break withoutPrivacy;
                  case 14:
                     status = DialogHelper.formatResource(activity, R.string.Arena, new StringBuilder(""));
                     break withoutPrivacy;
                  case 15:
                     status = DialogHelper.formatResource(activity, R.string.DOMINATION, new StringBuilder(""));
                     break;
                  case 16:
                     status = DialogHelper.formatResource(activity, R.string.Team_Arena, new StringBuilder(""));
                     break withoutPrivacy;
                  case 17:
                     status = DialogHelper.formatResource(activity, R.string.FFA_ULTRA, new StringBuilder(""));
                     break;
                  case 18:
                     status = DialogHelper.formatResource(activity, R.string.ZOMBIE_APOCALYPSE, new StringBuilder(""));
                     break;
                  case 19:
                     status = DialogHelper.formatResource(activity, R.string.Tournament, new StringBuilder(""));
                     break withoutPrivacy;
                  case 20:
                     status = DialogHelper.formatResource(activity, R.string.PAINT, new StringBuilder(""));
                     break;
                  case 21:
                     status = DialogHelper.formatResource(activity, R.string.TEAM_DEATHMATCH, new StringBuilder(""));
                     break;
                  // These statuses take their label from a GameMode value through
                  // ViewHelpers.appendFormatted instead of a string resource. Each uses a new
                  // empty builder.
                  case 22: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X, activity.getResources(), builder);
                     break;
                  }
                  case 23: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X2, activity.getResources(), builder);
                     break;
                  }
                  case 24: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X3, activity.getResources(), builder);
                     break;
                  }
                  case 25: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X4, activity.getResources(), builder);
                     break;
                  }
                  case 26: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X5, activity.getResources(), builder);
                     break;
                  }
                  case 27:
                     status = DialogHelper.formatResource(activity, R.string.SPLIT_16X, new StringBuilder(""));
                     break;
                  case 28: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X6, activity.getResources(), builder);
                     break;
                  }
                  case 29: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X7, activity.getResources(), builder);
                     break;
                  }
                  case 30:
                     status = DialogHelper.formatResource(activity, R.string.CAMPAIGN, new StringBuilder(""));
                     break;
                  case 31:
                     status = DialogHelper.formatResource(activity, R.string.ROYALE_DUO, new StringBuilder(""));
                     break;
                  case 32: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X8, activity.getResources(), builder);
                     break;
                  }
                  case 33:
                     status = DialogHelper.formatResource(activity, R.string.TRICK_MODE, new StringBuilder(""));
                     break;
                  case 34: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X10, activity.getResources(), builder);
                     break;
                  }
                  case 35: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X11, activity.getResources(), builder);
                     break;
                  }
                  case 36: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X12, activity.getResources(), builder);
                     break;
                  }
                  case 37: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X13, activity.getResources(), builder);
                     break;
                  }
                  case 38: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X14, activity.getResources(), builder);
                     break;
                  }
                  case 39: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X15, activity.getResources(), builder);
                     break;
                  }
                  case 40: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X16, activity.getResources(), builder);
                     break;
                  }
                  case 41: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X17, activity.getResources(), builder);
                     break;
                  }
                  case 42: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X18, activity.getResources(), builder);
                     break;
                  }
                  case 43: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X19, activity.getResources(), builder);
                     break;
                  }
                  case 44:
                     status = DialogHelper.formatResource(activity, R.string.CRAZY_SPLIT, new StringBuilder(""));
                     break;
                  case 45:
                     status = DialogHelper.formatResource(activity, R.string.BATTLE_ROYALE, new StringBuilder(""));
                     break;
                  case 46: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X20, activity.getResources(), builder);
                     break;
                  }
                  case 47: {
                     StringBuilder builder = new StringBuilder("");
                     status = ViewHelpers.appendFormatted(GameMode.X21, activity.getResources(), builder);
                     break;
                  }
                  case 48:
                     status = DialogHelper.formatResource(activity, R.string.MEGA_SPLIT, new StringBuilder(""));
                     break;
                  case 49:
                     status = DialogHelper.formatResource(activity, R.string.CAMPAIGN_2, new StringBuilder(""));
                     break;
                  // Any unlisted code, including 1 and anything above 49, shows the Unknown text
                  // in red without a privacy suffix.
                  default:
                     statusText.setTextColor(Color.rgb(255, 0, 0));
                     status = DialogHelper.formatResource(activity, R.string.Unknown, new StringBuilder(""));
                     break withoutPrivacy;
               }
               showPrivacy = true;
               break withPrivacy;
            }

            // Status 0 shows a white loading text; the location line is hidden for it further
            // down.
            statusText.setTextColor(Color.rgb(255, 255, 255));
            status = DialogHelper.formatResource(activity, R.string.Loading___, new StringBuilder(""));
         }
         showPrivacy = false;
      }

      // Example: a member with status 4, hidden false and visibility 1 gets the FFA text followed
      // by " (", the Private text and ")".
      if (showPrivacy) {
         StringBuilder privacyBuilder = DialogHelper.newBuilder(status, " (");
         byte lobbyVisibility = clanMember.visibility;
         String privacy;
         // The hidden flag wins over the visibility byte; otherwise 0 means public, 1 private and
         // any other value unknown.
         if (clanMember.hidden) {
            privacy = activity.getString(R.string.Hidden);
         } else if (lobbyVisibility != 0) {
            if (lobbyVisibility != 1) {
               privacy = activity.getString(R.string.Unknown);
            } else {
               privacy = activity.getString(R.string.Private);
            }
         } else {
            privacy = activity.getString(R.string.Public);
         }

         status = ViewHelpers.appendStrings(privacyBuilder, privacy, ")");
      }

      statusText.setText(status);
      // The addendum is built as "<Level> <level>", then " (<level date>)" when a level date
      // exists, then " | <Joined> <date>", then " | <banned until>: <date>", each part optional
      // except the level.
      StringBuilder levelBuilder = new StringBuilder();
      ViewHelpers.appendResourceName(activity, R.string.Level, levelBuilder, " ");
      String addendum = levelBuilder.append(LevelFormatter.format(clanMember.level)).toString();
      if (clanMember.levelDate != null) {
         // Style 3 is DateFormat.SHORT, formatted for the device's default locale; the two date
         // sections below use the same format.
         DateFormat dateFormat = DateFormat.getDateInstance(3, Locale.getDefault());
         addendum = DialogHelper.newBuilder(addendum, " (").append(dateFormat.format(clanMember.levelDate)).append(")").toString();
      }

      int highlightEnd;
      int highlightStart;
      if (clanMember.joinedDate != null) {
         DateFormat dateFormat = DateFormat.getDateInstance(3, Locale.getDefault());
         // The 3 is the length of the " | " separator appended next, so the highlight starts at
         // the Joined label. Example: an addendum "Level 5" of length 7 gives a start of 10.
         highlightStart = addendum.length() + 3;
         StringBuilder joinedBuilder = DialogHelper.newBuilder(addendum, " | ");
         ViewHelpers.appendResourceName(activity, R.string.Joined, joinedBuilder, " ");
         addendum = joinedBuilder.append(dateFormat.format(clanMember.joinedDate)).toString();
         // members who joined within the last day get their join date highlighted
         if (new Date().getTime() - clanMember.joinedDate.getTime() <= 86400000L) {
            addendum = DialogHelper.concat(addendum, "*");
            highlightEnd = addendum.length();
         } else {
            highlightEnd = -1;
            highlightStart = -1;
         }
      } else {
         highlightEnd = -1;
         highlightStart = -1;
      }

      // The ban section goes after the join section, so the join highlight offsets computed above
      // stay valid. A ban turns the whole addendum red; otherwise it is sky blue.
      if (clanMember.bannedUntil != null) {
         DateFormat dateFormat = DateFormat.getDateInstance(3, Locale.getDefault());
         StringBuilder bannedBuilder = DialogHelper.newBuilder(addendum, " | ");
         ViewHelpers.appendResourceName(activity, R.string.banned_until, bannedBuilder, ": ");
         addendum = bannedBuilder.append(dateFormat.format(clanMember.bannedUntil)).toString();
         addendumText.setTextColor(PermissionCompat.getColor(activity, R.color.Red));
      } else {
         addendumText.setTextColor(PermissionCompat.getColor(activity, R.color.SkyBlue));
      }

      SpannableString addendumSpannable = new SpannableString(addendum);
      // -1 marks no highlight. Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE, and the hot pink span
      // overrides the text colour only over the join part.
      if (highlightStart != -1) {
         addendumSpannable.setSpan(new ForegroundColorSpan(PermissionCompat.getColor(activity, R.color.HotPink)), highlightStart, highlightEnd, 17);
      }

      addendumText.setText(addendumSpannable);
      byte currentStatus = clanMember.status;
      // Statuses 0, 1 and 2 hide the location line. Every other status shows faction, ping in
      // parentheses and region, green when sameLocation holds and red otherwise.
      if (currentStatus != 2 && currentStatus != 0 && currentStatus != 1) {
         locationText.setVisibility(0);
         locationText.setText(GameUtils.getFactionName(clanMember.temperament, activity.getResources()) + " (" + clanMember.ping + ") " + GameUtils.getRegionName(clanMember.region, activity.getResources()));
         TextView location = locationText;
         int locationColor;
         if (sameLocation) {
            locationColor = Color.rgb(0, 255, 0);
         } else {
            locationColor = Color.rgb(255, 0, 0);
         }

         location.setTextColor(locationColor);
      } else {
         locationText.setVisibility(8);
      }

      // In view mode 0, the remove choice from the role switch is replaced. It is shown when the
      // viewer is LEADER, or when the viewer's power is at least 4 and above the member's.
      // Example: viewer power 5 and member power 3 shows it; viewer power 4 and member power 4
      // hides it.
      if (this.viewMode == 0) {
         GuildRank role = settings.clanRole;
         if (role != leaderRank && (role.getPower() < 4 || settings.clanRole.getPower() <= clanMember.guildRank.getPower())) {
            visibility = 8;
         } else {
            visibility = 0;
         }

         removeButton.setVisibility(visibility);
         // Each listener gets the same adapter and member plus a distinct action code, 0 to 6,
         // which tells it which control was pressed; the row itself uses 6.
         inviteButton.setOnClickListener(new ClanMemberListener(this, clanMember, 0));
         joinButton.setOnClickListener(new ClanMemberListener(this, clanMember, 1));
         spectateButton.setOnClickListener(new ClanMemberListener(this, clanMember, 2));
         promoteButton.setOnClickListener(new ClanMemberListener(this, clanMember, 3));
         demoteButton.setOnClickListener(new ClanMemberListener(this, clanMember, 4));
         removeButton.setOnClickListener(new ClanMemberListener(this, clanMember, 5));
         convertView.setOnClickListener(new ClanMemberListener(this, clanMember, 6));
      } else {
         promoteButton.setVisibility(8);
         demoteButton.setVisibility(8);
         removeButton.setVisibility(8);
         inviteButton.setVisibility(8);
         joinButton.setVisibility(8);
         spectateButton.setVisibility(8);
      }

      // This runs after the view-mode step and overrides it. When the member's count is in
      // game.groupIds and equals the client's account id, all six buttons are shown, even outside
      // view mode 0.
      if (activity.game.groupIds.contains(clanMember.count) && activity.networkClient.getAccountId() == clanMember.count) {
         promoteButton.setVisibility(0);
         demoteButton.setVisibility(0);
         removeButton.setVisibility(0);
         inviteButton.setVisibility(0);
         joinButton.setVisibility(0);
         spectateButton.setVisibility(0);
      }

      // Attached in every view mode, so the heart icon stays clickable even when the action
      // buttons are hidden.
      bffIcon.setOnClickListener(new MultiActionListener(this, clanMember, bffIcon, 0));
      return convertView;
   }

   /**
    * The arrays are parallel: index i of each array describes the member whose count equals
    * ids[i]. Each must be at least as long as ids, or reading a matched index throws.
    */
   public final void updateMembers(int[] ids, byte[] statuses, byte[] visibilities, boolean[] hiddenFlags, Region[] regions, Temperament[] temperaments, short[] pings) {
      // For each adapter item, ids is searched linearly from the start, so the cost is items ×
      // ids.length, and a duplicate id only ever applies its first entry.
      for (int index = 0; index < this.getCount(); ++index) {
         Record clanMember = (Record) this.getItem(index);
         if (clanMember != null) {
            // match indexes the parallel arrays. The while loop either stops at the first index
            // whose id equals the member's count or runs past the end with found false.
            int match = 0;

            while (true) {
               boolean found;
               if (match < ids.length) {
                  if (clanMember.count != ids[match]) {
                     ++match;
                     continue;
                  }

                  // Only status, visibility, hidden, temperament, region and ping are replaced;
                  // the records are changed in place, so no items are added or removed.
                  clanMember.status = statuses[match];
                  clanMember.visibility = visibilities[match];
                  clanMember.hidden = hiddenFlags[match];
                  clanMember.temperament = temperaments[match];
                  clanMember.region = regions[match];
                  clanMember.ping = pings[match];
                  found = true;
               } else {
                  found = false;
               }

               // members missing from the update are shown as offline
               if (!found) {
                  // Status 2 is the value getView renders as offline: red text, no location, no
                  // invite, join or spectate.
                  clanMember.status = (byte) 2;
               }
               break;
            }
         }
      }

      // The list is re-sorted after every update, because the new statuses can change the order.
      // notifyDataSetChanged then makes the list rebind its rows through getView.
      this.sort(new Comparators(5));
      this.notifyDataSetChanged();
   }
}
