package com.dravizo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.backend.Backend;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.launch.AppLauncher;
import com.dravizo.view.MainView;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.login.LoginSubPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start as the start command runs it (1.1, 1.2), and a login through LoginSubPage (2.3).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private Backend backend;
	private ActivityController<MainActivity> activity;

	@Before
	public void start() throws Exception {
		this.backend = AppLauncher.startBackend();
		AppLauncher.pointAppAt(this.backend, 1);
		this.activity = AppLauncher.startMainActivity();
	}

	@After
	public void stop() {
		this.activity.pause().stop().destroy();
		this.backend.stop();
	}

	@Test
	public void firstScreenShowsCampusGuideAndFiveTabs() {
		MainActivity main = this.activity.get();
		assertTrue(AppLauncher.waitFor(() -> AppLauncher.pageOfType(main.getController(), CampusGuidePage.class) != null, 5000));
		for (int id : new int[] {R.id.main_view_tab_campus, R.id.main_view_tab_timetable, R.id.main_view_tab_feed, R.id.main_view_tab_inbox, R.id.main_view_tab_profile}) {
			assertNotNull(main.findViewById(id));
		}
	}

	/** 1.1: once the school loads, the headers take its branding colour, so their white titles show. */
	@Test
	public void headersTakeTheSchoolBrandingColour() {
		MainActivity main = this.activity.get();
		assertTrue(AppLauncher.waitFor(() -> AppLauncher.pageOfType(main.getController(), CampusGuidePage.class) != null, 5000));
		View header = AppLauncher.pageOfType(main.getController(), CampusGuidePage.class).getView().findViewById(R.id.component_header_container);
		// the guide's header lets the banner show through: its colour's alpha is its own
		int branding = AndroidUtils.parseColor(this.backend.get("schools", 1).optString("branding_color")) & 0xFFFFFF;
		assertTrue(AppLauncher.waitFor(() -> (((ColorDrawable) header.getBackground()).getColor() & 0xFFFFFF) == branding, 10000));
		assertNotEquals(Color.WHITE & 0xFFFFFF, ((ColorDrawable) header.getBackground()).getColor() & 0xFFFFFF);
	}

	@Test
	public void loginThroughLoginPageConnects() {
		OLLController controller = this.activity.get().getController();
		MainView mainView = controller.getMainView();
		mainView.openPage(new LoginSubPage(mainView));
		AppLauncher.waitFor(() -> false, 300);
		LoginSubPage login = AppLauncher.pageOfType(controller, LoginSubPage.class);
		assertNotNull(login);
		View root = login.getView();
		((EditText) root.findViewById(R.id.login_email_input)).setText("alice@northfield.example");
		((EditText) root.findViewById(R.id.login_passwd_input)).setText("alice-pass");
		root.findViewById(R.id.subpage_login_sign_in_button).performClick();
		assertTrue(AppLauncher.waitFor(() -> controller.getSessionManager().getConnectionState() == 2, 10000));
		assertEquals("alice@northfield.example", controller.getSessionManager().getCurrentUser().email);
	}
}
