/*
 * Shows the clan's invitees one page of 100 entries at a time. onViewCreated wires the buttons,
 * attaches the adapter, disables the previous button and loads page 0. Each load sends an account
 * request with this fragment as the callback, and onInvitesLoaded replaces the adapter contents
 * with the returned users. The previous and next buttons move pageIndex and then reload, and
 * onComplete reloads the current page.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import ui.adapter.ClanInvitationAdapter;

import java.util.List;

import app.model.AccountApi;
import app.model.Callback;
import app.model.RankEntry;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BaseGameFragment;
import software.torrozo.nebulous.application.MainActivity;

public class ClanInvitesFragment extends BaseGameFragment implements View.OnClickListener, AccountApi.ClanInvitationsCallback, Callback
{
  public final static String TAG = ClanInvitesFragment.class.getName();
	
	private ClanInvitationAdapter invitesAdapter;
	
	Button doneButton;
	ImageButton prevButton, nextButton;
	ListView invitesList;
	TextView statusText;
	
  /**
   * Zero-based page number; the request offset is pageIndex * 100, so page 2 asks for entries from
   * 200.
   */
  private int pageIndex = 0;
	

	private void loadInvitesPage()
	{
    // The activity is copied to a local so the null check and the request use the same reference;
    // it is null once the fragment is detached, and returning early avoids a crash.
    MainActivity activity = this.activity;

    if (activity == null)
      return;
    
		statusText.setText(getString(R.string.Loading___));
		// The page size is fixed at 100, so page 3 requests 100 entries starting at offset 300.
		activity.account.requestClanInvitees(activity.settings.clanName, pageIndex * 100, 100, this);
	}
	
	@Override
	public void onComplete()
	{
    // The adapter is built with this fragment as its Callback in onViewCreated, so a completion it
    // reports refreshes the page now shown.
    loadInvitesPage();
	}
	
	@Override
	public void onInvitesLoaded(List<RankEntry> users)
	{
    MainActivity activity = this.activity;

    if (activity == null)
      return;
    
    statusText.setText("");
    // Clearing first makes each result replace the page rather than append to it.
    invitesAdapter.clear();
    invitesAdapter.addAll(users);
    invitesAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View view)
	{
    if (view == doneButton)
      activity.onBackPressed();
    else if (view == prevButton)
    {
      // The index is decremented before the check; going from page 1 lands on 0, which disables
      // the previous button, and anything below 0 is clamped back to 0.
      if(--pageIndex <= 0)
      {
        pageIndex = 0;
        prevButton.setEnabled(false);
      }      
      
      loadInvitesPage();
    }
    else if (view == nextButton) 
    {
      // No upper limit is kept, and any page above 0 can go back, so the previous button is
      // re-enabled.
      pageIndex++;
      prevButton.setEnabled(true);
      loadInvitesPage();
    }
  }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_clan_invites, container, false);
		
	  doneButton = (Button) view.findViewById(R.id.bDone);
	  prevButton = (ImageButton) view.findViewById(R.id.ibPrev);
	  nextButton = (ImageButton) view.findViewById(R.id.ibNext);
	  invitesList = (ListView) view.findViewById(R.id.lvClanInvites); 
	  statusText = (TextView) view.findViewById(R.id.tvStatus);
	  
		return view;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
    doneButton.setOnClickListener(this);
    prevButton.setOnClickListener(this);
    nextButton.setOnClickListener(this);
		
    invitesAdapter = new ClanInvitationAdapter(activity, this);
		invitesList.setAdapter(invitesAdapter);			
		// The first page is 0, so there is nothing before it to go back to.
		prevButton.setEnabled(false);
    loadInvitesPage();
	}
}
