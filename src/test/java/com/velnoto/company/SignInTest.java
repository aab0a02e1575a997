/*
 * Drives the sign-in, registration, password retrieval, logout and information screens under
 * Robolectric against the test backend. It checks which screen each action opens, what it stores
 * in shared preferences or backend tables, and which prompt or toast a refused action shows. Each
 * test builds fresh activities, fills fields with type, presses buttons with click or clickAgain,
 * then reads the next started intent, the latest toast or the latest prompt.
 */
package com.velnoto.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnoto.company.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    /**
     * Runs the login activity through its full start-up lifecycle; each call gives a new instance.
     */
    private static CompanyLogin loginScreen() {
        return Robolectric.buildActivity(CompanyLogin.class).setup().get();
    }

    /**
     * Fills both fields before pressing login, so a reused screen sends exactly the values typed
     * here.
     */
    private static void login(CompanyLogin screen, String name, String password) {
        type(screen, R.id.etLoginName, name);
        type(screen, R.id.etPassword, password);
        clickAgain(screen, R.id.btnLogin);
    }

    @Test
    public void companyAndApprovedRecipientAccountsOpenTheirMainScreens() {
        CompanyLogin screen = loginScreen();
        // Checks the agreement box first; without it the login is refused with a toast, as the
        // next test shows.
        click(screen, R.id.imgSelectedWhite);
        login(screen, "xihu@example.org", "123456");
        assertEquals(Main.class.getName(), nextIntent().getComponent().getClassName());
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(screen);
        assertEquals(1, prefs.getLoginUserType());
        assertEquals("西湖义工协会", prefs.getLoginCompany().getCompanyName());

        // The recipient login runs on a second screen; the same prefs object is read afterwards
        // and now holds the recipient with type 2.
        screen = loginScreen();
        click(screen, R.id.txtSelectedWhite);
        login(screen, "leader1", "123456");
        assertEquals(RecipientMain.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(2, prefs.getLoginUserType());
        assertEquals("1", prefs.getLoginRecipient().getRecipientID());
    }

    @Test
    public void loginRefusalsGiveTheirPrompts() {
        CompanyLogin screen = loginScreen();
        // The agreement box is left unchecked, so this attempt ends in the agreement toast rather
        // than a prompt.
        login(screen, "xihu@example.org", "123456");
        assertEquals("请先同意义工时间机构端服务协议和隐私保护", ShadowToast.getTextOfLatestToast());

        click(screen, R.id.imgSelectedWhite);
        login(screen, "", "123456");
        assertEquals(screen.getString(R.string.input_loginname_email), prompt());
        login(screen, "xihu@example.org", "");
        assertEquals(screen.getString(R.string.input_password), prompt());
        // each prompt is closed, so that the next one read is the backend's answer
        ShadowDialog.getLatestDialog().dismiss();
        login(screen, "xihu@example.org", "wrong1");
        assertEquals(screen.getString(R.string.loginfail), prompt());
        ShadowDialog.getLatestDialog().dismiss();
        // An existing account that is not yet approved gets its own prompt instead of the generic
        // failure shown for a wrong password.
        login(screen, "leader2", "123456");
        assertEquals("此帐号还未通过审核，审核通过后才可登录", prompt());
        // None of the refused attempts above started a screen, so no started activity is waiting.
        assertTrue(shadowOf(screen.getApplication()).getNextStartedActivity() == null);
    }

    /**
     * Fills name, password and repeated password and checks the agreement box, but leaves the
     * region unchosen, so callers can test that check or call chooseRegion.
     */
    private static CompanyRegister registerForm(String name, String password, String again) {
        CompanyRegister screen = Robolectric.buildActivity(CompanyRegister.class).setup().get();
        type(screen, R.id.etLoginName, name);
        type(screen, R.id.etPassword, password);
        type(screen, R.id.etPasswordV, again);
        click(screen, R.id.imgSelectedWhite);
        return screen;
    }

    private static void chooseRegion(CompanyRegister screen) {
        click(screen, R.id.tvRegion);
        Intent select = nextIntent();
        assertEquals(RegionSelect.class.getName(), select.getComponent().getClassName());
        // Answers the region picker as if it had finished with RESULT_OK, handing back province
        // and city ids and names as extras.
        shadowOf(screen).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("provinces_id", 33)
                .putExtra("provinces_name", "浙江省").putExtra("city_id", 3301).putExtra("city_name", "杭州市"));
    }

    @Test
    public void registerStoresTheAccount() {
        CompanyRegister screen = registerForm("new@example.org", "abcdef", "abcdef");
        chooseRegion(screen);
        assertEquals("浙江省 - 杭州市", ((TextView) screen.findViewById(R.id.tvRegion)).getText().toString());
        click(screen, R.id.btnRegister);
        assertEquals(CompanyRegisterSuccess.class.getName(), nextIntent().getComponent().getClassName());
        // The new company is found by its login name in the CompanyName column and must carry the
        // city chosen above.
        assertEquals("杭州市", backend.data.find("Company", "CompanyName", "new@example.org").getString("CityName"));
    }

    @Test
    public void registerChecksTheFormBeforeSending() {
        // Each click stops at the first failing check, in the order password length, repeated
        // password, region; three characters fail the length check and six pass it.
        CompanyRegister screen = registerForm("a@example.org", "abc", "abc");
        click(screen, R.id.btnRegister);
        assertEquals(screen.getString(R.string.register_password_tip), prompt());
        type(screen, R.id.etPassword, "abcdef");
        clickAgain(screen, R.id.btnRegister);
        assertEquals(screen.getString(R.string.password_v_tip), prompt());
        type(screen, R.id.etPasswordV, "abcdef");
        clickAgain(screen, R.id.btnRegister);
        assertEquals(screen.getString(R.string.select_region), prompt());
        // After the three refused clicks CompanyUser still holds one row, so no registration
        // reached the backend.
        assertEquals(1, backend.data.table("CompanyUser").size());
    }

    @Test
    public void retrievePasswordMailsAKnownAddressOnly() {
        CompanyRetrievePassword screen = Robolectric.buildActivity(CompanyRetrievePassword.class).setup().get();
        type(screen, R.id.etEmail, "nobody@example.org");
        click(screen, R.id.btnGetPasswordEmail);
        // An unregistered address is refused with a prompt; the registered one opens the success
        // screen and leaves one Mail row.
        assertEquals("该邮箱未注册", prompt());
        type(screen, R.id.etEmail, "xihu@example.org");
        clickAgain(screen, R.id.btnGetPasswordEmail);
        next(EmailSendSuccess.class);
        assertEquals(1, backend.data.table("Mail").size());
    }

    @Test
    public void logoutAboutAndContactScreens() {
        AppLogout logout = open(AppLogout.class, new Intent().putExtra("LogoutInfo", "您的帐号已在其他设备登录"));
        assertEquals("您的帐号已在其他设备登录", ((TextView) logout.findViewById(R.id.tvLogoutInfo)).getText().toString());
        click(logout, R.id.layoutReLogin);
        next(CompanyLogin.class);

        AboutUs about = open(AboutUs.class, new Intent());
        // The about page's loaded address contains the app's version name, and the contact page's
        // address ends with ContactUs.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.wvAboutUs)).getLastLoadedUrl().contains(BuildConfig.VERSION_NAME));
        ContactUs contact = open(ContactUs.class, new Intent());
        assertTrue(shadowOf((WebView) contact.findViewById(R.id.wvContactUs)).getLastLoadedUrl().endsWith("ContactUs"));
    }
}
