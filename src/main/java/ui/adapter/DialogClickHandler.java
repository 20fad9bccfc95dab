/*
 * Carries the context of one friend-list row into a dialog button click. The constructor captures
 * the owning FriendListAdapter, the ServerListing for that row, and the row's two text views, six
 * image buttons and two image views. onClick hands all of them, with the dialog and the pressed
 * button index, to the static FriendListAdapter.invokeAcceptAll. The fields are final and set only
 * in the constructor, so every click on the same dialog reaches invokeAcceptAll with the same row.
 */
package ui.adapter;

import android.content.DialogInterface;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.game.ServerListing;

public final class DialogClickHandler implements DialogInterface.OnClickListener {

    public final FriendListAdapter dialogOwner;
    
    public final ServerListing target;
    
    public final TextView nameView;
    public final TextView infoView;
    public final ImageButton firstButton;
    public final ImageButton secondButton;
    public final ImageButton thirdButton;
    public final ImageButton fourthButton;
    public final ImageButton fifthButton;
    public final ImageButton sixthButton;
    public final ImageView firstImage;
    public final ImageView secondImage;
    
    public DialogClickHandler(
    		FriendListAdapter dialogOwner,
    		ServerListing target,
    		TextView nameView,
    		TextView infoView,
    		ImageButton firstButton,
    		ImageButton secondButton,
    		ImageButton thirdButton,
    		ImageButton fourthButton,
    		ImageButton fifthButton,
    		ImageButton sixthButton,
    		ImageView firstImage,
    		ImageView secondImage
    		)
    {
    	this.dialogOwner = dialogOwner;
    	
    	this.target = target;
    	
        this.nameView = nameView;
        this.infoView = infoView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.fifthButton = fifthButton;
        this.sixthButton = sixthButton;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
    }
    
    @Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is the index Android gives for the pressed dialog button; it is passed on
		// unchanged, so any choice by button happens inside invokeAcceptAll.
		FriendListAdapter.invokeAcceptAll(dialogOwner, target, nameView, infoView, firstButton, secondButton, thirdButton, fourthButton, fifthButton, sixthButton, firstImage, secondImage, dialog, which);
	}
}
