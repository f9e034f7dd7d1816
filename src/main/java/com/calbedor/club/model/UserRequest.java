package com.calbedor.club.model;

/**
 * The push settings of this device: push on (0) or off, system messages allowed (0), and the daily
 * window as hour numbers such as 800 for 8:00 and 2300 for 23:00.
 */
public class UserRequest {

	private int pushSwitch, allowSystem, startTime, endTime;

	public int getPushSwitch() {
		return pushSwitch;
	}

	public void setPushSwitch(int pushSwitch) {
		this.pushSwitch = pushSwitch;
	}

	public int getAllowSystem() {
		return allowSystem;
	}

	public void setAllowSystem(int allowSystem) {
		this.allowSystem = allowSystem;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
}
