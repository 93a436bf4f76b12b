/*
 * Checks the dialogs and the toast that DialogUtils builds, under Robolectric, on an activity made
 * new for each test. Each test shows a dialog, reads its views by id through AppTest.text and taps
 * its buttons. Listeners made by record add their name to the clicks list and dismiss the dialog,
 * so the order of the list shows which buttons ran. setUp initializes Utils and StringUtils with
 * the activity because the tests read stored values and strings through them.
 */
package com.android.utils;

import static com.miletor.sq.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.miletor.sq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

	private Activity activity;
	/**
	 * JUnit makes a new test instance for each test method, so this list starts empty in every
	 * test and collects the clicks of all dialogs shown in one test.
	 */
	private final List<String> clicks = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Utils.init(activity);
		StringUtils.init(activity);
	}

	/**
	 * The listener dismisses the dialog itself, so a test can check isShowing to learn that the
	 * click reached the listener.
	 */
	private DialogUtils.OnDialogButtonClickListener record(final String name) {
		return new DialogUtils.OnDialogButtonClickListener() {
			public void onClick(Dialog dialog) {
				clicks.add(name);
				dialog.dismiss();
			}
		};
	}

	@Test
	public void twoButtonAlertShowsItsTextsAndCallsEachButton() {
		// The message carries HTML bold tags and is read back as plain text, so the dialog renders
		// it as markup; with null for the last argument the right button shows the default cancel
		// label.
		Dialog dialog = DialogUtils.showAlertMessage(activity, "Delete", "Delete <b>all</b> files?", record("ok"), record("cancel"), "Yes", null);
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());
		assertEquals("Delete", text(dialog, R.id.title_text_view));
		assertEquals("Delete all files?", text(dialog, R.id.message_text_view));
		assertEquals("Yes", text(dialog, R.id.button_left));
		assertEquals(activity.getString(R.string.cancel), text(dialog, R.id.button_right));
		// Tapping the left button runs the first listener, which records "ok" and dismisses the
		// dialog.
		dialog.findViewById(R.id.button_left).performClick();
		assertFalse(dialog.isShowing());

		// This overload takes no title and no button texts, so the title falls back to the default
		// dialog title string.
		dialog = DialogUtils.showAlertMessage(activity, "Sure?", record("ok"), record("cancel"));
		assertEquals(activity.getString(R.string.dialog_default_title), text(dialog, R.id.title_text_view));
		dialog.findViewById(R.id.button_right).performClick();
		// Each dialog added one click, the left button first and then the right, so the list holds
		// "ok" then "cancel".
		assertEquals(List.of("ok", "cancel"), clicks);
	}

	@Test
	public void oneButtonAlertWithoutListenerCloses() {
		// The cast selects the overload that takes a String title; a null title hides the title
		// view (GONE) instead of showing it empty.
		Dialog dialog = DialogUtils.showAlertMessage(activity, (String) null, "Saved.");
		assertEquals(View.GONE, dialog.findViewById(R.id.title_text_view).getVisibility());
		assertEquals("Saved.", text(dialog, R.id.message_text_view));
		// No listener was given, yet the center button still dismisses the dialog.
		dialog.findViewById(R.id.button_center).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void toastShowsItsText() {
		DialogUtils.showToast(activity, "Downloading audio file", Toast.LENGTH_LONG);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
		// The toast uses a custom view, so its text is read from the view with id text.
		assertEquals("Downloading audio file", ((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void nameInputStoresTheNameBeforeTellingTheCaller() throws Exception {
		// A name is stored first so the test can check that the dialog fills the field with it.
		Utils.putValue(Constants.KEY_USER_NAME, "Ana");
		final List<String> names = new ArrayList<String>();
		DialogUtils.popForName(activity, new DialogUtils.OnNameInputButtonClickListener() {
			public void onClick(Dialog dialog, String input) {
				// Reading the stored value inside the callback shows when it was saved: "Ben /
				// Ben" means the new name was stored before the listener ran, while "Ben / Ana"
				// would mean it was stored after.
				names.add(input + " / " + Utils.getValue(Constants.KEY_USER_NAME));
			}
		}, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(StringUtils.getStringSaveResultConfirmation(), text(dialog, R.id.title_text_view));
		EditText field = (EditText) dialog.findViewById(R.id.name_field);
		assertEquals("Ana", field.getText().toString());
		field.setText("Ben");
		((Button) dialog.findViewById(R.id.button_left)).performClick();
		assertEquals(List.of("Ben / Ben"), names);
	}

	@Test
	public void horizontalProgressShowsPercentAndCount() {
		// With null for the remaining arguments, the title falls back to the default and the
		// center button is hidden.
		DialogUtils.HorizontalProgressDialog progress = DialogUtils.getProgressDialog(activity, "Unzipping", null, null, null);
		progress.show();
		Dialog dialog = progress.getDialog();
		assertEquals(activity.getString(R.string.dialog_default_title), text(dialog, R.id.title_text_view));
		assertEquals(View.GONE, dialog.findViewById(R.id.button_center).getVisibility());
		progress.setMax(200);
		progress.setProgress(37);
		// 37 of 200 is 18.5 percent, and the dialog shows 18, so the half is not rounded up; the
		// count line shows progress/max.
		assertEquals("18 %", text(dialog, R.id.percent_text_view));
		assertEquals("37/200", text(dialog, R.id.values_text_view));
	}
}
