package compat;

import android.app.Activity;

/** Stand-in (stubs/) for appcompat's activity base. */
public class CompatActivity extends Activity {
}
