/*
 * Handles a dialog's confirm button, with the action code choosing how the Object owner and the
 * int value are read. Action 0 casts the owner to ClanFragment and starts a CLAN_CONTRIBUTION
 * purchase for value. Action 1 casts it to SettingsSpinnerListener3 and switches the app locale to
 * the language at position value. Any other action casts it to WriteMailFragment and posts a
 * SendMail request addressed to account value. Each path first checks that the relevant activity
 * is non-null.
 */
package app.ui2;

import android.content.DialogInterface;

import java.util.HashMap;

import app.core.LanguageManager;
import app.game.GuildRank;
import app.locale.LocaleCode;
import settings.AccountApi;
import settings.ViewHelpers;
import software.torrozo.nebulous.application.MainActivity;

public final class ConfirmActionClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final int value;
    public final Object owner;

    public ConfirmActionClickListener(Object obj, int value, int action) {
        this.action = action;
        this.owner = obj;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int action = this.action;
        int value = this.value;
        Object obj = this.owner;
        switch (action) {
            case 0:
                ThemedFragment clanFragment = (ClanFragment) obj;
                int noneFlag = ClanFragment.NONE_FLAG;
                MainActivity activity = clanFragment.activity;
                if (activity != null)
                    activity.showPurchaseProgress("CLAN_CONTRIBUTION", value, value, new ResponseCallback(2, clanFragment));
                break;
            case 1:
                SettingsSpinnerListener3 spinnerListener = (SettingsSpinnerListener3) obj;
                if (spinnerListener.fragment.activity != null) {
                    // value is 1-based here, so value 1 reads languageCodes[0]; a value of 0, or
                    // one past the array length, throws ArrayIndexOutOfBoundsException.
                    String localeCode = OptionsFragment.languageCodes[value - 1];
                    LocaleCode localeCode2 = LocaleCode.fromTags(localeCode);
                    LanguageManager.setLocales(localeCode2);
                    break;
                }
                break;
            default:
                WriteMailFragment mailFragment = (WriteMailFragment) obj;
                int noSelection = WriteMailFragment.NO_SELECTION;
                MainActivity main = mailFragment.activity;
                if (main != null) {
                    String subject = mailFragment.subjectField.getText().toString();
                    String message = mailFragment.messageField.getText().toString();
                    boolean ruleApplies = mailFragment.allClanCheck.isChecked();
                    // Maps the selected spinner position to its stored Integer code and looks it
                    // up as a GuildRank; the lookup can yield null.
                    GuildRank role = (GuildRank) AccountApi.statusCodes.lookup((Integer) mailFragment.choices.get(mailFragment.rankSpinner.getSelectedItemPosition()));
                    androidx.fragment.app.l_2 callback = new androidx.fragment.app.l_2(mailFragment);

                    AccountApi api = main.networkClient;
                    HashMap<String, Object> params = ViewHelpers.newHashMap(api);
                    params.put("ToAID", value);
                    params.put("ToAllClan", ruleApplies);
                    // A null rank is sent as GuildRank.invalid, so ClanRole always carries a
                    // value.
                    params.put("ClanRole", role == null ? GuildRank.invalid : role);
                    params.put("Subject", subject);
                    params.put("Message", message);
                    // The reply is delivered through a ResponseCallback with code 22 wrapping the
                    // fragment-bound callback.
                    api.postRequest("SendMail", params, 0, new ResponseCallback(22, callback));
                    break;
                }
                break;
        }
    }
}
