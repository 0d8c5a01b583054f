/*
 * Builds Axis client stubs for the single SMS web service port, SMSServiceMulePort, from a mutable
 * endpoint address and a mutable port name. Each getter creates a fresh SMSServiceHttpBindingStub
 * bound to the current field values, so a new address only affects stubs made after it is set. The
 * generic JAX-RPC getPort and setEndpointAddress methods map onto the same two fields. main shows
 * the full call order: optionally override the address, get the port, build a payload and signed
 * credentials, send, then check the result code.
 */
package net.galnenia.sms.hbwebservice;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import net.galnenia.commons.security.SecurityUtils;
import net.galnenia.sms.SmsException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class SMSServiceLocator extends Service implements SMSService {

    public SMSServiceLocator() {
    }

    public SMSServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public SMSServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for SMSServiceMulePort
    private String SMSServiceMulePort_address = "http://203.0.113.10:8081/sxt_webservice/services/SMSService.SMSServiceMulePort/";

    public String getSMSServiceMulePortAddress() {
        return SMSServiceMulePort_address;
    }

    // The WSDD service name defaults to the port name.
    private String SMSServiceMulePortWSDDServiceName = "SMSServiceMulePort";

    public String getSMSServiceMulePortWSDDServiceName() {
        return SMSServiceMulePortWSDDServiceName;
    }

    public void setSMSServiceMulePortWSDDServiceName(String name) {
        SMSServiceMulePortWSDDServiceName = name;
    }

    /**
     * Parses the endpoint field at call time, so any earlier setSMSServiceMulePortEndpointAddress
     * call takes effect; an unparsable address surfaces as a ServiceException wrapping the
     * MalformedURLException.
     */
    public SMSServicePortType getSMSServiceMulePort() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(SMSServiceMulePort_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getSMSServiceMulePort(endpoint);
    }

    public SMSServicePortType getSMSServiceMulePort(URL portAddress) throws ServiceException {
        try {
            SMSServiceHttpBindingStub _stub = new SMSServiceHttpBindingStub(portAddress, this);
            // The stub takes its port name from the WSDD name field, which
            // setSMSServiceMulePortWSDDServiceName can replace before this call.
            _stub.setPortName(getSMSServiceMulePortWSDDServiceName());
            return _stub;
        } catch (AxisFault e) {
            return null;
        }
    }

    public void setSMSServiceMulePortEndpointAddress(String address) {
        SMSServiceMulePort_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // isAssignableFrom accepts SMSServicePortType itself or any supertype of it such as
            // Remote; a null class makes this call throw, and the catch below wraps that in a
            // ServiceException.
            if (SMSServicePortType.class.isAssignableFrom(serviceEndpointInterface)) {
                SMSServiceHttpBindingStub _stub = new SMSServiceHttpBindingStub(new URL(SMSServiceMulePort_address), this);
                _stub.setPortName(getSMSServiceMulePortWSDDServiceName());
                return _stub;
            }
        } catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        // A null port name falls back to choosing the stub by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so the namespace of the given QName is ignored for the
        // known port, which gets the default stub and WSDD port name.
        if ("SMSServiceMulePort".equals(inputPortName)) {
            return getSMSServiceMulePort();
        } else {
            // Any other port name still needs an interface the class-based lookup accepts, and the
            // resulting stub is renamed to the caller's QName.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("http://www.muleumo.org", "SMSService");
    }

    private HashSet ports = null;

    /**
     * The port set is built on the first call and reused afterwards; it always holds exactly the
     * one mule port QName in the service namespace.
     */
    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("http://www.muleumo.org", "SMSServiceMulePort"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(String portName, String address) throws ServiceException {

        // Only the exact local name of the known port is accepted; anything else, including a null
        // name, leads to a ServiceException.
        if ("SMSServiceMulePort".equals(portName)) {
            setSMSServiceMulePortEndpointAddress(address);
        } else { // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        setEndpointAddress(portName.getLocalPart(), address);
    }

    public static void main(String[] args) throws Exception {
        SMSServiceLocator locator = new SMSServiceLocator();
        // An optional first argument replaces the endpoint address before the stub is created.
        if (args.length > 0)
            locator.setSMSServiceMulePortEndpointAddress(args[0]);
        SMSServicePortType smsServicePortType = locator.getSMSServiceMulePort();
        SMSPayload payload = new SMSPayload();
        payload.setReceivers(new String[]{"13800000000"});
        payload.setContent("测试组织部网关");
        payload.setNeedFeedback("1");
        payload.setSender("demo");
        String account = "demo";
        String password = "<password>";
        CII cii = new CII();
        cii.setAccount(account);
        cii.setPassword(password);
        int random = new Random().nextInt(10000);
        // The timestamp appends a four-digit random suffix to the milliseconds, e.g. 1000 ms with
        // random 42 gives 1000 * 10000 + 42 = 10000042.
        cii.setTimestamp(Long.toString(System.currentTimeMillis() * 10000 + random));
        // The hash is taken over account, password and timestamp concatenated in that order, so
        // the timestamp must be set before this line.
        cii.setHashCode(SecurityUtils.md5(account + password + cii.getTimestamp()));
        CTCapResult result = smsServicePortType.sendSMS(cii, new BUI(), payload);
        // A result code of "0" counts as success and prints the session id; any other code is
        // raised as SmsException with "code:description".
        if ("0".equals(result.getResultCode())) {
            System.out.println(result.getSessionId());
        } else {
            throw new SmsException(result.getResultCode() + ":" + result.getDesc());
        }
    }
}
