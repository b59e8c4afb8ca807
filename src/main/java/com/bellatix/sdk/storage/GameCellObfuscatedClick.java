package com.bellatix.sdk.storage;

/**
 * Empty marker posted when a hidden (obfuscated) tip cell is tapped.
 */
public class GameCellObfuscatedClick {
}
