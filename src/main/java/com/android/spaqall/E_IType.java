/*
 * Declares five type constants whose ordinals follow the listed order.
 */
package com.android.spaqall;

enum E_IType {
    psy, law, HR, insur, health
}
