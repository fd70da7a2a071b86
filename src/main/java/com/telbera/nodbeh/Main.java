/*
 * Activity that plays an audio file bundled in assets and keeps a list of text rows in step with
 * playback. Rows come from a database table read once through DbUtils. Timing comes from the asset
 * time.txt, split into entries of a row index and a start time in milliseconds. The seek bar, the
 * long-press handler and a one-second updater all map between player position and row by testing
 * consecutive entries. Opening settings saves the seek position, a playing flag and the row in the
 * preferences file "m", then finishes this activity. On the next onCreate, resume() restores that
 * state. onCreate must call initial, runListview and resume in that order, because each step uses
 * views or the player that the previous one set up.
 */
package com.telbera.nodbeh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Main extends Activity {

	private SQLiteDatabase sqlDB;
	private Cursor table;
	private File dir;
	private MediaPlayer mediaPlayer;
	private ListView lv;
	private List<AppInfo> listAppInfo;

	private SeekBar sb;
	private TextView tvTimer;
	private ImageView ivSetting;
	private ImageView ivPlay;
	/**
	 * Timing entries; a position belongs to entry i when it is at least that entry's start and
	 * below the start of entry i+1.
	 */
	private String[] strSplit;
	private String strTimeR = "";
	private String path;
	private String filename;
	private int current;
	/**
	 * Also used as the table name in the query in runListview.
	 */
	static String dbName;
	/**
	 * Row last matched from the seek bar's progress; this is the value saved when leaving for
	 * settings.
	 */
	private int position;
	int width, height;
	/**
	 * Created with the activity on the main thread; it runs the progress updater and the
	 * back-press timer, and onDestroy clears both.
	 */
	private Handler handler = new Handler();

	private String audioPath;

	/**
	 * Scratch values for the updater loop; onProgressChanged uses local variables with the same
	 * names instead.
	 */
	private int pos;
	private int time;
	private int time1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		super.onCreate(savedInstanceState);
		// The tablet layout is chosen only on an exact match with one of these pixel widths; for
		// example, a width of 1080 gets the phone layout.
		if (width == 800 || width == 1280 || width == 1024 || width == 720) {
			setContentView(R.layout.activity_main_tablet);
		} else
			setContentView(R.layout.activity_main);

		path = "/telbera/doa/nodbeh/";
		filename = "nodbeh_samavati.ogg";
		dbName = "nodbeh";

		initial();
		runListview();

		resume();

		ivSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves the seek bar progress in milliseconds, the playing flag and the current
				// row, so resume() in the next Main can continue from the same point.
				getSharedPreferences("m", Context.MODE_PRIVATE).edit()
						.putInt("seekbar", sb.getProgress()).commit();
				Intent myIntent = new Intent(getBaseContext(), Setting.class);
				if (mediaPlayer.isPlaying()) {
					getSharedPreferences("m", Context.MODE_PRIVATE).edit()
							.putBoolean("isplaying", true).commit();
					getSharedPreferences("m", Context.MODE_PRIVATE).edit()
							.putInt("position", position)
							.commit();

					mediaPlayer.stop();
				} else {
					getSharedPreferences("m", Context.MODE_PRIVATE).edit()
							.putBoolean("isplaying", false).commit();

					getSharedPreferences("m", Context.MODE_PRIVATE).edit()
							.putInt("position", position).commit();

				}

				finish();
				startActivity(myIntent);
			}
		});
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// When a drag ends, playback always seeks to the new point and starts, even if it was
			// paused, and a new updater chain is started.
			public void onStopTrackingTouch(SeekBar seekBar) {

				mediaPlayer.seekTo(sb.getProgress());
				mediaPlayer.start();
				ivPlay.setBackgroundResource(R.drawable.media_pause);
				startPlayProgressUpdater();

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// For each entry, the next entry's start ends its range. At the last entry, i+1 is
				// out of bounds and the exception is swallowed, so that entry never matches;
				// malformed entries are skipped the same way. Example: with entries "0,0" and
				// "1,5200", progress 3000 satisfies 0 <= 3000 < 5200, so row 0 is selected.
				for (int i = 0; i < strSplit.length; i++) {
					try {

						String[] s = strSplit[i].split(",");
						String[] s1 = strSplit[i + 1].split(",");
						int time1 = Integer.valueOf(s1[1]);
						int time = Integer.valueOf(s[1]);

						if (time <= progress && progress < time1) {
							position = Integer.valueOf(s[0]);
							// The list takes focus before setSelection scrolls it to the matched
							// row.
							lv.requestFocusFromTouch();
							lv.setSelection(position);
							setProgressText();

						}
					} catch (Exception e) {
					}

				}

			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Finds the entry whose row index equals the pressed row and starts playback at
				// its start time. A row with no entry leaves the player as it was, but the updater
				// is still started. Returning false leaves the event unconsumed.
				for (int i = 0; i < strSplit.length; i++) {
					try {

						String[] s = strSplit[i].split(",");
						if (s[0].equals(String.valueOf(position))) {

							sb.setProgress(Integer.valueOf(s[1]));
							mediaPlayer.start();
							mediaPlayer.seekTo(Integer.valueOf(s[1]));
							ivPlay.setBackgroundResource(R.drawable.media_pause);

							Log.i(s[0], s[1]);
						}
					} catch (Exception e) {
					}

				}
				startPlayProgressUpdater();

				return false;
			}
		});

		// Called for every touch event on the bar; returning false lets the SeekBar still handle
		// the drag itself.
		sb.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				seekChange(v);
				return false;
			}
		});

		ivPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mediaPlayer.isPlaying()) {
					ivPlay.setBackgroundResource(R.drawable.media_play);
					mediaPlayer.pause();
				} else {
					ivPlay.setBackgroundResource(R.drawable.media_pause);
					mediaPlayer.start();
					startPlayProgressUpdater();
				}

			}
		});

	}

	/**
	 * Loads the timing text, finds the views and prepares the player; runListview and resume rely
	 * on lv, sb and mediaPlayer being set here.
	 */
	public void initial() {
		// entries are separated by ';', each one is "row,startMillis"
		strTimeR = readFile(getBaseContext(), "time.txt");
		strTimeR = strTimeR.replace("\n", "");
		strSplit = strTimeR.split(";");

		ivPlay = findViewById(R.id.ivPlay);

		listAppInfo = new ArrayList<AppInfo>();

		lv = findViewById(R.id.listView1);
		dir = Environment.getExternalStorageDirectory();

		tvTimer = findViewById(R.id.tvTime);

		ivSetting = findViewById(R.id.ivSetting);
		audioPath = dir.getAbsolutePath() + path + filename;
		sb = findViewById(R.id.seekBar1);

		sb.setIndeterminate(false);

		try {
			AssetFileDescriptor afd;
			// The audio is opened by file descriptor with offset and length, since an asset may
			// sit inside the package file. The descriptor can be closed once setDataSource has
			// taken it.
			afd = getAssets().openFd("nodbeh_samavati.mp3");
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			mediaPlayer.prepare();
			// The max is the duration in milliseconds, so progress values share a scale with the
			// start times in time.txt.
			sb.setMax(mediaPlayer.getDuration());
		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Posts a one-shot task one second ahead. While the player is playing, the task refreshes the
	 * timer, selects the matching row, moves the seek bar and reposts itself. Once playback stops,
	 * the chain ends and the play icon is restored.
	 */
	public void startPlayProgressUpdater() {

		Runnable runable = new Runnable() {

			public void run() {
				if (mediaPlayer.isPlaying()) {
					setProgressText();
					// Indexes past the last pair throw and are caught, so only pairs of
					// consecutive entries are tested.
					for (int i = 0; i < strSplit.length + 1; i++) {
						try {

							current = mediaPlayer.getCurrentPosition();

							String[] s = strSplit[i].split(",");
							String[] s1 = strSplit[i + 1].split(",");
							pos = Integer.valueOf(s[0]);
							time = Integer.valueOf(s[1]);

							time1 = Integer.valueOf(s1[1]);
							if (time <= current && current < time1) {

								lv.requestFocusFromTouch();
								lv.setSelection(pos);
								lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
							}

						} catch (Exception e) {

						}
					}

					// setProgress also calls onProgressChanged with fromUser false; that lookup is
					// what keeps position current during playback.
					sb.setProgress(mediaPlayer.getCurrentPosition());
					startPlayProgressUpdater();
				} else
					ivPlay.setBackgroundResource(R.drawable.media_play);

			}
		};

		handler.postDelayed(runable, 1000);

	}

	/**
	 * Acts only while the player is playing. A bar at its max, which equals the duration, stops
	 * the player; any other value seeks to that value.
	 */
	private void seekChange(View v) {
		if (mediaPlayer.isPlaying()) {
			SeekBar sb = (SeekBar) v;

			if (sb.getProgress() == mediaPlayer.getDuration()) {
				ivPlay.setBackgroundResource(R.drawable.media_play);
				mediaPlayer.stop();
			} else
				mediaPlayer.seekTo(sb.getProgress());
		}
	}

	/**
	 * Keeps the screen on, makes sure the database exists, then reads the whole table ordered by
	 * id. A list position is then the index in listAppInfo, which is what the row indexes in
	 * time.txt refer to.
	 */
	public void runListview() {
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		try {
			DbUtils.createDatabaseIfNotExists(getBaseContext());
			sqlDB = DbUtils.getStaticDb();
		} catch (IOException e1) {
		}

		table = sqlDB.rawQuery("SELECT * FROM " + dbName + " order by id ",
				null);

		table.moveToFirst();

		while (!table.isAfterLast()) {
			// Column 0 is always read; column 1 is read only in two-row mode, so AppInfo's second
			// text stays null otherwise.
			if (!Setting.chbT) {
				listAppInfo.add(new AppInfo(table.getString(0)));
			} else
				listAppInfo.add(new AppInfo(table.getString(0), table
						.getString(1)));
			table.moveToNext();

		}

		// The cursor and database are closed before the adapter is built, since each row already
		// holds its own strings.
		table.close();
		sqlDB.close();
		lv.setAdapter(new AppInfoAdapter(getBaseContext(), listAppInfo));

	}

	/**
	 * Acts only when the flag saved on leaving says the player was playing. It restores the row
	 * and seek position and starts playing. It then clears the flag so a later launch starts
	 * stopped.
	 */
	public void resume() {

		if (getSharedPreferences("m", Context.MODE_PRIVATE).getBoolean("isplaying", false)) {
			position = getSharedPreferences("m", Context.MODE_PRIVATE).getInt("position", 0);
			lv.setSelection(position);
			

			mediaPlayer.start();
			mediaPlayer.seekTo(getSharedPreferences("m", Context.MODE_PRIVATE)
					.getInt("seekbar", 0));

			sb.setProgress(getSharedPreferences("m", Context.MODE_PRIVATE).getInt("seekbar", 0));
			startPlayProgressUpdater();

			ivPlay.setBackgroundResource(R.drawable.media_pause);
			getSharedPreferences("m", Context.MODE_PRIVATE).edit().putBoolean("isplaying", false)
					.commit();
			lv.setSelection(position);
		}

	}

	/**
	 * Splits milliseconds into hours, minutes and seconds. Example: 3,725,000 ms gives 1 h, 2 min
	 * and 5 s, so hours are shown. For 185,000 ms the hour is 0, and the short "03:05" form is
	 * used.
	 */
	protected void setProgressText() {
		int durationInMillis = mediaPlayer.getDuration();
		int currentInMillis = mediaPlayer.getCurrentPosition();

		int duration_hour = durationInMillis / (1000 * 60 * 60);
		int duration_min = (durationInMillis % (1000 * 60 * 60)) / (1000 * 60);
		int duration_sec = ((durationInMillis % (1000 * 60 * 60)) % (1000 * 60)) / 1000;

		int current_hour = currentInMillis / (1000 * 60 * 60);
		int current_min = (currentInMillis % (1000 * 60 * 60)) / (1000 * 60);
		int current_sec = ((currentInMillis % (1000 * 60 * 60)) % (1000 * 60)) / 1000;

		if (duration_hour > 0) {

			tvTimer.setText(String.format("%02d:%02d:%02d/%02d:%02d:%02d",
					current_hour, current_min, current_sec, duration_hour,
					duration_min, duration_sec));
		} else {

			tvTimer.setText(String.format("%02d:%02d/%02d:%02d", current_min,
					current_sec, duration_min, duration_sec));
		}
	}

	/**
	 * Writes to an app-private file, replacing any earlier content; failures are only printed.
	 */
	public void Writefile(String filename, String text) {
		FileOutputStream fos;

		try {
			fos = openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(text.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Sizes the buffer from available(), reads once and decodes with the default charset; on
	 * IOException it returns null.
	 */
	public String readFile(Context context, String FileName) {
		InputStream is;
		byte[] buffer;
		String text = null;
		try {
			is = context.getAssets().open(FileName);

			buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			text = new String(buffer);

		} catch (IOException e) {

			e.printStackTrace();
		}

		return text;

	}

	/**
	 * The first argument is the name of the target file in the external storage root, and the
	 * second is the full source path. Any exception is logged and the copy stops.
	 */
	public void copyFileToSDCard(String FileName2copy, String sourceFileName)

	{
		try {

			InputStream myInput;

			myInput = new FileInputStream(sourceFileName);
			File f = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/" + FileName2copy);

			if (!f.exists())

			{
				try {

					f.createNewFile();
				} catch (IOException ioe) {

					Log.i("FO", "File creation failed for " + f);
				}

			}

			String outFileName = Environment.getExternalStorageDirectory()
					.getPath() + "/" + FileName2copy;

			OutputStream myOutput = new FileOutputStream(outFileName);

			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, so the loop stops there; the data is copied in
			// chunks of up to 1024 bytes.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
			myOutput.close();
			myInput.close();
			Log.i("FO", "copied");

		}

		catch (Exception e)

		{

			Log.i("FO", "exception=" + e);
		}

	}

	/**
	 * Set by the first back press and cleared by a timer three seconds later; a second press while
	 * it is set exits.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	@Override
	public void onBackPressed() {

		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			Toast.makeText(this, R.string.exit_press, Toast.LENGTH_LONG).show();

			try {
				// The player is stopped on exit; any exception from it is ignored, so leaving
				// still goes ahead.
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();

			} catch (Exception e) {
			}
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, R.string.exit_press_back_twice_message,
				Toast.LENGTH_SHORT).show();

		handler.postDelayed(new Runnable() {

			public void run() {

				doubleBackToExitPressedOnce = false;
			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		// The progress updater must not run against the released player.
		handler.removeCallbacksAndMessages(null);
		mediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * Runs the same save-and-switch steps as the settings icon, but as soon as the menu is
	 * created, not when an item is selected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		getSharedPreferences("m", Context.MODE_PRIVATE).edit()
				.putInt("seekbar", sb.getProgress()).commit();
		Intent myIntent = new Intent(getBaseContext(), Setting.class);
		if (mediaPlayer.isPlaying()) {
			getSharedPreferences("m", Context.MODE_PRIVATE).edit()
					.putBoolean("isplaying", true).commit();
			getSharedPreferences("m", Context.MODE_PRIVATE).edit()
					.putInt("position", position)
					.commit();

			mediaPlayer.stop();
		} else {
			getSharedPreferences("m", Context.MODE_PRIVATE).edit()
					.putBoolean("isplaying", false).commit();

			getSharedPreferences("m", Context.MODE_PRIVATE).edit()
					.putInt("position", position).commit();

		}

		// finish is called before startActivity, so this Main closes and Setting opens in its
		// place.
		finish();
		startActivity(myIntent);
		return true;
	}
}
