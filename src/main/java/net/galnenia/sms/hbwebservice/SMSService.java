/*
 * Declares the JAX-RPC service view of the SMS web service, giving the mule port's address and
 * typed stubs for the default or a given URL.
 */
package net.galnenia.sms.hbwebservice;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface SMSService extends Service {
    public String getSMSServiceMulePortAddress();

    public SMSServicePortType getSMSServiceMulePort() throws ServiceException;

    public SMSServicePortType getSMSServiceMulePort(URL portAddress) throws ServiceException;
}
