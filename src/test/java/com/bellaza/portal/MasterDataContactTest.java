package com.bellaza.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellaza.portal.api.BellaZaUtils.APIActions;
import com.bellaza.portal.api.MD1;
import com.bellaza.portal.fragments.Md1Fragment;
import com.bellaza.portal.helper.Md1Helper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;

/** The master-data (MD1) and contact screens, opened from the main screen's menu. */
public class MasterDataContactTest extends PortalTest {
	/**
	 * Kept from open so a test can reload the main screen or feed it the opened screen's result;
	 * opened is the intent that started the screen, reused as the request passed to receiveResult.
	 */
	private MainActivity main;
	private Intent opened;

	/** Opens menu item 4 (master data) or 5 (contact) as the main screen does. */
	private <T extends Activity> T open(int menuPosition) throws Exception {
		main = login(ANNA, "anna1234");
		main.onFragmentMenuItemSelected(menuPosition);
		// The menu starts the screen for a result, and Robolectric records it in both its
		// for-result list and its plain list, so both are drained here and a later next(main) sees
		// only later starts.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).getNextStartedActivity();
		opened = started.intent;
		return start(opened);
	}

	private static EditText field(Activity screen, int id) {
		return (EditText) screen.findViewById(id);
	}

	/**
	 * Reads Md1Fragment's private mMd1Helper by reflection; this needs the fragment in
	 * R.id.container and fails with NoSuchFieldException if the field is renamed.
	 */
	private static Md1Helper helper(Md1Activity screen) throws Exception {
		Field helper = Md1Fragment.class.getDeclaredField("mMd1Helper");
		helper.setAccessible(true);
		return (Md1Helper) helper.get(screen.getSupportFragmentManager().findFragmentById(R.id.container));
	}

	@Test
	public void savedMasterDataReachesTheServerAndTheMainScreen() throws Exception {
		Md1Activity screen = open(4);
		assertEquals("Anna", field(screen, R.id.etFirstname).getText().toString());
		Spinner region = (Spinner) screen.findViewById(R.id.spRegion);
		// The adapter lists regions sorted by name, so item 0 is the first alphabetically, while
		// Anna's stored region preselects Bayern.
		assertEquals("regions by name", "Baden-Württemberg", region.getAdapter().getItem(0));
		assertEquals("Bayern", region.getSelectedItem());

		field(screen, R.id.etFirstname).setText("Annika");
		field(screen, R.id.etCity).setText("Augsburg");
		// The test expects the saved region to equal this spinner position, 3, once reloaded from
		// the server.
		region.setSelection(3);
		click(screen, R.id.btnSaveChanges);
		await(APIActions.MD);
		// A successful save leaves the screen open.
		assertFalse(screen.isFinishing());

		// A full reload from the main menu replaces the cached MD1 with what the server stored, so
		// the checks below prove the save reached the server and the menu panel, not just the
		// local form.
		shadowOf(main).clickMenuItem(R.id.menu_reload);
		await(APIActions.All);
		assertEquals("Annika", api().getMd1Data().getFirstname());
		assertEquals("Augsburg", api().getMd1Data().getCity());
		assertEquals(3, api().getMd1Data().getRegion());
		assertEquals("Annika", ((TextView) main.getSupportFragmentManager()
				.findFragmentById(R.id.menu_fragment).getView().findViewById(R.id.txtPanelistFirstName)).getText().toString());
	}

	@Test
	public void rowsAndFieldsFollowMd1Info() throws Exception {
		Md1Activity screen = open(4);

		// Each row follows Md1Info: email is shown but read-only, the neighbourhood row is hidden,
		// and a field absent from Md1Info has its row gone.
		assertEquals("shown, not editable", View.VISIBLE, screen.findViewById(R.id.rlEmail).getVisibility());
		assertFalse(field(screen, R.id.etEmail).isEnabled());
		assertTrue(field(screen, R.id.etFirstname).isEnabled());
		assertEquals("not shown", View.GONE, screen.findViewById(R.id.rlNeighbourhood).getVisibility());
		assertEquals("not in md1info", View.GONE, screen.findViewById(R.id.rlSecondLastname).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnSaveChanges).getVisibility());
	}

	@Test
	public void birthdayPickerSetsTheDate() throws Exception {
		Md1Activity screen = open(4);
		// The button shows the birthday as dd.MM.yyyy.
		assertEquals("01.01.1990", ((Button) screen.findViewById(R.id.btnOpenBirthdayDialog)).getText().toString());

		click(screen, R.id.btnOpenBirthdayDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so 4 is May and 3 May 1985 must show as 03.05.1985.
		picker.updateDate(1985, 4, 3);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Lets the dialog's date callback update the button before it is read.
		idle();

		assertEquals("03.05.1985", ((Button) screen.findViewById(R.id.btnOpenBirthdayDialog)).getText().toString());
		// The form sends the birthday as seconds: local midnight of that day in milliseconds
		// divided by 1000.
		assertEquals(new GregorianCalendar(1985, 4, 3).getTimeInMillis() / 1000, helper(screen).checkForm().getDobTS());
	}

	@Test
	public void checkFormRules() throws Exception {
		Md1Activity screen = open(4);
		Md1Helper helper = helper(screen);

		// The untouched form passes the check.
		MD1 valid = helper.checkForm();
		assertNotNull(valid);
		// A read-only field comes back null, while a hidden row's field comes back as an empty
		// string.
		assertNull("a read-only field is not sent", valid.getEmail());
		assertEquals("a hidden row is not required", "", valid.getSecondLastname());

		field(screen, R.id.etLastname).setText("");
		// Save runs the same check, so an empty last name marks the field and no MD request
		// starts.
		click(screen, R.id.btnSaveChanges);
		assertEquals(screen.getString(R.string.error_field_empty), field(screen, R.id.etLastname).getError());
		assertFalse("nothing is sent", api().isRequestRunning(APIActions.MD));
		// Restored so each following step breaks only one rule at a time.
		field(screen, R.id.etLastname).setText("Muster");

		field(screen, R.id.etPhone).setText("");
		// Phone is required only while the cbCati box is checked.
		assertNotNull("phone may be empty without phone surveys", helper.checkForm());
		((CheckBox) screen.findViewById(R.id.cbCati)).setChecked(true);
		assertNull(helper.checkForm());
		assertEquals(screen.getString(R.string.error_field_empty), field(screen, R.id.etPhone).getError());
		((CheckBox) screen.findViewById(R.id.cbCati)).setChecked(false);

		// A new password passes only with an equal confirmation: checkForm returns null while
		// Passwort2 is empty or different, and the password is carried once both match.
		field(screen, R.id.etPasswort).setText("neu12345");
		assertNull("the password is not confirmed", helper.checkForm());
		field(screen, R.id.etPasswort2).setText("neu54321");
		assertNull("the passwords differ", helper.checkForm());
		field(screen, R.id.etPasswort2).setText("neu12345");
		assertEquals("neu12345", helper.checkForm().getPasswort());
	}

	@Test
	public void saveOfAnEndedSessionEndsTheScreenAndLogsOut() throws Exception {
		Md1Activity screen = open(4);
		// The test expects the server to answer a save with this token as it does for an ended
		// session.
		api().setToken("ended-session");

		click(screen, R.id.btnSaveChanges);
		await(APIActions.MD);
		assertTrue(screen.isFinishing());
		// The screen finishes with result code 14, which the main screen handles by logging out.
		assertEquals(14, shadowOf(screen).getResultCode());

		// Robolectric does not deliver results by itself, so the result is handed to main with the
		// intent that opened the screen.
		shadowOf(main).receiveResult(opened, 14, null);
		await(APIActions.Logout);
		// After logging out, the main screen starts the login screen.
		assertTrue(next(main) instanceof FragmentLoginActivity);
	}

	@Test
	public void contactMessageIsSent() throws Exception {
		ContactActivity screen = open(5);
		field(screen, R.id.etMessage).setText("Wann kommen meine Punkte?");
		((Spinner) screen.findViewById(R.id.spSubject)).setSelection(1);

		click(screen, R.id.btnSendMessage);
		await(APIActions.Contact);

		assertEquals(1, server.getMessages().size());
		JsonObject message = server.getMessages().get(0);
		// The subject is sent as its text, not its spinner position: position 1 goes out as
		// "Punkte".
		assertEquals("Punkte", message.get("subject").getAsString());
		assertEquals("Wann kommen meine Punkte?", message.get("text").getAsString());
		// The sender address is the logged-in user's email.
		assertEquals(ANNA, message.get("email").getAsString());
	}

	@Test
	public void emptyContactMessageIsMarkedAndNotSent() throws Exception {
		ContactActivity screen = open(5);

		click(screen, R.id.btnSendMessage);

		// The error text is compared as a literal rather than as a string resource.
		assertEquals("Bitte ausfüllen", field(screen, R.id.etMessage).getError());
		assertFalse(api().isRequestRunning(APIActions.Contact));
	}
}
