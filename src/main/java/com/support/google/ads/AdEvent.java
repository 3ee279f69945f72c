package com.support.google.ads;

/**
 * Commands of the SDK's event bus for house ads, beside the show (1) and click (2) commands that
 * ad units send.
 */
public class AdEvent {
	public static final int EVENT = 10;
	public static final int MORE_GAME = 11;

	/**
	 * type is EVENT or MORE_GAME. Both fields are fixed once the event is built.
	 */
	public final int type;
	public final int appId;

	public AdEvent(int type, int appId) {
		this.type = type;
		this.appId = appId;
	}
}
