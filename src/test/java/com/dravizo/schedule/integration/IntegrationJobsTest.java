package com.dravizo.schedule.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.schedule.ScheduleTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The school account as the integration pages drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegrationJobsTest extends ScheduleTestSupport {

	private AcademicAccountInfo courses() {
		return this.controller.getAcademicAccountManager().getCoursesAcademicAccountInfo();
	}

	private void connect(String password) {
		assertTrue(waitFor(() -> courses().getIntegrationInfo() != null));
		courses().configureAcademicAccount(new IntegrationAuthData("amartin", password, 0), null);
		assertTrue(waitFor(() -> courses().getAccountStatus() != AcademicAccountInfo.ACCOUNT_WORKING));
	}

	/** Connect the portal account (its first sync brings the courses), sync it now, then disconnect: the backend follows each step. */
	@Test
	public void accountIsConnectedSyncedAndDisconnected() throws Exception {
		connect("portal-pass");
		assertEquals(AcademicAccountInfo.ACCOUNT_CONFIGURED_VALID, courses().getAccountStatus());
		List<JSONObject> accounts = rows("academic_accounts", a -> a.optInt("user_id") == 1);
		assertEquals(1, accounts.size());
		// the first sync starts by itself on connecting, and the portal's courses come in
		assertTrue(waitFor(() -> rows("school_courses", c -> c.optInt("id") == 2 && c.optJSONArray("_enrolled").length() == 1).size() == 1));
		assertTrue(courses().getSyncStatus() != AcademicAccountInfo.SYNC_START_FAILED);
		this.waitSynced();

		courses().startAcademicAccountSync(courses().getIntegrationAuthData());
		assertTrue(waitFor(() -> accounts.get(0).optLong("last_successful_sync_time") > 0));
		assertTrue(waitFor(() -> courses().getAccountStatus() == AcademicAccountInfo.ACCOUNT_CONFIGURED_VALID));

		// a delete asked while the sync's account change is still closing is refused (the status stays valid): ask again
		assertTrue(waitFor(() -> {
			if (courses().getAccountStatus() == AcademicAccountInfo.ACCOUNT_CONFIGURED_VALID) {
				courses().deleteAcademicAccount();
			}
			return courses().getAccountStatus() == AcademicAccountInfo.ACCOUNT_NOT_CONFIGURED;
		}));
		assertNull(this.backend.find("academic_accounts", accounts.get(0).getInt("id")));
	}

	/** A wrong portal password leaves no account, and the account is shown as not valid. */
	@Test
	public void wrongPasswordIsRejected() {
		connect("wrong");
		assertTrue(courses().getAccountStatus() != AcademicAccountInfo.ACCOUNT_CONFIGURED_VALID);
		assertEquals(0, rows("academic_accounts", a -> a.optInt("user_id") == 1).size());
	}
}
