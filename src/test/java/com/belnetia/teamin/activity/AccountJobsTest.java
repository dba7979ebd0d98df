package com.belnetia.teamin.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnetia.model.UserInfo;
import com.belnetia.teamin.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account jobs from their screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void registerWithSmsCodeLogsTheNewUserIn() throws Exception {
        String tel = Host.newTel();
        UserInfo user = Host.signUp(tel, "abcd1234");
        assertFalse(user.isNeedLogin);
        assertTrue(user.uid.length() > 0);
        assertTrue(user.sid.length() > 0);
        assertTrue(tel.equals(user.telphone));
    }
}
