/*
 * Builds list rows for events, executive profiles and users by filling a SimpleListElementDisplay
 * params builder and handing it, with the controller's main activity, to SimpleListElementDisplay;
 * reusedView and parent are passed through unchanged so that code can decide whether to reuse the
 * row. The three user overloads all end in one method that sets the big round row layout and an
 * optional special-member hint icon. The remaining methods are thin wrappers that only swap the
 * controller for its main activity.
 */
package com.dravizo.view.uicomponents;

import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.RowLayout;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams.Builder;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListElementViewHolder;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListTitleViewHolder;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.subresource.ExecutiveProfile;
import com.dravizo.utils.Utils;

/**
* Utility class to help provide or display list elements
*
*/
public class OLLListElementDisplay{
	
	public static View getViewForEvent(OLLController controller, View reusedView, ViewGroup parent, Event event){
		final String thumbImageUrl = event.getThumbImageUrl();
			
		// event.start is multiplied by 1000 for the millisecond-based formatter; casting to long
		// before multiplying keeps the product in long arithmetic, since in int arithmetic a value
		// like 3,000,000 * 1000 would overflow.
		long startTime = ((long)event.start) * 1000;
		
		final Builder lleParamsBuilder = new Builder()
		.setIcon(new OLLLoadableImage(thumbImageUrl))
		.setTitle(event.title)
		.setShortDescription(Utils.timeMilisToMediumDateTimeFormat(startTime))
		.setLongDescription(event.description);
							
		return SimpleListElementDisplay.getViewForListAdapter(controller.getMainActivity(), reusedView, parent, lleParamsBuilder);
	}
	
	public static View getViewForExecutiveProfile(OLLController controller, View reusedView, ViewGroup parent, ExecutiveProfile executiveProfile){
		// String concatenation turns a null first or last name into the text null; executive
		// profiles are always shown as special with their position as the long description.
		String name = executiveProfile.firstname + " " + executiveProfile.lastname;
		return getViewForUser(controller, reusedView, parent, true, executiveProfile.profile_pic_url, name, executiveProfile.position);
	}

	
	/*
	 * User related views
	 */
	
	public static View getViewForUser(OLLController controller, View reusedView, ViewGroup parent, SimpleUser user){
		// A SimpleUser never gets the special hint icon and has no long description.
		return getViewForUser(controller, reusedView, parent, false, user.avatar_thumb_url, user.username, null);
	}

	public static View getViewForUser(OLLController controller, View reusedView, ViewGroup parent, User user){
		// For a full User the hint icon follows isSpecialMember and looking_for becomes the long
		// description.
		return getViewForUser(controller, reusedView, parent, user.isSpecialMember(), user.avatar_thumb_url, user.username, user.looking_for);
	}
		
	public static View getViewForUser(OLLController controller, View reusedView, ViewGroup parent, boolean isSpecialUser, String avatarThumUrl, String username, String lookingFor){
		// Non-special users pass null to setHintIcon.
		final OLLLoadableImage hintIcon;
		if(isSpecialUser){
			hintIcon = new OLLLoadableImage(R.drawable.ic_special_member);
		}
		else{
			hintIcon = null;
		}
							
		final Builder lleParamsBuilder = new Builder()
		.setLayout(RowLayout.BIG_ROW_ROUND)
		.setIconBackgroundOutline(false)
		.setIcon(new OLLLoadableImage(avatarThumUrl))
		.setHintIcon(hintIcon)
		.setTitle(username)
		.setLongDescription(lookingFor);
		
		return getViewForListAdapter(controller, reusedView, parent, lleParamsBuilder);
	}

		
	/*
	 * Wrappers around common list element display methods
	 */
	
	public static View getViewForListAdapter(OLLController controller, View reusedView, ViewGroup parent, Builder lleParamsBuilder){
		return SimpleListElementDisplay.getViewForListAdapter(controller.getMainActivity(), reusedView, parent, lleParamsBuilder);
	}
	
	public static SimpleListElementViewHolder getViewHolderForListAdapter(OLLController controller, View reusedView, ViewGroup parent){
		return SimpleListElementDisplay.getViewHolderForListAdapter(controller.getMainActivity(), reusedView, parent);
	}
	
	public static SimpleListElementViewHolder getViewHolderForListAdapter(OLLController controller, View reusedView, ViewGroup parent, Builder lleParamsBuilder){
		return SimpleListElementDisplay.getViewHolderForListAdapter(controller.getMainActivity(), reusedView, parent, lleParamsBuilder);
	}
	
	public static SimpleListTitleViewHolder getTitleViewHolderForListAdapter(OLLController controller, View reusedView, ViewGroup parent){
		return SimpleListElementDisplay.getTitleViewHolderForListAdapter(controller.getMainActivity(), reusedView, parent);
	}
	
}
