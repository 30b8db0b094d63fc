// Stand-in for a vivo push SDK internal named by com/vivo/push/restructure/a_2.java (the SDK is not on the class path): just enough for that file to compile.
package com.vivo.push.restructure.c;

import com.vivo.push.restructure.b.d_2;

public class b_2 implements a_2 {
    public b_2(d_2 rely) {
    }
}
