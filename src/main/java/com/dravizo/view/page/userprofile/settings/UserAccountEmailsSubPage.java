package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The e-mail addresses of the user's account: the sign-in address, then the school addresses
 * added to it, the school's official ones highlighted. The header "+" adds a school address
 * (AddSchoolEmailSubPage); tapping an added one offers to remove it.
 */
public class UserAccountEmailsSubPage extends AbstractSubPage {

	private final School school;

	private OLLArrayAdapter<String> emailsAdapter;

	/**
	 * @param mainView the main view
	 * @param _school the school, whose official e-mail domains may be added
	 */
	public UserAccountEmailsSubPage(MainView mainView, @NonNull School _school) {
		super(mainView);
		this.school = _school;
	}

	/**
	 * @return the first of the current user's addresses in one of the school's official domains;
	 * null when there is none, no user or no school
	 */
	@Nullable
	public static String getVerifiedOfficialSchoolUserEmail(OLLController _controller) {
		User user = _controller.getSessionManager().getCurrentUser();
		School school = _controller.getModel().getSchoolInfo().getSchool();
		if (user == null || school == null) {
			return null;
		}
		for (String email : getUserEmails(user)) {
			if (isOfficialSchoolEmail(school, email)) {
				return email;
			}
		}
		return null;
	}

	/**
	 * @return the sign-in address (when there is one), then the added ones
	 */
	private static List<String> getUserEmails(@NonNull User _user) {
		List<String> emails = new ArrayList<>();
		if (!_user.email.isEmpty()) {
			emails.add(_user.email);
		}
		for (UserSecondaryEmail secondaryEmail : _user.secondary_emails) {
			emails.add(secondaryEmail.secondary_email);
		}
		return emails;
	}

	private static boolean isOfficialSchoolEmail(@NonNull School _school, @NonNull String _email) {
		for (String suffix : _school.official_email_suffixes) {
			if (_email.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_account_emails;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.school_emails;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.USER_ACCOUNT_EMAILS;
	}

	@Override
	protected void initComponents(View _rootView) {
		ListView listView = (ListView) _rootView.findViewById(R.id.subpage_user_account_emails_listview);
		this.emailsAdapter = new OLLArrayAdapter<String>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			@NonNull
			public View ollGetView(int _position, View _convertView, ViewGroup _parent) {
				String email = this.getItem(_position);
				return AddSchoolEmailSubPage.SchoolEmailViewHolder.getViewHolderRootView(mainView, _parent, _convertView, email, isOfficialSchoolEmail(UserAccountEmailsSubPage.this.school, email));
			}

			@Override
			protected boolean ollIsEnabled(int _position) {
				// Only the added addresses can be removed, not the sign-in one.
				User user = controller.getSessionManager().getCurrentUser();
				return user != null && !user.email.equals(this.getItem(_position));
			}
		};
		listView.setAdapter(this.emailsAdapter);
		listView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _adapterView, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
				actionRemoveEmail(UserAccountEmailsSubPage.this.emailsAdapter.getItem(_position));
				_callback.onUIActionCompleted();
			}
		});

		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				refreshUI();
			}

			@Override
			public void currentUserModificationOnGoing(boolean _ongoing) {
				refreshUI();
			}
		});
		this.refreshUI();
	}

	private void actionRemoveEmail(final String _email) {
		AndroidUtils.showYesNoDialogWithStrings(this.controller.getMainActivity(),
				this.controller.getMainActivity().getString(R.string.remove_email),
				this.controller.getMainActivity().getString(R.string.remove_email_confirmation, _email),
				this.controller.getMainActivity().getString(R.string.yes),
				this.controller.getMainActivity().getString(R.string.no),
				new Runnable() {
					@Override
					public void run() {
						controller.getWebserviceAPISubController().putCurrentUserSecondaryEmailRemove(_email);
					}
				});
	}

	@Override
	protected void actionAddButton(OLLAUIActionListenerCallback _callback) {
		this.openPage(new AddSchoolEmailSubPage(this.mainView, this.school.official_email_suffixes));
		_callback.onUIActionCompleted();
	}

	/**
	 * Lists the current user's addresses; the wait view shows while the user is being changed.
	 */
	@Override
	protected void refreshUIRun() {
		this.setHeaderWaitViewVisible(this.controller.getSessionManager().isCurrentUserModificationOnGoing());
		this.emailsAdapter.clear();
		User user = this.controller.getSessionManager().getCurrentUser();
		if (user != null) {
			this.emailsAdapter.addAll(getUserEmails(user));
		}
	}

}
