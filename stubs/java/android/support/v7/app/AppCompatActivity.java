/*
 * Stand-in for the Android support library's AppCompatActivity (support-appcompat-v7), which
 * can't be built here: its dependencies are not served. The app only needs a plain Activity.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
