/*
 * Holds one list row's texts: a main text and a second text, which the one-argument constructor
 * leaves null and only two-row display shows.
 */
package com.telbera.nodbeh;

public class AppInfo {
	private String mAname;
	private String mPname;

	public AppInfo(String aName, String pName) {
		this.mAname = aName;
		this.mPname = pName;
	}

	public AppInfo(String name) {
		this.mAname = name;

	}

	public void setAname(String name) {
		this.mAname = name;
	}

	public String getAName() {
		return mAname;
	}

	public void setPname(String name) {
		this.mPname = name;
	}

	public String getPName() {
		return mPname;
	}
}
