// Stand-in for a class of the app's build of @react-native-community/netinfo (its name is obfuscated and upstream has no such class): keeps the flag the app sets once the user agrees to the protocol.
package com.reactnativecommunity.netinfo;

public class g_2 {

    private static boolean flag;

    public static void b(boolean value) {
        flag = value;
    }
}
