package com.jaldanix.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jaldanix.sdk.JaldaNixPlatform;
import com.jaldanix.sdk.ui.login.ActivityLogin;
import com.jaldanix.sdk.ui.login.ActivityRegister;
import com.jaldanix.sdk.ui.login.PasswordForgotVerificationFragment;
import com.jaldanix.sdk.ui.login.ResetPasswordFragment;
import com.jaldanix.stubs.PassportStub;
import com.jaldanix.testsupport.SdkTestCase;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The SMS code fill-in: on a verification screen (here the forgot-password flow) the
 * SMSReceiver that the screen registered reads the code message the system delivers.
 */
public class SmsFillTest extends SdkTestCase {

    private static final String MOBILE = "13800138000";

    @Test
    public void codeMessageFillsTheVerificationField() {
        PassportStub.UserRecord user = server().getPassport().addAccount("sms-fill@example.com", "secret1");
        user.mobile = MOBILE;
        Activity game = launchGame();
        List<Integer> loginCodes = new ArrayList<Integer>();
        JaldaNixPlatform.getInstance().doJaldaNixLogin(game, loginCodes::add);
        ActivityLogin login = startNext(ActivityLogin.class);
        view(login, "lib_forget_password").performClick();
        final ActivityRegister forgot = startNext(ActivityRegister.class);
        type(forgot, "lib_account", MOBILE);
        view(forgot, "lib_confirm").performClick();
        waitUntil("the verification screen", () -> top(forgot) instanceof PasswordForgotVerificationFragment);
        EditText codeField = (EditText) view(top(forgot), "lib_verification_code");

        // Only a whole body of "Stargame <digits> 验证码" counts: another sender's name or a
        // second number leaves the field as it was.
        receiveSms("Jaldanix 123456 验证码");
        receiveSms("Stargame 123456 验证码，5分钟内有效");
        assertEquals("", codeField.getText().toString());

        List<String> sent = server().getPassport().getOutbox(MOBILE);
        receiveSms(sent.get(sent.size() - 1));
        String code = server().getPassport().getCode(MOBILE);
        assertEquals(code, codeField.getText().toString());

        // The filled code is the one the server checks.
        view(top(forgot), "lib_confirm").performClick();
        waitUntil("the new password screen", () -> top(forgot) instanceof ResetPasswordFragment);
    }

    /** The system's broadcast of an incoming one-part SMS to the receivers registered for it. */
    private void receiveSms(String body) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {deliverPdu("1065502001", body)});
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) with the body in UCS-2, as a GSM modem passes it on. */
    private static byte[] deliverPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages to send
        pdu.write(sender.length()); // sender: digit count, unknown type, swapped BCD digits
        pdu.write(0x81);
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol identifier
        pdu.write(0x08); // data coding scheme: UCS-2
        byte[] timestamp = {0x62, (byte) 0x80, 0x10, 0x21, 0x00, 0x00, 0x00}; // 26-08-01 12:00:00
        pdu.write(timestamp, 0, timestamp.length);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }
}
