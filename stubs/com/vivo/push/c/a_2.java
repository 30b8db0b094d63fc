// Stand-in for a vivo push SDK internal named by com/vivo/push/restructure/a_2.java (the SDK is not on the class path): just enough for that file to compile.
package com.vivo.push.c;

import android.content.Context;

public class a_2 {
    public a_2(Context context) {
    }
}
