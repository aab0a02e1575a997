/*
 * Saves a company login user and a user type through one SharedPreferencesUtil, then reads both
 * back through a second instance on the same application. It also checks that clearLoginUser makes
 * getLoginCompany return null again.
 */
package com.velnoto.company.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.robolectric.RuntimeEnvironment;

import com.velnoto.company.model.CompanyUserInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

    @Test
    public void keepsTheSavedLoginUserAndUserTypeUntilCleared() {
        CompanyUserInfoModel user = new CompanyUserInfoModel("u1", "c1", "org", "org@example.org", "pw",
                "义工组织", "t.png", "C001", 1, 2, "imc", "imuser", "impw", "key1", "key2");
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        // Nothing has been saved yet in this test, so no login company is found.
        assertNull(prefs.getLoginCompany());
        prefs.saveLoginUser(user);
        prefs.setLoginUserType(1);

        // A second instance sees the saved values, so they are stored in the shared preferences
        // and not in the first object.
        SharedPreferencesUtil again = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
        assertEquals(1, again.getLoginUserType());
        CompanyUserInfoModel saved = again.getLoginCompany();
        assertEquals("c1", saved.getCompanyID());
        assertEquals("义工组织", saved.getCompanyName());
        // Integer.valueOf boxes the expected 2, so assertEquals compares two Integer objects.
        assertEquals(Integer.valueOf(2), saved.getApplyState());
        assertEquals("imuser", saved.getIMUserName());

        again.clearLoginUser();
        assertNull(again.getLoginCompany());
    }
}
