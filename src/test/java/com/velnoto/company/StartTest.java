package com.velnoto.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;

import com.velnoto.company.dao.RegionCityDao;
import com.velnoto.company.dao.RegionProvinceDao;
import com.velnoto.company.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void firstStartAcceptedStoresTheRegionsAndOpensTheGuide() {
        grantLocation();
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.control_dialog_ok).performClick();

        next(AppGuide.class);
        assertTrue(new SharedPreferencesUtil(start).getIsServiceAgreement());
        assertEquals(4, new RegionProvinceDao(start).getAllCount());
        assertEquals(6, new RegionCityDao(start).getAllCount());
        assertTrue(start.isFinishing());
    }
}
