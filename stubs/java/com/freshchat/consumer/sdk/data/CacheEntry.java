/*
 * Stand-in for the Freshchat SDK's CacheEntry (the chat service can't be had here). MessageAdapter
 * only declares a cache of these and never fills it, so the entry holds nothing.
 */
package com.freshchat.consumer.sdk.data;

public class CacheEntry {
}
