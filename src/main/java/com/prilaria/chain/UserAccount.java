/*
 * Abstract Activity base requiring subclasses to implement a boolean result callback.
 */
package com.prilaria.chain;

import android.app.Activity;

abstract public class UserAccount extends Activity {
    abstract public void result(boolean ret);
}
