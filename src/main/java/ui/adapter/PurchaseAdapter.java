/*
 * Renders a history of plasma transactions, one RecordEntry per row. getView turns the record's
 * name into a localized label, shows the plasma change with a sign and a colour, and adds the
 * timestamp when one is present. Most names map straight to a string resource. Cosmetic records
 * decode the item from rank through the matching type lookup, while community, gift and fallback
 * records append rank or score to the text. The score is read as plasma spent, so positive values
 * show as a red deduction and negative ones as a green gain.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import logging.Logger;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.logging.Level;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

import app.game.Avatar;
import app.game.EjectType;
import app.game.Halo;
import app.game.Hat;
import app.game.ParticleType;
import app.game.Pet;
import app.game.RecordEntry;

public class PurchaseAdapter extends ArrayAdapter<RecordEntry> {
	private final MainActivity activity;

	/**
	 * The adapter starts empty and uses item_purchase as its row layout; rows come only from
	 * records added to the inherited ArrayAdapter list.
	 */
	public PurchaseAdapter(MainActivity activity) {
		super(activity, R.layout.item_purchase);
		this.activity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Android may hand back a recycled row, so item_purchase is inflated only when none is
		// given; the name and status text below are rewritten for the current record.
		View outView = convertView;
		if (outView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			outView = inflater.inflate(R.layout.item_purchase, parent, false);
		}
		
		// The record's name must not be null, since the chain below calls equals on it first.
		RecordEntry item = getItem(position);
		
		TextView tvName = outView.findViewById(R.id.tvName);
		TextView tvDate = outView.findViewById(R.id.tvDate);
		TextView tvStatus = outView.findViewById(R.id.tvStatus);
		
		// The chain compares exact, case-sensitive names, and the first match wins; an unmatched
		// name falls through to the last branch, which shows the raw name followed by rank. In the
		// gift records, rank comes after "to" or "from". GIVE_PLASMA shows score minus 100 (score
		// 600 shows 500), and RECEIVE_PLASMA shows the negated score (score -500 shows 500).
		// ARENA_TOKEN, REWARD, ADMIN REWARD and TOURNAMENT_TOKEN append the record name itself
		// after their localized prefix.
		if (item.name.equals("XP_2X_1HR"))
			tvName.setText(R.string.x2_XP_1_Hour);
		else if (item.name.equals("XP_2X_24HR"))
			tvName.setText(R.string.x2_XP_24_Hour);
		else if (item.name.equals("XP_2X_PERM"))
			tvName.setText(R.string.x2_XP_Permanent);

		else if (item.name.equals("XP_3X_1HR"))
			tvName.setText(R.string.x3_XP_1_Hour);
		else if (item.name.equals("XP_3X_24HR"))
			tvName.setText(R.string.x3_XP_24_hours);
		else if (item.name.equals("XP_3X_PERM"))
			tvName.setText(R.string.x3_XP_Permanent);

		else if (item.name.equals("XP_4X_1HR"))
			tvName.setText(R.string.x4_XP_1_Hour);
		else if (item.name.equals("XP_4X_24HR"))
			tvName.setText(R.string.x4_XP_24_hours);
		else if (item.name.equals("XP_4X_PERM"))
			tvName.setText(R.string.x4_XP_Permanent);

		else if (item.name.equals("MASS_20_1HR"))
			tvName.setText("20 " + activity.getString(R.string.Mass_Boost) + " 1 " + activity.getString(R.string.Hour));
		else if (item.name.equals("MASS_40_1HR"))
			tvName.setText("40 " + activity.getString(R.string.Mass_Boost) + " 1 " + activity.getString(R.string.Hour));

		else if (item.name.equals("MASS_20_24HR"))
			tvName.setText("20 " + activity.getString(R.string.Mass_Boost) + " 24 " + activity.getString(R.string.Hours));
		else if (item.name.equals("MASS_40_24HR"))
			tvName.setText("40 " + activity.getString(R.string.Mass_Boost) + " 24 " + activity.getString(R.string.Hours));

		else if (item.name.equals("MASS_20_PERM"))
			tvName.setText("20 " + activity.getString(R.string.Mass_Boost) + " " + activity.getString(R.string.Permanent));
		else if (item.name.equals("MASS_40_PERM"))
			tvName.setText("40 " + activity.getString(R.string.Mass_Boost) + " " + activity.getString(R.string.Permanent));

		else if (item.name.equals("AUTO_1HR"))
			tvName.setText(R.string.Autoclick_1_Hour);
		else if (item.name.equals("ULTRA_1HR"))
			tvName.setText(R.string.Ultraclick_1_Hour);

		else if (item.name.equals("AUTO_24HR"))
			tvName.setText(R.string.Autoclick_24_Hours);
		else if (item.name.equals("ULTRA_24HR"))
			tvName.setText(R.string.Ultraclick_24_Hours);

		else if (item.name.equals("AUTO_PERM"))
			tvName.setText(R.string.Autoclick_Permanent);
		else if (item.name.equals("ULTRA_PERM"))
			tvName.setText(R.string.Ultraclick_Permanent);

		else if (item.name.equals("AUTO_PERM_REFUND"))
			tvName.setText(activity.getString(R.string.Refunded) + " " + activity.getString(R.string.Autoclick_Permanent));
		else if (item.name.equals("ULTRA_PERM_REFUND"))
			tvName.setText(activity.getString(R.string.Refunded) + " " + activity.getString(R.string.Ultraclick_Permanent));

		else if (item.name.equals("remove_ads"))
			tvName.setText(R.string.Remove_Ads);

		else if (item.name.equals("AVATAR") || item.name.equals("SKIN_UNREFUND")) {
			// AVATAR and SKIN_UNREFUND records both keep the avatar id in rank. Any exception from
			// the lookup, or from reading its type, is logged as a warning, and the row shows
			// "???" instead of failing the whole list.
			try {
				// The short cast keeps only the low 16 bits of rank, so for example 70000 becomes
				// 4464.
				Avatar avatar = Avatar.fromId((short) item.rank);
				tvName.setText(activity.getString(R.string.Avatar_) + " " + avatar.type.name());
			} catch (Exception e) {
				Logger.log(Level.WARNING, e.toString());
				tvName.setText(activity.getString(R.string.Avatar_) + " " + "???");
			}
		}

		else if (item.name.equals("EJECT_SKIN")) {
			try {
				// The label shows the id read back from the looked-up eject type, not rank
				// directly, so a failed lookup always lands in the catch.
				EjectType ejectType = EjectType.fromId(item.rank);
				tvName.setText(activity.getString(R.string.Eject_Skin) + " " + (int) ejectType.id);
			} catch (Exception e) {
				Logger.log(Level.WARNING, e.toString());
				tvName.setText(activity.getString(R.string.Eject_Skin) + " " + "???");
			}
		}

		else if (item.name.equals("HAT")) {
			try {
				// Hats and halos are looked up by index, and eject types, particles and pets by
				// id; each branch repeats the same log-and-"???" fallback.
				Hat hat = Hat.fromIndex(item.rank);
				tvName.setText(activity.getString(R.string.Hat) + " " + (int) hat.index);
			} catch (Exception e) {
				Logger.log(Level.WARNING, e.toString());
				tvName.setText(activity.getString(R.string.Hat) + " " + "???");
			}
		}

		else if (item.name.equals("PARTICLE")) {
			try {
				ParticleType particle = ParticleType.fromId(item.rank);
				tvName.setText(activity.getString(R.string.Particle) + " " + (int) particle.id);
			} catch (Exception e) {
				Logger.log(Level.WARNING, e.toString());
				tvName.setText(activity.getString(R.string.Particle) + " " + "???");
			}
		}

		else if (item.name.equals("HALO")) {
			try {
				Halo halo = Halo.fromIndex(item.rank);
				tvName.setText(activity.getString(R.string.Halo) + " " + halo.index);
			} catch (Exception e) {
				Logger.log(Level.WARNING, e.toString());
				tvName.setText(activity.getString(R.string.Halo) + " " + "???");
			}
		}

		else if (item.name.equals("PET")) {
			try {
				Pet pet = Pet.of(item.rank);
				tvName.setText(activity.getString(R.string.Pet) + " " + (int) pet.id);
			} catch (Exception e) {
				Logger.log(Level.WARNING, e.toString());
				tvName.setText(activity.getString(R.string.Pet) + " " + "???");
			}
		}

		else if (item.name.equals("SKIN_MAP"))
			tvName.setText(R.string.CUSTOM_SKIN);
		else if (item.name.equals("MULTISKIN"))
			tvName.setText(R.string.MULTISKIN);
		else if (item.name.equals("SECOND_PET"))
			tvName.setText(R.string.Pet_2);
		else if (item.name.equals("BUY_COMMUNITY_SKIN"))
			tvName.setText(activity.getString(R.string.Community) + " " + activity.getString(R.string.Buy) + " " + item.rank);
		else if (item.name.equals("BUY_COMMUNITY_PET"))
			tvName.setText(activity.getString(R.string.Community) + " " + activity.getString(R.string.Pet) + " " + activity.getString(R.string.Buy) + " " + item.rank);
		else if (item.name.equals("BUY_COMMUNITY_PARTICLE"))
			tvName.setText(activity.getString(R.string.Community) + " " + activity.getString(R.string.Particle) + " " + activity.getString(R.string.Buy) + " " + item.rank);
		else if (item.name.equals("SELL_COMMUNITY_SKIN"))
			tvName.setText(activity.getString(R.string.Community) + " " + activity.getString(R.string.Sell) + " " + item.rank);
		else if (item.name.equals("SELL_COMMUNITY_PET"))
			tvName.setText(activity.getString(R.string.Community) + " " + activity.getString(R.string.Pet) + " " + activity.getString(R.string.Sell) + " " + item.rank);
		else if (item.name.equals("SELL_COMMUNITY_PARTICLE"))
			tvName.setText(activity.getString(R.string.Community) + " " + activity.getString(R.string.Particle) + " " + activity.getString(R.string.Sell) + " " + item.rank);
		else if (item.name.equals("UPLOADED_ACCOUNT_SKIN"))
			tvName.setText(R.string.Account_Uploads);
		else if (item.name.equals("UPLOADED_CLAN_SKIN"))
			tvName.setText(R.string.Clan_Uploads);
		else if (item.name.equals("UPLOADED_ACCOUNT_PARTICLE"))
			tvName.setText(R.string.Particle_Uploads);
		else if (item.name.equals("UPLOADED_CLAN_PARTICLE"))
			tvName.setText(R.string.Clan_Particle_Uploads);
		else if (item.name.equals("UPLOADED_PET_SKIN"))
			tvName.setText(R.string.Pet_Uploads);
		else if (item.name.equals("UPLOADED_CLAN_PET_SKIN"))
			tvName.setText(R.string.Clan_Pet_Uploads);
		else if (item.name.equals("CLAN_CONTRIBUTION"))
			tvName.setText(R.string.Clan_Contribution);
		else if (item.name.equals("GIVE_PLASMA"))
			tvName.setText(activity.getString(R.string.GIVE_PLASMA) + " " + (item.score - 100) + " to " + item.rank);
		else if (item.name.equals("RECEIVE_PLASMA"))
			tvName.setText(activity.getString(R.string.RECEIVE_PLASMA) + " " + (-item.score) + " from " + item.rank);
		else if (item.name.equals("ARENA_TOKEN"))
			tvName.setText(activity.getString(R.string.Arena) + " " + item.name);
		else if (item.name.equals("REWARD") || item.name.equals("ADMIN REWARD"))
			tvName.setText(activity.getString(R.string.Reward) + " " + item.name);
		else if (item.name.equals("REWARD_VIDEO"))
			tvName.setText(activity.getString(R.string.Reward_Videos_));
		else if (item.name.equals("CREATE_CLAN"))
			tvName.setText(activity.getString(R.string.CREATE_CLAN));
		else if (item.name.equals("RENAME_CLAN"))
			tvName.setText(activity.getString(R.string.CLAN) + " " + activity.getString(R.string.SET_NAME));
		else if (item.name.equals("WRITE_MAIL"))
			tvName.setText(activity.getString(R.string.WRITE_MAIL));
		else if (item.name.equals("WRITE_MAIL_CLAN"))
			tvName.setText(activity.getString(R.string.WRITE_MAIL) + " " + activity.getString(R.string.CLAN));
		else if (item.name.equals("CLAN_HOUSE_ROOM"))
			tvName.setText(activity.getString(R.string.CLAN_HOUSE) + " " + activity.getString(R.string.ROOM));
		else if (item.name.equals("SKIN_REFUND"))
			tvName.setText(activity.getString(R.string.Refunded) + " " + activity.getString(R.string.Upload));
		else if (item.name.equals("AV_REFUND")) {
			// A refunded avatar decodes rank the same way as AVATAR, and the Refunded prefix is
			// added to both the normal text and the "???" text.
			try {
				Avatar avatar = Avatar.fromId((short) item.rank);
				tvName.setText(activity.getString(R.string.Refunded) + " " + activity.getString(R.string.Avatar_) + " " + avatar.type.name());
			} catch (Exception e) {
				Logger.log(Level.WARNING, e.toString());
				tvName.setText(activity.getString(R.string.Refunded) + " " + activity.getString(R.string.Avatar_) + " " + "???");
			}
		} else if (item.name.equals("COLOR_PLAYER_NAME"))
			tvName.setText(activity.getString(R.string.NAME_COLOR));
		else if (item.name.equals("COLOR_ACCOUNT_NAME"))
			tvName.setText(activity.getString(R.string.ACCOUNT) + " " + activity.getString(R.string.NAME_COLOR));
		else if (item.name.equals("COLOR_CLAN_NAME"))
			tvName.setText(activity.getString(R.string.CLAN_NAME_COLOR));
		else if (item.name.equals("COLOR_PROFILE"))
			tvName.setText(activity.getString(R.string.PROFILE_COLOR));
		else if (item.name.equals("TOURNAMENT_TOKEN"))
			tvName.setText(activity.getString(R.string.Tournament) + " " + item.name);

		else
			tvName.setText(item.name + " " + item.rank);

		// The sign is flipped for display: score 500 formats as "-500 Plasma", and score -300 as
		// "300 Plasma", which the next step turns into "+300 Plasma". Digit grouping follows the
		// default locale.
		String plasmaString = NumberFormat.getNumberInstance(Locale.getDefault()).format(-item.score) + " " + activity.getString(R.string.Plasma);
		// Only a strictly negative score gets the plus sign, so zero shows as "0 Plasma" with no
		// sign.
		if (item.score < 0)
			plasmaString = "+" + plasmaString;
		tvStatus.setText(plasmaString);
		// The colour follows the same sign: positive scores are red, and zero or negative scores
		// are lime.
		if (item.score > 0)
			tvStatus.setTextColor(activity.getResources().getColor(R.color.Red));
		else
			tvStatus.setTextColor(activity.getResources().getColor(R.color.Lime));

		// When the record has no timestamp, the date view is not written for this row.
		if (item.timestamp != null) {
			// Uses a short date and a medium time in the default locale, built again on each bind.
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());
			tvDate.setText(dateFormat.format(item.timestamp));
		}
		
		return outView;
	}
	
	

}
