/*
 * Holds one lazily created a_2 instance and the objects it builds from an Android Context.
 * a(Context) must run before the getters return anything but null; it stores the context and
 * creates the dependents in order, since b is built from d and g from f and e(). Its synchronized
 * methods share the instance's monitor, so the nested e() call inside a(Context) simply re-enters
 * it.
 */
package com.vivo.push.restructure;

import android.content.Context;

import com.vivo.push.k_2;
import com.vivo.push.restructure.a.a.d_2;
import com.vivo.push.restructure.b.b_2;
import com.vivo.push.restructure.b.f_2;
import com.vivo.push.util.z;

public final class a_2 {
    private Context a;
    private com.vivo.push.restructure.c.a_2 b;
    private d_2 c;
    private com.vivo.push.restructure.b.a_2 d;
    private b_2 e;
    private com.vivo.push.c.a_2 f;
    private k_2 g;

    public static a_2 a() {
        return a_3.a;
    }

    /**
     * Holder class: its field is created the first time a() touches it.
     */
    private static final class a_3 {
        static a_2 a = new a_2();
    }

    public final synchronized Context b() {
        return a;
    }

    public final com.vivo.push.restructure.c.a_2 c() {
        return b;
    }

    public final d_2 d() {
        return c;
    }

    public final synchronized com.vivo.push.restructure.b.a_2 e() {
        return d;
    }

    public final b_2 f() {
        return e;
    }

    public final com.vivo.push.c.a_2 g() {
        return f;
    }

    public final k_2 h() {
        return g;
    }

    private a_2() {
    }

    /**
     * A null context returns at once, leaving any earlier context and objects in place.
     */
    public final synchronized void a(Context context) {
        if (context == null) {
            return;
        }
        if (context != null) {
            a = context;
        }

        z contextUtil = new z(context);

        // Must come first: the next line casts d to build b, and g reads d through e().
        d = new com.vivo.push.restructure.b.d_2(contextUtil);
        b = new com.vivo.push.restructure.c.b_2((com.vivo.push.restructure.b.d_2) d);
        c = new d_2();
        e = new f_2();
        f = new com.vivo.push.c.a_2(context);
        g = new com.vivo.push.z(f, e());
    }
}
