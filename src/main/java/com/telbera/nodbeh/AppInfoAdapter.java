/*
 * Adapter that turns AppInfo rows into list views styled from the static Setting values. The
 * constructor loads two asset fonts and maps the Setting size indexes to text sizes once, so a
 * change to those settings only shows in a new adapter. For each row, getView picks a one-text or
 * two-text layout from Setting.chbT, copies the main text into the shared field first, and wraps
 * matches of a resource string in a font tag. It then renders the result with Html.fromHtml.
 */
package com.telbera.nodbeh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class AppInfoAdapter extends BaseAdapter {
	private Context mContext;

	private List<AppInfo> mListAppInfo;
	private Typeface tf1,tf2;
	/**
	 * Scratch text for the row being built: getView resets it for each row and changeColorallah
	 * rewrites it in place.
	 */
	String first = "";
	float ASize;
	float PSize;

	public AppInfoAdapter(Context context, List<AppInfo> list) {

		this.mContext = context;
		this.mListAppInfo = list;
		tf1 = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/BZarBd.ttf");
		tf2 = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/B Yekan.ttf");
		
		// Maps the size index to a text size, which setTextSize(float) reads as sp; for example
		// index 1 gives 28, and any value outside 0 to 2 gets the same size as 0.
		switch (Setting.ASize) {
		case 0:
			ASize=22;
			
			break;

		case 1:
			ASize= 28;
			break;
		case 2:
			ASize= 38;
			break;
		default:
			ASize=22;
			break;
		}
		// Same mapping for the second text: index 2 gives 33, and unknown indexes fall back to 14.
		switch (Setting.PSize) {
		case 0:
			PSize = 14;
			break;

		case 1:
			PSize = 30;
			break;
		case 2:
			PSize = 33;
			break;
		default:
			PSize = 14;
			break;
		}
		
		
	}

	public int getCount() {
		return mListAppInfo.size();
	}

	public Object getItem(int position) {
		return mListAppInfo.get(position);
	}

	public long getItemId(int pos) {
		return pos;
	}

	void changeColor(int resId) {

		String st = "<font color='#008000'>" + mContext.getString(resId)
				+ "</font>";
		if (first.contains(mContext.getString(resId))) {
			first = first.replace(mContext.getString(resId), st);

			return;
		}
	}

	/**
	 * String.replace swaps every occurrence of the resource string, so each match is wrapped in
	 * the font tag; if there is no match, first stays unchanged.
	 */
	void changeColorallah(int resId) {

		String st = "<font color='#EE0000'>" + mContext.getString(resId)
				+ "</font>";
		if (first.contains(mContext.getString(resId))) {
			first = first.replace(mContext.getString(resId), st);

			return;
		}
	}

	/**
	 * A null convertView is inflated from the layout for the current mode; a view passed in is
	 * reused without checking which layout it came from.
	 */
	public View getView(int pos, View convertView, ViewGroup parent) {

		AppInfo entry = mListAppInfo.get(pos);

		if (Setting.chbT) {

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.row,
						null);
				
				
			}
			
		
			// Cleared first so that a row with a null main text shows blank, not the previous
			// row's text.
			first = "";
			
			
			if (entry.getAName() != null) {
				first = entry.getAName();
				changeColorallah(R.string.allah);
			}

			
			TextView tvA = convertView.findViewById(R.id.tvArabic);
			tvA.setTypeface(tf1);
			// first may now hold font tags, so it goes through Html.fromHtml rather than being set
			// as plain text.
			tvA.setText(Html.fromHtml(first));
			tvA.setTextSize(ASize);
			
			
			TextView tvP = convertView.findViewById(R.id.tvPersion);
			// The second text is set as plain text, so it gets no highlighting; its colour is
			// fixed, not taken from Setting.
			tvP.setText(entry.getPName());
			tvP.setTypeface(tf2);
			tvP.setTextSize(PSize);
			tvP.setTextColor(Color.parseColor("#284fbc"));	
		} else {

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.one_row, null);
				
			}
			
			
			first = "";
			
			if (entry.getAName() != null) {
				first = entry.getAName();
				changeColorallah(R.string.allah);
			}

			TextView tvA = convertView.findViewById(R.id.tvOneRow);
			tvA.setTextSize(ASize);
			tvA.setTypeface(tf1);
			tvA.setText(Html.fromHtml(first));
		
		}
		
		return convertView;
		
	}

}
