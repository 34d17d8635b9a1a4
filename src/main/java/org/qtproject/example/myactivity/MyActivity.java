/*
 * Hosts the Qt app. It creates a JniMessenger bound to itself, opens a system picker for
 * octet-stream content, and passes the picked file to the messenger. After any activity result it
 * signals native code.
 */
package org.qtproject.example.myactivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.qtproject.example.jnimessenger.JniMessenger;
import org.qtproject.qt5.android.bindings.QtActivity;

public class MyActivity extends QtActivity {
    public  Context global_context;
    JniMessenger jni_m;
    public static MyActivity s_activity=null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        s_activity=this;
        super.onCreate(savedInstanceState);
        global_context = this;
        jni_m=new JniMessenger(this,this);
    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
        s_activity = null;
    }
    // open file menu
    public void OpenFileManager()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/octet-stream");
        try{
            // Request code 0 is the one onActivityResult checks for. If no picker exists, nothing
            // happens, so no result arrives and no signal is sent.
            startActivityForResult(Intent.createChooser(intent, "Please select a file"), 0);
        }
        catch (ActivityNotFoundException ex)
        {

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled pick or any other request code skips loading, yet the signal below is still
        // sent with the previous state.
        if((requestCode==0) && (resultCode==RESULT_OK)) {
            jni_m.setBinaryData(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        jni_m.sendSignalToQtApp();
    }
}
