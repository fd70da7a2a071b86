/*
 * Robolectric tests of Setting and the hand-off between it and Main. Main saves its playback state
 * into the "m" preferences and finishes before starting Setting. Setting writes its choices into
 * its static fields on back and restarts Main with CLEAR_TOP, and the rebuilt Main reads the saved
 * state to resume. setUp resets those statics and reuses MainTest's track length stub.
 */
package com.telbera.nodbeh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Before
	public void setUp() {
		Setting.ASize = 0;
		Setting.PSize = 0;
		Setting.chbT = true;
		MainTest.trackLength(MainTest.TRACK_MS);
	}

	private static Setting openSetting(Intent intent) {
		return Robolectric.buildActivity(Setting.class, intent).setup().get();
	}

	private static boolean checked(Setting setting, int id) {
		return ((CompoundButton) setting.findViewById(id)).isChecked();
	}

	/**
	 * Takes the next activity that the given one started and checks that it targets the expected
	 * class. If nothing was started, the intent is null and the call throws.
	 */
	private static Intent started(Activity from, Class<?> to) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void settingsRoundTripRebuildsTheListAndResumesPlayback() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.ivPlay).performClick();
		// Playing for 12.5 s puts the saved position inside row 2, which the rebuilt Main is later
		// expected to select.
		MainTest.idle(12500);
		int at = ((SeekBar) main.findViewById(R.id.seekBar1)).getProgress();
		main.findViewById(R.id.ivSetting).performClick();

		SharedPreferences m = main.getSharedPreferences("m", 0);
		assertTrue(m.getBoolean("isplaying", false));
		assertEquals(at, m.getInt("seekbar", -1));
		assertFalse(MainTest.player(main).isPlaying());
		assertTrue(main.isFinishing());

		Setting setting = openSetting(started(main, Setting.class));
		assertEquals(setting.getString(R.string.sendMail),
				ShadowToast.getTextOfLatestToast());
		assertTrue(checked(setting, R.id.rbAn) && checked(setting, R.id.rbPn)
				&& checked(setting, R.id.chbTranslate));
		// Choosing both b options and unchecking translation gives PSize 1. That switches rows to
		// a single TextView of size 38 that starts with the Arabic text.
		setting.findViewById(R.id.rbAbb).performClick();
		setting.findViewById(R.id.rbPb).performClick();
		setting.findViewById(R.id.chbTranslate).performClick();
		setting.onBackPressed();
		assertEquals(1, Setting.PSize);

		Intent back = started(setting, Main.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
		Main again = Robolectric.buildActivity(Main.class, back).setup().get();
		ListView lv = again.findViewById(R.id.listView1);
		TextView row = (TextView) lv.getAdapter().getView(2, null, lv);
		assertEquals(R.id.tvOneRow, row.getId());
		assertEquals(38f, row.getTextSize(), 0);
		assertTrue(row.getText().toString().startsWith("اللهم"));

		// The rebuilt Main resumes from the saved progress with the pause icon, and 1 s later the
		// player has advanced by 1000 ms, within 50 ms.
		assertTrue(MainTest.player(again).isPlaying());
		assertEquals(at, ((SeekBar) again.findViewById(R.id.seekBar1)).getProgress());
		assertEquals(R.drawable.media_pause,
				MainTest.drawable(again.findViewById(R.id.ivPlay)));
		MainTest.idle(1000);
		assertEquals(2, lv.getSelectedItemPosition());
		assertEquals(at + 1000, MainTest.player(again).getCurrentPosition(), 50);
	}

	@Test
	public void menuKeyOpensSettingLikeTheIcon() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		((SeekBar) main.findViewById(R.id.seekBar1)).setProgress(16000);
		main.openOptionsMenu();

		SharedPreferences m = main.getSharedPreferences("m", 0);
		assertFalse(m.getBoolean("isplaying", true));
		assertEquals(16000, m.getInt("seekbar", -1));
		assertEquals(3, m.getInt("position", -1));
		assertTrue(main.isFinishing());
		started(main, Setting.class);
	}

	@Test
	public void emailLinkSendsMailWithThePackageAsSubject() {
		// A null intent checks that Setting can start without anything passed from Main.
		Setting setting = openSetting(null);
		setting.findViewById(R.id.tvEmail).performClick();
		Intent mail = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("com.telbera.nodbeh",
				mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void settingShowsStoredChoicesAndStoresThemUnchanged() {
		// 5 and -1 are not options, so the n buttons show checked and back stores 0 for both. The
		// valid values 2 and 1 show as the b buttons and are stored again unchanged.
		Setting.ASize = 5;
		Setting.PSize = -1;
		Setting setting = openSetting(null);
		assertTrue(checked(setting, R.id.rbAn) && checked(setting, R.id.rbPn));
		setting.onBackPressed();
		assertEquals(0, Setting.ASize);
		assertEquals(0, Setting.PSize);

		Setting.ASize = 2;
		Setting.PSize = 1;
		Setting.chbT = false;
		setting = openSetting(null);
		assertTrue(checked(setting, R.id.rbAbb) && checked(setting, R.id.rbPb));
		assertFalse(checked(setting, R.id.chbTranslate));
		setting.onBackPressed();
		assertEquals(2, Setting.ASize);
		assertEquals(1, Setting.PSize);
		assertFalse(Setting.chbT);
	}
}
