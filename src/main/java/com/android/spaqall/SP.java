/*
 * Holds the SharedPreferences key names that SpaQall.LoginFinish reads and writes through All.sp.
 */
package com.android.spaqall;

public class SP {

    static String email = "email", password = "password", introduction = "introduction";
}
