/*
 * Hands out a list one element at a time. putMessages replaces the list and resets the index,
 * nextMessage returns the element at the index and advances it (null once all are taken), and
 * hasCache reports whether any remain.
 */
package org.brisarex.android.queue;

import java.util.List;

public class MessageCache<T> {
	private List<T> messages;
	private int total;
	private int sendIndex;
	public MessageCache() {
		this.total = 0;
		this.sendIndex = 0;
	}

	public  synchronized T nextMessage() {
		if (this.sendIndex < this.total) {//判断指标是否小于总长
			T message = this.messages.get(this.sendIndex);//在指标处取到数据
			this.sendIndex++;
			return message;
		} else {
			return null;
		}
	}

	public boolean hasCache() {
		return this.sendIndex < this.total;
	}
	
	public synchronized void putMessages(List<T> messages) {
		this.messages = messages;
		if (this.messages != null)
			this.total = messages.size();//获取总长
		else {
			this.total = 0;
		}
		this.sendIndex = 0;//指标重置为0
	}


}
