package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

/** Stand-in for the Unity player: logs the messages to the game's scripts. */
public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context aContext) { super(aContext); }

    /**
     * Only logs; Unity would invoke the named method on the named GameObject.
     */
    public static void UnitySendMessage(String aObject, String aMethod, String aMessage) {
        Log.d("Unity", aObject + "." + aMethod + "(" + aMessage + ")");
    }

    public void quit() {}
    public void pause() {}
    public void resume() {}
    public void configurationChanged(Configuration aNewConfig) {}
    public void windowFocusChanged(boolean aHasFocus) {}
    public boolean injectEvent(InputEvent aEvent) { return false; }
}
