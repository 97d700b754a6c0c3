package com;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The start: Unity's calls (init, afterinit, login) on the started activity; prints what Unity got and what shows. */
public class UnityHostExample extends AppTest {
    static {
        // Prints every log line, including what Unity receives, to standard output.
        ShadowLog.stream = System.out;
    }

    @Test
    public void run() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        initSdk();
        sdk.afterinit("");
        sdk.login();
        System.out.println("Unity received: " + logs("Unity"));
        // Assumes the first login screen holds only TextViews.
        ViewGroup screen = (ViewGroup) screen();
        for (int i = 0; i < screen.getChildCount(); i++) {
            System.out.println("On screen: " + ((TextView) screen.getChildAt(i)).getText());
        }
    }
}
