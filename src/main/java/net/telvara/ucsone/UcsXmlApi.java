package net.telvara.ucsone;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;

public class UcsXmlApi {

	/**
	 * When true, each method's dummy branch fills its outputs with fixed sample values and returns
	 * before any connection is opened.
	 */
	boolean doDummy = false;
	/**
	 * Enables the request/response log that each method prepends to the caller's logs buffer.
	 */
	boolean doLogs = false;
	/**
	 * Computed once at construction from the initial doLogs value, so later changes to doLogs do
	 * not update it.
	 */
	boolean noLogs = !doLogs;
	/**
	 * Endpoint URL, built only in ucsLogin; every other method opens its connection from this
	 * field, so they depend on a prior ucsLogin call.
	 */
	URL ucs_url;        
	/**
	 * Holds whichever connection the current method is using; each method opens a fresh one,
	 * overwriting this field, and disconnects it before parsing.
	 */
	HttpURLConnection ucs_con;
	/**
	 * Session cookie parsed from the login reply and embedded verbatim in every later request;
	 * ucsLogin resets it to null before parsing.
	 */
	StringBuffer cookie;
	
	
	// escapes a value for use inside a double-quoted XML attribute
	private static String xmlAttr(Object value) {
		String s = String.valueOf(value);
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again; for example a"b& becomes a&quot;b&amp;, whereas escaping & last would
		// turn &quot; into &amp;quot;.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	
	/**
	 * Logs in with prefs.ucs_uid and prefs.ucs_pwd, stores the endpoint URL and the session
	 * cookie, and returns true only when a cookie longer than 40 characters was found in the
	 * reply.
	 */
	protected boolean ucsLogin(Preferences prefs, StringBuffer logs) {
		if (doDummy) return true;
		// ------------------ User Login
		try { ucs_url = new URL("https://"+prefs.ucs_adr+"/nuova"); } catch (MalformedURLException e) { System.out.println("UCSone: "+e.toString());  ucs_url = null; }
		// A malformed host in prefs.ucs_adr leaves ucs_url null, and login fails without any
		// network activity.
		if (ucs_url == null) return false;
			
		try { ucs_con = (HttpURLConnection) ucs_url.openConnection(); }	catch (IOException e) { System.out.println("UCSone: "+e.toString());  return false; }
		try { ucs_con.setRequestMethod("POST"); } catch (ProtocolException e) { System.out.println("UCSone: "+e.toString());  return false; }
		// The 3000 ms limit applies to establishing the connection only; no read timeout is set
		// here or in the other methods.
		ucs_con.setConnectTimeout(3000);
		ucs_con.setUseCaches(false);
		ucs_con.setDoOutput(true);
		StringBuffer req = new StringBuffer();
		req.append("<aaaLogin");
		req.append(" inName=\""+xmlAttr(prefs.ucs_uid)+"\"");
		req.append(" inPassword=\""+xmlAttr(prefs.ucs_pwd)+"\"");	
		req.append("/>");
		// Content-Length is the UTF-8 byte count, matching the bytes written below, because user
		// name or password may contain characters that take more than one byte; the other methods
		// count characters because writeBytes sends one byte per character.
		ucs_con.setRequestProperty("Content-Length", ""+req.toString().getBytes(Charset.forName("UTF-8")).length);
		StringBuffer res = new StringBuffer();

		try {
			ucs_con.connect();
			DataOutputStream wr = new DataOutputStream(ucs_con.getOutputStream());
			wr.write(req.toString().getBytes(Charset.forName("UTF-8")));
			wr.flush();
			wr.close();
		} 
		catch (IOException e) { System.out.println("UCSone: "+e.toString());  return false; } 
		catch (NullPointerException e) { System.out.println("UCSone: "+e.toString());  return false; }
		try {
			DataInputStream rd = new DataInputStream(ucs_con.getInputStream());
			// Only the first line of the reply is kept; the attribute searches below look for
			// everything in that one line.
			res.append(rd.readLine());	
			rd.close();
		}
		catch (IOException e) { System.out.println("UCSone: "+e.toString()); }
		ucs_con.disconnect();
		// The new entry goes in front of the existing log text and the result is cut to 4096
		// characters, so the oldest entries are the ones lost from the end.
		if (doLogs) {
			// the password is masked in the logged request
			String logReq = req.toString().replace(" inPassword=\""+xmlAttr(prefs.ucs_pwd)+"\"", " inPassword=\"****\"");
			StringBuffer temp = new StringBuffer();
			temp.append("UCS response: "+res.toString()+"\nUCS request: "+logReq+"\n\n");
			temp.append(logs);
			if (temp.length()>4096) temp.setLength(4096);
			logs.setLength(0);
			logs.append(temp);
		}
		cookie = null;
		// The 11 skips the ten characters of outCookie= plus the opening quote; for a reply
		// containing outCookie="abc" the substring runs from the a up to the next quote, giving
		// abc.
		int begin = res.indexOf("outCookie=") + 11;
		int end = res.indexOf("\"", begin);
		if ((begin != -1) && (end != -1))	{
			cookie = new StringBuffer(res.substring(begin, end));
		}
		// A missing or short cookie counts as a failed login even if the HTTP exchange itself
		// succeeded.
		if (cookie != null && cookie.length() > 40) return true;
		return false;
	}


	/**
	 * Ends the session named by the stored cookie and reuses ucs_url, so it needs an earlier
	 * ucsLogin.
	 */
	protected boolean ucsLogout(StringBuffer logs) {
		if (doDummy) return true;
		// ------------------ User Logout
		try { ucs_con = (HttpURLConnection)ucs_url.openConnection(); }	catch (IOException e) { System.out.println("UCSone: " + e.toString());  return false; }
		try { ucs_con.setRequestMethod("POST"); }	catch (ProtocolException e) { System.out.println("UCSone: " + e.toString());  return false; }
		ucs_con.setConnectTimeout(3000);
		ucs_con.setUseCaches(false);
		ucs_con.setDoOutput(true);
		StringBuffer req = new StringBuffer();
		req.append("<aaaLogout");
		// The cookie is inserted unescaped; if login never set it, the literal text null is sent.
		req.append(" inCookie=\"" + cookie + "\"");
		req.append("/>");
		ucs_con.setRequestProperty("Content-Length", "" + req.length());
		StringBuffer res = new StringBuffer();
		try {
			ucs_con.connect();
			DataOutputStream wr = new DataOutputStream(ucs_con.getOutputStream());
			wr.writeBytes(req.toString());
			wr.flush();
			wr.close();
		} 
		catch (IOException e) { System.out.println("UCSone: "+e.toString());  return false; }
		try { 
			DataInputStream rd = new DataInputStream(ucs_con.getInputStream()); 
			res.append(rd.readLine());
			rd.close(); 
		}
		catch (IOException e) { System.out.println("UCSone: "+e.toString()); }
		ucs_con.disconnect();
		if (doLogs) {
			StringBuffer temp = new StringBuffer();
			temp.append("UCS response: "+res.toString()+"\nUCS request: "+req.toString()+"\n\n");
			temp.append(logs);
			if (temp.length()>4096) temp.setLength(4096);
			logs.setLength(0);
			logs.append(temp);
		}

		// Returns true whenever the request was written, without checking what the reply says.
		return true;
	}


	/**
	 * Reads the model of fabric interconnect fi (1 for A, 2 for B) or of one of its slots into
	 * model, returning true only when a non-empty model was parsed.
	 */
	protected boolean ucsGetFabInt(Preferences prefs, StringBuffer logs, int fi, int slot, StringBuffer model) {
		if (doDummy) {
			// In dummy mode slot 0 yields a fixed model and any positive slot fails; a negative
			// slot is not handled here and goes on to the real request.
			if (slot == 0) { model.setLength(0);  model.append("N20-S6100");  return true; }
			if (slot > 0) return false;
		}
		// Index 0 is left null so that fi values 1 and 2 map directly to the letters A and B.
		String[] FI = new String[3];
		FI[1] = "A";
		FI[2] = "B";
		// ------------------ Fabric Interconnnect
		try { ucs_con = (HttpURLConnection) ucs_url.openConnection(); }	catch (IOException e) { System.out.println("UCSone: "+e.toString());  return false; }
		try { ucs_con.setRequestMethod("POST"); }	catch (ProtocolException e) { System.out.println("UCSone: "+e.toString());  return false; }
		ucs_con.setConnectTimeout(3000);
		ucs_con.setUseCaches(false);
		ucs_con.setDoOutput(true);
		StringBuffer req = new StringBuffer();
		req.append("<configResolveDn");
		req.append(" cookie=\""+cookie+"\"");
		req.append(" inHierarchical=\"false\"");
		// Slot 0 addresses the switch itself; other slots are addressed one higher, so fi=2,
		// slot=1 gives dn sys/switch-B/slot-2.
		if (slot == 0) req.append(" dn=\"sys/switch-"+FI[fi]+"\"");
		else req.append(" dn=\"sys/switch-"+FI[fi]+"/slot-"+(slot+1)+"\"");
		req.append("/>");
		ucs_con.setRequestProperty("Content-Length", ""+req.length());
		StringBuffer res = new StringBuffer();
		try {
			ucs_con.connect();
			DataOutputStream wr = new DataOutputStream(ucs_con.getOutputStream());
			wr.writeBytes(req.toString());
			wr.flush();
			wr.close();
		} 
		catch (IOException e) { System.out.println("UCSone: "+e.toString());  return false; }
		try { 
			DataInputStream rd = new DataInputStream(ucs_con.getInputStream()); 
			res.append(rd.readLine());
			rd.close(); 
		}
		catch (IOException e) { System.out.println("UCSone: "+e.toString()); }
		ucs_con.disconnect();
		if (doLogs) {
			StringBuffer temp = new StringBuffer();
			temp.append("UCS response: "+res.toString()+"\nUCS request: "+req.toString()+"\n\n");
			temp.append(logs);
			if (temp.length()>4096) temp.setLength(4096);
			logs.setLength(0);
			logs.append(temp);
		}
		// The model buffer is cleared first, so a failed lookup leaves it empty rather than
		// holding an earlier value.
		model.setLength(0);
		// The attribute is only searched when its name appears past the first character; the 7
		// skips model= and the opening quote.
		if (res.indexOf("model=") > 0) {
			int begin = res.indexOf( "model=") + 7;
			int end = res.indexOf("\"", begin);
			if ((begin != -1) && (end != -1)) model.append(res.substring(begin, end));
		}
		if (model.length() > 0) return true;
		return false;
	}


	/**
	 * Reads the model of the chassis with the given number into model and returns true only when a
	 * non-empty model was parsed.
	 */
	protected boolean ucsGetChassis(Preferences prefs, StringBuffer logs, int chassis, StringBuffer model) {
		if (doDummy) {
			// Chassis numbers up to 2 (including zero and negatives) get a fixed model in dummy
			// mode; higher numbers fail.
			if (chassis <= 2) { model.setLength(0);  model.append("N20-5508");  return true; }
			if (chassis > 0) return false;
		}
		// ------------------ Chassis
		try { ucs_con = (HttpURLConnection) ucs_url.openConnection(); }	catch (IOException e) { System.out.println("UCSone: "+e.toString());	return false; }
		try { ucs_con.setRequestMethod("POST"); }	catch (ProtocolException e) { System.out.println("UCSone: "+e.toString());	return false; }
		ucs_con.setConnectTimeout(3000);
		ucs_con.setUseCaches(false);
		ucs_con.setDoOutput(true);
		StringBuffer req = new StringBuffer();
		req.append("<configResolveDn");
		req.append(" cookie=\""+cookie+"\"");
		req.append(" inHierarchical=\"false\"");
		// For chassis=1 the dn is sys/chassis-1.
		req.append(" dn=\"sys/chassis-"+ chassis+ "\"");
		req.append("/>");
		ucs_con.setRequestProperty("Content-Length", ""+req.length());
		StringBuffer res = new StringBuffer();
		try {
			ucs_con.connect();
			DataOutputStream wr = new DataOutputStream(ucs_con.getOutputStream());
			wr.writeBytes(req.toString());
			wr.flush();
			wr.close();
		} 
		catch (IOException e) { System.out.println("UCSone: "+e.toString());  return false; }
		try { 
			DataInputStream rd = new DataInputStream(ucs_con.getInputStream()); 
			res.append(rd.readLine());
			rd.close(); 
		}
		catch (IOException e) { System.out.println("UCSone: "+e.toString()); }	
		ucs_con.disconnect();
		if (doLogs) {
			StringBuffer temp = new StringBuffer();
			temp.append("UCS response: "+res.toString()+"\nUCS request: "+req.toString()+"\n\n");
			temp.append(logs);
			if (temp.length()>4096) temp.setLength(4096);
			logs.setLength(0);
			logs.append(temp);
		}
		model.setLength(0);
		if (res.indexOf("model=") > 0) {
			int begin = res.indexOf( "model=") + 7;
			int end = res.indexOf("\"", begin);
			if ((begin != -1) && (end!= -1)) model.append(res.substring(begin, end));
		}
		if (model.length() > 0) return true;
		return false;
	}


	/**
	 * Fills model, memory, association, power state and assigned profile dn for one blade from a
	 * single lookup, then makes a second request through ucsGetCPU for the processor model and
	 * core count.
	 */
	protected boolean ucsGetBlade(Preferences prefs, StringBuffer logs, int chassis, int blade, StringBuffer model, StringBuffer cpu, StringBuffer cores, StringBuffer memory, 
								  StringBuffer assoc, StringBuffer power, StringBuffer profile) {
		if (doDummy) {
			model.setLength(0);
			cpu.setLength(0);
			cores.setLength(0);
			memory.setLength(0);
			assoc.setLength(0);
			power.setLength(0);
			profile.setLength(0);
			// Dummy mode clears every output, then gives sample data for blades up to 3 and for
			// blade 5 in chassis up to 2; other blades there fail, as do chassis above 2.
			if (chassis <= 2) { 
				if (blade<=3) { model.append("B230-BASE-M2"); cpu.append("E7-2840"); cores.append("8"); memory.append("131072"); assoc.append("unassociated"); power.append("on"); profile.append("sys/ls-server-1"); return true; }
				if (blade==5) { model.append("B440-BASE-M2"); cpu.append("E7-4850"); cores.append("10"); memory.append("524288"); assoc.append("unassociated"); power.append("off"); profile.append(""); return true; }
				return false;
			}
			if (chassis > 0) return false;
		}
		// ------------------ Blade
		try { ucs_con = (HttpURLConnection) ucs_url.openConnection(); }	catch (IOException e) { System.out.println("UCSone: "+e.toString());	return false; }
		try { ucs_con.setRequestMethod("POST"); }	catch (ProtocolException e) { System.out.println("UCSone: "+e.toString());	return false; }
		ucs_con.setConnectTimeout(3000);
		ucs_con.setUseCaches(false);
		ucs_con.setDoOutput(true);
		StringBuffer req = new StringBuffer();
		req.append("<configResolveDn");
		req.append(" cookie=\""+cookie+"\"");
		req.append(" inHierarchical=\"false\"");
		// For chassis=1, blade=3 the dn is sys/chassis-1/blade-3.
		req.append(" dn=\"sys/chassis-"+chassis+"/blade-"+blade+"\"");
		req.append("/>");
		ucs_con.setRequestProperty("Content-Length", ""+req.length());
		StringBuffer res = new StringBuffer();
		try {
			ucs_con.connect();
			DataOutputStream wr = new DataOutputStream(ucs_con.getOutputStream());
			wr.writeBytes(req.toString());
			wr.flush();
			wr.close();
		} 
		catch (IOException e) { System.out.println("UCSone: "+e.toString());  return false; }
		try {
			DataInputStream rd = new DataInputStream(ucs_con.getInputStream());
			res.append(rd.readLine());
			rd.close();
		} 
		catch (IOException e) { System.out.println("UCSone: "+e.toString()); }
		ucs_con.disconnect();
		if (doLogs) {
			StringBuffer temp = new StringBuffer();
			temp.append("UCS response: "+res.toString()+"\nUCS request: "+req.toString()+"\n\n");
			temp.append(logs);
			if (temp.length()>4096) temp.setLength(4096);
			logs.setLength(0);
			logs.append(temp);
		}
		model.setLength(0);
		if (res.indexOf("model=") > 0) {
			int begin = res.indexOf( "model=") + 7;
			int end = res.indexOf("\"", begin);
			if ((begin != -1) && (end != -1)) model.append(res.substring(begin, end));
		}
		// The remaining attributes are parsed only when a model was found; otherwise memory,
		// assoc, power and profile keep whatever the caller passed in.
		if (model.length() > 0) {
			memory.setLength(0);
			// Each offset is the attribute name length plus one for the opening quote:
			// availableMemory= is 16 characters, giving 17; association= gives 13, operPower=
			// gives 11 and assignedToDn= gives 14.
			if (res.indexOf( "availableMemory=") > 0) {
				int begin = res.indexOf( "availableMemory=") + 17;
				int end = res.indexOf("\"", begin);
				if ((begin != -1) && (end != -1)) memory.append(res.substring(begin, end));
			}
			assoc.setLength(0);
			if (res.indexOf( "association=") > 0) {
				int begin = res.indexOf("association=") + 13;
				int end = res.indexOf("\"", begin);
				if ((begin != -1) && (end != -1)) assoc.append(res.substring(begin, end));
			}
			power.setLength(0);
			if (res.indexOf("operPower=") > 0) {
				int begin = res.indexOf("operPower=") + 11;
				int end = res.indexOf("\"", begin);
				if ((begin != -1) && (end != -1)) power.append(res.substring(begin, end));
			}
			profile.setLength(0);
			if (res.indexOf("assignedToDn=") > 0) {
				int begin = res.indexOf("assignedToDn=") + 14;
				int end = res.indexOf("\"", begin);
				if ((begin != -1) && (end != -1)) profile.append(res.substring(begin, end));
			}
			StringBuffer cpu1 = new StringBuffer();
			StringBuffer core1 = new StringBuffer();
			// Results go into temporary buffers, so cpu and cores are overwritten only when
			// ucsGetCPU succeeds; on failure they keep the caller's earlier contents. This call
			// opens a new connection and replaces ucs_con, which is safe only because the blade
			// connection was already disconnected.
			if (ucsGetCPU(prefs, logs, chassis, blade, cpu1, core1)) {
				cpu.setLength(0);
				cpu.append(cpu1);
				cores.setLength(0);
				cores.append(core1);
			}
		}
		if (model.length() > 0) return true;
		return false;
	}


	/**
	 * Lists the processorUnit children of a blade's board, cuts a short processor model out of the
	 * first non-empty model attribute, and takes the first usable coresEnabled value; success
	 * depends on the model alone.
	 */
	protected boolean ucsGetCPU(Preferences prefs, StringBuffer logs, int chassis, int blade, StringBuffer cpu, StringBuffer cores) {
		if (doDummy) {
			// Dummy mode gives one fixed processor and core count for chassis up to 3 and fails
			// above that.
			if (chassis <= 3) { cpu.setLength(0);  cpu.append("X7550");  cores.setLength(0);  cores.append("8");  return true; }
			if (chassis > 0) return false;
		}
		// ------------------ Processors
		try { ucs_con = (HttpURLConnection) ucs_url.openConnection(); }	catch (IOException e) { System.out.println("UCSone: "+e.toString());	return false; }
		try { ucs_con.setRequestMethod("POST"); }	catch (ProtocolException e) { System.out.println("UCSone: "+e.toString());	return false; }
		ucs_con.setConnectTimeout(3000);
		ucs_con.setUseCaches(false);
		ucs_con.setDoOutput(true);
		StringBuffer req = new StringBuffer();
		req.append("<configResolveChildren");
		req.append(" cookie=\""+cookie+"\"");
		req.append(" inHierarchical=\"false\"");
		req.append(" classId=\"processorUnit\"");
		req.append(" inDn=\"sys/chassis-"+chassis+"/blade-"+blade+"/board\"");
		req.append(">");
		req.append("<inFilter></inFilter>");	
		req.append("</configResolveChildren>");
		ucs_con.setRequestProperty("Content-Length", ""+req.length());
		StringBuffer res = new StringBuffer();
		try {
			ucs_con.connect();
			DataOutputStream wr = new DataOutputStream(ucs_con.getOutputStream());
			wr.writeBytes(req.toString());
			wr.flush();
			wr.close();
		} 
		catch (IOException e) { System.out.println("UCSone: "+e.toString());  return false; }
		try {
			DataInputStream rd = new DataInputStream(ucs_con.getInputStream());
			res.append(rd.readLine());
			rd.close();
		} 
		catch (IOException e) { System.out.println("UCSone: "+e.toString()); }
		ucs_con.disconnect();
		if (doLogs) {
			StringBuffer temp = new StringBuffer();
			temp.append("UCS response: "+res.toString()+"\nUCS request: "+req.toString()+"\n\n");
			temp.append(logs);
			if (temp.length()>4096) temp.setLength(4096);
			logs.setLength(0);
			logs.append(temp);
		}
		int  begin;
		int  end;
		StringBuffer cpuModel = new StringBuffer();
		// All processor units arrive in one reply line, so the first model attribute found may
		// belong to any of them.
		if (res.indexOf("model=") > 0) {
			begin = res.indexOf( "model=") + 7;
			end = res.indexOf("\"", begin);
			// skip empty model attributes
			while ((begin != -1) && (begin == end)) {
				// Empty values (begin equals end, as in model="") are skipped by searching again
				// from the closing quote; the loop stops at the first non-empty value.
				begin = res.indexOf( "model=", end) + 7;
				end = res.indexOf("\"", begin);
			}
			if ((begin != -1) && (end != -1)) cpuModel.append(res.substring(begin, end));
		}
		int modelStart = -1;
		if (modelStart == -1) {
			// The two-character prefixes are tried in this fixed order, and the first one present
			// anywhere in the model text sets the start.
			modelStart = cpuModel.indexOf("E5");
			if (modelStart == -1) modelStart = cpuModel.indexOf("L5");
			if (modelStart == -1) modelStart = cpuModel.indexOf("X5");
			if (modelStart == -1) modelStart = cpuModel.indexOf("E6");
			if (modelStart == -1) modelStart = cpuModel.indexOf("L6");
			if (modelStart == -1) modelStart = cpuModel.indexOf("X6");
			if (modelStart == -1) modelStart = cpuModel.indexOf("E7");
			if (modelStart == -1) modelStart = cpuModel.indexOf("L7");
			if (modelStart == -1) modelStart = cpuModel.indexOf("X7");
		}
		// The short model runs from the prefix to the next space or the end of the text; for
		// cpuModel "Model E7-2840 v1" the start is 6 and the end 13, giving E7-2840.
		int modelEnd = cpuModel.indexOf(" ", modelStart);
		if (modelEnd == -1) modelEnd = cpuModel.length();
		cpu.setLength(0);
		// If none of the prefixes occurs, modelStart stays -1, cpu stays empty and the method
		// returns false.
		if ((modelStart != -1) && (modelEnd != -1)) cpu.append(cpuModel.substring(modelStart, modelEnd));
		cores.setLength(0);
		if (res.indexOf("coresEnabled=") > 0) {
			begin = res.indexOf( "coresEnabled=") + 14;
			end = res.indexOf("\"", begin);
			// Besides empty values, values exactly 11 characters long are skipped; the search
			// resumes from the closing quote of the value just rejected.
			while ((begin != -1) && ((begin == end) || (end == begin+11))) {
				begin = res.indexOf( "coresEnabled=", end) + 14;
				end = res.indexOf("\"", begin);
			}
			if ((begin != -1) && (end != -1)) cores.append(res.substring(begin, end));
		}
		
		// A found core count alone does not count as success.
		if (cpu.length() > 0) return true;
		return false;
	}
	
	
	/**
	 * Reads the model of one power supply in a chassis into model and returns true only when a
	 * non-empty model was parsed.
	 */
	protected boolean ucsGetPSU(Preferences prefs, StringBuffer logs, int chassis, int psu, StringBuffer model) {
		if (doDummy) {
			// Dummy mode returns true for chassis up to 3 even for psu 3 and above, where model is
			// left empty.
			if (chassis <= 3) { model.setLength(0);  if (psu < 3) model.append("N20-PAC5-2500W");  return true; }
			if (chassis > 0) return false;
		}
		// ------------------ Chassis PSUs
		try { ucs_con = (HttpURLConnection) ucs_url.openConnection(); }	catch (IOException e) { System.out.println("UCSone: "+e.toString());  return false; }
		try { ucs_con.setRequestMethod("POST"); } catch (ProtocolException e) { System.out.println("UCSone: "+e.toString());  return false; }
		ucs_con.setConnectTimeout(3000);
		ucs_con.setUseCaches(false);
		ucs_con.setDoOutput(true);
		StringBuffer req = new StringBuffer();
		req.append("<configResolveDn");
		req.append(" cookie=\""+cookie+"\"");
		req.append(" inHierarchical=\"false\"");
		req.append(" dn=\"sys/chassis-"+chassis+"/psu-"+psu+"\"");
		req.append("/>");
		ucs_con.setRequestProperty("Content-Length", ""+req.length());
		StringBuffer res = new StringBuffer();
		try {
			ucs_con.connect();
			DataOutputStream wr = new DataOutputStream(ucs_con.getOutputStream());
			wr.writeBytes(req.toString());
			wr.flush();
			wr.close();
		} 
		catch (IOException e) { System.out.println("UCSone: "+e.toString());  return false; }
		try {
			DataInputStream rd = new DataInputStream(ucs_con.getInputStream());
			res.append(rd.readLine());
			rd.close();
		}
		catch (IOException e) { System.out.println("UCSone: "+e.toString()); }
		ucs_con.disconnect();
		if (doLogs) {
			StringBuffer temp = new StringBuffer();
			temp.append("UCS response: "+res.toString()+"\nUCS request: "+req.toString()+"\n\n");
			temp.append(logs);
			if (temp.length()>4096) temp.setLength(4096);	
			logs.setLength(0);
			logs.append(temp);
		}
		model.setLength(0);
		if (res.indexOf("model=") > 0) {
			int begin = res.indexOf("model=") + 7;
			int end = res.indexOf("\"", begin);
			if ((begin != -1) && (end != -1)) model.append(res.substring(begin, end));
		}
		if (model.length() > 0) return true;
		return false;
	}


	/**
	 * Fetches every fault instance in one request and tallies those whose dn names switch A or B
	 * into faults[fi][severity], appending each description to errors[fi][severity]; counts and
	 * text add to what the arrays already hold.
	 */
	protected boolean ucsFabIntFaults(Preferences prefs, StringBuffer logs, int[][] faults, StringBuffer[][] errors) {
		if (doDummy) {
			// Dummy mode only sets a few fixed counts and messages and leaves every other entry
			// unchanged.
			faults[1][1] = 4; faults[2][1] = 2; 
			errors[1][1].setLength(0);  errors[1][1].append("Dumb Error in Fabric Interconnect A\n\nAnother big problem\n\nAnd a third.\n\n");
			faults[2][3] = 3;
			errors[2][3].setLength(0);  errors[2][3].append("Minor Issue with Fabric Interconnect B\n\nThey always happen twice\n\n");
			return true;
		}
		String[] FI = new String[3];
		FI[1] = "A";
		FI[2] = "B";
		//-------------- Faults
		try { ucs_con = (HttpURLConnection) ucs_url.openConnection(); }	catch (IOException e) { System.out.println("UCSone: "+e.toString());	return false; }
		try { ucs_con.setRequestMethod("POST"); }	catch (ProtocolException e) { System.out.println("UCSone: "+e.toString());	return false; }
		ucs_con.setConnectTimeout(3000);
		ucs_con.setUseCaches(false);
		ucs_con.setDoOutput(true);
		StringBuffer req = new StringBuffer();
		// The empty inFilter makes the query return all faultInst objects, not only those of the
		// fabric interconnects.
		req.append("<configResolveClass");
		req.append(" cookie=\""+cookie+"\"");
		req.append(" inHierarchical=\"false\"");
		req.append(" classId=\"faultInst\">");
		req.append("<inFilter>");
		req.append( "</inFilter>");
		req.append("</configResolveClass>");
		ucs_con.setRequestProperty("Content-Length", ""+req.length());
		StringBuffer res = new StringBuffer();
		try {
			ucs_con.connect();
			DataOutputStream wr = new DataOutputStream(ucs_con.getOutputStream());
			wr.writeBytes(req.toString());
			wr.flush();
			wr.close();
		} 
		catch (IOException e) { System.out.println("UCSone: "+e.toString());	return false; }
		try { 
			// Unlike the single-line readers above, every line is read and the lines are joined
			// without separators, since the fault list can span many lines.
			BufferedReader rd = new BufferedReader(new InputStreamReader(ucs_con.getInputStream())); 
			String inputLine;
			while ((inputLine=rd.readLine()) != null) res.append(inputLine);
			rd.close(); 
		}
		catch (IOException e) { System.out.println("UCSone: "+e.toString()); }
		ucs_con.disconnect();
		if (doLogs) {
			StringBuffer temp = new StringBuffer();
			temp.append("UCS response: "+res.toString()+"\nUCS request: "+req.toString()+"\n\n");
			temp.append(logs);
			if (temp.length()>4096) temp.setLength(4096);
			logs.setLength(0);
			logs.append(temp);
		}
		int ftBeg;
		int ftEnd = 0;
		// Each fault element is taken from its opening tag to the next /> and parsed on its own,
		// so attribute searches cannot run into a neighbouring fault.
		ftBeg = res.indexOf("<faultInst", ftEnd);
		while (ftBeg > 0) {
			ftEnd = res.indexOf("/>", ftBeg);
			StringBuffer finst = new StringBuffer(); finst.append(res.substring(ftBeg, ftEnd));
			// Each start offset is the length of the searched text, name plus equals sign plus
			// quote: dn=" is 4, severity=" is 10 and descr=" is 7.
			int dnBeg = finst.indexOf("dn=\"")+4;  int dnEnd = finst.indexOf("\"", dnBeg); 
			int svBeg = finst.indexOf("severity=\"")+10;  int svEnd = finst.indexOf("\"", svBeg); 
			int dcBeg = finst.indexOf("descr=\"")+7;  int dcEnd = finst.indexOf("\"", dcBeg);
			StringBuffer dname = new StringBuffer(); dname.append(finst.substring(dnBeg, dnEnd));
			StringBuffer fault = new StringBuffer(); fault.append(finst.substring(svBeg, svEnd));
			StringBuffer descr = new StringBuffer(); descr.append(finst.substring(dcBeg, dcEnd));
			int fabint;
			// The character right after /switch- picks the row: A gives 1, B gives 2, and anything
			// else, or a dn without /switch-, goes to row 0.
			int pos = dname.indexOf("/switch-");
			if (pos != -1) { int start = pos+8; int stop = pos+9;
				try { fabint = 0;
					if (dname.substring(start, stop).contentEquals("A")) fabint = 1;
					else if (dname.substring(pos+8, pos+9).contentEquals("B")) fabint = 2;
					else fabint = 0;
				} catch (NumberFormatException e) { fabint = 0; }
			} else fabint = 0;
			// Columns 1 to 4 are critical, major, minor and warning; info is counted in column 4
			// together with warning, and other severities are not counted at all.
			if (fault.toString().equals("critical")) { faults[fabint][1] += 1; errors[fabint][1].append(descr).append("\n\n"); }
			else if (fault.toString().equals("major")) { faults[fabint][2] += 1; errors[fabint][2].append(descr).append("\n\n"); }
			else if (fault.toString().equals("minor")) { faults[fabint][3] += 1; errors[fabint][3].append(descr).append("\n\n"); }
			else if (fault.toString().equals("warning")) { faults[fabint][4] += 1; errors[fabint][4].append(descr).append("\n\n"); }
			else if (fault.toString().equals("info")) { faults[fabint][4] += 1; errors[fabint][4].append(descr).append("\n\n"); }
			// The next search starts at the end of the element just handled, so each fault is
			// counted once.
			ftBeg = res.indexOf("<faultInst", ftEnd);
		}
		return true;
	}


	/**
	 * Fetches all fault instances like ucsFabIntFaults but buckets them by the chassis and blade
	 * numbers in their dn, into faults[chassis][blade][severity] and
	 * errors[chassis][blade][severity].
	 */
	protected boolean ucsBladeFaults(Preferences prefs, StringBuffer logs, int[][][] faults, StringBuffer[][][] errors) {
		// Dummy mode sets a single fixed blade fault and leaves all other entries unchanged.
		if (doDummy) {
			faults[1][8][1] = 5; errors[1][8][1].setLength(0);  errors[1][8][1].append("Problem with blade.\n\n");
			return true;
		}
		//-------------- Faults
		try { ucs_con = (HttpURLConnection) ucs_url.openConnection(); }	catch (IOException e) { System.out.println("UCSone: "+e.toString());	return false; }
		try { ucs_con.setRequestMethod("POST"); }	catch (ProtocolException e) { System.out.println("UCSone: "+e.toString());	return false; }
		ucs_con.setConnectTimeout(3000);
		ucs_con.setUseCaches(false);
		ucs_con.setDoOutput(true);
		StringBuffer req = new StringBuffer();
		req.append("<configResolveClass");
		req.append(" cookie=\""+cookie+"\"");
		req.append(" inHierarchical=\"false\"");
		req.append(" classId=\"faultInst\">");
		req.append("<inFilter>");
		req.append( "</inFilter>");
		req.append("</configResolveClass>");
		ucs_con.setRequestProperty("Content-Length", ""+req.length());
		StringBuffer res = new StringBuffer();
		try {
			ucs_con.connect();
			DataOutputStream wr = new DataOutputStream(ucs_con.getOutputStream());
			wr.writeBytes(req.toString());
			wr.flush();
			wr.close();
		} 
		catch (IOException e) { System.out.println("UCSone: "+e.toString());	return false; }
		try { 
			BufferedReader rd = new BufferedReader(new InputStreamReader(ucs_con.getInputStream())); 
			String inputLine;
			while ((inputLine = rd.readLine()) != null) res.append(inputLine);
			rd.close(); 
		}
		catch (IOException e) { System.out.println("UCSone: "+e.toString()); }
		ucs_con.disconnect();
		if (doLogs) {
			StringBuffer temp = new StringBuffer();
			temp.append("UCS response: "+res.toString()+"\nUCS request: "+req.toString()+"\n\n");
			temp.append(logs);
			if (temp.length()>4096) temp.setLength(4096);
			logs.setLength(0);
			logs.append(temp);
		}
		int ftBeg;
		int ftEnd = 0;
		ftBeg = res.indexOf("<faultInst", ftEnd);
		while (ftBeg > 0) {
			ftEnd = res.indexOf("/>", ftBeg);
			StringBuffer finst = new StringBuffer(); finst.append(res.substring(ftBeg, ftEnd));
			int dnBeg = finst.indexOf("dn=\"")+4;  int dnEnd = finst.indexOf("\"", dnBeg); 
			int svBeg = finst.indexOf("severity=\"")+10;  int svEnd = finst.indexOf("\"", svBeg);  
			int dcBeg = finst.indexOf("descr=\"")+7;  int dcEnd = finst.indexOf("\"", dcBeg); 
			StringBuffer dname = new StringBuffer(); dname.append(finst.substring(dnBeg, dnEnd));
			StringBuffer fault = new StringBuffer(); fault.append(finst.substring(svBeg, svEnd));
			StringBuffer descr = new StringBuffer(); descr.append(finst.substring(dcBeg, dcEnd));
			int chassis;
			int blade;
			int start;
			int stop;
			// For dn sys/chassis-1/blade-3 the match is at 3, the character at 13 is a slash and
			// chassis 1 is parsed from position 12; for chassis-12 positions 12 to 13 give 12.
			int pos = dname.indexOf("/chassis-");
			if (pos != -1) {
				chassis = 0;
				try {
					// one- or two-digit chassis number
					if (dname.substring(pos+10, pos+11).equals("/")) chassis = Integer.parseInt(dname.substring(pos+9, pos+10));
					else chassis = Integer.parseInt(dname.substring(pos+9, pos+11));
				} catch (NumberFormatException e) { chassis = 0; }
			} else chassis = 0;
			// Only the single character after /blade- is parsed as the blade number; a dn without
			// /blade-, such as one for the chassis itself, goes to blade 0.
			pos = dname.indexOf("/blade-");
			if (pos != -1) {
				start = pos+7; stop = pos+8;
				blade = 0;
				try { blade = Integer.parseInt(dname.substring(start, stop)); }
				catch (NumberFormatException e) { blade = 0; }
			} else blade = 0;
			// Severity columns match ucsFabIntFaults: 1 critical, 2 major, 3 minor, 4 warning and
			// info.
			if (fault.toString().equals("critical")) { faults[chassis][blade][1] += 1; errors[chassis][blade][1].append(descr).append("\n\n"); }
			else if (fault.toString().equals("major")) { faults[chassis][blade][2] += 1; errors[chassis][blade][2].append(descr).append("\n\n"); }
			else if (fault.toString().equals("minor")) { faults[chassis][blade][3] += 1; errors[chassis][blade][3].append(descr).append("\n\n"); }
			else if (fault.toString().equals("warning")) { faults[chassis][blade][4] += 1; errors[chassis][blade][4].append(descr).append("\n\n"); }
			else if (fault.toString().equals("info")) { faults[chassis][blade][4] += 1; errors[chassis][blade][4].append(descr).append("\n\n"); }
			ftBeg = res.indexOf("<faultInst", ftEnd);
		}
		return true;
	}


	/**
	 * Sets the power state of the blade bound to the service profile dn in profile, up when boot
	 * is true and down otherwise, and returns true only when the reply's status contains modified.
	 */
	protected boolean ucsPowerBlade(Preferences prefs, StringBuffer logs, StringBuffer profile, boolean boot) {
		if (doDummy) return true;
		// ------------------ Power on/off Blade
		try { ucs_con = (HttpURLConnection)ucs_url.openConnection(); }	catch (IOException e) { System.out.println("UCSone: "+e.toString());  return false; }
		try { ucs_con.setRequestMethod("POST"); }	catch (ProtocolException e) { System.out.println("UCSone: "+e.toString());  return false; }
		ucs_con.setConnectTimeout(3000);
		ucs_con.setUseCaches(false);
		ucs_con.setDoOutput(true);
		StringBuffer req = new StringBuffer();
		req.append("<configConfMo");
		req.append(" cookie=\""+cookie+"\"");
		req.append(" inHierarchical=\"false\">");
		req.append("<inConfig>");
		req.append("<lsPower");
		// For profile sys/ls-server-1 the configured object is sys/ls-server-1/power.
		req.append(" dn=\""+profile+"/power\"");
		if (boot) req.append(" state=\"up\">");
		else req.append(" state=\"down\">");
		req.append("</lsPower>");
		req.append("</inConfig>");
		req.append("</configConfMo>");
		ucs_con.setRequestProperty("Content-Length", ""+req.length());
		StringBuffer res = new StringBuffer();
		try {
			ucs_con.connect();
			DataOutputStream wr = new DataOutputStream(ucs_con.getOutputStream());
			wr.writeBytes(req.toString());
			wr.flush();
			wr.close();
		} 
		catch (IOException e) { System.out.println("UCSone: "+e.toString());  return false; }
		try { 
			DataInputStream rd = new DataInputStream(ucs_con.getInputStream()); 
			res.append(rd.readLine());
			rd.close(); 
		}
		catch (IOException e) { System.out.println("UCSone: "+e.toString()); }
		ucs_con.disconnect();
		if (doLogs) {
			StringBuffer temp = new StringBuffer();
			temp.append("UCS response: "+res.toString()+"\nUCS request: "+req.toString()+"\n\n");
			temp.append(logs);
			if (temp.length()>4096) temp.setLength(4096);
			logs.setLength(0);
			logs.append(temp);
		}
		int begin;
		int end;
		StringBuffer status = new StringBuffer();
		// The 8 skips status= and its opening quote; a reply without that attribute leaves status
		// empty and the call reports failure.
		if (res.indexOf("status=") > 0) {
			begin = res.indexOf( "status=") + 8;
			end = res.indexOf("\"", begin);
			if ((begin != -1) && (end != -1)) status.append(res.substring(begin, end));
		}
		if (status.indexOf("modified") !=-1) return true;
		return false;
	}


	/**
	 * Reads the operational state of a blade's locator LED into state and returns true only when a
	 * non-empty value was parsed.
	 */
	protected boolean  ucsGetLocator(Preferences prefs, StringBuffer logs, int chassis, int blade, StringBuffer state) {
		if (doDummy) {
			state.setLength(0);
			// Dummy mode reports on for even blade numbers and off for odd ones.
			if (blade%2 == 0) state.append("on");
			else state.append("off");
			return true;
		}
		// ------------------ Blade Locator LED
		try { ucs_con = (HttpURLConnection)ucs_url.openConnection(); }	catch (IOException e) { System.out.println("UCSone: "+e.toString());  return false; }
		try { ucs_con.setRequestMethod("POST"); }	catch (ProtocolException e) { System.out.println("UCSone: "+e.toString());  return false; }
		ucs_con.setConnectTimeout(3000);
		ucs_con.setUseCaches(false);
		ucs_con.setDoOutput(true);
		StringBuffer req = new StringBuffer();
		req.append("<configResolveDn");
		req.append(" cookie=\""+cookie+"\"");
		req.append(" inHierarchical=\"false\"");
		req.append(" dn=\"sys/chassis-"+chassis+"/blade-"+blade+"/locator-led\"");
		req.append("/>");
		ucs_con.setRequestProperty("Content-Length", ""+req.length());
		StringBuffer res = new StringBuffer();
		try {
			ucs_con.connect();
			DataOutputStream wr = new DataOutputStream(ucs_con.getOutputStream());
			wr.writeBytes(req.toString());
			wr.flush();
			wr.close();
		} 
		catch (IOException e) { System.out.println("UCSone: "+e.toString());  return false; }
		try { 
			DataInputStream rd = new DataInputStream(ucs_con.getInputStream()); 
			res.append(rd.readLine());
			rd.close(); 
		}
		catch (IOException e) { System.out.println("UCSone: "+e.toString()); }
		ucs_con.disconnect();
		if (doLogs) {
			StringBuffer temp = new StringBuffer();
			temp.append("UCS response: "+res.toString()+"\nUCS request: "+req.toString()+"\n\n");
			temp.append(logs);
			if (temp.length()>4096) temp.setLength(4096);
			logs.setLength(0);
			logs.append(temp);
		}
		int begin;
		int end;
		state.setLength(0);
		// The 11 skips operState= and its opening quote.
		if (res.indexOf("operState=") > 0) {
			begin = res.indexOf( "operState=") + 11;
			end = res.indexOf("\"", begin);
			if ((begin != -1) && (end != -1)) state.append(res.substring(begin, end));
		}
		if (state.length() > 0) return true;
		return false;
	}


	/**
	 * Turns a blade's locator LED on or off with a configConfMos request and reports success like
	 * ucsPowerBlade, by finding modified in the reply's status.
	 */
	protected boolean ucsSetLocator(Preferences prefs, StringBuffer logs, int chassis, int blade, boolean state) {
		if (doDummy) return true;
		try { ucs_con = (HttpURLConnection)ucs_url.openConnection(); }	catch (IOException e) { System.out.println("UCSone: "+e.toString());  return false; }
		try { ucs_con.setRequestMethod("POST"); }	catch (ProtocolException e) { System.out.println("UCSone: "+e.toString());  return false; }
		ucs_con.setConnectTimeout(3000);
		ucs_con.setUseCaches(false);
		ucs_con.setDoOutput(true);
		StringBuffer req = new StringBuffer();
		req.append("<configConfMos");
		req.append(" cookie=\""+cookie+"\"");
		req.append(" inHierarchical=\"false\">");
		req.append("<inConfigs>");
		// The pair key and the dn below name the same locator-led object, for example
		// sys/chassis-1/blade-3/locator-led.
		req.append("<pair key=\"sys/chassis-"+chassis+"/blade-"+blade+"/locator-led\">");
		if (state) req.append("<equipmentLocatorLed adminState=\"on\"");
		else req.append("<equipmentLocatorLed adminState=\"off\"");
		req.append(" dn=\"sys/chassis-"+chassis+"/blade-"+blade+"/locator-led\"");
		req.append(" id=\"1\" name=\"\">");
		req.append("</equipmentLocatorLed>");
		req.append("</pair>");
		req.append("</inConfigs>");
		req.append("</configConfMos>");
		ucs_con.setRequestProperty("Content-Length", ""+req.length());
		StringBuffer res = new StringBuffer();
		try {
			ucs_con.connect();
			DataOutputStream wr = new DataOutputStream(ucs_con.getOutputStream());
			wr.writeBytes(req.toString());
			wr.flush();
			wr.close();
		} 
		catch (IOException e) { System.out.println("UCSone: "+e.toString());  return false; }
		try { 
			DataInputStream rd = new DataInputStream(ucs_con.getInputStream()); 
			res.append(rd.readLine());
			rd.close(); 
		}
		catch (IOException e) { System.out.println("UCSone: "+e.toString());  }
		ucs_con.disconnect();
		if (doLogs) {
			StringBuffer temp = new StringBuffer();
			temp.append("UCS response: "+res.toString()+"\nUCS request: "+req.toString()+"\n\n");
			temp.append(logs);
			if (temp.length()>4096) temp.setLength(4096);
			logs.setLength(0);
			logs.append(temp);
		}
		int  begin;
		int  end;
		StringBuffer status = new StringBuffer();
		if (res.indexOf("status=") > 0) {
			begin = res.indexOf( "status=") + 8;
			end = res.indexOf("\"", begin);
			if ((begin != -1) && (end != -1)) status.append(res.substring(begin, end));
		}
		// Any status value containing modified counts as success; a missing status or any other
		// value returns false.
		if (status.indexOf("modified") != -1) return true;
		
		return false;
	}
}
