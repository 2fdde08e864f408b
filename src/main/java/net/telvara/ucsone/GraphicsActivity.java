package net.telvara.ucsone;

import android.app.Activity;

/**
 * Base class of the app's activities.
 */
public class GraphicsActivity extends Activity {
}
