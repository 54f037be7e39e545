/*
 * Round-trip tests for two encryption helpers: a value passed through encrypt and then decrypt
 * must come back unchanged.
 */
package com.allavan.system.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.allavan.ext.system.helper.SimpleCryptoHelper;

public class CryptoUtilTest
{
    @Test
    public void cryptoUtilRoundTrips()
    {
        assertEquals("s3cret", CryptoUtil.decrypt(CryptoUtil.encrypt("s3cret")));
    }

    @Test
    public void simpleCryptoHelperRoundTripsAndGivesNullOnCorruptValue()
    {
        assertEquals("s3cret", SimpleCryptoHelper.decrypt(SimpleCryptoHelper.encrypt("s3cret")));
        // Cutting four characters off the encrypted text corrupts it, and SimpleCryptoHelper must
        // then answer null rather than throw.
        assertNull(SimpleCryptoHelper.decrypt(SimpleCryptoHelper.encrypt("s3cret").substring(4)));
    }
}
