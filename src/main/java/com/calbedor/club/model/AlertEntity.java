/*
 * Holds a server alert: its sign, title, message, delay and the list of its buttons, which are
 * modelled by the BtnEntity inner class.
 */
package com.calbedor.club.model;

import java.util.ArrayList;

/**
 * A server alert shown as a dialog after its delay (in seconds), with its buttons.
 */
public class AlertEntity {

	private String sign;
	private String title;
	private String message;
	private int delayMinite;
	/**
	 * Starts empty and has no setter; callers add buttons to the returned list itself.
	 */
	private ArrayList<BtnEntity> btnList = new ArrayList<BtnEntity>();

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getDelayMinite() {
		return delayMinite;
	}

	public void setDelayMinite(int delayMinite) {
		this.delayMinite = delayMinite;
	}

	public ArrayList<BtnEntity> getBtnList() {
		return btnList;
	}

	/**
	 * A button: its text, an action ("noremind" keeps the alert from showing again), a URL to
	 * call back and a URL to open.
	 */
	public class BtnEntity {
		/**
		 * BtnEntity is an inner, non-static class, so each button can only be created through an
		 * AlertEntity instance.
		 */
		private String action;
		private String backurl;
		private String btntitle;
		private String openurl;

		public String getAction() {
			return action;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public String getBackurl() {
			return backurl;
		}

		public void setBackurl(String backurl) {
			this.backurl = backurl;
		}

		public String getBtntitle() {
			return btntitle;
		}

		public void setBtntitle(String btntitle) {
			this.btntitle = btntitle;
		}

		public String getOpenurl() {
			return openurl;
		}

		public void setOpenurl(String openurl) {
			this.openurl = openurl;
		}
	}
}
