/*
 * Starts AppStart under Robolectric from different stored states and checks where it leads: the
 * agreement dialogs on a first start, the location request and its settings prompt, an upgrade
 * that clears stored data, and a saved account refreshed from the backend before its main screen
 * opens. Shared preferences, the region tables and granted permissions are set before each start.
 * Results are read from the next started intent and from those same stores.
 */
package com.velnoto.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velnoto.company.dao.RegionCityDao;
import com.velnoto.company.dao.RegionProvinceDao;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.model.RecipientInfoModel;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    /**
     * Granting both permissions up front lets a start run without a permission request; leaving
     * them out makes AppStart ask for them.
     */
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * A new helper over the application context on each call, so a value written through one is
     * read through the next.
     */
    private static SharedPreferencesUtil prefs() {
        return new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
    }

    /** The state a finished earlier start leaves: agreement accepted, this version, regions kept. */
    private static void startedBefore() {
        prefs().setIsServiceAgreement(true);
        prefs().setLastVersionCode(BuildConfig.VERSION_CODE);
        // One province and one city are stored, so a province count of four in the upgrade test
        // shows that the region tables were filled again.
        new RegionProvinceDao(RuntimeEnvironment.getApplication()).addOne(new Object[]{33, 1, 1, "浙江省", "zj", "zhejiang", 0, 120.1, 30.2, 1});
        new RegionCityDao(RuntimeEnvironment.getApplication()).addOne(new Object[]{3301, 33, 2, "杭州市", "hz", "hangzhou", 1, 120.1, 30.2, 1});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
    }

    @Test
    public void firstStartAcceptedStoresTheRegionsAndOpensTheGuide() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        // Presses OK on the agreement dialog, which stores the agreement and lets the start go on.
        ShadowDialog.getLatestDialog().findViewById(R.id.control_dialog_ok).performClick();

        next(AppGuide.class);
        assertTrue(prefs().getIsServiceAgreement());
        // Four provinces and six cities are what the first start stores.
        assertEquals(4, new RegionProvinceDao(start).getAllCount());
        assertEquals(6, new RegionCityDao(start).getAllCount());
        assertTrue(start.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheProtocolsAndASecondRefusalQuits() {
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        Spanned text = (Spanned) ((TextView) agreement.findViewById(R.id.control_dialog_message)).getText();
        // The second clickable link in the agreement message opens the privacy protocol, as the
        // ProtocolType extra checked below confirms.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        links[1].onClick(agreement.findViewById(R.id.control_dialog_message));
        assertEquals("PrivacyProtection", next(VelnotoProtocol.class).getIntent().getStringExtra("ProtocolType"));

        // A first refusal only opens a second dialog; its OK button refuses again, which finishes
        // the start screen without storing the agreement.
        agreement.findViewById(R.id.control_dialog_cancel).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("仍不同意", ((TextView) second.findViewById(R.id.control_dialog_ok)).getText().toString());
        second.findViewById(R.id.control_dialog_ok).performClick();
        assertTrue(start.isFinishing());
        assertFalse(prefs().getIsServiceAgreement());
    }

    @Test
    public void deniedLocationAsksForSettingsAndCancelGoesOnToLogin() {
        prefs().setIsServiceAgreement(true);
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        // The agreement is already accepted and no permission is granted, so the start requests
        // location, fine location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(start).getLastRequestedPermission().requestedPermissions[0]);
        // Answers the request with the screen's own request code, as the system would after both
        // permissions are denied.
        start.onRequestPermissionsResult(shadowOf(start).getLastRequestedPermission().requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("去授权", ((TextView) settings.findViewById(R.id.control_dialog_ok)).getText().toString());
        // Cancelling the settings prompt skips authorisation, and the start moves on to the guide.
        settings.findViewById(R.id.control_dialog_cancel).performClick();
        next(AppGuide.class);
    }

    @Test
    public void aNewerVersionCleansUpAndOpensTheUpgrade() {
        startedBefore();
        // Version code 1 is stored as the last one seen; the start replaces it with the build's
        // code, as the last assertion checks.
        prefs().setLastVersionCode(1);
        // A logged-in company is stored from the backend's login answer, so its removal by the
        // clean-up can be observed.
        prefs().saveLoginUser(FastJsonUtil.getJsonBean(backend.answer("COMPANY_USER_LOGIN",
                JSONObject.parseObject("{\"loginname\":\"xihu@example.org\",\"password\":\"123456\"}"), 1), CompanyUserInfoModel.class));
        // The new AppVersion row is built from the first one, with a code one above the build's
        // and both clean-up flags set.
        JSONObject newer = new JSONObject(backend.data.table("AppVersion").get(0));
        newer.put("VersionCode", BuildConfig.VERSION_CODE + 1);
        newer.put("VersionName", "2.7.6");
        newer.put("IsClearCache", 1);
        newer.put("IsDeleteDatabase", 1);
        backend.data.insert("AppVersion", "VersionID", newer);

        Robolectric.buildActivity(AppStart.class).setup();
        Intent upgrade = nextIntent();
        assertEquals(AppUpgrade.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("2.7.6", upgrade.getStringExtra("VersionName"));
        // The saved company is gone, the regions are back to four provinces, and the last version
        // seen equals the build's.
        assertNull(prefs().getLoginCompany());
        assertEquals(4, new RegionProvinceDao(RuntimeEnvironment.getApplication()).getAllCount());
        assertEquals(BuildConfig.VERSION_CODE, prefs().getLastVersionCode());
    }

    @Test
    public void savedAccountsAreRefreshedAndOpenTheirMainScreens() {
        startedBefore();
        // The saved company carries an old name; after the start the stored name is the backend's,
        // so the account was refreshed before Main opened.
        CompanyUserInfoModel company = new CompanyUserInfoModel("1", "1", "xihu@example.org", "", "123456",
                "旧名称", "", "", 0, 0, "", "", "", "", "");
        prefs().saveLoginUser(company);
        prefs().setLoginUserType(1);
        Robolectric.buildActivity(AppStart.class).setup();
        assertEquals(Main.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals("西湖义工协会", prefs().getLoginCompany().getCompanyName());

        // The recipient is built from its backend row and renamed, so the second start's refresh
        // shows in the stored name.
        RecipientInfoModel recipient = FastJsonUtil.getJsonBean(backend.data.find("Recipient", "RecipientID", "1").toJSONString(), RecipientInfoModel.class);
        recipient.setRecipientName("旧名称");
        prefs().saveLoginRecipient(recipient);
        prefs().setLoginUserType(2);
        Robolectric.buildActivity(AppStart.class).setup();
        assertEquals(RecipientMain.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals("王队长", prefs().getLoginRecipient().getRecipientName());
    }
}
