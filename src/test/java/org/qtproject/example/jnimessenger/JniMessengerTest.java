/*
 * Checks JniMessenger's static bridge under Robolectric against the FTDI and Qt stubs. Each test
 * starts a fresh MyActivity, which sets MyActivity.s_activity and JniMessenger.ftD2xx. The device
 * tests call isFTDI232RDevicePlugged first to open the stub's first attached device, then read
 * that device's public fields to see what JniMessenger set. JniMessenger's state and
 * D2xxManager.attached are static and outlive a test, so restore closes the device and puts back
 * one fresh X-series device, and no test sees another's flags or list changes. The file tests
 * drive the chooser through the shadow activity and answer it with temp files.
 */
package org.qtproject.example.jnimessenger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.example.myactivity.MyActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class JniMessengerTest {
    ActivityController<MyActivity> app;
    /**
     * JUnit builds a new instance for each test, so this runs after the previous test's restore
     * and takes the device it put back.
     */
    FT_Device dev = D2xxManager.attached.get(0);

    @Before
    public void start() {
        app = Robolectric.buildActivity(MyActivity.class).setup();
    }

    @After
    public void restore() {
        // Closing first clears JniMessenger's open and configured flags, so the next test's plug
        // check searches the list again.
        JniMessenger.closeFTDI232RDevice();
        D2xxManager.attached.clear();
        D2xxManager.attached.add(new FT_Device(JniMessenger.FT_DEVICE_X_SERIES));
    }

    @Test
    public void startSetsTheActivityAndDestroyClearsIt() {
        assertSame(app.get(), MyActivity.s_activity);
        assertNotNull(JniMessenger.ftD2xx);
        app.destroy();
        assertNull(MyActivity.s_activity);
    }

    @Test
    public void findOpensAndResetsAnXSeriesDeviceOnce() {
        // A byte is queued here so that the reset done on open shows as an empty queue.
        dev.write(new byte[] {1}, 1, true);
        assertTrue(JniMessenger.isFTDI232RDevicePlugged());
        assertTrue(dev.isOpen());
        assertEquals(0, dev.getQueueStatus());
        // The list is now empty and the call still succeeds, so an already opened device is kept
        // and not looked up again.
        D2xxManager.attached.clear();
        assertTrue(JniMessenger.isFTDI232RDevicePlugged());
    }

    @Test
    public void findClosesOtherTypesAndFailsWithNoOpenableDevice() {
        // A device of another type is opened, then closed again, and is reported as not plugged.
        D2xxManager.attached.set(0, dev = new FT_Device(5));
        assertFalse(JniMessenger.isFTDI232RDevicePlugged());
        assertFalse(dev.isOpen());
        // A null entry stands for a device that cannot be opened, and an empty list leaves nothing
        // to try.
        D2xxManager.attached.set(0, null);
        assertFalse(JniMessenger.isFTDI232RDevicePlugged());
        D2xxManager.attached.clear();
        assertFalse(JniMessenger.isFTDI232RDevicePlugged());
    }

    @Test
    public void configureAppliesTheSettingsOnce() {
        assertTrue(JniMessenger.isFTDI232RDevicePlugged());
        assertTrue(JniMessenger.configureFTDI232RDevice());
        // The fields read, in order, are bit mode, baud rate, data bits, stop bits, parity, flow
        // control and RTS, as set from the D2xxManager constants.
        assertEquals("0 115200 8 1 2 0 true", dev.bitMode + " " + dev.baudRate + " " + dev.dataBits
                + " " + dev.stopBits + " " + dev.parity + " " + dev.flowControl + " " + dev.rts);
        // A second configure returns false because the port is already configured.
        assertFalse(JniMessenger.configureFTDI232RDevice());
    }

    @Test
    public void rtsChangesOnlyOnAConfiguredPort() {
        JniMessenger.isFTDI232RDevicePlugged();
        // Before configuring, clear leaves RTS false. Configure then sets RTS true, and after it
        // set gives false and clear gives true.
        JniMessenger.clearRTSFTDI232RDevice();
        assertFalse(dev.rts);
        JniMessenger.configureFTDI232RDevice();
        JniMessenger.setRTSFTDI232RDevice();
        assertFalse(dev.rts);
        JniMessenger.clearRTSFTDI232RDevice();
        assertTrue(dev.rts);
    }

    @Test
    public void sentBytesWaitAndComeBack() {
        JniMessenger.isFTDI232RDevicePlugged();
        byte[] sent = {1, -2, 3}, got = new byte[3];
        assertEquals(3, JniMessenger.FTDISendData(sent, 3, true));
        assertEquals(3, JniMessenger.FTDIGetRxBufferValue());
        // Each read takes the oldest bytes and copies them from index 0. So {1,-2} is read first,
        // then {3} overwrites got[0], while got[2] keeps its 0, giving {3,-2,0}.
        assertEquals(2, JniMessenger.FTDIReceiveData(got, 2));
        assertEquals(1, JniMessenger.FTDIGetRxBufferValue());
        // Asking for 3 bytes with 1 waiting returns 1 at once.
        assertEquals(1, JniMessenger.FTDIReceiveData(got, 3));
        assertArrayEquals(new byte[] {3, -2, 0}, got);
    }

    @Test
    public void sendReceiveAndWaitingGiveZeroWithNoOpenDevice() {
        // No plug check has run, so no device is open and each call returns 0.
        byte[] data = {1};
        assertEquals(0, JniMessenger.FTDISendData(data, 1, true));
        assertEquals(0, JniMessenger.FTDIGetRxBufferValue());
        assertEquals(0, JniMessenger.FTDIReceiveData(data, 1));
    }

    @Test
    public void closeClosesTheDeviceAndClearsBothFlags() {
        JniMessenger.isFTDI232RDevicePlugged();
        JniMessenger.configureFTDI232RDevice();
        JniMessenger.closeFTDI232RDevice();
        assertFalse(dev.isOpen() || JniMessenger.isDeviceOpened || JniMessenger.isDeviceConfigured);
    }

    File file(byte[] content) throws Exception {
        // Makes a temp file holding exactly the given bytes; it is not deleted here.
        return Files.write(File.createTempFile("pick", null).toPath(), content).toFile();
    }

    /** Opens the file manager, checks what it asks for and answers it with the file. */
    void pick(int result, File file) throws Exception {
        JniMessenger.OpenFileManager();
        ShadowActivity.IntentForResult chooser = shadowOf(app.get()).getNextStartedActivityForResult();
        // The chooser wraps the real request in EXTRA_INTENT; the check expects request code 0 and
        // the request's action and MIME type.
        Intent asked = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("0 " + Intent.ACTION_GET_CONTENT + " application/octet-stream",
                chooser.requestCode + " " + asked.getAction() + " " + asked.getType());
        // The reply always carries the file, even with a cancel result, so a cancelled pick must
        // still load nothing.
        shadowOf(app.get()).receiveResult(chooser.intent, result, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void pickedFileIsLoadedByteByByte() throws Exception {
        // Before any pick, index 0 reads 0.
        assertEquals(0, JniMessenger.getBinaryData(0));
        pick(Activity.RESULT_OK, file(new byte[] {7, (byte) 200, 0}));
        // The byte (byte) 200 comes back as 200, so getBinaryData returns bytes as unsigned
        // values.
        assertEquals("3 7 200 0", JniMessenger.binaryFileSize + " " + JniMessenger.getBinaryData(0) + " "
                + JniMessenger.getBinaryData(1) + " " + JniMessenger.getBinaryData(2));
        File grown = file(new byte[] {1});
        // The resolver gives two bytes for this URI while the file on disk holds one, so a size of
        // 2 shows the load reads through the content resolver.
        shadowOf(app.get().getContentResolver())
                .registerInputStream(Uri.fromFile(grown), new ByteArrayInputStream(new byte[] {4, 5}));
        pick(Activity.RESULT_OK, grown);
        assertEquals("2 5", JniMessenger.binaryFileSize + " " + JniMessenger.getBinaryData(1));
    }

    @Test
    public void cancelledPickOrEmptyOrFailedFileLoadsNothing() throws Exception {
        File file = file(new byte[] {7});
        pick(Activity.RESULT_CANCELED, file);
        assertFalse(JniMessenger._binaryFileLoaded);
        // An empty file counts as not loaded.
        pick(Activity.RESULT_OK, file(new byte[0]));
        assertFalse(JniMessenger._binaryFileLoaded);
        pick(Activity.RESULT_OK, file);
        // The file loads once, then is deleted and picked again; the failed read resets both the
        // flag and the size to 0.
        file.delete();
        pick(Activity.RESULT_OK, file);
        assertFalse(JniMessenger._binaryFileLoaded || JniMessenger.binaryFileSize != 0);
    }
}
