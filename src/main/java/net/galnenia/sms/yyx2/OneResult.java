/*
 * Plain data holder filled from the single-send response: a list of per-item results plus an
 * overall SMS count.
 */
package net.galnenia.sms.yyx2;

import java.util.List;

public class OneResult {

	private List<OneResultItem> data;

	private int smsCount;

	public List<OneResultItem> getData() {
		return data;
	}

	public void setData(List<OneResultItem> data) {
		this.data = data;
	}

	public int getSmsCount() {
		return smsCount;
	}

	public void setSmsCount(int smsCount) {
		this.smsCount = smsCount;
	}
}
