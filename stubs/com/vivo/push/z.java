// Stand-in for a vivo push SDK internal named by com/vivo/push/restructure/a_2.java (the SDK is not on the class path): just enough for that file to compile.
package com.vivo.push;

public class z implements k_2 {
    public z(com.vivo.push.c.a_2 config, com.vivo.push.restructure.b.a_2 rely) {
    }
}
