/*
 * Calls four SOAP operations through Apache Axis, and each public method hands its operation name,
 * return type, parameter names and values to one shared invoke. invoke builds a fresh Call for
 * every request and points it at the stored endpoint. It registers bean and array serializers for
 * each type in BEANS under the fixed namespace, declares the parameters, and decodes the reply
 * into the given return class. Faults raised by Axis pass through unchanged, and any other
 * exception is turned into an AxisFault.
 */
package net.galnenia.sms.hbwebservice;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * SMSService.SMSServiceMulePort的Axis客户端(RPC/encoded, 命名空间http://www.muleumo.org)
 */
public class SMSServiceHttpBindingStub extends Stub implements SMSServicePortType {
    public static final String NAMESPACE = "http://www.muleumo.org";
    /** the beans and their type names, arrays as ArrayOf followed by the bean's name */
    public static final Class<?>[] BEANS = { CII.class, BUI.class, SMSPayload.class, CTCapResult.class, SMSReceipt.class,
            SMSResultAggre.class, SMSMessage.class, SMSResult.class, SMSReturnResult.class };

    public SMSServiceHttpBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        // A null service is replaced by a new Axis Service, so invoke always has a service to
        // create calls from.
        this.service = service == null ? new org.apache.axis.client.Service() : service;
        this.cachedEndpoint = endpointURL;
    }

    public static QName qname(Class<?> type) {
        // An array type is named ArrayOf plus its element's simple name, so SMSReceipt[] becomes
        // ArrayOfSMSReceipt. Any other class uses its simple name, such as CII.
        return new QName(NAMESPACE, type.isArray() ? "ArrayOf" + type.getComponentType().getSimpleName() : type.getSimpleName());
    }

    private Object invoke(String operation, Class<?> returnType, String[] names, Object... args) throws RemoteException {
        try {
            Call call = (Call) service.createCall();
            call.setTargetEndpointAddress(cachedEndpoint);
            if (cachedPortName != null)
                call.setPortName(cachedPortName);
            // Mappings are registered on each new Call, so every request carries the same type
            // table. The array factory is given qname(bean) so it knows the element type name.
            for (Class<?> bean : BEANS) {
                call.registerTypeMapping(bean, qname(bean), BeanSerializerFactory.class, BeanDeserializerFactory.class);
                // An empty array instance is made only to obtain the array class, such as
                // SMSReceipt[].class.
                Class<?> array = java.lang.reflect.Array.newInstance(bean, 0).getClass();
                call.registerTypeMapping(array, qname(array), new ArraySerializerFactory(qname(bean), null), new ArrayDeserializerFactory());
            }
            call.setOperationName(new QName(NAMESPACE, operation));
            // Strings and nulls are declared as xsd:string, and every other argument is declared
            // by its bean type name. names must have at least as many entries as args.
            for (int i = 0; i < args.length; i++)
                call.addParameter(names[i], args[i] instanceof String || args[i] == null ? XMLType.XSD_STRING : qname(args[i].getClass()), ParameterMode.IN);
            // qname(returnType) names the expected reply type and returnType tells Axis which
            // class to build, so the cast in each public method matches.
            call.setReturnType(qname(returnType), returnType);
            return call.invoke(args);
        } catch (AxisFault ex) {
            // AxisFault is rethrown as it is, so the general catch below does not wrap it a second
            // time.
            throw ex;
        } catch (Exception ex) {
            throw AxisFault.makeFault(ex);
        }
    }

    @Override
    public SMSReturnResult queryReturnReceipt(CII zhxx, String sessionId, String smsNumber) throws RemoteException {
        return (SMSReturnResult) invoke("queryReturnReceipt", SMSReturnResult.class, new String[] { "zhxx", "sessionId", "smsNumber" },
                zhxx, sessionId, smsNumber);
    }

    @Override
    public SMSResultAggre queryReturnReceiptAggre(CII zhxx, String operationId) throws RemoteException {
        return (SMSResultAggre) invoke("queryReturnReceiptAggre", SMSResultAggre.class, new String[] { "zhxx", "operationId" }, zhxx, operationId);
    }

    @Override
    public CTCapResult sendSMS(CII zhxx, BUI yhxx, SMSPayload smsPayload) throws RemoteException {
        return (CTCapResult) invoke("sendSMS", CTCapResult.class, new String[] { "zhxx", "yhxx", "smsPayload" }, zhxx, yhxx, smsPayload);
    }

    @Override
    public SMSResult checkReceivedSMS(CII zhxx, String operationId) throws RemoteException {
        return (SMSResult) invoke("checkReceivedSMS", SMSResult.class, new String[] { "zhxx", "operationId" }, zhxx, operationId);
    }
}
