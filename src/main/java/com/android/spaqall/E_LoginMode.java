/*
 * Declares seven login mode constants, from Normal first to User last.
 */
package com.android.spaqall;

enum E_LoginMode {
    Normal, EAP_on, EAP_off, QNC_on, QNC_off, OR, User
}
