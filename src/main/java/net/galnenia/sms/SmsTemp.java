/*
 * Collects the parts of a split message until the count taken from the first part is reached, then
 * joins their bytes in sorted order and decodes them as UTF-16. size keeps a running byte total so
 * toString can size its buffer at once, and every method locks the instance.
 */
package net.galnenia.sms;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmsTemp {

	private List<SmsTempItem> items;
	private int size;
	private int count;

	public SmsTemp(SmsTempItem item) {
		count = item.getCount();
		items = new ArrayList<SmsTempItem>(count);
		addItem(item);
	}

	public synchronized void addItem(SmsTempItem item) {
		items.add(item);
		// size must grow with each added part, or the buffer in toString would be too small.
		size += item.getBytes().length;
	}

	public synchronized boolean isComplete() {
		return items.size() >= count;
	}

	@Override
	public synchronized String toString() {
		// Sorts the list in place using SmsTempItem's own ordering.
		Collections.sort(items);
		byte[] result = new byte[size];
		int offset = 0;
		for (SmsTempItem item : items) {
			byte[] bs = item.getBytes();
			System.arraycopy(bs, 0, result, offset, bs.length);
			offset += bs.length;
		}
		try {
			return new String(result, "UTF-16");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
