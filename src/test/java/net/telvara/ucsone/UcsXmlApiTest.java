/*
 * Calls UcsXmlApi directly, without the activity, against a UcsManager server started from the
 * shared data file before each test and stopped after it. Each test logs in by itself before
 * calling the API.
 */
package net.telvara.ucsone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import ucsm.UcsManager;

/** The rules the jobs rest on in UcsXmlApi, against the stand-in UCS Manager of stubs/. */
public class UcsXmlApiTest {
    HttpServer ucs;
    /**
     * A null context is enough because load() is never called; login() fills the fields by hand.
     */
    Preferences prefs = new Preferences(null);
    StringBuffer logs = new StringBuffer();
    UcsXmlApi api = new UcsXmlApi();

    /**
     * Despite its name, this only starts the server and sets the parameters; each test calls
     * ucsLogin itself.
     */
    @Before
    public void login() throws Exception {
        ucs = UcsManager.start(0, UCSoneTest.DATA);
        prefs.ucs_adr = "127.0.0.1:" + ucs.getAddress().getPort();
        prefs.ucs_uid = "admin";
        prefs.ucs_pwd = "ucs-secret";
    }

    @After
    public void stop() {
        ucs.stop(0);
    }

    @Test
    public void faultsAreSortedByFabricInterconnectChassisAndBladeWithInfoAsWarning() {
        assertTrue(api.ucsLogin(prefs, logs));
        // As the asserts read them, the first index is fabric interconnect or chassis id 1 or 2,
        // slot 0 holds faults of the chassis itself and slots 1 to 8 its blades, and the last
        // dimension has five counter positions.
        int[][] fiFaults = new int[3][5];
        StringBuffer[][] fiErrors = new StringBuffer[3][5];
        int[][][] bladeFaults = new int[3][9][5];
        StringBuffer[][][] bladeErrors = new StringBuffer[3][9][5];
        // Every buffer is created up front, as a new StringBuffer array holds only nulls.
        for (int c = 0; c <= 2; c++) {
            for (int e = 0; e <= 4; e++) {
                fiErrors[c][e] = new StringBuffer();
                for (int s = 0; s <= 8; s++) bladeErrors[c][s][e] = new StringBuffer();
            }
        }
        assertTrue(api.ucsFabIntFaults(prefs, logs, fiFaults, fiErrors));
        assertTrue(api.ucsBladeFaults(prefs, logs, bladeFaults, bladeErrors));

        assertEquals("[0, 1, 1, 0, 1]", java.util.Arrays.toString(fiFaults[1]));
        assertEquals("[0, 1, 0, 1, 1]", java.util.Arrays.toString(fiFaults[2]));
        assertEquals("Fabric interconnect A: cluster link down\n\n", fiErrors[1][4].toString());
        assertEquals("[0, 0, 1, 0, 1]", java.util.Arrays.toString(bladeFaults[1][0]));
        // Slot 0 of chassis 1 holds a power supply fault, which belongs to the chassis and not to
        // a blade.
        assertEquals("Power supply 4 in chassis 1 presence: missing\n\n", bladeErrors[1][0][4].toString());
        assertEquals("[0, 1, 0, 0, 0]", java.util.Arrays.toString(bladeFaults[1][1]));
        assertEquals("[0, 0, 0, 1, 0]", java.util.Arrays.toString(bladeFaults[1][2]));
        assertEquals("[0, 0, 0, 0, 1]", java.util.Arrays.toString(bladeFaults[2][3]));
        assertEquals("Local disk 2 on server 2/3 operability: removed\n\n", bladeErrors[2][3][4].toString());
    }

    @Test
    public void cpuModelAndCoresAreReadPastAnEmptySocket() {
        assertTrue(api.ucsLogin(prefs, logs));
        StringBuffer model = new StringBuffer(), cpu = new StringBuffer(), cores = new StringBuffer(), memory = new StringBuffer(),
                assoc = new StringBuffer(), power = new StringBuffer(), profile = new StringBuffer();
        // Blade 1/5 has an empty CPU socket in the data; model and cores still come from a filled
        // one, and memory comes back as a plain number.
        assertTrue(api.ucsGetBlade(prefs, logs, 1, 5, model, cpu, cores, memory, assoc, power, profile));
        assertEquals("UCSB-B200-M3", model.toString());
        assertEquals("E5-2680", cpu.toString());
        assertEquals("8", cores.toString());
        assertEquals("65536", memory.toString());
    }

    @Test
    public void loginIsRefusedWithAWrongPassword() {
        prefs.ucs_pwd = "wrong";
        assertFalse(api.ucsLogin(prefs, logs));
    }
}
