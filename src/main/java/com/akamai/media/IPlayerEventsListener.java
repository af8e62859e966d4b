package com.akamai.media;

/**
 * Receives the player's numbered events; returning false stops the player's handling of it.
 */
public interface IPlayerEventsListener {
	public boolean onPlayerEvent(int eventType);

	/**
	 * Follows the same return rule as onPlayerEvent, for events that carry two numbers.
	 */
	public boolean onPlayerExtendedEvent(int eventType, int arg1, int arg2);
}
