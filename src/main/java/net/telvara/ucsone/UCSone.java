/*
 * Runs the app's single screen. A splash image, when tapped, checks the saved login settings
 * through UcsXmlApi and then fills a vertical LinearLayout with a fabric-interconnect view and one
 * ChassisView per chassis found. Control goes from onTouch to ucsConnect, which logs in once as a
 * check and then calls updateViews; updateViews logs in again and queries interconnects, expansion
 * modules, blades, locators, power supplies and faults, handing each result to the views. The
 * loaded Preferences, a shared log buffer and the view arrays persist across refreshes, and
 * chassis views are created once and afterwards only resized. Returning from the settings screen
 * collapses those views and brings the splash back.
 */
package net.telvara.ucsone;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Acts as its own touch listener, which onCreate registers on the splash image.
 */
public class UCSone extends GraphicsActivity implements View.OnTouchListener
{
    /**
     * Created once by createViews(0) in onCreate, so later methods use it without a null check.
     */
    FabIntView mFIntView;
    /**
     * Indexed by chassis number 1 to 20, with slot 0 left null because the fabric view lives in
     * mFIntView; entries are filled on demand by createViews and never removed.
     */
    ChassisView[] mChasView = new ChassisView[21];
    /**
     * Slot 0 holds the fabric caption, and slots 1 to 20 hold the caption of the chassis with that
     * number.
     */
    TextView[] mCaptView = new TextView[21];

    /**
     * Shared layout parameter objects, with the same instance given to several views; zero has
     * height 0 and collapses a view without removing it from the layout.
     */
    LinearLayout.LayoutParams fill;
    LinearLayout.LayoutParams wrap;
    LinearLayout.LayoutParams zero;

    /**
     * Top and bottom padding that centres the content vertically; showSplash and the end of
     * updateViews recompute it.
     */
    int mOffsetY = 0;

    /**
     * Passed to every UcsXmlApi call; it is created once in onCreate and never cleared here.
     */
    StringBuffer mLogs;

    /**
     * Reloaded before each connection attempt so that edits made on the settings screen take
     * effect.
     */
    Preferences mPrefs;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This must be set before the findViewById calls below, since they look up views inside
        // this layout.
        setContentView(R.layout.main);

        //-- fit container layout (for scrollbar) to screen
        Display display =  getWindowManager().getDefaultDisplay();
        // Example: on a display 800 px high this gives (800 - 474) / 2 = 163 px above and below;
        // integer division drops the half pixel of an odd difference.
        mOffsetY = (display.getHeight() - 474 ) / 2;
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        layout.setPadding(0, mOffsetY, 0, mOffsetY);

        ImageView ivSplash = (ImageView) findViewById(R.id.ucschasimg);
        // The splash image is the only view wired to onTouch, so tapping it is what starts a
        // connection.
        ivSplash.setOnTouchListener(this);

        //-- load login parameters from config file
        mPrefs = new Preferences(this);
        mPrefs.load();

        //-- show a message if the needed login parameters are missing
        if (mPrefs.ucs_adr == null  ||  mPrefs.ucs_uid == null  ||  mPrefs.ucs_pwd == null  ||
            mPrefs.ucs_adr.length() == 0  ||  mPrefs.ucs_uid.length() == 0  ||  mPrefs.ucs_pwd.length() == 0)
        {
            //-- construct and show the logs-window
            final Dialog logsDialog = new Dialog(this);
            logsDialog.setTitle("UCSone Message");
            logsDialog.setContentView(R.layout.logs);
            TextView tvLogs = (TextView) logsDialog.findViewById(R.id.logs_text);
            tvLogs.setText("\n\nFirst you need to set\nthe UCS Manager\nLogin Parameters.\n\nClose this popUp, click\nMenu, then Settings.\n\n\n\n");
            // The dialog does not block onCreate, so the views below are still built while it is
            // open.
            logsDialog.show();
        }

        //-- buffer for logging results and errors
        mLogs = new StringBuffer();

        //-- general purpose layout-parameter for screen-filling subviews
        fill = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // wrap fills the width and takes its content's height; it is used to expand the views that
        // updateViews shows.
        wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        zero = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);

        //-- create the fabric-interconnect view
        createViews(0);
    }

    /* Creates the menu items */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids 1, 2 and 3 are the cases matched in onOptionsItemSelected.
        menu.add(0, 1, 1, "Settings"  ).setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(0, 2, 2, "About"     ).setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, 3, 3, "Exit"      ).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including any id not matched here.
        switch (item.getItemId()) {
        case 1:
            Intent prefsAct = new Intent(this, PrefsActivity.class);
            // The result arrives in onActivityResult, which ignores both the request and result
            // codes, so returning from settings always triggers a connection check.
            startActivityForResult(prefsAct, 0);
            break;
        case 2:
            //-- build the about popup-window
            final Dialog logsDialog = new Dialog(this);
            logsDialog.setTitle("UCSone About");
            logsDialog.setContentView(R.layout.logs);
            TextView tvLogs = (TextView) logsDialog.findViewById(R.id.logs_text);

            try {
                // If the lookup throws NameNotFoundException, the catch is empty and the About
                // dialog is never shown.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int verCode = pInfo.versionCode;
                String verName = pInfo.versionName;
                tvLogs.setText("This Android App provides a GUI for monitoring a Cisco UCS blade system to showcase the XML-API of UCS-Manager.\n\n" +
                               "The status of the UCS system is read initially and will not be updated on an event driven basis. " +
                               "Close and reopen the app to retrieve a refreshed view.\n\n" +
                               "This was the initial implementation of UCSand, which was later migrated to a cross platform development framework.\n" +
                               "Therefore this original version is no longer maintained.\n\n" +
                               "UCSand / UCSone was written by Alex Morgan in June 2011. I'm a Cisco employee, but this is not a Cisco product.\n\n" +
                               "(c) 2011, version "+verName+"\n");
                logsDialog.show();
            } catch (PackageManager.NameNotFoundException e) {
            }
            break;
        case 3:
            finish();
            break;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reloaded because the settings screen may have changed the values before returning.
        mPrefs.load();

        //-- connect to the UCS manager
        UcsXmlApi ucsApi = new UcsXmlApi();
        // The login serves only as a check of the new settings, and the session is closed straight
        // away.
        boolean bConnected = ucsApi.ucsLogin(mPrefs, mLogs);

        //-- connected ==> hide the views and show the splash again
        if (bConnected == true) {
            ucsApi.ucsLogout(mLogs);
            // On success the fabric and chassis views shown before are collapsed and the splash
            // returns, so the user taps again to fetch data with the new settings.
            hideViews();
            showSplash();
        } else {
            // On failure only the splash text is reset, and any views already shown stay as they
            // are behind the warning.
            resetSplash();

            final Dialog logsDialog = new Dialog(this);
            logsDialog.setTitle("UCSone Warning");
            logsDialog.setContentView(R.layout.logs);
            TextView tvLogs = (TextView) logsDialog.findViewById(R.id.logs_text);
            tvLogs.setText("\n\nNo connection with UCS.\n\nCheck your Settings.\n\n\n\n");
            logsDialog.show();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        boolean bResult = false;

        //-- handle screen touches on the splash-screen
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // On ACTION_DOWN only the text changes, so the user sees feedback before ucsConnect
            // runs on ACTION_UP.
            TextView tvChas = (TextView) findViewById(R.id.ucschastxt);
            tvChas.setText("\n... retrieving from UCS Manager ...");
            tvChas.invalidate();

            // Returning true for ACTION_DOWN is what makes Android deliver the following ACTION_UP
            // to this listener; without it a tap would never connect.
            bResult = true;
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            // Runs on the UI thread, so the screen does not respond until ucsConnect returns.
            ucsConnect();

            bResult = true;
        }

        // Any other action, such as ACTION_MOVE, returns false.
        return bResult;
    }

    /**
     * Logs in and out once as a reachability check, then lets updateViews open its own session for
     * the queries, so a successful tap logs in twice.
     */
    public void ucsConnect() {

        mPrefs.load();

        //-- connect to the UCS manager
        UcsXmlApi ucsApi = new UcsXmlApi();
        boolean bConnected = ucsApi.ucsLogin(mPrefs, mLogs);

        //-- connected ==> can stop splashing and show chassis + blades
        if (bConnected == true) {
            ucsApi.ucsLogout(mLogs);
            // The splash is collapsed before updateViews expands the data views.
            hideSplash();
            updateViews();
        } else {
            // Restores the prompt text that onTouch replaced with the retrieving message.
            resetSplash();

            final Dialog logsDialog = new Dialog(this);
            logsDialog.setTitle("UCSone Warning");
            logsDialog.setContentView(R.layout.logs);
            TextView tvLogs = (TextView) logsDialog.findViewById(R.id.logs_text);
            tvLogs.setText("\n\nNo connection with UCS.\n\nCheck your Settings.\n\n\n\n");
            logsDialog.show();
        }
    }



    //-- methods related to view management

    //-- create the fabric-interconnect view or a chassis view
    private boolean createViews (int chas) {
        // chas 0 builds the fabric view, and any other value builds the chassis view at that
        // index, so chas must be 1 to 20 to fit the arrays. Each view and its caption are appended
        // to the end of the layout, caption after view, so chassis appear in the order they were
        // first found. Always returns true.
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);

        if (chas == 0) {
            //-- fabric-interconnect view and header caption
            mFIntView = new FabIntView(this);
            // Added with height 0, so it stays invisible until updateViews gives it real layout
            // parameters.
            layout.addView(mFIntView, zero);

            mCaptView[chas] = new TextView(this);
            mCaptView[chas].setText("Fabric Interconnect");
            mCaptView[chas].setBackgroundColor(Color.LTGRAY);
            mCaptView[chas].setTextColor(Color.BLACK);
            mCaptView[chas].setGravity(Gravity.CENTER_HORIZONTAL);
            mCaptView[chas].setPadding(0, 4, 0, 12);
            // The addView call below passes zero, which replaces these fill parameters, so this
            // caption also starts collapsed.
            mCaptView[chas].setLayoutParams(fill);
            layout.addView(mCaptView[chas], zero);
        } else {
            //-- chassis view, and header caption
            mChasView[chas] = new ChassisView(this, chas);
            layout.addView(mChasView[chas], zero);

            mCaptView[chas] = new TextView(this);
            mCaptView[chas].setText("Chassis "+chas);
            mCaptView[chas].setBackgroundColor(Color.LTGRAY);
            mCaptView[chas].setTextColor(Color.BLACK);
            mCaptView[chas].setGravity(Gravity.CENTER_HORIZONTAL);
            mCaptView[chas].setPadding(0, 4, 0, 12);
            layout.addView(mCaptView[chas], zero);

            //-- also set the caption view
            mChasView[chas].setCaptionView(mCaptView[chas]);
        }

        return true;
    }

    //-- hide splash
    private boolean hideSplash() {
        // Collapsing to height zero hides the splash without removing it, so showSplash can
        // restore it later.
        ImageView ivSplash = (ImageView) findViewById(R.id.ucschasimg);
        ivSplash.setLayoutParams(zero);

        TextView tvSplash = (TextView) findViewById(R.id.ucschastxt);
        tvSplash.setLayoutParams(zero);

        ivSplash.invalidate();
        tvSplash.invalidate();

        return true;
    }

    //-- show splash
    private boolean showSplash() {
        //-- fit container layout (for scrollbar) to screen
        Display display =  getWindowManager().getDefaultDisplay();
        // Same centring as in onCreate; it is needed again because updateViews replaces the
        // padding with one computed from the chassis count.
        mOffsetY = (display.getHeight() - 474 ) / 2;
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        layout.setPadding(0, mOffsetY, 0, mOffsetY);

        ImageView ivSplash = (ImageView) findViewById(R.id.ucschasimg);
        ivSplash.setLayoutParams(wrap);

        TextView tvSplash = (TextView) findViewById(R.id.ucschastxt);
        // Overwrites the retrieving text that onTouch set.
        tvSplash.setText("\n... click to connect to UCS ...");
        tvSplash.setLayoutParams(wrap);

        ivSplash.invalidate();
        tvSplash.invalidate();

        return true;
    }

    //-- reset splash
    private boolean resetSplash() {
        // Leaves the splash size unchanged and only restores the prompt text.
        TextView tvSplash = (TextView) findViewById(R.id.ucschastxt);
        tvSplash.setText("\n... click to connect to UCS ...");
        tvSplash.invalidate();

        return true;
    }

    //-- hide
    private boolean hideViews() {
        //-- deal with the fabric interconnect
        mFIntView.setLayoutParams(zero);
        // The fabric view and caption 0 exist from onCreate, so they need no null check.
        mCaptView[0].setLayoutParams(zero);

        mFIntView.invalidate();
        mCaptView[0].invalidate();

        // Chassis numbers 1 to 20 match the array slots that createViews can fill.
        for (int ch = 1; ch <= 20; ch++) {
            //-- chassis views are created on demand, so test if defined
            if (mChasView[ch] != null) {
                mChasView[ch].setLayoutParams(zero);
                mCaptView[ch].setLayoutParams(zero);

                mChasView[ch].invalidate();
                mCaptView[ch].invalidate();
            }
        }

        return true;
    }

    //-- update
    private boolean updateViews() {

        //-- connect to the UCS manager
        UcsXmlApi ucsApi = new UcsXmlApi();
        // A second session, separate from the check in ucsConnect; it is closed at the end of the
        // success path.
        boolean bConnected = ucsApi.ucsLogin(mPrefs, mLogs);

        //-- connected ==> can stop splashing and show chassis + blades
        if (bConnected == true) {

            //-- layout parameter for variable chassis heights
            LinearLayout.LayoutParams fint2ru = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 100);
            // Fixed pixel heights: 100 for the shorter interconnect views, 150 for the taller ones
            // and 190 for each chassis.
            LinearLayout.LayoutParams fint4ru = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 150);
            LinearLayout.LayoutParams chas6ru = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 190);

            // wrap stays in place for an interconnect model that none of the checks below matches.
            mFIntView.setLayoutParams(wrap);
            mCaptView[0].setLayoutParams(wrap);

            //-- query the fabric interconnects
            StringBuffer model  = new StringBuffer();
            StringBuffer serial = new StringBuffer();
            StringBuffer vendor = new StringBuffer();

            // These blade attribute buffers are shared by all blades of all chassis and passed on
            // to setBladeAttrs.
            StringBuffer product    = new StringBuffer();
            StringBuffer processors = new StringBuffer();
            StringBuffer cores      = new StringBuffer();
            StringBuffer memory     = new StringBuffer();
            StringBuffer assoc      = new StringBuffer();
            StringBuffer power      = new StringBuffer();
            StringBuffer profile    = new StringBuffer();

            boolean bFab;

            int fInt = 0;
            int fInt_spec = FabIntView.NONE;
            int fExp3_spec = FabIntView.EXPNON;
            int fExp2_spec = FabIntView.EXPNON;
            int fExp1_spec = FabIntView.EXPNON;

            // Only interconnect 1 sets the model and the view height; interconnect 2 only adds to
            // the count, so fInt ends as 0, 1 or 2. An unknown model leaves fInt_spec at NONE.
            bFab = ucsApi.ucsGetFabInt(mPrefs, mLogs, 1, 0, model);
            if (bFab == true) {
                //-- first can see which model of fabric-interconnect ...
                if (model.indexOf("S6100") >= 0) {
                    fInt_spec = FabIntView.FI6120;
                    mFIntView.setLayoutParams(fint2ru);
                } else if (model.indexOf("S6200") >= 0) {
                    fInt_spec = FabIntView.FI6140;
                    mFIntView.setLayoutParams(fint4ru);
                } else if (model.indexOf("6248UP") >= 0) {
                    fInt_spec = FabIntView.FI6248;
                    mFIntView.setLayoutParams(fint2ru);
                } else if (model.indexOf("6296UP") >= 0) {
                    fInt_spec = FabIntView.FI6296;
                    mFIntView.setLayoutParams(fint4ru);
                }
                fInt++;
            }

            // The same model buffer is passed, but only the success of this query is used.
            bFab = ucsApi.ucsGetFabInt(mPrefs, mLogs, 2, 0, model);
            if (bFab == true) {
                fInt++;
            }

            //-- expansion modules; the model is checked whatever the query returned
            if (fInt_spec == FabIntView.FI6120  ||  fInt_spec == FabIntView.FI6140  ||  fInt_spec == FabIntView.FI6248  ||  fInt_spec == FabIntView.FI6296) {
                // Module 1 is read for every known model, module 2 only for FI6140 and FI6296, and
                // module 3 only for FI6296. Example: a model containing S6200 sets FI6140, so
                // modules 1 and 2 are read and fExp3_spec stays EXPNON.
                ucsApi.ucsGetFabInt(mPrefs, mLogs, 1, 1, model);
                if (model.indexOf("E0600") >= 0) {
                    fExp1_spec = FabIntView.EXP10G;
                } else if (model.indexOf("E0440") >= 0) {
                    fExp1_spec = FabIntView.EXPCMB;
                } else if (model.indexOf("E0080") >= 0) {
                    fExp1_spec = FabIntView.EXP4FC;
                } else if (model.indexOf("E0060") >= 0) {
                    fExp1_spec = FabIntView.EXP8FC;
                } else if (model.indexOf("E16UP") >= 0) {
                    fExp1_spec = FabIntView.EXPUNI;
                } else {
                    fExp1_spec = FabIntView.EXPNON;
                }
            }
            if (fInt_spec == FabIntView.FI6140  ||  fInt_spec == FabIntView.FI6296) {
                ucsApi.ucsGetFabInt(mPrefs, mLogs, 1, 2, model);
                if (model.indexOf("E0600") >= 0) {
                    fExp2_spec = FabIntView.EXP10G;
                } else if (model.indexOf("E0440") >= 0) {
                    fExp2_spec = FabIntView.EXPCMB;
                } else if (model.indexOf("E0080") >= 0) {
                    fExp2_spec = FabIntView.EXP4FC;
                } else if (model.indexOf("E0060") >= 0) {
                    fExp2_spec = FabIntView.EXP8FC;
                } else if (model.indexOf("E16UP") >= 0) {
                    fExp2_spec = FabIntView.EXPUNI;
                } else {
                    fExp2_spec = FabIntView.EXPNON;
                }
            }
            if (fInt_spec == FabIntView.FI6296) {
                ucsApi.ucsGetFabInt(mPrefs, mLogs, 1, 3, model);
                // Only E16UP is recognised for the third module; anything else counts as none.
                if (model.indexOf("E16UP") >= 0) {
                    fExp3_spec = FabIntView.EXPUNI;
                } else {
                    fExp3_spec = FabIntView.EXPNON;
                }
            }

            //-- we know the models, now still need to retrieve current status
            mFIntView.setFabIntAttrs (fInt_spec, fInt, fExp1_spec, fExp2_spec, fExp3_spec);

            //-- retrieve faults and errors, and provide to view
            int[][] fFaults = new int[3][5];
            StringBuffer[][] fErrors = new StringBuffer[3][5];

            for (int f = 0; f <= 2; f++) {
                for (int e = 0; e <= 4; e++) {
                    fErrors[f][e] = new StringBuffer();
                }
            }

            // The arrays are passed in to be filled; the return value is ignored.
            ucsApi.ucsFabIntFaults(mPrefs, mLogs, fFaults, fErrors);
            mFIntView.setFabIntFaults (fFaults, fErrors);

            mFIntView.invalidate();
            mCaptView[0].invalidate();

            //-- ===============================
            //-- then the chassis and blade view
            //-- ===============================
            int iQtyChass = 0;
            boolean bChass = false;
            int ch = 0;

            do {
                ch++;
                bChass = ucsApi.ucsGetChassis(mPrefs, mLogs, ch, model);

                if (bChass == true) {
                    iQtyChass = ch;

                    // Views from an earlier refresh are reused; a new one is created only for a
                    // chassis seen for the first time.
                    if (mChasView[ch] == null) {
                        createViews(ch);
                    }

                    //-- expand layout to full-size for the chassis and refresh
                    mChasView[ch].setLayoutParams(chas6ru);
                    mCaptView[ch].setLayoutParams(wrap);

                    //-- blades
                    for (int s = 1; s <= 8; s++) {
                        // Slots 1 to 8 are queried, with model and the attribute buffers passed as
                        // outputs for this blade.
                        bFab = ucsApi.ucsGetBlade(mPrefs, mLogs, ch, s, model, processors, cores, memory, assoc, power, profile);
                        if (bFab == true) {

                            // Cleared for each blade, because product is appended to rather than
                            // replaced.
                            product.setLength(0);
                            // The first matching substring wins, and a B22 is drawn as a B200.
                            // An unmatched model gets no setBlade call but still gets its
                            // attributes.
                            if (model.indexOf("UCSB-B22-M3") >= 0) {
                                mChasView[ch].setBlade(ch, s, ChassisView.B200);
                                product.append("B22-M3");
                            } else {
                                if (model.indexOf("B6620-1") >= 0) {
                                    mChasView[ch].setBlade(ch, s, ChassisView.B200);
                                    product.append("B200-M1");
                                } else if (model.indexOf("B6625-1") >= 0) {
                                    mChasView[ch].setBlade(ch, s, ChassisView.B200);
                                    product.append("B200-M2");
                                } else if (model.indexOf("UCSB-B200-M3") >= 0) {
                                    mChasView[ch].setBlade(ch, s, ChassisView.B200);
                                    product.append("B200-M3");
                                } else if (model.indexOf("B6620-2") >= 0) {
                                    mChasView[ch].setBlade(ch, s, ChassisView.B250);
                                    product.append("B250-M1");
                                } else if (model.indexOf("B6625-2") >= 0) {
                                    mChasView[ch].setBlade(ch, s, ChassisView.B250);
                                    product.append("B250-M2");
                                } else if (model.indexOf("B6730-1") >= 0) {
                                    mChasView[ch].setBlade(ch, s, ChassisView.B230);
                                    product.append("B230-M1");
                                } else if (model.indexOf("B230-BASE-M2") >= 0) {
                                    mChasView[ch].setBlade(ch, s, ChassisView.B230);
                                    product.append("B230-M2");
                                } else if (model.indexOf("B6740-2") >= 0) {
                                    mChasView[ch].setBlade(ch, s, ChassisView.B440);
                                    product.append("B440-M1");
                                } else if (model.indexOf("B440-BASE-M2") >= 0) {
                                    mChasView[ch].setBlade(ch, s, ChassisView.B440);
                                    product.append("B440-M2");
                                }
                            }
                            mChasView[ch].setBladeAttrs(s, product, processors, cores, memory, assoc, power, profile);

                            //-- retrieve the locator-status (on/off)
                            StringBuffer bladeLoc = new StringBuffer();
                            // A new buffer for each blade keeps one blade's locator text from
                            // carrying over into the next.
                            bFab = ucsApi.ucsGetLocator(mPrefs, mLogs, ch, s, bladeLoc);
                            // The locator is set on only when the query succeeds and its text
                            // contains "on"; a failed query sets it off.
                            if (bFab == true  &&  bladeLoc.indexOf("on") != -1) {
                                mChasView[ch].setBladeLocator(s, true);
                            } else {
                                mChasView[ch].setBladeLocator(s, false);
                            }
                        } else {
                            // A slot whose query fails is set to NONE on every refresh.
                            mChasView[ch].setBlade(ch, s, ChassisView.NONE);
                        }
                    }

                    //-- power-supply units
                    for (int p = 1; p <= 4; p++) {
                        // Four supply bays are queried. A failed query makes no setPSU call for
                        // that bay, and a found unit is flagged true only when its model contains
                        // PAC5-2500W.
                        bFab = ucsApi.ucsGetPSU(mPrefs, mLogs, ch, p, model);
                        if (bFab == true) {
                            if (model.indexOf("PAC5-2500W") >= 0) {
                                mChasView[ch].setPSU(ch, p, true);
                            } else {
                                mChasView[ch].setPSU(ch, p, false);
                            }
                        }
                    }

                    mChasView[ch].invalidate();
                    mCaptView[ch].invalidate();
                }

            } while (bChass == true);

            Display display =  getWindowManager().getDefaultDisplay();

            // The offset is recomputed only for known interconnect models. Example: a 6120
            // with 2 chassis on a 800 px display gives (800 - 254 - 450) / 2 = 48; with 3 chassis
            // it is (800 - 254 - 675) / 2 = -64, which is clamped to 0 below.
            if (fInt_spec == FabIntView.FI6120  ||  fInt_spec == FabIntView.FI6248) {
                mOffsetY = (display.getHeight() - 254 - iQtyChass * 225) / 2;
            }
            if (fInt_spec == FabIntView.FI6140  ||  fInt_spec == FabIntView.FI6296) {
                mOffsetY = (display.getHeight() - 304 - iQtyChass * 225) / 2;
            }

            // Clamping prevents negative padding when the content is taller than the display.
            if (mOffsetY < 0) {
                mOffsetY = 0;
            }
            LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
            layout.setPadding(0, mOffsetY, 0, mOffsetY);

            //-- retrieve faults and errors, and provide it to the blade-views
            int[][][] bFaults = new int[iQtyChass+1][9][5];

            // bFaults covers chassis 0 to iQtyChass and slots 0 to 8. bErrors is sized for 21
            // chassis, but only rows 0 to iQtyChass get StringBuffers and the rest stay null.
            StringBuffer[][][] bErrors = new StringBuffer[21][9][5];
            for (int c = 0; c <= iQtyChass; c++) {
                for (int s = 0; s <= 8; s++) {
                    for (int e = 0; e <= 4; e++) {
                        bErrors[c][s][e] = new StringBuffer();
                    }
                }
            }

            // Both tables are filled in one call for all chassis, and each chassis view then
            // receives the whole tables together with its own number.
            ucsApi.ucsBladeFaults(mPrefs, mLogs, bFaults, bErrors);
            for (ch = 1; ch <= iQtyChass; ch++) {
                //-- update the blade view in the chassis page
                mChasView[ch].setBladeFaults(ch, bFaults, bErrors);
            }

            // Closes the session opened at the top of this method.
            ucsApi.ucsLogout(mLogs);

            return true;
        }

        // Reached when the login fails; it also returns true, so callers cannot tell the two
        // outcomes apart.
        return true;
    }

};
