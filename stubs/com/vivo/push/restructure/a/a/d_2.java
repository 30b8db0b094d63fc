// Stand-in for a vivo push SDK internal named by com/vivo/push/restructure/a_2.java (the SDK is not on the class path): just enough for that file to compile.
package com.vivo.push.restructure.a.a;

public class d_2 {
}
