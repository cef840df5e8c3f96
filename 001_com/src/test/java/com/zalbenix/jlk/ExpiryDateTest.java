/*
 * Checks that a past date has expired while a far-future date and the no-argument date have not.
 */
package com.zalbenix.jlk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpiryDateTest {

    @Test
    public void pastDateHasExpiredAndOpenDateNever() {
        assertTrue(new ExpiryDate(2003, 12, 31).isExpired());
        assertFalse(new ExpiryDate(9999, 1, 1).isExpired());
        assertFalse(new ExpiryDate().isExpired());
    }
}
