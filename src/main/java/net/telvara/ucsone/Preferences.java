/*
 * Reads the address, user id and password from the app's default SharedPreferences into public
 * fields; call load before reading them, and any key not stored leaves null.
 */
package net.telvara.ucsone;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
	Context ctx;
	public String ucs_adr;
	public String ucs_uid;
	public String ucs_pwd;
	
	Preferences(Context context) {
		ctx = context;
	}
	
	public void load() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		ucs_adr = prefs.getString("ucs_adr", null);
		ucs_uid = prefs.getString("ucs_uid", null);
		ucs_pwd = prefs.getString("ucs_pwd", null);
	}
}
