/*
 * Exposes one FTDI D2XX USB serial device and one picked binary file to native code through static
 * methods and static fields that every instance shares. The constructor must run first, because it
 * stores the context and activity and obtains the D2xxManager that the other methods use.
 * isFTDI232RDevicePlugged opens the device and configureFTDI232RDevice sets up its port; the read,
 * write and queue methods return 0 until the device is open. For the file, OpenFileManager asks
 * the activity to show a picker, and the activity's result handler calls setBinaryData and then
 * sendSignalToQtApp. Native code then reads the bytes one by one through getBinaryData.
 */
package org.qtproject.example.jnimessenger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.io.InputStream;

import org.qtproject.example.myactivity.MyActivity;

public class  JniMessenger{

    public static boolean isDeviceOpened=false;
    public static boolean isDeviceConfigured=false;
    public static D2xxManager ftD2xx;
    public static Context context;
    public static MyActivity myactivity;
     public final static  int FT_DEVICE_X_SERIES=9;

    static FT_Device ftDev ;
    static  int DevCount=0;
    static final byte XON = 17;        /* Resume transmission */
        static final byte XOFF = 19;        /* Pause transmission */

    public JniMessenger() {
    }

    /**
     * Opens only the device at index 0 and keeps it only if its type equals FT_DEVICE_X_SERIES
     * (9); any other type is closed again and false is returned. Once a device is open, later
     * calls return true without querying the device list.
     */
    public static boolean isFTDI232RDevicePlugged (){

        if (!isDeviceOpened) {
            if (ftD2xx.createDeviceInfoList(context) > 0) {
	      ftDev = ftD2xx.openByIndex(context, 0);

                if (ftDev != null && ftDev.isOpen()) {
                    D2xxManager.FtDeviceInfoListNode deviceInfo = ftDev.getDeviceInfo();
	      if(deviceInfo.type==FT_DEVICE_X_SERIES){
                        ftDev.resetDevice();
                    	isDeviceOpened = true;
	        return true;
                  }
	      else
		     ftDev.close();
                }
	        }
        }
        else
	    return true;
        return false;
    } // end of isFTDI232RDevicePlugged

    /**
     * Needs a device already opened by isFTDI232RDevicePlugged, because it uses ftDev directly.
     * Returns true only on the first successful configuration, and false after that until
     * closeFTDI232RDevice clears the flag.
     */
    public static boolean configureFTDI232RDevice() {


        if (ftDev.isOpen() && !isDeviceConfigured) {

            // configure our port
            // reset to UART mode for 232 devices
            ftDev.setBitMode((byte) 0, D2xxManager.FT_BITMODE_RESET);

            ftDev.setBaudRate(115200);
            ftDev.setDataCharacteristics((byte) D2xxManager.FT_DATA_BITS_8, (byte) D2xxManager.FT_STOP_BITS_1, (byte) D2xxManager.FT_PARITY_EVEN);
            ftDev.setFlowControl((short) D2xxManager.FT_FLOW_NONE, XON, XOFF);
            ftDev.setRts();

            isDeviceConfigured = true;
            return true;
        }
        return false;
    } // end of configureFTDI232RDevice

    public static void closeFTDI232RDevice() {
        if (ftDev != null) {
            ftDev.close();
            // Clearing both flags lets isFTDI232RDevicePlugged reopen the device and
            // configureFTDI232RDevice run again.
            ftDev = null;
            isDeviceOpened = false;
            isDeviceConfigured = false;
        }
    } // end of closeFTDI232RDevice
    public static void setRTSFTDI232RDevice(){
        if(isDeviceConfigured) {
            ftDev.clrRts();
        }
    }
    public static void clearRTSFTDI232RDevice(){
        if(isDeviceConfigured) {
            ftDev.setRts();
        }
    }
    // handling data here
    public static int FTDISendData (byte[] sData,int sBufferLen, boolean ReturnImmediately){
        // Checks only the opened flag, so a write can go out before the port has been configured.
        if(isDeviceOpened) {
            return ftDev.write(sData, sBufferLen, ReturnImmediately);
        }else{
            return 0;
        }
    }
    public static int FTDIReceiveData (byte[] rData, int maxBytesToRead){
        if(isDeviceOpened) {
            return ftDev.read(rData, maxBytesToRead);
        }else{
            return 0;
        }
    }
    public static int FTDIGetRxBufferValue (){
        int result=0;

        if(isDeviceOpened) {
            result=(int)ftDev.getQueueStatus();
        }
        return result;
    }
    // open file
    public static void OpenFileManager(){
        myactivity.OpenFileManager();
    }
    /**
     * binaryData can be longer than binaryFileSize after it grows; only indexes below
     * binaryFileSize hold file bytes.
     */
    public static int binaryData[];
    public static int binaryFileSize=0;
    public static boolean _binaryFileLoaded = false;
    /**
     * Copies the file byte by byte into ints from 0 to 255. The loaded flag is set only if at
     * least one byte is read. On an exception it is logged and nothing is loaded.
     */
    public void setBinaryData(Intent data){
        Uri u = data.getData();
        _binaryFileLoaded = false;
        try {
            ParcelFileDescriptor inputfile = context.getContentResolver().openFileDescriptor(u ,"r");
            // getStatSize gives -1 when the size is unknown, which the Math.max below turns into
            // an empty array.
            binaryFileSize = (int)inputfile.getStatSize();
            inputfile.close();

            InputStream in = context.getContentResolver().openInputStream(u);
            int ci;
            binaryData = new int[Math.max(binaryFileSize, 0)];
            int i_loop=0;
            do{
			ci = in.read();
			if(ci!=-1){
			    // Grows the array to twice its length plus one when the stated size was too small.
			    // For example, starting from length 0, it grows to 1, then 3, then 7.
			    if(i_loop==binaryData.length) binaryData = java.util.Arrays.copyOf(binaryData, i_loop*2+1);
			    binaryData[i_loop]=ci;
                        i_loop++;
		}
		}while(ci!=-1);
		// Replaces the stated size with the number of bytes actually read.
		binaryFileSize = i_loop;
		if(i_loop>0)
		{
                _binaryFileLoaded = true;
		}
		in.close();

        } catch (Exception e) {
            Log.e("Hyliass","Error "+e);
            binaryFileSize = 0;
        }
    }
    /**
     * Returns 0 for any index while no file is loaded. A loaded index must be below the length of
     * binaryData.
     */
    public static int getBinaryData(int dataIndex){
        int ci=0x0;
        if(_binaryFileLoaded){
            ci= binaryData[dataIndex];
        }
        return ci;
    }
    /**
     * Writes to shared static fields, so each new instance resets the flags and replaces the
     * context and activity for all callers.
     */
    public JniMessenger (Context cntx,MyActivity myact){
        isDeviceOpened=false;
        isDeviceConfigured=false;
        this.myactivity =myact;
        this.context=cntx;
        _binaryFileLoaded=false;
        binaryFileSize=0;
        try
        {
            ftD2xx = D2xxManager.getInstance(context);
        }
        catch (D2xxManager.D2xxException ex)
        {
            Log.e("FTDI_HT","getInstance fail!!");
        }
    } // end of JniMessenger constructor

    // send signal to mediator
    public void sendSignalToQtApp(){
        // Reports whatever the flag and size currently hold, including values left from an earlier
        // load.
        binaryFileLoaded(_binaryFileLoaded,binaryFileSize);
    }
    private static native void binaryFileLoaded(boolean fileLoaded,int fileSize);


}
