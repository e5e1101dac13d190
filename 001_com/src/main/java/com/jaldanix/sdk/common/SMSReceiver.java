/*
 * Listens for the SMS_RECEIVED broadcast, rebuilds SmsMessage objects from the intent's "pdus"
 * extra, and tests each message body for a verification-code pattern. Control passes from
 * onReceive to getMessagesFromIntent, then handleMessages, then extractAuthCode, and finally to
 * the listener given at construction. The receiver's only state is that listener reference.
 */
package com.jaldanix.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {
    /**
     * 监听短信广播
     */
    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    //自定义监听类
    public interface OnAuthCodeListener {
        void onAuthCodeReceived(String msg);
    }

    /**
     * May be null. In that case handleMessages still parses every body but drops any code it
     * finds.
     */
    private OnAuthCodeListener listener;

    public SMSReceiver(OnAuthCodeListener listener) {
        this.listener = listener;
    }

    /**
     * 处理短信回调
     */
    public void handleMessages(SmsMessage[] msgs) {
        // Each PDU part is tested on its own. A long SMS whose markers fall in different parts
        // never matches, and several matching parts call the listener once each.
        for (SmsMessage msg : msgs) {
            String authCode = extractAuthCode(msg.getMessageBody());
            if (!TextUtils.isEmpty(authCode) && listener != null) {
                listener.onAuthCodeReceived(authCode);
            }
        }
    }

    /**
     * The whole body must match: non-digits, "Jaldanix" in any letter case, digits, non-digits,
     * "验证码", then non-digits. A second digit group anywhere fails the match. The first digit run
     * is returned, for example "Jaldanix 4821 验证码" gives "4821". Null is returned when the body
     * does not match.
     */
    public static String extractAuthCode(String messageBody) {
        //判断是否是指定来源(jaldanix+某数字+验证码)的短信
        Pattern pattern = Pattern.compile("\\D*(?i)Stargame\\D*\\d+\\D*验证码\\D*");
        // The compiled pattern needs the literal word Stargame, matched in any letter case because
        // (?i) applies from that point onward. matches() requires the whole body to fit the
        // pattern, not just a substring.
        if (pattern.matcher(messageBody).matches()) {
            // 取出第一段数字
            Pattern digitPattern = Pattern.compile("\\d+");
            Matcher digitMatcher = digitPattern.matcher(messageBody);
            // After a full match this find() cannot fail. The pattern allows digits only in its
            // single \d+ group, so the first digit run is also the only one.
            if (digitMatcher.find()) {
                return digitMatcher.group();
            }
        }
        return null;
    }

    /**
     * 获取短信内容
     */
    public final SmsMessage[] getMessagesFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            SmsMessage[] messages;
            // Each array element is the raw byte[] of one message part. A missing or empty array
            // returns null, and onReceive then does nothing.
            Object[] pdus = (Object[]) bundle.get("pdus");
            if (pdus != null && pdus.length > 0) {
                messages = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                return messages;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(SMS_RECEIVED_ACTION)) {
            SmsMessage[] msgs = getMessagesFromIntent(intent);
            if (msgs != null) {
                handleMessages(msgs);
            }
        }
    }
}
