/*
 * Declares the remote operations of the SMS port: sending messages, querying receipts by session
 * or operation id, and checking received messages, each taking a CII argument.
 */
package net.galnenia.sms.hbwebservice;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SMSServicePortType extends Remote {
    public SMSReturnResult queryReturnReceipt(CII zhxx, String sessionId, String smsNumber) throws RemoteException;

    public SMSResultAggre queryReturnReceiptAggre(CII zhxx, String operationId) throws RemoteException;

    public CTCapResult sendSMS(CII zhxx, BUI yhxx, SMSPayload smsPayload) throws RemoteException;

    public SMSResult checkReceivedSMS(CII zhxx, String operationId) throws RemoteException;
}
