package com.ralvanix.dpwork.event;

/**
 * Empty EventBus event: gives every screen and dialog a subscriber method to register with.
 */
public class NullEvent {
}
