/*
 * Shows an information screen with the app version and buttons that open the rules dialog, a
 * language-specific FAQ page, the EULA, the privacy policy or a prefilled support email, or go
 * back. onCreateView looks up every widget into fields, and onViewCreated, which the framework
 * calls afterwards, sets the version text, picks a support address from the default locale and
 * attaches each click handler. Web pages open through ACTION_VIEW intents, and a missing browser
 * is logged rather than thrown.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import logging.Logger;

import java.util.Locale;
import java.util.logging.Level;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BaseGameFragment;
import software.torrozo.nebulous.application.MainActivity;

public class InformationFragment extends BaseGameFragment
{
    public static final String TAG = InformationFragment.class.getName();
    
    Button rulesButton;
    Button doneButton;
    Button faqButton;
    Button supportRequestButton;
    Button eulaButton;
    Button privacyButton;
    TextView versionText;
    
    /**
     * Picks the FAQ page by the default locale's language code, checked with contains in the order
     * pt, de, es; any other language, for example "fr", falls through to the English page.
     */
    private String faqUrl()
    {
        if (Locale.getDefault().getLanguage().contains("pt"))
            return "https://www.studio.example/faqs/pt/index.html";
        
        if (Locale.getDefault().getLanguage().contains("de"))
            return "https://www.studio.example/faqs/de/index.html";

        if (Locale.getDefault().getLanguage().contains("es"))
            return "https://www.studio.example/faqs/es/index.html";

        return "https://www.studio.example/faqs/en/index.html";
    }
    
    private void goBack(View view)
    {
        // Reads activity once into a local and returns when it is null, so a click that arrives
        // with no activity attached does nothing.
        MainActivity activity = this.activity;
        if (activity == null)
            return;
        
        activity.onBackPressed();
    }
    
    private void openFaq(View view)
    {
        // If no app can view the URL, startActivity throws ActivityNotFoundException, which is
        // logged at SEVERE, so the tap has no visible effect; openEula and openPrivacy handle this
        // the same way.
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(faqUrl())));
        }
        catch (ActivityNotFoundException ex)
        {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    private String eulaUrl()
    {
        return "https://www.studio.example/Home/EULA";
    }
    
    private String privacyUrl()
    {
        return "https://www.studio.example/Home/PrivacyPolicy";
    }
    
    private void openEula(View view)
    {
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(eulaUrl())));
        }
        catch (ActivityNotFoundException ex)
        {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    private void openPrivacy(View view)
    {
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl())));
        }
        catch (ActivityNotFoundException ex)
        {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    private void showRules(View view)
    {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Rules))
                .setMessage(getString(R.string.Nebulous_Rules))
                .setPositiveButton(getString(R.string.OK), null)
                .show();
    }
    
    private void sendSupportRequest(String supportEmail, View view)
    {
        // ACTION_SENDTO with a bare mailto: data URI limits the choice to email apps, and the
        // address goes in EXTRA_EMAIL as a one-element array.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Nebulous Support Request");
        // The body carries the version and the player's account id from activity.account, followed
        // by a line asking the user to type below it.
        intent.putExtra(Intent.EXTRA_TEXT, "Version: 4.2.2.1\nAccount ID: " + activity.account.getAccountId() + "\nENTER MESSAGE BELOW:\n");
        
        // resolveActivity returns null when no app can handle the intent, and the request is then
        // dropped silently instead of throwing.
        if (intent.resolveActivity(activity.getPackageManager()) != null)
            startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates without attaching to container and stores each widget in a field, because
        // onViewCreated uses these fields without null checks.
        View view = inflater.inflate(R.layout.fragment_information, container, false);
        
        versionText = view.findViewById(R.id.tvVersion);
        supportRequestButton = view.findViewById(R.id.bSupportRequest);
        doneButton = view.findViewById(R.id.bDone);
        faqButton = view.findViewById(R.id.bFAQ);
        rulesButton = view.findViewById(R.id.bRules);
        eulaButton = view.findViewById(R.id.bEULA);
        privacyButton = view.findViewById(R.id.bPrivacy);

        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        // Default address, kept when none of the locale checks below match.
        String supportEmail = "support@studio.example";

        versionText.setText("4.2.2.1");
        
        // Later matches take precedence over earlier ones
        if (Locale.getDefault().getLanguage().contains("ko"))
            supportEmail = "support.ko@studio.example";
        
        // Portuguese switches the address only for Brazil, so language pt with country PT keeps
        // the default.
        if (Locale.getDefault().getLanguage().contains("pt") && Locale.getDefault().getCountry().contains("BR"))
            supportEmail = "support.pt@studio.example";

        if (Locale.getDefault().getLanguage().contains("es"))
            supportEmail = "support.es@studio.example";
        
        // Copied into an effectively final local so the lambda below can capture it.
        final String finalSupportEmail = supportEmail;
        doneButton.setOnClickListener(this::goBack);
        faqButton.setOnClickListener(this::openFaq);
        eulaButton.setOnClickListener(this::openEula);
        privacyButton.setOnClickListener(this::openPrivacy);
        rulesButton.setOnClickListener(this::showRules);
        supportRequestButton.setOnClickListener(v -> sendSupportRequest(finalSupportEmail, v));
    }
}
