/*
 * Stand-in for the Xiaomi game centre SDK's signed-in account; the game reads nothing of it.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
}
