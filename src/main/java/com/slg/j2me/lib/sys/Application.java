package com.slg.j2me.lib.sys;

import com.slg.j2me.game.GameApp;

import javax.microedition.midlet.MIDlet;

import unnamed.MainMenuCanvas;

/**
 * Application-wide services: the running MIDlet, the frame clock and image memory.
 */
public final class Application {

    public static MIDlet midlet;
    /** Length of the last frame in milliseconds. */
    public static int frameMillis;
    /** Length of the last frame in seconds, 16.16 fixed point. */
    public static int frameDelta;

    /** Frees the menu images (the canvas's releaseResources). */
    public static void freeImages() {
        MainMenuCanvas.instance.releaseResources();
    }

    /** Loads the menu images again (the canvas's reloadResources). */
    public static void reloadImages() {
        MainMenuCanvas.instance.reloadResources();
    }

    public static void yieldCpu() {
        Thread.yield();
    }

    public static void gc() {
        System.gc();
    }

    /** Keeps the settings record, then ends the MIDlet. */
    public static void quit() {
        GameApp.saveSettings();
        ((GameApp) midlet).exit();
    }

    public static void reportError(final int code) {
        System.out.println("Error " + code);
    }
}
