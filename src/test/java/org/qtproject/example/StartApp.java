/*
 * Runs the whole app by hand: Robolectric starts MyActivity, and one test then calls JniMessenger
 * in the order the Qt side does and prints each result. The device calls come first, with the plug
 * check ahead of configuring, RTS and data. Next the file manager is opened and answered with a
 * cancel or with the -Dfile path. Last, the loaded bytes are printed, the device is closed and the
 * activity is destroyed.
 */
package org.qtproject.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.example.jnimessenger.JniMessenger;
import org.qtproject.example.myactivity.MyActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app: Robolectric launches MyActivity, and this class plays the Qt side, calling
 * JniMessenger as the Qt app does. Run: mvn -q test -Dtest=StartApp -Dsend=TEXT [-Dfile=PATH]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        ActivityController<MyActivity> app = Robolectric.buildActivity(MyActivity.class).setup();
        System.out.println("isFTDI232RDevicePlugged " + JniMessenger.isFTDI232RDevicePlugged());
        System.out.println("configureFTDI232RDevice " + JniMessenger.configureFTDI232RDevice());
        JniMessenger.setRTSFTDI232RDevice();
        System.out.println("setRTSFTDI232RDevice done");
        JniMessenger.clearRTSFTDI232RDevice();
        System.out.println("clearRTSFTDI232RDevice done");
        // The text is encoded as UTF-8, so the length passed is a byte count rather than a
        // character count; with no -Dsend the text is hello.
        byte[] sent = System.getProperty("send", "hello").getBytes(StandardCharsets.UTF_8);
        System.out.println("FTDISendData " + JniMessenger.FTDISendData(sent, sent.length, true));
        int waiting = JniMessenger.FTDIGetRxBufferValue();
        System.out.println("FTDIGetRxBufferValue " + waiting);
        // The array is sized from the waiting count, so the read cannot overrun it. With no open
        // device both counts are 0 and an empty string prints.
        byte[] received = new byte[waiting];
        int n = JniMessenger.FTDIReceiveData(received, waiting);
        System.out.println("FTDIReceiveData " + n + " " + new String(received, 0, n, StandardCharsets.UTF_8));

        JniMessenger.OpenFileManager();
        // This is the chooser that OpenFileManager started, and the result must answer this very
        // intent to reach the activity.
        Intent chooser = shadowOf(app.get()).getNextStartedActivity();
        String file = System.getProperty("file");
        if (file == null) {
            shadowOf(app.get()).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        } else {
            // The path is made absolute so that a relative -Dfile path still gives a full file
            // URI.
            Intent picked = new Intent().setData(Uri.fromFile(new File(file).getAbsoluteFile()));
            shadowOf(app.get()).receiveResult(chooser, Activity.RESULT_OK, picked);
        }
        System.out.println("binaryFileSize " + JniMessenger.binaryFileSize);
        for (int i = 0; i < JniMessenger.binaryFileSize; i++) {
            System.out.println("getBinaryData " + i + " " + JniMessenger.getBinaryData(i));
        }
        JniMessenger.closeFTDI232RDevice();
        System.out.println("closeFTDI232RDevice done");
        app.destroy();
    }
}
