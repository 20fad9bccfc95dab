/*
 * Information screen that shows a fixed version string and wires buttons for done, FAQ, EULA,
 * privacy, rules and a support request. LinkClickListener handles five of them, told apart by an
 * index from 0 to 4. The support button uses ActionClickListener2 with code 16 and a support
 * address chosen from the device locale.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import app.ui.ActionClickListener2;
import software.torrozo.nebulous.R;

public class InformationFragment extends ThemedFragment
{
    public static final int ZERO_VALUE = 0;
    public TextView versionText;
    public Button doneButton;
    public Button faqButton;
    public Button supportButton;
    public Button rulesButton;
    public Button eulaButton;
    public Button privacyButton;

    /**
     * Checks Portuguese, German and Spanish in that order and falls back to the English page.
     * Because contains() is used, any language code that holds those letters matches.
     */
    public static String getFaqUrl()
    {
        if (Locale.getDefault().getLanguage().contains("pt"))
            return "https://www.studio.example/faqs/pt/index.html";
        if (Locale.getDefault().getLanguage().contains("de"))
            return "https://www.studio.example/faqs/de/index.html";
        if (Locale.getDefault().getLanguage().contains("es"))
            return "https://www.studio.example/faqs/es/index.html";
        return "https://www.studio.example/faqs/en/index.html";
    }

    @Override
    public final View I0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_information, container, false);

        versionText = rootView.findViewById(R.id.tvVersion);
        supportButton = rootView.findViewById(R.id.bSupportRequest);
        doneButton = rootView.findViewById(R.id.bDone);
        faqButton = rootView.findViewById(R.id.bFAQ);
        rulesButton = rootView.findViewById(R.id.bRules);
        eulaButton = rootView.findViewById(R.id.bEULA);
        privacyButton = rootView.findViewById(R.id.bPrivacy);

        return rootView;
    }

    @Override
    public final void S0(View view, Bundle savedInstanceState)
    {
        versionText.setText("6.0.5.0 (Android)");

        // Later matches take precedence over earlier ones
        String supportEmail = "support@studio.example";
        // When no listed locale matches, the default address is kept.
        if (Locale.getDefault().getLanguage().contains("ko"))
            supportEmail = "support.ko@studio.example";
        // The Portuguese address applies only when the country also contains BR; other Portuguese
        // locales keep the default.
        if (Locale.getDefault().getLanguage().contains("pt") && Locale.getDefault().getCountry().contains("BR"))
            supportEmail = "support.pt@studio.example";
        if (Locale.getDefault().getLanguage().contains("es"))
            supportEmail = "support.es@studio.example";
        if (Locale.getDefault().getLanguage().contains("fr"))
            supportEmail = "support.fr@studio.example";

        // Indices 0 to 4 tell LinkClickListener which button it serves: done, FAQ, EULA, privacy,
        // rules.
        doneButton.setOnClickListener(new LinkClickListener(this, 0));
        faqButton.setOnClickListener(new LinkClickListener(this, 1));
        eulaButton.setOnClickListener(new LinkClickListener(this, 2));
        privacyButton.setOnClickListener(new LinkClickListener(this, 3));
        rulesButton.setOnClickListener(new LinkClickListener(this, 4));
        supportButton.setOnClickListener(new ActionClickListener2(this, 16, supportEmail));
    }
}
