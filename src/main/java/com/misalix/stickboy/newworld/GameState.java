/*
 * Game states of a screen; the enum holds only these six constants.
 */
package com.misalix.stickboy.newworld;

public enum GameState {
    INIT_READY, RUNNING, PAUSED, REVIVING, WINNING, WON
}
