/*
 * Declares two constants, follow and fan, with ordinals zero and one.
 */
package com.android.spaqall;

enum E_Social_types {
    follow, fan
}
