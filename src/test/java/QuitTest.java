/*
 * Ends the MIDlet in three ways, each on a freshly restarted MIDlet: through menu item 2, and
 * through the promotion screen reached from item 6, left either by the soft key that opens the
 * channel or by another key. startRecorded swaps the emulator behind MIDletBridge for a proxy that
 * stores any platform request in the static field requested. Each test can then check whether
 * Start.gamesChannel was requested and that Start's destroyed flag was set.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * Each way of ending the MIDlet, each on a MIDlet of its own.
 */
public class QuitTest extends GameTestBase {

    /**
     * The argument of the last platformRequest caught by the proxy. startRecorded clears it, so a
     * test that expects no request reads null.
     */
    static String requested;

    @Test
    public void itemTwoOpensTheChannelAndEnds() throws Exception {
        MainMenu menu = startRecorded();
        select(menu, 2);
        assertEquals(Start.gamesChannel, requested);
        assertTrue(((Boolean) get(Start.instance, "destroyed")).booleanValue());
    }

    @Test
    public void promotionLeftSoftKeyOpensTheChannelAndEnds() throws Exception {
        MainMenu menu = startRecorded();
        select(menu, 6);
        // The promotion only counts as shown after this key, which the promoShown assert checks
        // before the exit key is pressed.
        press(-8);
        assertTrue(((Boolean) get(menu, "promoShown")).booleanValue());
        press(-6);
        assertEquals(Start.gamesChannel, requested);
        assertTrue(((Boolean) get(Start.instance, "destroyed")).booleanValue());
    }

    @Test
    public void promotionOtherKeysEndWithoutTheChannel() throws Exception {
        MainMenu menu = startRecorded();
        select(menu, 6);
        press(-8);
        // Any key other than the one in the previous test ends the MIDlet without a request, so
        // requested stays null.
        press(-7);
        assertNull(requested);
        assertTrue(((Boolean) get(Start.instance, "destroyed")).booleanValue());
    }

    /**
     * A new MIDlet at its main menu, whose platform requests are recorded.
     */
    static MainMenu startRecorded() throws Exception {
        restartGame();
        requested = null;
        // The current emulator is kept so that every call other than platformRequest is forwarded
        // to it unchanged.
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // platformRequest is answered here and not forwarded, so nothing is opened
                        // on the host; the URL is recorded and FALSE is returned in place of the
                        // host's answer.
                        if (method.getName().equals("platformRequest")) {
                            requested = (String) args[0];
                            return Boolean.FALSE;
                        }
                        return method.invoke(host, args);
                    }
                }));
        return toMainMenu();
    }
}
