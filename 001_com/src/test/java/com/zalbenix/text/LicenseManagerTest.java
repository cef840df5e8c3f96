package com.zalbenix.text;

import static org.junit.Assert.assertEquals;

import java.security.Permission;

import org.junit.Assume;
import org.junit.Test;

/**
 * The licence check as the editor pane starts it: a refused key runs LicenseManager's own exit
 * task, whose System.exit is caught here so the test JVM lives on.
 */
public class LicenseManagerTest {

    static class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    /** The exit status the check asked for, or -1 when it let the key pass. */
    static int check(String key) {
        SecurityManager old = System.getSecurityManager();
        try {
            System.setSecurityManager(new SecurityManager() {
                public void checkPermission(Permission perm) {}

                public void checkExit(int status) {
                    throw new ExitCalled(status);
                }
            });
        } catch (UnsupportedOperationException ex) {
            Assume.assumeNoException(ex);
        }
        try {
            LicenseManager.setKey(key);
            LicenseManager.ensureInitialized();
            return -1;
        } catch (ExitCalled ex) {
            return ex.status;
        } finally {
            LicenseManager.setKey(null);
            System.setSecurityManager(old);
        }
    }

    @Test
    public void missingKeyIsRefusedAndExits() {
        assertEquals(1, check(null));
    }

    @Test
    public void malformedKeysAreRefusedAndExit() {
        assertEquals(1, check("no key"));
        assertEquals(1, check("AAAA-AAAA-AAAA-AAAA-AAAA-AAAA-AAAA-AAAA"));
    }
}
