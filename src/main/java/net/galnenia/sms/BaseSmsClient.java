/*
 * Setup contract for SMS clients beyond SmsClient: connecting with or without a port, logging in,
 * keeping the link alive, and taking arguments, a sender number and a log.
 */
package net.galnenia.sms;

import java.io.IOException;
import java.util.Map;

import net.galnenia.commons.log.LightLog;

public interface BaseSmsClient extends SmsClient {
    void init(String server, int port) throws IOException, SmsException;

    void init(String server) throws IOException, SmsException;

    void login(String userName, String password) throws IOException, SmsException;

    void ping() throws IOException, SmsException;

    void initArgs(Map<String, Object> args);

    void setSpNumber(String spNumber);

    void setLog(LightLog log);

    /**
     * Both setters default to doing nothing, so implementations override them only if they use
     * these values.
     */
    default void setFcTime(int fcTime) {
    }

    default void setFcCount(int fcCount) {
    }
}
