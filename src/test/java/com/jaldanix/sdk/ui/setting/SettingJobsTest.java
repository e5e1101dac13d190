package com.jaldanix.sdk.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ResponseCode;
import com.jaldanix.sdk.ui.ActivityContainer;
import com.jaldanix.sdk.ui.account.AccountScreenTestCase;
import com.jaldanix.sdk.ui.login.ActivityLogin;
import com.jaldanix.sdk.util.avatar.CropImage;
import com.jaldanix.stubs.PassportStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The settings jobs: FragmentSetting, opened from the account centre, and
 * the screens it leads to.
 */
public class SettingJobsTest extends AccountScreenTestCase {

    @Test
    public void settingsShowTheAccountAsTheServerHasItAndSwitchAccount() {
        // A fresh account per test, so server-side changes in one test never reach another.
        PassportStub.UserRecord user = newAccount("Hero");
        logIn(user);
        // Changed since the login, e.g. on another device.
        user.nickname = "Renamed";
        // Set on the server only after login, so the settings screen can show these values only if
        // it fetches the account again.
        user.mobile = "13512340003";

        ActivityContainer centre = openCentre();
        // Resets the rapid-click clock so that this first tap counts; the tap after it gets no
        // reset and lands inside the 500 ms window.
        tapLater();
        click(centre, "lib_set_account");
        // A second tap right after the first one opens nothing more.
        click(centre, "lib_set_account");
        ActivityContainer settings = startNext(ActivityContainer.class);
        // startNext has already taken the one start, so a null here shows the second tap started
        // nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(top(settings) instanceof FragmentSetting);

        // The nickname appears only once the settings' own refresh returns, so this waits instead
        // of reading at once.
        waitUntil("the refreshed account", () -> "Renamed".equals(text(settings, "lib_nickname")));
        assertEquals("13512340003", text(settings, "lib_phone"));
        assertEquals(user.email, text(settings, "lib_email"));
        // The refresh also updates the SDK's stored account, not just the view.
        assertEquals("Renamed", JaldaNixPlatform.getInstance().getCurrentAccount(game).getNick());

        // Logging out reports PLATFORM_LOGOUT to the game's listener, clears the current account
        // and opens the login screen, which startNext requires to be the next start.
        click(settings, "lib_logout");
        assertEquals(Integer.valueOf(ResponseCode.PLATFORM_LOGOUT), loginCodes.get(loginCodes.size() - 1));
        assertNull(JaldaNixPlatform.getInstance().getCurrentAccount(game));
        startNext(ActivityLogin.class);
    }

    @Test
    public void settingsOpenedWithNobodySignedInFinishTheirRefresh() {
        // as Android restores the screen after the account was signed out
        app.startActivity(ActivityContainer.createAccountIntent(app, false).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ActivityContainer settings = startNext(ActivityContainer.class);
        // With no account, the refresh still ends: its dialog closes and the settings fragment
        // stays on top.
        waitForTheRefresh();
        assertTrue(top(settings) instanceof FragmentSetting);
    }

    @Test
    public void modifyNickRefusesSameEmptyAndLongNicksThenChangesIt() {
        PassportStub.UserRecord user = newAccount("Hero");
        ActivityContainer settings = openSettings(user);

        Fragment setting = top(settings);
        click(settings, "lib_rl_name");
        // the screen below is hidden while the nick screen is shown over it
        assertTrue(setting.isHidden());
        assertEquals("Hero", text(settings, "lib_nick"));
        // The same nick just goes back.
        click(settings, "lib_confirm");
        assertTrue(top(settings) instanceof FragmentSetting);
        assertFalse(setting.isHidden());

        click(settings, "lib_rl_name");
        // A nick made only of a space is refused as empty.
        type(settings, "lib_nick", " ");
        click(settings, "lib_confirm");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // 11 Chinese characters are 22 GBK bytes, 2 more than allowed.
        type(settings, "lib_nick", "一二三四五六七八九十一");
        click(settings, "lib_confirm");
        assertEquals("昵称长度应为2到20个字符（一个汉字算两个字符）", ShadowToast.getTextOfLatestToast());
        // Both refusals keep the nick screen open and never reach the server.
        assertTrue(top(settings) instanceof ModifyNickFragment);
        assertEquals("Hero", user.nickname);

        // 2 Chinese characters (4 bytes) plus 6 Latin letters make 10 bytes, inside the 2 to 20
        // range.
        type(settings, "lib_nick", "骑士Knight");
        click(settings, "lib_confirm");
        waitUntil("the settings again", () -> top(settings) instanceof FragmentSetting);
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("骑士Knight", user.nickname);
        assertEquals("骑士Knight", text(settings, "lib_nickname"));
        assertEquals("骑士Knight", JaldaNixPlatform.getInstance().getCurrentAccount(game).getNick());
    }

    @Test
    public void modifyPasswordKeepsTheTokenOnAWrongOldPasswordAndStoresTheNewToken() {
        PassportStub.UserRecord user = newAccount("Hero");
        ActivityContainer settings = openSettings(user);
        // Kept so the test can show the token survives a refused change and is replaced by an
        // accepted one.
        String oldToken = JaldaNixPlatform.getInstance().getCurrentAccount(game).getToken();

        click(settings, "lib_rl_modifypwd");
        type(settings, "lib_oldpwd", "wrong-secret");
        type(settings, "lib_newpwd", "secret2");
        type(settings, "lib_checknewpwd", "secret2");
        click(settings, "lib_confirm");
        // The server refuses the old password; the screen stays and neither the password nor the
        // token changes.
        waitUntil("the server's answer", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top(settings) instanceof ModifyPasswordFragment);
        assertEquals(PASSWORD, user.password);
        assertEquals(oldToken, JaldaNixPlatform.getInstance().getCurrentAccount(game).getToken());

        // Only the old password is retyped; both new-password fields still hold secret2.
        type(settings, "lib_oldpwd", PASSWORD);
        click(settings, "lib_confirm");
        waitUntil("the settings again", () -> top(settings) instanceof FragmentSetting);
        // Back on settings, the screen refreshes the account again; waiting for it keeps that call
        // from overlapping the token checks.
        waitForTheRefresh();
        assertEquals("secret2", user.password);
        String newToken = JaldaNixPlatform.getInstance().getCurrentAccount(game).getToken();
        assertNotEquals(oldToken, newToken);
        // The server knows the new token as this same account.
        assertSame(user, server().getPassport().findByToken(newToken));
    }

    @Test
    public void avatarFromTheAlbumIsCroppedUploadedAndShown() throws IOException {
        PassportStub.UserRecord user = newAccount("Hero");
        ActivityContainer settings = openSettings(user);
        ShadowActivity shadow = shadowOf(settings);

        // The dialog's cancel item opens nothing; nor does a camera the player backs out of.
        selectPhotoItem(settings, 2);
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Item 0 is the camera, item 1 the album and item 2 cancel, as the started intents show.
        selectPhotoItem(settings, 0);
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled camera result reaches the settings screen but starts no crop screen.
        shadow.receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).peekNextStartedActivity());

        // The album hands back a content: URI of the media store, which the test serves.
        selectPhotoItem(settings, 1);
        Intent album = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves a 200 by 120 JPEG for this URI.
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg(200, 120)));
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));

        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // Running the crop screen to resumed is enough for it to finish with RESULT_OK and its
        // result intent.
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropImage).getResultCode());
        Intent cropped = shadowOf(cropImage).getResultIntent();
        // The saved crop is 96 pixels wide, whatever the 200 pixel source width.
        assertEquals(96, ImageIO.read(new File(cropped.getStringExtra("save-path"))).getWidth());
        // Handing the crop result back to the settings screen starts the upload.
        shadow.receiveResult(crop, Activity.RESULT_OK, cropped);

        // First the server receives the avatar; only then can the SDK's account and the image view
        // catch up with its URL.
        waitUntil("the upload", () -> user.avatar != null);
        waitUntil("the new avatar", () -> user.avatar.equals(JaldaNixPlatform.getInstance().getCurrentAccount(game).getAvatar())
                && ((ImageView) view(settings, "lib_setting_avatar")).getDrawable() instanceof BitmapDrawable);
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindPhoneChecksTheNumberThenVerifiesTheCode() {
        // Stored with the +86 prefix; the bind screen shows it without, as 13512340001.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613512340001");
        PassportStub.UserRecord user = newAccount("Hero");
        ActivityContainer settings = openSettings(user);
        // An account with no mobile shows as not bound.
        assertEquals("未绑定", text(settings, "lib_phone"));

        click(settings, "lib_rl_phone");
        assertTrue(top(settings) instanceof BindPhoneFragment);
        // Prefilled with the device's own number, which the player mistypes.
        assertEquals("13512340001", text(settings, "lib_bind_account"));
        // 10 digits are refused before any server call.
        type(settings, "lib_bind_account", "1351234000");
        click(settings, "lib_confirm");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

        type(settings, "lib_bind_account", "13512340001");
        click(settings, "lib_confirm");
        waitUntil("the code screen", () -> top(settings) instanceof BindAuthFragment);
        type(settings, "lib_verification_code", server().getPassport().getCode("13512340001"));
        click(settings, "lib_confirm");
        // After the code is verified, the bound-number screen appears and the server and the SDK's
        // account both hold the number.
        waitUntil("the bound phone", () -> top(settings) instanceof CancelBindFragment);
        assertEquals("13512340001", user.mobile);
        assertEquals("13512340001", JaldaNixPlatform.getInstance().getCurrentAccount(game).getPhone());

        // Right after binding, this button leads back to settings, which refresh and then show the
        // number.
        click(settings, "lib_change_bind");
        assertTrue(top(settings) instanceof FragmentSetting);
        waitForTheRefresh();
        assertEquals("13512340001", text(settings, "lib_phone"));
    }

    @Test
    public void changePhoneChecksACodeSentToTheOldNumberFirst() {
        // A device number different from the bound one, so the empty field checked at the end
        // shows no prefill took place.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613512340009");
        PassportStub.UserRecord user = newAccount("Hero");
        // An account that already has a mobile makes the phone row open the bound-number screen
        // instead of the bind screen.
        user.mobile = "13512340002";
        ActivityContainer settings = openSettings(user);

        click(settings, "lib_rl_phone");
        assertTrue(top(settings) instanceof CancelBindFragment);
        assertEquals("13512340002", text(settings, "lib_bind_account"));
        click(settings, "lib_change_bind");
        waitUntil("the code screen", () -> top(settings) instanceof CancelBindAuthFragment);
        // The code goes to the old number, and it must be read before the wrong try.
        String code = server().getPassport().getCode("13512340002");

        // A wrong code is refused by the server, and the code screen stays.
        type(settings, "lib_verification_code", "0");
        click(settings, "lib_confirm");
        waitUntil("the server's answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top(settings) instanceof CancelBindAuthFragment);

        type(settings, "lib_verification_code", code);
        click(settings, "lib_confirm");
        waitUntil("the new number screen", () -> top(settings) instanceof BindPhoneFragment);
        // Not prefilled with the device's number here.
        assertEquals("", text(settings, "lib_bind_account"));
    }

    /** Logs in, opens the account centre and its settings, and waits for their refresh. */
    private ActivityContainer openSettings(PassportStub.UserRecord user) {
        logIn(user);
        ActivityContainer centre = openCentre();
        // Each test's first tap on the settings row must not count as a rapid click.
        tapLater();
        click(centre, "lib_set_account");
        ActivityContainer settings = startNext(ActivityContainer.class);
        waitForTheRefresh();
        return settings;
    }

    /** Waits until the settings screen, just shown, has refreshed the account (/user/me). */
    private static void waitForTheRefresh() {
        // Taken at once, because the refresh's progress dialog is the latest dialog only until
        // another one shows.
        Dialog refreshing = ShadowDialog.getLatestDialog();
        waitUntil("the refresh", () -> !refreshing.isShowing());
    }

    /** Taps the avatar row and an item of the photo dialog it shows. */
    private static void selectPhotoItem(ActivityContainer settings, int item) {
        click(settings, "lib_rl_avatar");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content view holds one layout whose children are the items, in order.
        ViewGroup items = (ViewGroup) dialog.findViewById(android.R.id.content);
        ((ViewGroup) items.getChildAt(0)).getChildAt(item).performClick();
    }

    private static byte[] jpeg(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An all-black RGB image with no alpha, which ImageIO's JPEG writer can encode.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
