/*
 * Fills item_lobby rows with the LobbyInfo entries of a list. viewMode controls the layout:
 * COMPACT hides the info line and both option rows, and SPECTATE shows the spectate button. Each
 * bind attaches fresh LobbyItemListeners for the warn button (0), the spectate button (1) and the
 * row itself (2). getCount and getView read the lobbies field directly, so the rows follow that
 * field even if it is replaced.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.game.Effect;
import app.lobby.LobbyInfo;
import app.lobby.LobbyList;
import app.res.PermissionCompat;
import app.util.GameUtils;

import java.util.ArrayList;
import java.util.List;

import settings.ViewHelpers;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class LobbyListAdapter extends ArrayAdapter {
    public final MainActivity activity;
    /**
     * Can be replaced after construction. getCount and getView follow it, but ArrayAdapter methods
     * such as getItem keep using the list given to super.
     */
    public List lobbies;
    /**
     * Cast to LobbyBrowserFragment by LobbyItemListener when a row is tapped, so it must be that
     * type.
     */
    public final LobbyList listHost;
    public Effect viewMode;

    public LobbyListAdapter(MainActivity mainActivity, ArrayList arrayList, LobbyList lobbyList) {
        super(mainActivity, R.layout.item_lobby, arrayList);
        // New adapters start in NORMAL mode, which shows the info line and option rows and hides
        // the spectate button.
        this.viewMode = Effect.NORMAL;
        this.activity = mainActivity;
        this.lobbies = arrayList;
        this.listHost = lobbyList;
    }

    @Override
    public final int getCount() {
        return this.lobbies.size();
    }

    @Override
    public final View getView(int i2, View view, ViewGroup viewGroup) {
        String modeNameIfVisible;
        MainActivity mainActivity = this.activity;
        View inflate = view;
        // Recycled rows are reused as they are, so every view set below must be reset for each
        // lobby.
        if (inflate == null) {
            // "layout_inflater" is Context.LAYOUT_INFLATER_SERVICE; passing false attaches the row
            // to the ListView itself, not to viewGroup.
            inflate = ((LayoutInflater) mainActivity.getSystemService("layout_inflater")).inflate(R.layout.item_lobby, viewGroup, false);
        }
        TextView textView = (TextView) inflate.findViewById(R.id.tvLobbyName);
        TextView textView2 = (TextView) inflate.findViewById(R.id.tvLobbyPlayerCount);
        TextView textView3 = (TextView) inflate.findViewById(R.id.tvInfo);
        ImageButton imageButton = (ImageButton) inflate.findViewById(R.id.ibWarn);
        ImageButton imageButton2 = (ImageButton) inflate.findViewById(R.id.ibSpectate);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.ivNoUltraclick);
        ImageView imageView2 = (ImageView) inflate.findViewById(R.id.ivNoMassBoost);
        ImageView imageView3 = (ImageView) inflate.findViewById(R.id.ivAllowRecombine);
        ImageView imageView4 = (ImageView) inflate.findViewById(R.id.ivSpecial);
        TextView textView4 = (TextView) inflate.findViewById(R.id.tvMayhem);
        TextView textView5 = (TextView) inflate.findViewById(R.id.tvWalls);
        TextView textView6 = (TextView) inflate.findViewById(R.id.tvX8);
        TextView textView7 = (TextView) inflate.findViewById(R.id.tvX16);
        TextView textView8 = (TextView) inflate.findViewById(R.id.tvX32);
        TextView textView9 = (TextView) inflate.findViewById(R.id.tvX64);
        TextView textView10 = (TextView) inflate.findViewById(R.id.tvAdmin);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.llAdmin);
        TextView textView11 = (TextView) inflate.findViewById(R.id.tvAdminName);
        TextView textView12 = (TextView) inflate.findViewById(R.id.tvAdminID);
        LinearLayout linearLayout2 = (LinearLayout) inflate.findViewById(R.id.llOptions);
        LinearLayout linearLayout3 = (LinearLayout) inflate.findViewById(R.id.llExtraOptions);
        // The position must be below lobbies.size(), which getCount reports, or get throws
        // IndexOutOfBoundsException.
        LobbyInfo lobbyInfo = (LobbyInfo) this.lobbies.get(i2);
        textView.setText(lobbyInfo.name);
        if (lobbyInfo.special) {
            textView.setTextColor(PermissionCompat.getColorCompat(mainActivity, R.color.Gold));
        } else {
            textView.setTextColor(PermissionCompat.getColorCompat(mainActivity, R.color.text_white));
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(((LobbyInfo) this.lobbies.get(i2)).playerCount);
        sb2.append("/");
        // The text starts as the player count and a slash, for example "5/". appendIntToText
        // receives the maximum (say 16) and the TextView to finish it.
        ViewHelpers.appendIntToText(sb2, ((LobbyInfo) this.lobbies.get(i2)).maxPlayers, textView2);
        Effect effect = this.viewMode;
        Effect effect2 = Effect.COMPACT;
        // Visibility values are View constants: 0 VISIBLE, 4 INVISIBLE, 8 GONE.
        textView3.setVisibility(effect != effect2 ? 0 : 8);
        if (this.viewMode != effect2) {
            // The mode name comes first, then a space, then the size name.
            modeNameIfVisible = GameUtils.getModeNameIfVisible(((LobbyInfo) this.lobbies.get(i2)).gameMode, false, mainActivity.getResources());
            textView3.setText(modeNameIfVisible + " " + GameUtils.getSizeName(((LobbyInfo) this.lobbies.get(i2)).size, mainActivity.getResources()));
        }
        imageButton2.setVisibility(this.viewMode != Effect.SPECTATE ? 8 : 0);
        // New listeners are created on each bind because a recycled row would otherwise act on the
        // lobby it showed before.
        imageButton.setOnClickListener(new LobbyItemListener(this, lobbyInfo, 0));
        imageButton2.setOnClickListener(new LobbyItemListener(this, lobbyInfo, 1));
        if (lobbyInfo.mayhem) {
            textView4.setText(mainActivity.getString(R.string.MAYHEM));
            textView4.setTextColor(PermissionCompat.getColorCompat(mainActivity, R.color.Orange));
        } else {
            textView4.setText(mainActivity.getString(R.string.Standard));
            textView4.setTextColor(PermissionCompat.getColorCompat(mainActivity, R.color.text_white));
        }
        int i3 = lobbyInfo.walls;
        // For example, walls = 3 gives a lime "3 WALLS". The mask -17 (~16) clears
        // Paint.STRIKE_THRU_TEXT_FLAG, and zero or negative walls set that flag so WALLS appears
        // struck through.
        if (i3 > 0) {
            textView5.setTextColor(PermissionCompat.getColorCompat(mainActivity, R.color.Lime));
            textView5.setText(i3 + " " + mainActivity.getResources().getString(R.string.WALLS));
            textView5.setPaintFlags(textView5.getPaintFlags() & (-17));
        } else {
            textView5.setTextColor(PermissionCompat.getColorCompat(mainActivity, R.color.text_white));
            textView5.setText(mainActivity.getResources().getString(R.string.WALLS));
            textView5.setPaintFlags(textView5.getPaintFlags() | 16);
        }
        // All four multiplier labels are hidden first because a recycled row may still show one.
        // Index 0 shows X8, 1 X16, 2 X32 and 3 X64; any other value leaves all four hidden.
        textView6.setVisibility(8);
        textView7.setVisibility(8);
        textView8.setVisibility(8);
        textView9.setVisibility(8);
        byte b2 = lobbyInfo.multiplierIndex;
        if (b2 != 0) {
            if (b2 == 1) {
                textView7.setVisibility(0);
            } else if (b2 == 2) {
                textView8.setVisibility(0);
            } else if (b2 == 3) {
                textView9.setVisibility(0);
            }
        } else {
            textView6.setVisibility(0);
        }
        int i4 = lobbyInfo.adminId;
        // An adminId of -1 means the lobby has no admin, and the admin label and block are removed
        // from the layout.
        if (i4 != -1) {
            textView10.setVisibility(0);
            linearLayout.setVisibility(0);
            textView11.setText(GameUtils.createColoredSpannable(lobbyInfo.adminName, false, lobbyInfo.adminNameColors));
            textView12.setText("(" + i4 + ")");
        } else {
            textView10.setVisibility(8);
            linearLayout.setVisibility(8);
        }
        // The "no" icons appear when the feature is not allowed. INVISIBLE, not GONE, keeps their
        // slots so the icons stay aligned.
        imageView.setVisibility(lobbyInfo.ultraclickAllowed ? 4 : 0);
        imageView2.setVisibility(lobbyInfo.massBoostAllowed ? 4 : 0);
        imageView3.setVisibility(lobbyInfo.recombineAllowed ? 0 : 4);
        imageView4.setVisibility(lobbyInfo.special ? 0 : 8);
        // The extra-options row is computed from the icon visibilities just set. For example, if
        // ultraclick and mass boost are allowed and recombine is not, all three icons are hidden
        // and so is the row. It is always hidden in compact mode.
        linearLayout3.setVisibility((this.viewMode != effect2 && (imageView3.getVisibility() == 0 || imageView2.getVisibility() == 0 || imageView.getVisibility() == 0)) ? 0 : 8);
        linearLayout2.setVisibility(this.viewMode == effect2 ? 8 : 0);
        // Tapping anywhere else on the row sends code 2, the join or spectate path.
        inflate.setOnClickListener(new LobbyItemListener(this, lobbyInfo, 2));
        return inflate;
    }
}
