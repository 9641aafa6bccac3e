/*
 * Pins down PageInfo.hasNextPage. Page 2 of 25 items at 10 per page has more, while page 3 and
 * anything past it does not, even when 30 fit exactly.
 */
package com.drabetro.mobile.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PageInfoTest {

    @Test
    public void nextPageOnlyBeforeTheLast() {
        assertTrue(new PageInfo(2, 10, 25).hasNextPage());
        assertFalse(new PageInfo(3, 10, 25).hasNextPage());
        assertFalse(new PageInfo(3, 10, 30).hasNextPage());
        assertFalse(new PageInfo(4, 10, 25).hasNextPage());
    }
}
