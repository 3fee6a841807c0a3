package com.sollario.parent.util;

/**
 * Presence state of a roster entry, from offline to free for chat. The names of all but offline
 * are those of Smack's Presence.Mode; the ordinal is what the roster table stores.
 */
public enum StatusMode {
	offline, dnd, xa, away, available, chat
}
