/*
 * Receives incoming SMS broadcasts, rebuilds each message from its raw PDUs and pulls a numeric
 * verification code out of any body matching a fixed text pattern, passing it to the listener
 * given at construction. onReceive filters on the SMS-received action, getMessagesFromIntent turns
 * the "pdus" extra into SmsMessage objects, and handleMessages runs extractAuthCode on each one.
 * Each PDU is handled as its own message.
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

/**
 * 短信拦截器.
 */
public class SMSReceiver extends BroadcastReceiver {

    private OnAuthCodeListener listener;

    public SMSReceiver(OnAuthCodeListener listener) {
        this.listener = listener;
    }

    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(SMS_RECEIVED_ACTION)) {
            final SmsMessage[] messages = getMessagesFromIntent(intent);
            if (messages != null) {
                handleMessages(messages);
            }
        }
    }

    public final SmsMessage[] getMessagesFromIntent(Intent intent) {
        SmsMessage retMsgs[] = null;
        Bundle bdl = intent.getExtras();
        if (bdl != null) {
            // "pdus" is the extra holding the raw PDU byte arrays; a missing extra or empty array
            // leaves the result null, which onReceive skips.
            Object pdusObj[] = (Object[]) bdl.get("pdus");
            if (pdusObj != null && pdusObj.length > 0) {
                retMsgs = new SmsMessage[pdusObj.length];
                for (int n = 0; n < pdusObj.length; n++) {
                    retMsgs[n] = SmsMessage.createFromPdu((byte[]) pdusObj[n]);
                }
            }
        }
        return retMsgs;
    }

    public void handleMessages(SmsMessage[] messages) {
        for (SmsMessage sms : messages) {
            String msgBody = sms.getMessageBody(); // 短信内容
            String authCode = extractAuthCode(msgBody);
            // Each message that yields a code fires the listener once, so several matching parts
            // give several callbacks; with a null listener the code is dropped.
            if (!TextUtils.isEmpty(authCode) && listener != null) {
                listener.onAuthCodeReceived(authCode);
            }
        }
    }

    public static String extractAuthCode(String msg) {
        String authCode = null;
        // The whole body must match: non-digits, a fixed word (case-insensitive from the (?i) flag
        // onward), non-digits, exactly one digit run, non-digits, the Chinese word for
        // verification code, non-digits. A body with two separate digit runs fails.
        Pattern pattern = Pattern.compile("\\D*(?i)Stargame\\D*\\d+\\D*验证码\\D*");
        // msg must not be null, since Pattern.matcher throws NullPointerException on a null input.
        Matcher matcher = pattern.matcher(msg);
        if (matcher.matches()) {
            Pattern digitsPattern = Pattern.compile("\\d+");
            // The full pattern allows only one digit run, so the first find() returns that run,
            // e.g. "123456" from a body like "<word> 123456 验证码".
            Matcher digitsMatcher = digitsPattern.matcher(msg);
            if (digitsMatcher.find()) {
                authCode = digitsMatcher.group();
            }
        }
        return authCode;
    }

    public interface OnAuthCodeListener {
        void onAuthCodeReceived(String authCode);
    }
}
