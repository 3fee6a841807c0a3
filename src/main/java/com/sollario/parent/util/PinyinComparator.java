/*
 * Compares two contact records by their sortLetters string, treating "#" as greater than
 * everything else and null as the empty string.
 */
package com.sollario.parent.util;

import com.sollario.parent.model.ContactBean.ContactData.ContactRecord;

import java.util.Comparator;

/**
 * Orders contacts by their section letter (sortLetters), A to Z, with "#" last.
 */
public class PinyinComparator implements Comparator<ContactRecord> {

	@Override
	public int compare(ContactRecord o1, ContactRecord o2) {
		boolean other1 = "#".equals(o1.sortLetters);
		boolean other2 = "#".equals(o2.sortLetters);
		if (other1 || other2) {
			// Two "#" records compare equal; a lone "#" sorts after the other record.
			return other1 == other2 ? 0 : (other1 ? 1 : -1);
		}
		// A null sortLetters acts as "", which sorts before any letter.
		String letters1 = o1.sortLetters == null ? "" : o1.sortLetters;
		String letters2 = o2.sortLetters == null ? "" : o2.sortLetters;
		return letters1.compareTo(letters2);
	}
}
