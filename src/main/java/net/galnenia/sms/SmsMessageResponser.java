/*
 * Callback that responds to one message of type M; EMPTY is a raw-typed instance whose respond
 * does nothing.
 */
package net.galnenia.sms;

public interface SmsMessageResponser<M extends SmsMessage> {

	public static final SmsMessageResponser EMPTY = new SmsMessageResponser() {

		@Override
		public void respond(SmsMessage message) throws Exception {
			
		}
	};

	public void respond(M message) throws Exception;

}
