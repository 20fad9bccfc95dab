/*
 * Binds one ArrayAdapter to many list and spinner row kinds, chosen once by the integer viewType
 * given to a constructor. getView switches on viewType. Each branch inflates its own layout when
 * no recycled view is passed, casts the item at the position to the type that kind holds, and
 * fills the row's text, colors and visibility. It then attaches click or check listeners that
 * carry a numeric code and the item. Kinds 0 and 10 build their rows from fixed tables through the
 * getCount and getItem overrides, and kind 11 reads a bounds-checked list of GameMode entries that
 * addIfAbsent extends. Kind 9 goes through getPurchaseView, which turns a purchase id into a
 * localized label and a signed Plasma amount, and getDropDownView reuses getView for kinds 0, 10
 * and 11.
 */
package app.ui;

import app.game.AutoclickPrice;
import app.game.Avatar;
import app.game.Emblem;
import app.game.GameMode;
import app.game.GuildRank;
import app.game.ItemType2;
import app.game.Record;
import app.game.RecentPlayer;
import app.game.Skin;
import app.game.Terrain;
import app.game.TerrainType;
import app.game.ElementType;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Level;

import app.dialog.StatsHelper;
import app.dialog.DialogHelper;
import app.lobby.ItemEntry;
import app.spectate.SpectateEntry;
import app.text.StringPad;
import app.util.GameUtils;
import app.res.PermissionCompat;
import app.enums.LevelFormatter;
import settings.PurchaseRecord;
import settings.ViewHelpers;
import settings.PlayerSettings;
import settings.LabelInfo;
import settings.RankRecord;
import settings.BinaryPayload;
import settings.PendingInput;
import settings.ShopSection;
import settings.ItemInfo;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * The MainActivity passed in is both the ArrayAdapter context and a direct source of strings,
 * colors, the layout inflater and shared state read during binding, such as playerSettings,
 * allyClans, enemyClans, game and networkClient.
 */
public final class ItemAdapter extends ArrayAdapter {
    /**
     * Fixed at construction and read by getView, getItem, getCount and getDropDownView. Kinds seen
     * in getView: 0 animation choices, 1 ItemEntry, 2 ally names, 3 LabelInfo contributions, 4
     * enemy names, 5 RankRecord history, 6 BinaryPayload invitations, 7 PendingInput requests, 8
     * Record members, 9 AutoclickPrice purchases, 10 fonts, 11 GameMode spinner, 12 SpectateEntry,
     * 13 PurchaseRecord, 14 RecentPlayer. Any other value shows ShopSection arena teams.
     */
    public final int viewType;
    /**
     * Matches viewType 0, the kind whose eight rows come from getCount and getItem rather than
     * from the stored list.
     */
    public static final int DEFAULT_MODE = 0;
    public final MainActivity activity;

    /**
     * Registers item_simple_game as the ArrayAdapter resource. getView is overridden for every
     * kind, so that resource matters only where super.getDropDownView builds a popup row, which
     * means kinds other than 0, 10 and 11.
     */
    public ItemAdapter(MainActivity context, int type) {
        super(context, R.layout.item_simple_game);
        this.viewType = type;
        this.activity = context;
    }

    /**
     * Builds a purchase-history row for kind 9 in two passes. A string switch maps the
     * AutoclickPrice id to a small code, then a switch on that code picks the label, so ids that
     * share a label can share one case. After the label it writes the Plasma amount with a sign
     * and a color, and then the date. A recycled view is reused as is; otherwise item_purchase is
     * inflated without attaching it to the parent.
     */
    private View getPurchaseView(int position, View view, ViewGroup viewGroup) {
        MainActivity mainActivity = this.activity;
        View itemView = view;
        if (view == null) {
            // The literal "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE, so
            // this yields the activity's LayoutInflater.
            itemView = ((LayoutInflater) mainActivity.getSystemService("layout_inflater")).inflate(R.layout.item_purchase, viewGroup, false);
        }
        AutoclickPrice autoclickPrice = (AutoclickPrice) getItem(position);
        // Throws NullPointerException when the stored item is null, before any field of the row is
        // changed.
        autoclickPrice.getClass();
        // These four text views come from item_purchase. Kind 13 uses the same layout and
        // additionally reads an activate button and a check image from it.
        TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
        TextView tvDate = (TextView) itemView.findViewById(R.id.tvDate);
        TextView tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
        TextView tvIds = (TextView) itemView.findViewById(R.id.tvIDs);
        String purchaseId = autoclickPrice.id;
        // The value 65535 is the largest char and marks an id that matched no case; that id ends
        // up in the default label branch. Past the control range the codes are written as char
        // literals, but they continue the same integer sequence in case order, for example '\b' is
        // 8, ' ' is 32 and 'A' is 65. A null id throws NullPointerException at the string switch.
        char kind = 65535;
        // String cases compare with equals, so an id must match exactly and case-sensitively,
        // including the space inside "ADMIN REWARD".
        switch (purchaseId) {
            case "remove_ads":
                kind = 0;
                break;
            case "AUTO_1HR":
                kind = 1;
                break;
            case "ULTRA_1HR":
                kind = 2;
                break;
            case "MASS_20_1HR":
                kind = 3;
                break;
            case "MASS_40_1HR":
                kind = 4;
                break;
            case "XP_2X_1HR":
                kind = 5;
                break;
            case "XP_3X_1HR":
                kind = 6;
                break;
            case "XP_4X_1HR":
                kind = 7;
                break;
            case "XP_5X_1HR":
                kind = '\b';
                break;
            case "AUTO_24HR":
                kind = '\t';
                break;
            case "ULTRA_24HR":
                kind = '\n';
                break;
            case "MASS_20_24HR":
                kind = 11;
                break;
            case "MASS_40_24HR":
                kind = '\f';
                break;
            case "XP_2X_24HR":
                kind = '\r';
                break;
            case "XP_3X_24HR":
                kind = 14;
                break;
            case "XP_4X_24HR":
                kind = 15;
                break;
            case "XP_5X_24HR":
                kind = 16;
                break;
            case "MASS_20_PERM":
                kind = 17;
                break;
            case "MASS_40_PERM":
                kind = 18;
                break;
            case "AUTO_PERM":
                kind = 19;
                break;
            case "ULTRA_PERM":
                kind = 20;
                break;
            case "XP_2X_PERM":
                kind = 21;
                break;
            case "XP_3X_PERM":
                kind = 22;
                break;
            case "XP_4X_PERM":
                kind = 23;
                break;
            case "XP_5X_PERM":
                kind = 24;
                break;
            // The six community buy and sell ids get labels that end with the entry's value rather
            // than a fixed duration.
            case "BUY_COMMUNITY_SKIN":
                kind = 25;
                break;
            case "BUY_COMMUNITY_PARTICLE":
                kind = 26;
                break;
            case "BUY_COMMUNITY_PET":
                kind = 27;
                break;
            case "SELL_COMMUNITY_SKIN":
                kind = 28;
                break;
            case "SELL_COMMUNITY_PARTICLE":
                kind = 29;
                break;
            case "SELL_COMMUNITY_PET":
                kind = 30;
                break;
            case "GIVE_PLASMA":
                kind = 31;
                break;
            case "RENAME_CLAN":
                kind = ' ';
                break;
            case "RECEIVE_PLASMA":
                kind = '!';
                break;
            case "WRITE_MAIL":
                kind = '\"';
                break;
            case "WRITE_MAIL_CLAN":
                kind = '#';
                break;
            case "CREATE_CLAN":
                kind = '$';
                break;
            case "SKIN_MAP":
                kind = '%';
                break;
            case "COLOR_PLAYER_NAME":
                kind = '&';
                break;
            case "COLOR_CLAN_NAME":
                kind = '\'';
                break;
            case "COLOR_PROFILE":
                kind = '(';
                break;
            case "COLOR_CLAN_BG":
                kind = ')';
                break;
            case "COLOR_ACCOUNT_NAME":
                kind = '*';
                break;
            case "AVATAR":
                kind = '+';
                break;
            case "AV_REFUND":
                kind = ',';
                break;
            case "HAT":
                kind = '-';
                break;
            case "PET":
                kind = '.';
                break;
            case "HALO":
                kind = '/';
                break;
            case "PARTICLE":
                kind = '0';
                break;
            case "AUTO_PERM_REFUND":
                kind = '1';
                break;
            case "ULTRA_PERM_REFUND":
                kind = '2';
                break;
            case "SKIN_REFUND":
                kind = '3';
                break;
            // SKIN_UNREFUND's code shares the avatar label branch below, not the refund branch
            // used by SKIN_REFUND.
            case "SKIN_UNREFUND":
                kind = '4';
                break;
            case "ARENA_TOKEN":
                kind = '5';
                break;
            case "TOURNAMENT_TOKEN":
                kind = '6';
                break;
            case "SECOND_PET":
                kind = '7';
                break;
            case "MULTISKIN":
                kind = '8';
                break;
            case "EJECT_SKIN":
                kind = '9';
                break;
            case "UPLOADED_CLAN_SKIN":
                kind = ':';
                break;
            case "UPLOADED_CLAN_PET_SKIN":
                kind = ';';
                break;
            case "UPLOADED_CLAN_PARTICLE":
                kind = '<';
                break;
            case "UPLOADED_ACCOUNT_PARTICLE":
                kind = '=';
                break;
            case "UPLOADED_PET_SKIN":
                kind = '>';
                break;
            case "UPLOADED_ACCOUNT_SKIN":
                kind = '?';
                break;
            case "REWARD":
                kind = '@';
                break;
            case "REWARD_VIDEO":
                kind = 'A';
                break;
            case "ADMIN REWARD":
                kind = 'B';
                break;
            case "CLAN_HOUSE_ROOM":
                kind = 'C';
                break;
            case "CLAN_CONTRIBUTION":
                kind = 'D';
                break;
        }
        // Each branch sets tvName once. Codes 0 to 24 are timed or permanent boosts, while the
        // later codes cover community trades, Plasma transfers, clan and cosmetic items, refunds,
        // tokens, uploads and rewards.
        switch (kind) {
            case 0:
                tvName.setText(R.string.Remove_Ads);
                break;
            case 1:
                tvName.setText(R.string.Autoclick_1_Hour);
                break;
            case 2:
                tvName.setText(R.string.Ultraclick_1_Hour);
                break;
            case 3:
                // appendResources receives the activity, the Mass_Boost string, a builder already
                // holding the boost number and a space, a separator, and a duration string. The
                // six mass boost cases differ only in the number (20 or 40) and in the duration
                // piece (1 Hour, 24 Hours or Permanent).
                tvName.setText(DialogHelper.appendResources(mainActivity, R.string.Mass_Boost, new StringBuilder("20 "), " 1 ", R.string.Hour));
                break;
            case 4:
                tvName.setText(DialogHelper.appendResources(mainActivity, R.string.Mass_Boost, new StringBuilder("40 "), " 1 ", R.string.Hour));
                break;
            case 5:
                tvName.setText(R.string.x2_XP_1_Hour);
                break;
            case 6:
                tvName.setText(R.string.x3_XP_1_Hour);
                break;
            case 7:
                tvName.setText(R.string.x4_XP_1_Hour);
                break;
            case '\b':
                tvName.setText(R.string.x5_XP_1_Hour);
                break;
            case '\t':
                tvName.setText(R.string.Autoclick_24_Hours);
                break;
            case '\n':
                tvName.setText(R.string.Ultraclick_24_Hours);
                break;
            case 11:
                tvName.setText(DialogHelper.appendResources(mainActivity, R.string.Mass_Boost, new StringBuilder("20 "), " 24 ", R.string.Hours));
                break;
            case '\f':
                tvName.setText(DialogHelper.appendResources(mainActivity, R.string.Mass_Boost, new StringBuilder("40 "), " 24 ", R.string.Hours));
                break;
            case '\r':
                tvName.setText(R.string.x2_XP_24_Hour);
                break;
            case 14:
                tvName.setText(R.string.x3_XP_24_hours);
                break;
            case 15:
                tvName.setText(R.string.x4_XP_24_hours);
                break;
            case 16:
                tvName.setText(R.string.x5_XP_24_hours);
                break;
            case 17:
                tvName.setText(DialogHelper.appendResources(mainActivity, R.string.Mass_Boost, new StringBuilder("20 "), " ", R.string.Permanent));
                break;
            case 18:
                tvName.setText(DialogHelper.appendResources(mainActivity, R.string.Mass_Boost, new StringBuilder("40 "), " ", R.string.Permanent));
                break;
            case 19:
                tvName.setText(R.string.Autoclick_Permanent);
                break;
            case 20:
                tvName.setText(R.string.Ultraclick_Permanent);
                break;
            case 21:
                tvName.setText(R.string.x2_XP_Permanent);
                break;
            case 22:
                tvName.setText(R.string.x3_XP_Permanent);
                break;
            case 23:
                tvName.setText(R.string.x4_XP_Permanent);
                break;
            case 24:
                tvName.setText(R.string.x5_XP_Permanent);
                break;
            case 25:
                // Community labels are assembled from separate localized words joined by spaces.
                // The builder is then handed, together with the entry's value and tvName as the
                // target, to ViewHelpers.appendIntToText.
                ViewHelpers.appendIntToText(new StringBuilder().append(mainActivity.getString(R.string.Community)).append(" ").append(mainActivity.getString(R.string.Buy)).append(" "), autoclickPrice.value, tvName);
                break;
            case 26:
                ViewHelpers.appendIntToText(new StringBuilder().append(mainActivity.getString(R.string.Community)).append(" ").append(mainActivity.getString(R.string.Particle)).append(" ").append(mainActivity.getString(R.string.Buy)).append(" "), autoclickPrice.value, tvName);
                break;
            case 27:
                ViewHelpers.appendIntToText(new StringBuilder().append(mainActivity.getString(R.string.Community)).append(" ").append(mainActivity.getString(R.string.Pet)).append(" ").append(mainActivity.getString(R.string.Buy)).append(" "), autoclickPrice.value, tvName);
                break;
            case 28:
                ViewHelpers.appendIntToText(new StringBuilder().append(mainActivity.getString(R.string.Community)).append(" ").append(mainActivity.getString(R.string.Sell)).append(" "), autoclickPrice.value, tvName);
                break;
            case 29:
                ViewHelpers.appendIntToText(new StringBuilder().append(mainActivity.getString(R.string.Community)).append(" ").append(mainActivity.getString(R.string.Particle)).append(" ").append(mainActivity.getString(R.string.Sell)).append(" "), autoclickPrice.value, tvName);
                break;
            case 30:
                ViewHelpers.appendIntToText(new StringBuilder().append(mainActivity.getString(R.string.Community)).append(" ").append(mainActivity.getString(R.string.Pet)).append(" ").append(mainActivity.getString(R.string.Sell)).append(" "), autoclickPrice.value, tvName);
                break;
            case 31: {
                StringBuilder builder = new StringBuilder();
                ViewHelpers.appendResourceString(mainActivity, R.string.GIVE_PLASMA, builder, " ");
                // Subtracts 100 from amount before printing, so an amount of 600 prints 500. The
                // builder then gets " to " and goes with value and tvName to appendIntToText.
                ViewHelpers.appendIntToText(builder.append(autoclickPrice.amount - 100).append(" to "), autoclickPrice.value, tvName);
                break;
            }
            case ' ':
                tvName.setText(DialogHelper.appendResources(mainActivity, R.string.CLAN, new StringBuilder(), " ", R.string.SET_NAME));
                break;
            case '!': {
                StringBuilder builder = new StringBuilder();
                ViewHelpers.appendResourceString(mainActivity, R.string.RECEIVE_PLASMA, builder, " ");
                // Negates amount, so an entry stored as -500 prints 500, followed by " from " and
                // the value.
                ViewHelpers.appendIntToText(builder.append(-autoclickPrice.amount).append(" from "), autoclickPrice.value, tvName);
                break;
            }
            case '\"':
                tvName.setText(mainActivity.getString(R.string.WRITE_MAIL));
                break;
            case '#':
                tvName.setText(DialogHelper.appendResources(mainActivity, R.string.WRITE_MAIL, new StringBuilder(), " ", R.string.CLAN));
                break;
            case '$':
                tvName.setText(mainActivity.getString(R.string.CREATE_CLAN));
                break;
            case '%':
                tvName.setText(R.string.CUSTOM_SKIN);
                break;
            case '&':
                tvName.setText(mainActivity.getString(R.string.NAME_COLOR));
                break;
            case '\'':
                tvName.setText(mainActivity.getString(R.string.CLAN_NAME_COLOR));
                break;
            case '(':
                tvName.setText(mainActivity.getString(R.string.PROFILE_COLOR));
                break;
            case ')':
                tvName.setText(mainActivity.getString(R.string.CLAN_BACKGROUND_COLOR));
                break;
            case '*':
                tvName.setText(DialogHelper.appendResources(mainActivity, R.string.ACCOUNT, new StringBuilder(), " ", R.string.NAME_COLOR));
                break;
            // AVATAR and SKIN_UNREFUND share this branch. The value is narrowed to short for the
            // lookup, so values above 32767 wrap, for example 32768 becomes -32768. An exception
            // from fromId or from reading the type name is caught, and the label then ends in ???
            // instead of the type name.
            case '+':
            case '4':
                try {
                    Avatar avatar = Avatar.fromId((short) autoclickPrice.value);
                    tvName.setText(mainActivity.getString(R.string.Avatar_) + " " + avatar.type.name());
                    break;
                } catch (Exception e) {
                    Level level = Level.WARNING;
                    e.toString();
                    tvName.setText(mainActivity.getString(R.string.Avatar_) + " ???");
                    break;
                }
            // Same avatar lookup as above, prefixed with the Refunded string; a failed lookup
            // likewise ends in ???.
            case ',':
                try {
                    Avatar avatar = Avatar.fromId((short) autoclickPrice.value);
                    tvName.setText(mainActivity.getString(R.string.Refunded) + " " + mainActivity.getString(R.string.Avatar_) + " " + avatar.type.name());
                    break;
                } catch (Exception e) {
                    Level level = Level.WARNING;
                    e.toString();
                    tvName.setText(mainActivity.getString(R.string.Refunded) + " " + mainActivity.getString(R.string.Avatar_) + " ???");
                    break;
                }
            // Hats, pets, halos, particles and eject skins each look up value in their own table
            // and print the matched entry's id as an int. If fromId throws, the number is replaced
            // by ???.
            case '-':
                try {
                    TerrainType hat = TerrainType.fromId(autoclickPrice.value);
                    tvName.setText(mainActivity.getString(R.string.Hat) + " " + ((int) hat.id));
                    break;
                } catch (Exception e) {
                    Level level = Level.WARNING;
                    e.toString();
                    tvName.setText(mainActivity.getString(R.string.Hat) + " ???");
                    break;
                }
            case '.':
                try {
                    Emblem pet = Emblem.fromId(autoclickPrice.value);
                    tvName.setText(mainActivity.getString(R.string.Pet) + " " + ((int) pet.id));
                    break;
                } catch (Exception e) {
                    Level level = Level.WARNING;
                    e.toString();
                    tvName.setText(mainActivity.getString(R.string.Pet) + " ???");
                    break;
                }
            case '/':
                try {
                    ItemType2 halo = ItemType2.fromId(autoclickPrice.value);
                    tvName.setText(mainActivity.getString(R.string.Halo) + " " + ((int) halo.id));
                    break;
                } catch (Exception e) {
                    Level level = Level.WARNING;
                    e.toString();
                    tvName.setText(mainActivity.getString(R.string.Halo) + " ???");
                    break;
                }
            case '0':
                try {
                    Skin particle = Skin.fromId(autoclickPrice.value);
                    tvName.setText(mainActivity.getString(R.string.Particle) + " " + ((int) particle.id));
                    break;
                } catch (Exception e) {
                    Level level = Level.WARNING;
                    e.toString();
                    tvName.setText(mainActivity.getString(R.string.Particle) + " ???");
                    break;
                }
            // The two permanent click refunds and SKIN_REFUND put the Refunded string before a
            // second resource; SKIN_REFUND pairs it with Upload.
            case '1':
                tvName.setText(DialogHelper.appendResources(mainActivity, R.string.Refunded, new StringBuilder(), " ", R.string.Autoclick_Permanent));
                break;
            case '2':
                tvName.setText(DialogHelper.appendResources(mainActivity, R.string.Refunded, new StringBuilder(), " ", R.string.Ultraclick_Permanent));
                break;
            case '3':
                tvName.setText(DialogHelper.appendResources(mainActivity, R.string.Refunded, new StringBuilder(), " ", R.string.Upload));
                break;
            // Arena and tournament tokens append the purchase id text itself after the localized
            // word.
            case '5': {
                StringBuilder builder = new StringBuilder();
                ViewHelpers.appendResourceString(mainActivity, R.string.Arena, builder, " ");
                tvName.setText(builder.append(autoclickPrice.id).toString());
                break;
            }
            case '6': {
                StringBuilder builder = new StringBuilder();
                ViewHelpers.appendResourceString(mainActivity, R.string.Tournament, builder, " ");
                tvName.setText(builder.append(autoclickPrice.id).toString());
                break;
            }
            // Second pet, multiskin and the upload ids below use a single fixed string resource
            // with nothing appended.
            case '7':
                tvName.setText(R.string.Pet_2);
                break;
            case '8':
                tvName.setText(R.string.MULTISKIN);
                break;
            case '9':
                try {
                    Terrain ejectSkin = Terrain.fromId(autoclickPrice.value);
                    tvName.setText(mainActivity.getString(R.string.Eject_Skin) + " " + ((int) ejectSkin.id));
                    break;
                } catch (Exception e) {
                    Level level = Level.WARNING;
                    e.toString();
                    tvName.setText(mainActivity.getString(R.string.Eject_Skin) + " ???");
                    break;
                }
            case ':':
                tvName.setText(R.string.Clan_Uploads);
                break;
            case ';':
                tvName.setText(R.string.Clan_Pet_Uploads);
                break;
            case '<':
                tvName.setText(R.string.Clan_Particle_Uploads);
                break;
            case '=':
                tvName.setText(R.string.Particle_Uploads);
                break;
            case '>':
                tvName.setText(R.string.Pet_Uploads);
                break;
            case '?':
                tvName.setText(R.string.Account_Uploads);
                break;
            case '@':
            // REWARD and ADMIN REWARD share one label made of the Reward string followed by the
            // id, so the two still differ by their id text.
            case 'B': {
                StringBuilder builder = new StringBuilder();
                ViewHelpers.appendResourceString(mainActivity, R.string.Reward, builder, " ");
                tvName.setText(builder.append(autoclickPrice.id).toString());
                break;
            }
            case 'A':
                tvName.setText(mainActivity.getString(R.string.Reward_Videos_));
                break;
            case 'C':
                tvName.setText(DialogHelper.appendResources(mainActivity, R.string.CLAN_HOUSE, new StringBuilder(), " ", R.string.ROOM));
                break;
            case 'D':
                tvName.setText(R.string.Clan_Contribution);
                break;
            // Reached for code 65535 and so for any id not listed above. The label is the id, a
            // space and the value, so new ids still show something readable.
            default:
                ViewHelpers.appendIntToText(new StringBuilder().append(autoclickPrice.id).append(" "), autoclickPrice.value, tvName);
                break;
        }
        // tvIDs belongs to item_purchase, where kind 13 uses it for source and target accounts.
        // Purchase-history rows set it to GONE, which takes no layout space.
        tvIds.setVisibility(8);
        // The number shown is the negation of amount. An amount of -250 formats as 250 and gets a
        // + prefix; an amount of 300 formats as -300. Formatting uses the default locale's
        // NumberFormat with grouping, so 1500 gives 1,500 in English.
        String plasmaText = DialogHelper.appendResource(mainActivity, R.string.Plasma, new StringBuilder().append(NumberFormat.getNumberInstance(Locale.getDefault()).format(-autoclickPrice.amount)).append(" "));
        tvStatus.setText(autoclickPrice.amount < 0 ? StringPad.concat("+", plasmaText) : plasmaText);
        // Color follows the sign of amount: positive amounts are red, and zero or negative amounts
        // are lime. An amount of 0 therefore shows 0 in lime without a + prefix.
        if (autoclickPrice.amount > 0) {
            tvStatus.setTextColor(PermissionCompat.getColor(mainActivity, R.color.Red));
        } else {
            tvStatus.setTextColor(PermissionCompat.getColor(mainActivity, R.color.Lime));
        }
        if (autoclickPrice.date != null) {
            // DateFormat styles 3 and 2 are SHORT date and MEDIUM time, in the default locale.
            tvDate.setText(DateFormat.getDateTimeInstance(3, 2, Locale.getDefault()).format(autoclickPrice.date));
        }
        return itemView;
    }

    /**
     * Bounds-checked access used by kind 11. It returns null for a negative index or one at or
     * past getCount instead of letting ArrayAdapter throw. The cast assumes the stored list holds
     * GameMode entries, as the spinner kind does.
     */
    public final GameMode getEntryAt(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return (GameMode) super.getItem(position);
    }

    /**
     * Linear search by reference identity, not by equals, so an equal but distinct GameMode
     * instance is reported absent (-1). Each call walks the list, and addIfAbsent makes one call
     * per add.
     */
    public final int indexOfEntry(GameMode entry) {
        for (int i = 0; i < getCount(); i++) {
            // getEntryAt returns null past the end, but the loop bound keeps i in range, so a null
            // here means a stored null.
            if (getEntryAt(i) == entry) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds a GameMode only when that exact instance is not already listed; a null entry is
     * ignored. Any exception from the search, insert or add is caught, so the caller never sees an
     * error.
     */
    public final void addIfAbsent(GameMode entry) {
        if (entry == null) {
            return;
        }
        try {
            if (indexOfEntry(entry) == -1) {
                // With items present, the new entry is inserted at getCount()-1, before the
                // current last item, so the last item stays at the end: [A, B, X] plus C gives [A,
                // B, C, X]. An empty list takes a plain add.
                if (getCount() > 0) {
                    insert(entry, getCount() - 1);
                } else {
                    add(entry);
                }
            }
        } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
        }
    }

    /**
     * For kinds 0, 10 and 11 the popup rows are built by getView, so they look like the selected
     * row. Any other kind falls back to ArrayAdapter's own popup binding, which uses the layout
     * resource registered in the constructor.
     */
    @Override
    public final View getDropDownView(int position, View view, ViewGroup parent) {
        switch (this.viewType) {
            case 0:
                return getView(position, view, parent);
            case 10:
                return getView(position, view, parent);
            case 11:
                return getView(position, view, parent);
            default:
                return super.getDropDownView(position, view, parent);
        }
    }

    /**
     * Same as the two-argument form, except that it registers item_purchase as the base
     * ArrayAdapter resource.
     */
    public ItemAdapter(MainActivity context, int type, int unused) {
        super(context, R.layout.item_purchase);
        this.viewType = type;
        this.activity = context;
    }

    /**
     * Maps a viewType to the layout handed to ArrayAdapter by the (type, context) constructor.
     * Types 0, 1, 9, 12, 13 and any other unlisted value get item_animation. Because the method is
     * static, it can run inside the super call, before any field is assigned.
     */
    private static int getLayoutResId(int type) {
        switch (type) {
            case 2: return R.layout.item_ally;
            case 3: return R.layout.item_clan_contribution;
            case 4: return R.layout.item_enemy;
            case 5: return R.layout.item_clan_history;
            case 6: return R.layout.item_clan_invitation;
            case 7: return R.layout.item_clan_request;
            case 8: return R.layout.item_clan_member;
            case 10: return R.layout.item_font;
            case 11: return R.layout.spinner_item;
            case 14: return R.layout.item_recent_player;
            case 15: return R.layout.item_selectable_arena_team;
            default: return R.layout.item_animation;
        }
    }

    /**
     * Kinds 0 and 10 ignore the stored list. Kind 0 has 8 rows, a cancel row plus seven
     * animations, and kind 10 has 32 rows, a cancel row plus 31 typefaces. Every other kind
     * reports the stored list's size.
     */
    @Override
    public final int getCount() {
        switch (this.viewType) {
            case 0: return 8;
            case 10: return 32;
            default: return super.getCount();
        }
    }

    /**
     * Position 0 of kinds 0 and 10 is null, which stands for the cancel row. Position i above 0
     * maps to table entry i-1: kind 0 position 7 asks StatsHelper for animation 6, and kind 10
     * position 31 reads ElementType.VALUES[30], so that array must hold at least 31 entries.
     */
    @Override
    public final Object getItem(int i) {
        switch (this.viewType) {
            case 0: return i != 0 ? Byte.valueOf(StatsHelper.animationAt((byte) (i - 1))) : null;
            case 10: return i != 0 ? ElementType.VALUES[i - 1] : null;
            case 11: return getEntryAt(i);
            default: return super.getItem(i);
        }
    }

    /**
     * Dispatches on viewType. Every branch reuses convertView when it is given and otherwise
     * inflates with attachToRoot false, as adapter views require. Listeners are set again on every
     * bind, so a recycled row acts on its current item and not on the one it was first built for.
     */
    @Override
    public final View getView(int index, View convertView, ViewGroup parent) {
        // Read into locals because the history colors of kind 5 and the permission checks of kind
        // 8 both compare against these ranks.
        GuildRank adminRank = GuildRank.ADMIN;
        GuildRank leaderRank = GuildRank.LEADER;
        int mode = this.viewType;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0: {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = ((LayoutInflater) mainActivity.getSystemService("layout_inflater")).inflate(R.layout.item_animation, parent, false);
                }
                Byte animation = null;
                // Mirrors getItem for kind 0: index 0 stays null and shows CANCEL, and index n
                // shows animation n-1.
                if (index != 0) {
                    animation = StatsHelper.animationAt((byte) (index - 1));
                }
                TextView tvText = (TextView) itemView.findViewById(R.id.tvText);
                if (animation == null) {
                    tvText.setText(mainActivity.getString(R.string.CANCEL));
                } else {
                    byte animationValue = animation;
                    Resources resources = mainActivity.getResources();
                    UUID uuid = GameUtils.uuid;
                    String text;
                    // Animation codes 0 to 6 map to NONE and to six color cycle and rainbow
                    // variants built from separate localized words; any other code shows the
                    // literal text NULL.
                    switch (animationValue) {
                        case 0:
                            text = resources.getString(R.string.NONE);
                            break;
                        case 1:
                            text = resources.getString(R.string.Color_Cycle) + " " + resources.getString(R.string.Slow);
                            break;
                        case 2:
                            text = resources.getString(R.string.Color_Cycle) + " " + resources.getString(R.string.Fast);
                            break;
                        case 3:
                            text = resources.getString(R.string.Rainbow) + " " + resources.getString(R.string.Horizontal) + " " + resources.getString(R.string.Slow);
                            break;
                        case 4:
                            text = resources.getString(R.string.Rainbow) + " " + resources.getString(R.string.Horizontal) + " " + resources.getString(R.string.Fast);
                            break;
                        case 5:
                            text = resources.getString(R.string.Rainbow) + " " + resources.getString(R.string.Vertical) + " " + resources.getString(R.string.Slow);
                            break;
                        case 6:
                            text = resources.getString(R.string.Rainbow) + " " + resources.getString(R.string.Vertical) + " " + resources.getString(R.string.Fast);
                            break;
                        default:
                            text = "NULL";
                            break;
                    }
                    tvText.setText(text);
                }
                return itemView;
            }
            case 1: {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = ((LayoutInflater) mainActivity.getSystemService("layout_inflater")).inflate(R.layout.item_simple_game, parent, false);
                }
                // ActionClickListener2 receives the adapter, an action code and the item. The code
                // differs per kind: 1 for spectating ItemEntry rows here, then 2, 3, 4, 5, 10, 12
                // and 13 in the kinds below.
                ItemEntry itemEntry = (ItemEntry) getItem(index);
                itemEntry.getClass();
                TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
                ImageButton ibSpectate = (ImageButton) itemView.findViewById(R.id.ibSpectate);
                tvName.setText(itemEntry.name);
                ibSpectate.setOnClickListener(new ActionClickListener2(this, 1, itemEntry));
                return itemView;
            }
            case 2: {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = ((LayoutInflater) mainActivity.getSystemService("layout_inflater")).inflate(R.layout.item_ally, parent, false);
                }
                // Ally rows and enemy rows (kind 4) hold plain CharSequence names; their remove
                // buttons carry code 2 or 4 together with the name.
                CharSequence allyName = (CharSequence) getItem(index);
                allyName.getClass();
                TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
                ImageButton ibRemove = (ImageButton) itemView.findViewById(R.id.ibRemove);
                tvName.setText(allyName);
                ibRemove.setOnClickListener(new ActionClickListener2(this, 2, allyName));
                return itemView;
            }
            case 3: {
                View itemView = convertView;
                if (itemView == null) {
                    // Uses getContext() rather than the activity field; both refer to the activity
                    // that was passed to the constructor.
                    itemView = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.item_clan_contribution, parent, false);
                }
                TextView tvNumber = (TextView) itemView.findViewById(R.id.tvNumber);
                TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
                TextView tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
                LinearLayout llMain = (LinearLayout) itemView.findViewById(R.id.llMain);
                LabelInfo contribution = (LabelInfo) getItem(index);
                contribution.getClass();
                // The rank number is one-based from the position, so the first row shows 1.
                tvNumber.setText("" + (index + 1));
                // The name is followed by index in parentheses: text Alpha with index 42 gives
                // "Alpha (42)". appendTail gets the opening builder, the number and the closing
                // text.
                tvName.setText(TextUtils.concat(contribution.text, DialogHelper.appendTail(new StringBuilder(" ("), contribution.index, ")")));
                // The color field is shown as the amount, formatted with the default locale's
                // integer grouping, for example 12345 as 12,345 in English.
                tvAmount.setText(NumberFormat.getIntegerInstance().format(contribution.color));
                llMain.setOnClickListener(new ActionClickListener2(this, 3, contribution));
                return itemView;
            }
            case 4: {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = ((LayoutInflater) mainActivity.getSystemService("layout_inflater")).inflate(R.layout.item_enemy, parent, false);
                }
                CharSequence enemyName = (CharSequence) getItem(index);
                enemyName.getClass();
                TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
                ImageButton ibRemove = (ImageButton) itemView.findViewById(R.id.ibRemove);
                tvName.setText(enemyName);
                ibRemove.setOnClickListener(new ActionClickListener2(this, 4, enemyName));
                return itemView;
            }
            case 5: {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.item_clan_history, parent, false);
                }
                TextView tvText = (TextView) itemView.findViewById(R.id.tvText);
                TextView tvDate = (TextView) itemView.findViewById(R.id.tvDate);
                LinearLayout llMain = (LinearLayout) itemView.findViewById(R.id.llMain);
                RankRecord rankRecord = (RankRecord) getItem(index);
                rankRecord.getClass();
                // Colors the whole label by the first keyword it contains, tested in this fixed
                // order with case-sensitive contains. A label holding both ADMIN and LEADER gets
                // the admin color, because ADMIN is tested first. A label matching none stays
                // uncolored. Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
                SpannableString spannableString = new SpannableString(rankRecord.label);
                GuildRank initiateRank = GuildRank.INITIATE;
                if (rankRecord.label.contains("INITIATE")) {
                    spannableString.setSpan(new ForegroundColorSpan(GameUtils.rankColor(initiateRank)), 0, rankRecord.label.length(), 17);
                } else if (rankRecord.label.contains("MEMBER")) {
                    spannableString.setSpan(new ForegroundColorSpan(GameUtils.rankColor(GuildRank.MEMBER)), 0, rankRecord.label.length(), 17);
                } else if (rankRecord.label.contains("ELDER")) {
                    spannableString.setSpan(new ForegroundColorSpan(GameUtils.rankColor(GuildRank.ELDER)), 0, rankRecord.label.length(), 17);
                } else if (rankRecord.label.contains("ADMIN")) {
                    spannableString.setSpan(new ForegroundColorSpan(GameUtils.rankColor(adminRank)), 0, rankRecord.label.length(), 17);
                } else if (rankRecord.label.contains("DIAMOND")) {
                    spannableString.setSpan(new ForegroundColorSpan(GameUtils.rankColor(GuildRank.DIAMOND)), 0, rankRecord.label.length(), 17);
                } else if (rankRecord.label.contains("LEADER")) {
                    spannableString.setSpan(new ForegroundColorSpan(GameUtils.rankColor(leaderRank)), 0, rankRecord.label.length(), 17);
                } else if (rankRecord.label.contains("Joined")) {
                    spannableString.setSpan(new ForegroundColorSpan(GameUtils.rankColor(initiateRank)), 0, rankRecord.label.length(), 17);
                } else if (rankRecord.label.contains("Left")) {
                    spannableString.setSpan(new ForegroundColorSpan(PermissionCompat.getColor(mainActivity, R.color.FireBrick)), 0, rankRecord.label.length(), 17);
                } else if (rankRecord.label.contains("Booted")) {
                    spannableString.setSpan(new ForegroundColorSpan(PermissionCompat.getColor(mainActivity, R.color.Red)), 0, rankRecord.label.length(), 17);
                } else if (rankRecord.label.contains("Unban")) {
                    spannableString.setSpan(new ForegroundColorSpan(PermissionCompat.getColor(mainActivity, R.color.MediumPurple)), 0, rankRecord.label.length(), 17);
                } else if (rankRecord.label.contains("UNINVITE")) {
                    spannableString.setSpan(new ForegroundColorSpan(PermissionCompat.getColor(mainActivity, R.color.LightSlateGray)), 0, rankRecord.label.length(), 17);
                }
                // The row text is text, then the index in parentheses, then the colored label:
                // text Alpha, index 7 and label L give "Alpha (7) L".
                CharSequence historyText = TextUtils.concat(rankRecord.text, DialogHelper.appendTail(new StringBuilder(" ("), rankRecord.index, ") "), spannableString);
                // A color of -1 leaves the text as built. Any other value appends " ~ ", the
                // token, and that color number in parentheses.
                tvText.setText(rankRecord.color != -1
                        ? TextUtils.concat(historyText, " ~ ", rankRecord.token, DialogHelper.appendTail(new StringBuilder(" ("), rankRecord.color, ")"))
                        : historyText);
                // Short date and short time. A null expiresAt writes ???, so every bind replaces
                // the date text.
                DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(3, 3, Locale.getDefault());
                Date date = rankRecord.expiresAt;
                tvDate.setText(date != null ? dateTimeInstance.format(date) : "???");
                llMain.setOnClickListener(new ActionClickListener2(this, 5, rankRecord));
                return itemView;
            }
            case 6: {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = ((LayoutInflater) mainActivity.getSystemService("layout_inflater")).inflate(R.layout.item_clan_invitation, parent, false);
                }
                BinaryPayload invitation = (BinaryPayload) getItem(index);
                invitation.getClass();
                TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
                String clanName = invitation.text;
                // Clan name formatting receives invitation.data and two flags that say whether the
                // activity's ally and enemy lists contain the clan. Both lists are read on every
                // bind.
                tvName.setText(GameUtils.formatClanName(clanName, invitation.data, mainActivity.allyClans.contains(clanName), mainActivity.enemyClans.contains(invitation.text)));
                ImageButton ibAccept = (ImageButton) itemView.findViewById(R.id.ibAccept);
                ImageButton ibRemove = (ImageButton) itemView.findViewById(R.id.ibRemove);
                // One listener class serves three actions, told apart by a code: 0 on accept, 1 on
                // remove and 2 on the whole row.
                ibAccept.setOnClickListener(new InviteClickListener(this, invitation, 0));
                ibRemove.setOnClickListener(new InviteClickListener(this, invitation, 1));
                // The long-press action on the remove button is attached only when the current
                // account id is contained in game.adminIds.
                if (mainActivity.game.adminIds.contains(mainActivity.networkClient.getAccountId())) {
                    ibRemove.setOnLongClickListener(new LongPressRemoveListener(this, 0));
                }
                itemView.setOnClickListener(new InviteClickListener(this, invitation, 2));
                return itemView;
            }
            case 7: {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = ((LayoutInflater) mainActivity.getSystemService("layout_inflater")).inflate(R.layout.item_clan_request, parent, false);
                }
                PendingInput request = (PendingInput) getItem(index);
                request.getClass();
                TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
                TextView tvAddendum = (TextView) itemView.findViewById(R.id.tvAddendum);
                tvName.setText(request.text);
                StringBuilder builder = new StringBuilder();
                ViewHelpers.appendResourceString(mainActivity, R.string.Level, builder, " ");
                // The level line is the localized Level word, a space, and LevelFormatter's text
                // for request.timestamp. Accept, remove and row click then get
                // InviteActionListener codes 0, 1 and 2.
                tvAddendum.setText(builder.append(LevelFormatter.format(request.timestamp)).toString());
                ImageButton ibAccept = (ImageButton) itemView.findViewById(R.id.ibAccept);
                ImageButton ibRemove = (ImageButton) itemView.findViewById(R.id.ibRemove);
                ibAccept.setOnClickListener(new InviteActionListener(this, request, 0));
                ibRemove.setOnClickListener(new InviteActionListener(this, request, 1));
                itemView.setOnClickListener(new InviteActionListener(this, request, 2));
                return itemView;
            }
            case 8: {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = ((LayoutInflater) mainActivity.getSystemService("layout_inflater")).inflate(R.layout.item_clan_member_permissions, parent, false);
                }
                Record member = (Record) getItem(index);
                member.getClass();
                ImageView ivRole = (ImageView) itemView.findViewById(R.id.ivRole);
                TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
                TextView tvAccountId = (TextView) itemView.findViewById(R.id.tvAccountID);
                TextView tvAddendum = (TextView) itemView.findViewById(R.id.tvAddendum);
                RadioButton rbNone = (RadioButton) itemView.findViewById(R.id.rbNone);
                RadioButton rbStartCw = (RadioButton) itemView.findViewById(R.id.rbStartCW);
                RadioButton rbJoinCw = (RadioButton) itemView.findViewById(R.id.rbJoinCW);
                RadioGroup rgStatus = (RadioGroup) itemView.findViewById(R.id.rgStatus);
                CheckBox cbUploadSkin = (CheckBox) itemView.findViewById(R.id.cbUploadSkin);
                CheckBox cbSetMotd = (CheckBox) itemView.findViewById(R.id.cbSetMOTD);
                // The name comes from member.lookupText applied to the locally stored accountNames
                // map, and member.count is shown in parentheses in the account id field.
                tvName.setText(member.lookupText(mainActivity.playerSettings.accountNames));
                tvAccountId.setText("(" + member.count + ")");
                StringBuilder builder = new StringBuilder();
                ViewHelpers.appendResourceString(mainActivity, R.string.Level, builder, " ");
                tvAddendum.setText(builder.append(LevelFormatter.format(member.level)).toString());
                // Role id 0 hides the star with INVISIBLE, so the row keeps its space. Ids 1 to 6
                // each set a different colored star and make it visible.
                switch (member.role.id) {
                    case 0:
                        ivRole.setVisibility(4);
                        break;
                    case 1:
                        ivRole.setImageResource(R.drawable.green_star);
                        ivRole.setVisibility(0);
                        break;
                    case 2:
                        ivRole.setImageResource(R.drawable.blue_star);
                        ivRole.setVisibility(0);
                        break;
                    case 3:
                        ivRole.setImageResource(R.drawable.gold_star);
                        ivRole.setVisibility(0);
                        break;
                    case 4:
                        ivRole.setImageResource(R.drawable.teal_star);
                        ivRole.setVisibility(0);
                        break;
                    case 5:
                        ivRole.setImageResource(R.drawable.orange_star);
                        ivRole.setVisibility(0);
                        break;
                    case 6:
                        ivRole.setImageResource(R.drawable.pink_star);
                        ivRole.setVisibility(0);
                        break;
                    default:
                        break;
                }
                // Detaching the listener first keeps the programmatic check below from firing
                // TeamModeListener; a new listener bound to the current member is attached after
                // the buttons are set.
                rgStatus.setOnCheckedChangeListener(null);
                // startCw takes precedence over joinCw when both are set. RadioButton.toggle only
                // checks an unchecked button and never unchecks one, and RadioGroup then clears
                // the other buttons.
                if (member.startCw) {
                    rbStartCw.toggle();
                } else if (member.joinCw) {
                    rbJoinCw.toggle();
                } else {
                    rbNone.toggle();
                }
                PlayerSettings playerSettings = mainActivity.playerSettings;
                GuildRank ownRank = playerSettings.clanRank;
                GuildRank diamondRank = GuildRank.DIAMOND;
                // Only leaders, diamonds and admins may change clan war permissions
                if (ownRank != leaderRank && ownRank != diamondRank && ownRank != adminRank) {
                    rgStatus.setEnabled(false);
                    rbJoinCw.setEnabled(false);
                    rbStartCw.setEnabled(false);
                    rbNone.setEnabled(false);
                } else {
                    rgStatus.setEnabled(true);
                    rbJoinCw.setEnabled(true);
                    rbStartCw.setEnabled(true);
                    rbNone.setEnabled(true);
                }
                rgStatus.setOnCheckedChangeListener(new TeamModeListener(this, member));
                GuildRank uploadRank = playerSettings.clanRank;
                // The upload and MOTD boxes can be edited only by LEADER and DIAMOND, a narrower
                // set than the clan war radios, which also allow ADMIN. Each box is detached, set
                // from the member, then given a ToggleListener with code 0 for upload or 1 for
                // MOTD, for the same reason as the radio group.
                cbUploadSkin.setEnabled(uploadRank == leaderRank || uploadRank == diamondRank);
                cbUploadSkin.setOnCheckedChangeListener(null);
                cbUploadSkin.setChecked(member.uploadSkin);
                cbUploadSkin.setOnCheckedChangeListener(new ToggleListener(this, member, 0));
                GuildRank motdRank = playerSettings.clanRank;
                cbSetMotd.setEnabled(motdRank == leaderRank || motdRank == diamondRank);
                cbSetMotd.setOnCheckedChangeListener(null);
                cbSetMotd.setChecked(member.setMotd);
                cbSetMotd.setOnCheckedChangeListener(new ToggleListener(this, member, 1));
                return itemView;
            }
            case 9:
                // Purchase-history rows are built by getPurchaseView.
                return getPurchaseView(index, convertView, parent);
            case 10: {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = ((LayoutInflater) mainActivity.getSystemService("layout_inflater")).inflate(R.layout.item_font, parent, false);
                }
                ElementType elementType;
                // Index 0 is the cancel row, drawn in the default typeface. Index n previews
                // ElementType.VALUES[n-1] with a three-line sample of upper case letters, lower
                // case letters and digits.
                if (index == 0) {
                    elementType = null;
                } else {
                    elementType = ElementType.VALUES[index - 1];
                }
                TextView tvText = (TextView) itemView.findViewById(R.id.tvText);
                if (elementType == null) {
                    tvText.setText(mainActivity.getString(R.string.CANCEL));
                    tvText.setTypeface(GameUtils.getTypeface(ElementType.DEFAULT, mainActivity));
                } else {
                    tvText.setText("ABCDEFGHIJKLMNOPQRSTUVWXYZ\nabcdefghijklmnopqrstuvwxyz\n0123456789");
                    tvText.setTypeface(GameUtils.getTypeface(elementType, mainActivity));
                }
                return itemView;
            }
            case 11: {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = ((LayoutInflater) mainActivity.getSystemService("layout_inflater")).inflate(R.layout.spinner_item, parent, false);
                }
                // A null entry shows NONE at position 0 and More... anywhere else. getEntryAt
                // yields null for a stored null or an out-of-range index, and other entries are
                // named by GameUtils.gameModeName.
                GameMode entry = getEntryAt(index);
                ((TextView) itemView.findViewById(R.id.tvText)).setText(entry == null ? index == 0 ? mainActivity.getString(R.string.NONE) : mainActivity.getString(R.string.More___) : GameUtils.gameModeName(entry, mainActivity));
                return itemView;
            }
            case 12: {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = ((LayoutInflater) mainActivity.getSystemService("layout_inflater")).inflate(R.layout.item_simple_game, parent, false);
                }
                SpectateEntry spectateEntry = (SpectateEntry) getItem(index);
                spectateEntry.getClass();
                TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
                ImageButton ibSpectate = (ImageButton) itemView.findViewById(R.id.ibSpectate);
                // Spectate rows format the account name with its color, passing false as the
                // middle flag, and wire the spectate button with code 10.
                tvName.setText(GameUtils.formatAccountName(spectateEntry.name, false, spectateEntry.nameColor));
                ibSpectate.setOnClickListener(new ActionClickListener2(this, 10, spectateEntry));
                return itemView;
            }
            case 13: {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = ((LayoutInflater) mainActivity.getSystemService("layout_inflater")).inflate(R.layout.item_purchase, parent, false);
                }
                // Throws NullPointerException on a null stored record, before the row is touched.
                PurchaseRecord purchaseRecord = (PurchaseRecord) getItem(index);
                purchaseRecord.getClass();
                TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
                TextView tvIds = (TextView) itemView.findViewById(R.id.tvIDs);
                TextView tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
                TextView tvDate = (TextView) itemView.findViewById(R.id.tvDate);
                Button bActivate = (Button) itemView.findViewById(R.id.bActivate);
                ImageView ivCheck = (ImageView) itemView.findViewById(R.id.ivCheck);
                int targetAccountId = purchaseRecord.targetAccountId;
                int sourceAccountId = purchaseRecord.sourceAccountId;
                String name = purchaseRecord.data;
                // Purchases made for another account are marked as gifts
                if (targetAccountId != sourceAccountId && targetAccountId != -1) {
                    // Besides the name suffix, tvIDs shows "source -> target", for example "100 ->
                    // 200". A target of -1, or one equal to the source, hides tvIDs instead.
                    name = DialogHelper.concat(name, " \ud83c\udf81");
                    tvIds.setText(purchaseRecord.sourceAccountId + " -> " + purchaseRecord.targetAccountId);
                    tvIds.setVisibility(0);
                } else {
                    tvIds.setVisibility(8);
                }
                tvName.setText(name);
                tvStatus.setText(purchaseRecord.orderId);
                // activatedAt decides whether the date line is shown: short date and medium time
                // when it is set, GONE when it is null.
                if (purchaseRecord.activatedAt != null) {
                    tvDate.setText(DateFormat.getDateTimeInstance(3, 2, Locale.getDefault()).format(purchaseRecord.activatedAt));
                    tvDate.setVisibility(0);
                } else {
                    tvDate.setVisibility(8);
                }
                // fromServer rows show the check image and hide the activate button; other rows
                // show the button. Its listener (code 12) is attached in both cases, but a GONE
                // button cannot be clicked.
                if (purchaseRecord.fromServer) {
                    bActivate.setVisibility(8);
                    ivCheck.setVisibility(0);
                } else {
                    bActivate.setVisibility(0);
                    ivCheck.setVisibility(8);
                }
                bActivate.setOnClickListener(new ActionClickListener2(this, 12, purchaseRecord));
                return itemView;
            }
            case 14: {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = ((LayoutInflater) mainActivity.getSystemService("layout_inflater")).inflate(R.layout.item_recent_player, parent, false);
                }
                RecentPlayer recentPlayer = (RecentPlayer) getItem(index);
                recentPlayer.getClass();
                TextView tvAccountName = (TextView) itemView.findViewById(R.id.tvAccountName);
                TextView tvPlayerName = (TextView) itemView.findViewById(R.id.tvPlayerName);
                TextView tvClan = (TextView) itemView.findViewById(R.id.tvClan);
                TextView tvAccountId = (TextView) itemView.findViewById(R.id.tvAccountID);
                // The label starts as the bare Name_ string and gets the formatted name appended
                // only when a name is known.
                CharSequence accountNameText = mainActivity.getString(R.string.Name_);
                PlayerSettings playerSettings = mainActivity.playerSettings;
                HashMap accountNames = playerSettings.accountNames;
                int accountId = recentPlayer.accountId;
                String accountName;
                // Prefer the locally known name for this account id
                if (accountNames == null || (accountName = (String) accountNames.get(accountId)) == null) {
                    accountName = recentPlayer.accountName;
                }
                // The lookup is repeated for displayName with the same result: the local name when
                // accountNames has one for accountId, otherwise recentPlayer.accountName. get
                // receives the int boxed as an Integer, so the map must be keyed by Integer for a
                // hit.
                if (accountName != null) {
                    CharSequence[] parts = new CharSequence[3];
                    parts[0] = accountNameText;
                    parts[1] = " ";
                    HashMap currentNames = playerSettings.accountNames;
                    String displayName;
                    if (currentNames == null || (displayName = (String) currentNames.get(accountId)) == null) {
                        displayName = recentPlayer.accountName;
                    }
                    parts[2] = GameUtils.formatAccountName(displayName, false, recentPlayer.accountNameColor);
                    accountNameText = TextUtils.concat(parts);
                }
                tvAccountName.setText(accountNameText);
                CharSequence playerNameLabel = mainActivity.getString(R.string.Player_Name) + ":";
                String playerName = recentPlayer.playerName;
                // The player name and clan lines fall back to the bare label when the name is
                // null; otherwise a space and the formatted name follow the label.
                tvPlayerName.setText(playerName != null ? TextUtils.concat(playerNameLabel, " ", GameUtils.formatPlayerName(playerName, recentPlayer.playerNameColor, recentPlayer.playerNameEffect, mainActivity)) : playerNameLabel);
                CharSequence clanLabel = mainActivity.getString(R.string.Clan) + ":";
                String clanName = recentPlayer.clanName;
                // Clan formatting here matches the invitation rows: clan colors plus ally and
                // enemy flags taken from the activity's lists.
                tvClan.setText(clanName != null
                        ? TextUtils.concat(clanLabel, " ", GameUtils.formatClanName(clanName, recentPlayer.clanColors, mainActivity.allyClans.contains(clanName), mainActivity.enemyClans.contains(recentPlayer.clanName)))
                        : clanLabel);
                tvAccountId.setText(mainActivity.getString(R.string.Account_ID) + ": " + accountId);
                // Tapping anywhere on the row sends code 13 with the RecentPlayer.
                itemView.setOnClickListener(new ActionClickListener2(this, 13, recentPlayer));
                return itemView;
            }
            // Kind 15 and any other unlisted viewType show a ShopSection as an arena team. items
            // must hold at least two entries, or get(1) throws IndexOutOfBoundsException. A third
            // entry is shown when present, and entries beyond it are not displayed.
            default: {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = ((LayoutInflater) mainActivity.getSystemService("layout_inflater")).inflate(R.layout.item_selectable_arena_team, parent, false);
                }
                TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
                TextView tvInfo = (TextView) itemView.findViewById(R.id.tvInfo);
                TextView tvMember1 = (TextView) itemView.findViewById(R.id.tvMember1);
                TextView tvMember2 = (TextView) itemView.findViewById(R.id.tvMember2);
                TextView tvMember3 = (TextView) itemView.findViewById(R.id.tvMember3);
                ShopSection section = (ShopSection) getItem(index);
                section.getClass();
                tvName.setText(section.name);
                Resources resources = mainActivity.getResources();
                String modeName = GameUtils.arenaModeName(section.category, resources);
                // When enabled is set, the MAYHEM string is appended to a builder holding the mode
                // name and a space; otherwise only the mode name is shown.
                tvInfo.setText(section.enabled ? DialogHelper.appendResource(mainActivity, R.string.MAYHEM, DialogHelper.newBuilder(modeName, " ")) : modeName);
                tvMember1.setVisibility(0);
                List members = section.items;
                tvMember1.setText(((ItemInfo) members.get(0)).name);
                // The first member is yellow and the rest are text_white. Visibility and colors
                // are set on every bind, so a recycled row takes on the current team's layout.
                tvMember1.setTextColor(PermissionCompat.getColor(getContext(), R.color.Yellow));
                tvMember2.setVisibility(0);
                tvMember2.setText(((ItemInfo) members.get(1)).name);
                tvMember2.setTextColor(PermissionCompat.getColor(getContext(), R.color.text_white));
                if (members.size() > 2) {
                    tvMember3.setVisibility(0);
                    tvMember3.setText(((ItemInfo) members.get(2)).name);
                    tvMember3.setTextColor(PermissionCompat.getColor(getContext(), R.color.text_white));
                } else {
                    tvMember3.setVisibility(8);
                }
                return itemView;
            }
        }
    }

    /**
     * Its ArrayAdapter resource follows the type through getLayoutResId. Putting the int first is
     * what separates this overload from the (context, type) constructor.
     */
    public ItemAdapter(int type, MainActivity context) {
        super(context, getLayoutResId(type));
        this.viewType = type;
        this.activity = context;
    }
}
