/*
 * JNA binding to the native "GSM" library; ModemClient treats a return of 1 as success.
 */
package net.galnenia.sms.modem;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface ModemLibrary extends Library {

    ModemLibrary INSTANCE = Native.loadLibrary("GSM", ModemLibrary.class);

    int LinkModem(int Com);

    int CheckModem();

    String GetService();

    int SendSMS(String servicecenter, String dest, String message);

    int NewMessageToWhere(int Message);

    int CloseModem();
}
