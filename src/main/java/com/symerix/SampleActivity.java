/*
 * Declares an empty Activity subclass with no behaviour of its own.
 */
package com.symerix;

import android.app.Activity;

public class SampleActivity extends Activity {

}
