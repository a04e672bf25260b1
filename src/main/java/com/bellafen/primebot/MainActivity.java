/*
 * Declares no members of its own, so all its behaviour is inherited from BaseActivity.
 */
package com.bellafen.primebot;

import base.BaseActivity;

public final class MainActivity extends BaseActivity {
}
