/*
 * Runs UCSone under Robolectric against a UcsManager HTTPS server that is started on a free local
 * port before each test from an XML data file and stopped after it. Tests log in through
 * settings() and a tap on the splash, then touch views at fixed coordinates. They check the
 * bitmaps and texts a view draws, the latest dialog's text and, through standIn, the state the
 * server then holds. The default ProxySelector records each thread that opens a connection; tap()
 * clears that set and awaitWorker() reads it, so calls made off the UI thread can be waited for.
 */
package net.telvara.ucsone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import ucsm.UcsManager;

/** The app's jobs, run from UCSone against the stand-in UCS Manager of stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class UCSoneTest {
    /**
     * Path relative to the working directory; UcsXmlApiTest reads it too.
     */
    static final String DATA = "stubs/ucsm/ucs-system.xml";

    HttpServer ucs;
    /**
     * host:port with no scheme, the form the app's address setting takes.
     */
    String address;
    /** Threads that opened a connection since the last tap: the JDK asks for a proxy on each. */
    final Set<Thread> callers = ConcurrentHashMap.newKeySet();

    @Before
    public void startUcsManager() throws Exception {
        // Replaces the JVM-wide default, so it also sees connections opened from threads the app
        // starts.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // callers is a concurrent set because worker threads add to it while the test
                // thread reads it.
                callers.add(Thread.currentThread());
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        // Each test starts on the shared data; chassisScanStopsAtTheFirstMissingChassis swaps it
        // later.
        startUcsManager(DATA);
    }

    void startUcsManager(String dataFile) throws Exception {
        // Stops the server from @Before first, so a second start within one test leaves no server
        // listening; a delay of 0 stops at once.
        if (ucs != null) ucs.stop(0);
        // Port 0 takes a free port, which is read back on the next line.
        ucs = UcsManager.start(0, dataFile);
        address = "127.0.0.1:" + ucs.getAddress().getPort();
    }

    @After
    public void stopUcsManager() {
        ucs.stop(0);
    }

    // -- helpers

    /** Types the login parameters into the settings screen, as a user does. */
    static PrefsActivity settings(String adr, String uid, String pwd) {
        // setup() inflates R.xml.preferences so findPreference finds the fields; setText persists
        // each value, so nothing has to close the screen.
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        ((EditTextPreference) prefs.findPreference("ucs_adr")).setText(adr);
        ((EditTextPreference) prefs.findPreference("ucs_uid")).setText(uid);
        ((EditTextPreference) prefs.findPreference("ucs_pwd")).setText(pwd);
        return prefs;
    }

    static UCSone launch() {
        return Robolectric.buildActivity(UCSone.class).setup().get();
    }

    static void layout() {
        // Runs everything queued on the main looper, such as layout passes and any Runnable posted
        // by worker threads, so sizes and drawings show the last change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(View v, float x, float y) {
        // Cleared first so callers holds only threads that connect because of this tap.
        callers.clear();
        // DOWN then UP at one point make a click at (x, y) in the view's own coordinates; for
        // example, (150, 50) on a chassis view selects blade 1.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        layout();
    }

    /** Waits for the thread that the last tap left the UCS Manager calls to, then for what it posted. */
    void awaitWorker() throws InterruptedException {
        // Polls every 10 ms, up to 300 times (about 3 s), until a thread other than the test
        // thread has asked for a proxy. allMatch is true on an empty set, so an empty callers set
        // keeps it waiting. If no worker shows up, the loop just ends and nothing is joined.
        for (int i = 0; i < 300 && callers.stream().allMatch(t -> t == Thread.currentThread()); i++) Thread.sleep(10);
        // Waits up to 5 s for each worker; the test thread is skipped because joining itself would
        // never return.
        for (Thread t : callers) if (t != Thread.currentThread()) t.join(5000);
        // Runs what the worker posted back to the UI thread, such as the redraw after a power or
        // LED change.
        layout();
    }

    /** Logs in through the splash, as a user's touch does. */
    UCSone connected() {
        // admin / ucs-secret is the login the data file accepts.
        settings(address, "admin", "ucs-secret");
        UCSone a = launch();
        // (150, 200) lies inside the splash image.
        tap(a.findViewById(R.id.ucschasimg), 150, 200);
        return a;
    }

    /** What a view draws: its bitmaps, then its texts, one per line. */
    static String drawn(View v) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        // ShadowCanvas records draw calls rather than pixels. getDescription names each bitmap
        // with its place, for example "drawable/ucs_b250 at (120,72) with height=30 and
        // width=240", and the text history keeps each drawText in order.
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder sb = new StringBuilder(shadow.getDescription()).append('\n');
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            sb.append(shadow.getDrawnTextEvent(i).text).append('\n');
        }
        return sb.toString();
    }

    static int count(String text, String part) {
        // A limit of -1 keeps trailing empty pieces, so the count stays right at the end: "x,y,"
        // split on "," gives 3 pieces, count 2. quote() makes the part match literally.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    static String dialogText() {
        // This is the last dialog shown by any activity, possibly one from an earlier step; it is
        // null before any dialog has been shown.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : ((TextView) d.findViewById(R.id.logs_text)).getText().toString();
    }

    static String splashText(Activity a) {
        return ((TextView) a.findViewById(R.id.ucschastxt)).getText().toString();
    }

    /** The blade as the stand-in holds it: power and locator LED state, read through the app's API. */
    String standIn(int chassis, int blade) {
        // No context is needed, since load() is never called and the fields are set by hand.
        Preferences prefs = new Preferences(null);
        prefs.ucs_adr = address;
        prefs.ucs_uid = "admin";
        prefs.ucs_pwd = "ucs-secret";
        UcsXmlApi api = new UcsXmlApi();
        // Only power and led are returned; the other buffers just receive what ucsGetBlade writes.
        StringBuffer logs = new StringBuffer(), model = new StringBuffer(), cpu = new StringBuffer(), cores = new StringBuffer(),
                memory = new StringBuffer(), assoc = new StringBuffer(), power = new StringBuffer(), profile = new StringBuffer(),
                led = new StringBuffer();
        // These calls run on the test thread, which then joins callers; awaitWorker and the boot
        // test leave that thread out.
        assertTrue(api.ucsLogin(prefs, logs));
        api.ucsGetBlade(prefs, logs, chassis, blade, model, cpu, cores, memory, assoc, power, profile);
        api.ucsGetLocator(prefs, logs, chassis, blade, led);
        api.ucsLogout(logs);
        // For example, "on led off" for a blade that is powered on with its locator LED off.
        return power + " led " + led;
    }

    // -- start

    @Test
    public void startShowsSplashAndAsksForLoginParameters() {
        UCSone a = launch();
        assertEquals(R.drawable.ucs_chas, shadowOf(((android.widget.ImageView) a.findViewById(R.id.ucschasimg)).getDrawable()).getCreatedFromResId());
        assertEquals("\n... click to connect to UCS ...", splashText(a));
        // Robolectric gives each test empty preferences, so launch() finds no login parameters.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogText().contains("First you need to set\nthe UCS Manager\nLogin Parameters."));
    }

    // -- settings

    @Test
    public void settingsScreenStoresWhatPreferencesLoadReadsAndLoginIsRetested() {
        UCSone a = launch();
        ShadowActivity shadow = shadowOf(a);
        // As the tests use them, menu id 1 opens the settings, 2 the about dialog and 3 exits.
        shadow.clickMenuItem(1);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(PrefsActivity.class.getName(), started.intent.getComponent().getClassName());

        // Robolectric doesn't launch the started activity, so the values go into a separately
        // built PrefsActivity that writes the same SharedPreferences.
        PrefsActivity prefs = settings(address, "admin", "ucs-secret");
        int pwdType = ((EditTextPreference) prefs.findPreference("ucs_pwd")).getEditText().getInputType();
        // Only the variation bits are compared, so class and flag bits in the input type don't
        // matter.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pwdType & InputType.TYPE_MASK_VARIATION);
        Preferences loaded = new Preferences(a);
        loaded.load();
        assertEquals(address, loaded.ucs_adr);
        assertEquals("admin", loaded.ucs_uid);
        assertEquals("ucs-secret", loaded.ucs_pwd);

        // The dialog from the start is kept to show that no new dialog follows a successful
        // retest.
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        // Returning with RESULT_OK makes the activity retest the login with the stored values.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertSame(loginDialog, ShadowDialog.getLatestDialog());
        // A retest only checks the login: the fabric interconnect view stays collapsed and the
        // splash stays until it is tapped.
        assertEquals(0, a.mFIntView.getLayoutParams().height);
        assertEquals("\n... click to connect to UCS ...", splashText(a));
    }

    @Test
    public void settingsWithWrongPasswordShowNoConnection() {
        UCSone a = launch();
        shadowOf(a).clickMenuItem(1);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        // Stored before the result comes back, so the retest uses the wrong password.
        settings(address, "admin", "wrong");
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(dialogText().contains("No connection with UCS.\n\nCheck your Settings."));
    }

    // -- about, exit

    @Test
    public void aboutShowsTheVersionName() {
        UCSone a = launch();
        shadowOf(a).clickMenuItem(2);
        assertTrue(dialogText().contains("(c) 2011, version 1.0\n"));
    }

    @Test
    public void exitFinishesTheActivity() {
        UCSone a = launch();
        shadowOf(a).clickMenuItem(3);
        // isFinishing() is true once finish() has been called, though Robolectric doesn't destroy
        // the activity.
        assertTrue(a.isFinishing());
    }

    // -- connect and show the system

    @Test
    public void touchOnSplashConnectsAndShowsTheSystem() {
        UCSone a = connected();
        // The heights are in pixels under this class's w480dp-h800dp configuration.
        assertEquals(0, a.findViewById(R.id.ucschasimg).getLayoutParams().height);
        assertEquals(100, a.mFIntView.getHeight());
        String fi = drawn(a.mFIntView);
        assertEquals(2, count(fi, "drawable/ucs_6120_f"));
        assertTrue(fi.contains(" : 2\n : 1\n : 1\n : 2\n"));

        assertEquals(190, a.mChasView[1].getHeight());
        assertEquals(190, a.mChasView[2].getHeight());
        assertNull(a.mChasView[3]);
        String chassis1 = drawn(a.mChasView[1]);
        // The trailing " at" keeps "ucs_psu" from also counting "ucs_psu_bp".
        assertEquals(2, count(chassis1, "drawable/ucs_psu at"));
        assertEquals(2, count(chassis1, "drawable/ucs_psu_bp at"));
        assertEquals(3, count(chassis1, "drawable/ucs_bp at"));
        assertTrue(chassis1.contains(" : 0\n : 1\n : 0\n : 1\n"));
        assertEquals(2, count(chassis1, "drawable/ucs_upok"));
    }

    @Test
    public void bladeModelsMapToTheirTypesAndProducts() {
        UCSone a = connected();
        String chassis1 = drawn(a.mChasView[1]);
        // Half-width blades sit at x 120 or 240, with one row every 30 px from y 42. The
        // full-width B250 at (120,72) is 240 wide and takes a whole row, so the next blade starts
        // at y 102.
        assertTrue(chassis1.contains("drawable/ucs_b200 at (120,42)"));
        assertTrue(chassis1.contains("drawable/ucs_b200 at (240,42)"));
        assertTrue(chassis1.contains("drawable/ucs_b250 at (120,72) with height=30 and width=240"));
        assertTrue(chassis1.contains("drawable/ucs_b200 at (120,102)"));
        assertTrue(chassis1.contains("B200-M2\nB200-M2\nB250-M1\nB200-M3\n"));
        String chassis2 = drawn(a.mChasView[2]);
        // The full-width B440 fills the first row, so the B230 begins on the next row at y 72.
        assertTrue(chassis2.contains("drawable/ucs_b440 at (120,42) with height=30 and width=240"));
        assertTrue(chassis2.contains("drawable/ucs_b230 at (120,72)"));
        assertTrue(chassis2.contains("B440-M2\nB230-M2\n"));
    }

    @Test
    public void chassisScanStopsAtTheFirstMissingChassis() throws Exception {
        Path data = Files.createTempFile("ucs-system", ".xml");
        // Adds chassis 4 while chassis 3 stays absent, in a copy so that the shared file is left
        // as it is.
        Files.writeString(data, Files.readString(Paths.get(DATA)).replace("</ucsSystem>",
                "<equipmentChassis dn=\"sys/chassis-4\" id=\"4\" model=\"N20-C6508\"/></ucsSystem>"));
        // address changes with the new port, so connected() must come after this call.
        startUcsManager(data.toString());
        UCSone a = connected();
        assertEquals(190, a.mChasView[2].getHeight());
        // Chassis 4 exists on the server yet gets no view, because the scan ends at the first id
        // that is not found.
        assertNull(a.mChasView[3]);
        assertNull(a.mChasView[4]);
        Files.delete(data);
    }

    @Test
    public void touchWithWrongPasswordShowsNoConnectionAndKeepsSplash() {
        // Stored before launch, so the first tap logs in with the wrong password.
        settings(address, "admin", "wrong");
        UCSone a = launch();
        tap(a.findViewById(R.id.ucschasimg), 150, 200);
        assertTrue(dialogText().contains("No connection with UCS."));
        assertEquals("\n... click to connect to UCS ...", splashText(a));
        assertTrue(a.findViewById(R.id.ucschasimg).getHeight() > 0);
        assertEquals(0, a.mFIntView.getHeight());
    }

    // -- fabric interconnect faults, front and rear

    @Test
    public void fabricInterconnectFaultsAndFlip() {
        UCSone a = connected();
        // Along the top strip at y 15, x 120 and x 320 open two different fault lists; each fault
        // line ends in a blank line.
        tap(a.mFIntView, 120, 15);
        assertEquals("ether port 17 on fabric interconnect A oper state: link-down\n\n"
                + "ether port 18 on fabric interconnect B oper state: link-down\n\n", dialogText());
        tap(a.mFIntView, 320, 15);
        assertEquals("Fabric interconnect A: cluster link down\n\nFabric interconnect B: management port down\n\n", dialogText());

        // (240, 60) turns the view from the front bitmaps to the rear ones.
        tap(a.mFIntView, 240, 60);
        String rear = drawn(a.mFIntView);
        assertEquals(2, count(rear, "drawable/ucs_6120_c"));
        assertFalse(rear.contains("drawable/ucs_6120_f"));
    }

    // -- chassis faults and blade details

    @Test
    public void chassisFaultsBladeDetailsAndBack() {
        UCSone a = connected();
        ChassisView chassis = a.mChasView[1];
        tap(chassis, 190, 15);
        assertEquals("Power state on chassis 1 is redundancy-failed\n\n", dialogText());

        // (150, 50) selects blade 1 and turns the chassis view into that blade's detail page.
        tap(chassis, 150, 50);
        assertEquals("Chassis 1 / Blade 1", a.mCaptView[1].getText().toString());
        String blade = drawn(chassis);
        // Blade 1/1 is associated but off, which makes it bootable in the next test.
        assertTrue(blade, blade.contains("B200-M2\nX5670 (6C)\n48 GB\nassociated\noff\norg-root/ls-web-01\n"));
        assertTrue(blade.contains(" : 1\n : 0\n : 0\n : 0\n"));
        // On the detail page, (120, 15) opens the blade's own faults.
        tap(chassis, 120, 15);
        assertEquals("DIMM 1/1 on server 1/1 operability: inoperable\n\n", dialogText());

        // (150, 100) goes back to the chassis page.
        tap(chassis, 150, 100);
        assertEquals("Chassis 1", a.mCaptView[1].getText().toString());
        assertTrue(drawn(chassis).contains("drawable/ucs_b250"));
    }

    // -- boot and shut down a blade

    @Test
    public void bootPowersUpAnAssociatedBladeThatIsOffOffTheUiThread() throws Exception {
        UCSone a = connected();
        ChassisView chassis = a.mChasView[1];
        tap(chassis, 150, 50);
        assertTrue(drawn(chassis).contains("drawable/but_boot_blue"));
        // (160, 170) is the boot button of the detail page.
        tap(chassis, 160, 170);
        // The test thread is Robolectric's UI thread, so its absence from callers shows the power
        // call ran elsewhere.
        assertFalse(callers.contains(Thread.currentThread()));
        // "booting" is drawn at once, before the worker ends.
        assertTrue(drawn(chassis).contains("\nbooting\n"));
        awaitWorker();
        assertEquals("on led off", standIn(1, 1));
    }

    @Test
    public void bootWithFailedLoginShowsOffAgainAndCanBeRetried() throws Exception {
        UCSone a = connected();
        ChassisView chassis = a.mChasView[1];
        tap(chassis, 150, 50);
        // Changed while the detail page is open, so this boot attempt logs in with the wrong
        // password.
        settings(address, "admin", "wrong");
        tap(chassis, 160, 170);
        awaitWorker();
        assertTrue(drawn(chassis).contains("\nassociated\noff\n"));
        settings(address, "admin", "ucs-secret");
        tap(chassis, 160, 170);
        awaitWorker();
        assertEquals("on led off", standIn(1, 1));
    }

    @Test
    public void shutdownPowersDownOnlyAnAssociatedBladeThatIsOn() throws Exception {
        UCSone a = connected();
        ChassisView chassis = a.mChasView[1];
        // (300, 50) selects blade 2, in the right half of the first row.
        tap(chassis, 300, 50);
        assertEquals("Chassis 1 / Blade 2", a.mCaptView[1].getText().toString());
        // Blade 2 is already on, so boot does nothing and the server state stays the same.
        tap(chassis, 160, 170);
        assertFalse(drawn(chassis).contains("booting"));
        assertEquals("on led on", standIn(1, 2));

        // (260, 170) is the shutdown button.
        tap(chassis, 260, 170);
        assertTrue(drawn(chassis).contains("\nstopping\n"));
        awaitWorker();
        assertEquals("off led on", standIn(1, 2));
    }

    // -- locator LED

    @Test
    public void locatorLedSwitchesInUcsManagerAndIconFollows() throws Exception {
        UCSone a = connected();
        ChassisView chassis = a.mChasView[1];
        tap(chassis, 150, 50);
        assertTrue(drawn(chassis).contains("drawable/locator_gray"));
        // (350, 170) toggles the locator LED; the icon changes only after the worker's post has
        // run.
        tap(chassis, 350, 170);
        awaitWorker();
        assertTrue(drawn(chassis).contains("drawable/locator_blue"));
        assertEquals("off led on", standIn(1, 1));
        tap(chassis, 350, 170);
        awaitWorker();
        assertTrue(drawn(chassis).contains("drawable/locator_gray"));
        assertEquals("off led off", standIn(1, 1));
    }

    @Test
    public void locatorLedStaysWhenLoginFails() throws Exception {
        UCSone a = connected();
        ChassisView chassis = a.mChasView[1];
        tap(chassis, 150, 50);
        settings(address, "admin", "wrong");
        // The login fails, so neither the server's LED nor the icon changes.
        tap(chassis, 350, 170);
        awaitWorker();
        assertTrue(drawn(chassis).contains("drawable/locator_gray"));
        assertEquals("off led off", standIn(1, 1));
    }
}
