/*
 * Stand-in for the Xiaomi game centre SDK's game types.
 */
package com.xiaomi.gamecenter.sdk.entry;

public enum MiGameType {
	offline
}
