/*
 * Stand-in for org.jivesoftware.smackx.receipts.ReceiptReceivedListener of newer Smack (absent
 * from smackx 3.2.1).
 */
package org.jivesoftware.smackx.receipts;

/** Told of each delivery receipt (XEP-0184) that arrives: who sent it and for which message id. */
public interface ReceiptReceivedListener {
	void onReceiptReceived(String fromJid, String toJid, String receiptId);
}
