/*
 * Turns a text of phone numbers into Recipient objects and back into plain numbers, send addresses
 * or a display line. splitNumbers cuts and trims the text, and parse and fromNumbers build the
 * list by calling Recipient.get once for each number. The getters then walk the list in the same
 * order, so the i-th number, address and name always belong to the same recipient.
 */
package com.norlarel.tabtalk.util;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The recipients of one conversation. A thread stores them as one text, the numbers joined by
 * "; ".
 */
public final class RecipientList extends ArrayList<Recipient>
{

	/** The numbers in a text that separates them with ';' or ','. */
	public static String[] splitNumbers(String numbers)
	{
		// Empty pieces are dropped, so "a; b,,c ;" gives {"a", "b", "c"}, and a null or blank text
		// gives an empty array rather than null.
		ArrayList<String> list = new ArrayList<String>();
		if (numbers != null) {
			for (String number : numbers.split("[;,]")) {
				number = number.trim();
				if (number.length() > 0) {
					list.add(number);
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * The canBlock flag goes unchanged to every Recipient.get call, so one flag covers the whole
	 * list.
	 */
	public static RecipientList parse(String numbers, boolean canBlock)
	{
		RecipientList list = new RecipientList();
		for (String number : splitNumbers(numbers)) {
			list.add(Recipient.get(number, canBlock));
		}
		return list;
	}

	/**
	 * Arrays.asList only wraps the array, so the loop in the List overload reads the caller's
	 * array in its own order.
	 */
	public static RecipientList fromNumbers(String[] numbers)
	{
		return fromNumbers(Arrays.asList(numbers));
	}

	/**
	 * Recipients built here are always fetched with canBlock false; parse is the path that lets
	 * the caller choose.
	 */
	public static RecipientList fromNumbers(List<String> numbers)
	{
		RecipientList list = new RecipientList();
		for (String number : numbers) {
			list.add(Recipient.get(number, false));
		}
		return list;
	}

	public String[] getNumbers()
	{
		// The array is sized from the list and filled by index, so numbers[i] is the number of
		// get(i).
		String[] numbers = new String[size()];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = get(i).getNumber();
		}
		return numbers;
	}

	/**
	 * The numbers to send to; scrubbed, they keep only the characters that a phone number dials.
	 */
	public String[] getAddresses(boolean scrub)
	{
		// getNumbers builds a new array on each call, so stripping its entries in place leaves the
		// recipients' own numbers as they were.
		String[] numbers = getNumbers();
		if (scrub) {
			for (int i = 0; i < numbers.length; i++) {
				// stripSeparators keeps digits and the other dialable characters, so "(555)
				// 010-0100" becomes "5550100100".
				numbers[i] = PhoneNumberUtils.stripSeparators(numbers[i]);
			}
		}
		return numbers;
	}

	/** The recipients' names, or numbers where no contact is known, joined by ", ". */
	public String getDisplayNames()
	{
		String[] names = new String[size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = get(i).getName();
		}
		return TextUtils.join(", ", names);
	}
}
