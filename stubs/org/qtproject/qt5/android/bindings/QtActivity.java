/*
 * Stand-in for Qt's host activity, which no registry serves: like Qt's loader, it loads the Qt
 * side's native library (here the stand-in built from stubs/qtside.c) when the activity starts.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.os.Bundle;

public class QtActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only this library is loaded, not Qt's own.
        System.loadLibrary("cartmanager");
    }
}
