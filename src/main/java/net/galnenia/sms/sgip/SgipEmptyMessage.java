/*
 * Base for message types whose body is empty: writeBody writes nothing and readBody consumes
 * nothing. This leaves only what SgipMessage handles outside the body.
 */
package net.galnenia.sms.sgip;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.galnenia.sms.SmsException;

public abstract class SgipEmptyMessage extends SgipMessage {

    protected SgipEmptyMessage() {
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException {

    }

    @Override
    protected void readBody(DataInputStream in) throws IOException, SmsException {

    }
}
