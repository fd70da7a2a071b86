/*
 * Robolectric tests of the Main activity. setUp resets Setting's static choices and stubs the
 * track length, then start() builds Main and grabs the list, seek bar and play icon. Tests drive
 * the UI by clicks and direct listener calls, and advance the main looper's fake clock with idle
 * so that timed updates run. They then check the selected row, seek progress, timer text and icon
 * drawables. The static helpers are shared with SettingTest and Start.
 */
package com.telbera.nodbeh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/** The bundled track's length: 30 s of audio. */
	static final int TRACK_MS = 30000;

	/**
	 * Makes every data source the shadow player loads report this duration with no preparation
	 * delay, so Main's seek bar max and timer follow it. It must be called before the activity is
	 * built.
	 */
	static void trackLength(int millis) {
		ShadowMediaPlayer.setMediaInfoProvider(
				ds -> new ShadowMediaPlayer.MediaInfo(millis, 0));
	}

	/**
	 * Runs the main looper's posted and delayed callbacks as its fake clock moves forward by the
	 * given time.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Gives the resource id the background was inflated from, which lets tests tell the play icon
	 * from the pause icon.
	 */
	static int drawable(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * Reads Main's private field by name through reflection, so the string must match the field in
	 * Main.
	 */
	static MediaPlayer player(Main main) {
		return ReflectionHelpers.getField(main, "mediaPlayer");
	}

	private Main main;
	private ListView lv;
	private SeekBar sb;
	private ImageView ivPlay;

	@Before
	public void setUp() {
		// Setting keeps its choices in static fields that outlive a single test, so each test
		// starts from the smallest sizes with translation shown.
		Setting.ASize = 0;
		Setting.PSize = 0;
		Setting.chbT = true;
		trackLength(TRACK_MS);
	}

	private void start() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		lv = main.findViewById(R.id.listView1);
		sb = main.findViewById(R.id.seekBar1);
		ivPlay = main.findViewById(R.id.ivPlay);
	}

	private View row(int pos) {
		// Builds a fresh row from the adapter instead of reading a visible child, so it works
		// before any list layout.
		return lv.getAdapter().getView(pos, null, lv);
	}

	@Test
	public void startFillsTheListFromTheDatabaseWithAllahInRed() {
		start();
		// There are 6 rows from the bundled database, and the max of 30000 comes from the
		// trackLength call in setUp.
		assertEquals(6, lv.getCount());
		assertEquals(TRACK_MS, sb.getMax());
		assertEquals(48, ivPlay.getLayoutParams().width);

		View row = row(1);
		TextView tvA = row.findViewById(R.id.tvArabic);
		TextView tvP = row.findViewById(R.id.tvPersion);
		String arabic = tvA.getText().toString();
		assertTrue(arabic.startsWith("و صلی الله علی"));
		assertTrue(tvP.getText().toString().startsWith("و درود"));
		assertEquals(0xff284fbc, tvP.getCurrentTextColor());

		// Row 1 must carry exactly one red span covering the Allah string, and row 0 must carry no
		// spans at all.
		Spanned spanned = (Spanned) tvA.getText();
		ForegroundColorSpan[] red = spanned.getSpans(0, spanned.length(),
				ForegroundColorSpan.class);
		assertEquals(1, red.length);
		assertEquals(0xffee0000, red[0].getForegroundColor());
		assertEquals(main.getString(R.string.allah), arabic.substring(
				spanned.getSpanStart(red[0]), spanned.getSpanEnd(red[0])));
		Spanned first = (Spanned) ((TextView) row(0).findViewById(R.id.tvArabic)).getText();
		assertEquals(0, first.getSpans(0, first.length(), Object.class).length);
	}

	@Test
	public void tabletLayoutOnlyForTheListedWidths() {
		// 600 and 1080 are not tablet widths, so they must keep the 48 icon, while the other four
		// get 72.
		for (int width : new int[] { 720, 800, 1024, 1280, 600, 1080 }) {
			RuntimeEnvironment.setQualifiers("w" + width + "dp-h1400dp-mdpi");
			start();
			boolean tablet = width == 720 || width == 800 || width == 1024
					|| width == 1280;
			assertEquals("width " + width, tablet ? 72 : 48,
					ivPlay.getLayoutParams().width);
		}
	}

	@Test
	public void playFollowsTheCueTableAndPauses() {
		start();
		ivPlay.performClick();
		assertEquals(R.drawable.media_pause, drawable(ivPlay));
		// After 6.5 s the timer shows whole seconds as 00:06 of 00:30, and the cue table selects
		// row 1 at that time.
		idle(6500);
		assertEquals("00:06/00:30",
				((TextView) main.findViewById(R.id.tvTime)).getText().toString());
		assertEquals(6, sb.getProgress() / 1000);
		assertEquals(1, lv.getSelectedItemPosition());

		ivPlay.performClick();
		assertFalse(player(main).isPlaying());
		assertEquals(R.drawable.media_play, drawable(ivPlay));
		// While paused, 3 s of idling must leave the progress unchanged, which shows that the
		// updater stops along with the player.
		int paused = sb.getProgress();
		idle(3000);
		assertEquals(paused, sb.getProgress());
	}

	@Test
	public void timerShowsHoursForAnHourLongTrack() {
		// 3725000 ms is 1 h 2 min 5 s, which switches both parts of the timer to hh:mm:ss.
		trackLength(3725000);
		start();
		ivPlay.performClick();
		idle(1000);
		assertEquals("00:00:01/01:02:05",
				((TextView) main.findViewById(R.id.tvTime)).getText().toString());
	}

	@Test
	public void seekBarSelectsTheRowAndPlaysFromThere() {
		start();
		// Changing the progress to 12000 selects row 2 at once, but the player only seeks and
		// starts when tracking stops.
		sb.setProgress(12000);
		assertEquals(2, lv.getSelectedItemPosition());
		shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
		idle(0);
		assertTrue(player(main).isPlaying());
		assertEquals(12000, player(main).getCurrentPosition());
		assertEquals(R.drawable.media_pause, drawable(ivPlay));

		// A touch DOWN at 20000 also seeks, while the same touch at the very end (30000) stops
		// playback and shows the play icon.
		MotionEvent touch = MotionEvent.obtain(0, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 0, 0, 0);
		sb.setProgress(20000);
		shadowOf(sb).getOnTouchListener().onTouch(sb, touch);
		idle(0);
		assertEquals(20000, player(main).getCurrentPosition());

		sb.setProgress(TRACK_MS);
		shadowOf(sb).getOnTouchListener().onTouch(sb, touch);
		assertFalse(player(main).isPlaying());
		assertEquals(R.drawable.media_play, drawable(ivPlay));
	}

	@Test
	public void cueLookupFindsTheFirstAndLastRows() {
		start();
		SeekBar.OnSeekBarChangeListener listener = shadowOf(sb)
				.getOnSeekBarChangeListener();
		// 29999, one ms before the end, must select the last row 5, and 0 must select the first
		// row, covering both ends of the lookup.
		listener.onProgressChanged(sb, 29999, true);
		assertEquals(5, lv.getSelectedItemPosition());
		listener.onProgressChanged(sb, 0, true);
		assertEquals(0, lv.getSelectedItemPosition());
	}

	@Test
	public void longPressPlaysFromTheRowsCueAndIgnoresRowsWithoutOne() {
		start();
		// Position 9 is past the 6 rows, so the long press must do nothing: no playback starts and
		// the progress stays at 0.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 9, 9);
		assertFalse(player(main).isPlaying());
		assertEquals(0, sb.getProgress());

		// Row 3's cue is 15000 ms, and 1 s of playback from there still keeps row 3 selected.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 3, 3);
		idle(0);
		assertTrue(player(main).isPlaying());
		assertEquals(15000, player(main).getCurrentPosition());
		assertEquals(15000, sb.getProgress());
		idle(1000);
		assertEquals(3, lv.getSelectedItemPosition());
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() {
		start();
		ivPlay.performClick();
		// The first press only shows a toast. After 3 s the window has lapsed, so the second press
		// toasts again and playback goes on. A third press 2 s later falls inside the window,
		// stops the player and finishes the activity.
		main.onBackPressed();
		assertEquals(main.getString(R.string.exit_press_back_twice_message),
				ShadowToast.getTextOfLatestToast());
		idle(3000);
		main.onBackPressed();
		assertEquals(main.getString(R.string.exit_press_back_twice_message),
				ShadowToast.getTextOfLatestToast());
		assertTrue(player(main).isPlaying());

		idle(2000);
		main.onBackPressed();
		assertEquals(main.getString(R.string.exit_press),
				ShadowToast.getTextOfLatestToast());
		assertFalse(player(main).isPlaying());
		assertTrue(main.isFinishing());
	}

	@Test
	public void fileHelpersWritePrivateFilesAndCopyToExternalStorage()
			throws Exception {
		start();
		main.Writefile("note.txt", "row 3");
		assertEquals("row 3",
				new String(Files.readAllBytes(main.getFileStreamPath("note.txt").toPath())));

		File source = new File(main.getFilesDir(), "source.txt");
		try (FileWriter w = new FileWriter(source)) {
			w.write("cue 3,15000;");
		}
		// Copies by source path into the root of external storage under the given name.
		main.copyFileToSDCard("copy.txt", source.getPath());
		File copy = new File(Environment.getExternalStorageDirectory(), "copy.txt");
		assertEquals("cue 3,15000;", new String(Files.readAllBytes(copy.toPath())));
	}

	@Test
	public void unknownSizesFallBackToTheSmallest() {
		// 7 and -1 match no size option, so both text views fall back to the smallest sizes, 22
		// and 14.
		Setting.ASize = 7;
		Setting.PSize = -1;
		start();
		View row = row(0);
		assertEquals(22f, ((TextView) row.findViewById(R.id.tvArabic)).getTextSize(), 0);
		assertEquals(14f, ((TextView) row.findViewById(R.id.tvPersion)).getTextSize(), 0);
	}
}
