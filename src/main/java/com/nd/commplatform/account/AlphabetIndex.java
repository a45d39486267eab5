/*
 * Builds an alphabetical index over a fixed array of items. computeInitials takes the text that
 * keyExtractor returns for each item and derives one uppercase initial (or '#') and a pinyin key
 * from it. sortAll or sortItems then buckets the items by initial, and getSections groups the
 * sorted result into runs of equal letters. sortItems reads the initials array, so computeInitials
 * has to run first, and computeInitials also drops any earlier sorted output and cached sections.
 * The sorted items, their letters and the sections cache stay in step and are cleared together by
 * clearSorted.
 */
package com.nd.commplatform.account;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class AlphabetIndex
{
	public AlphabetIndex(Object[] items, TextExtractor keyExtractor)
	{
		this.items = items;
		this.keyExtractor = keyExtractor;
	}
	
	public TextExtractor getKeyExtractor()
	{
		return keyExtractor;
	}
	
	public Object getItem(int index)
	{
		// Before any sort size() is 0, so every index yields null.
		return index < size() ? sortedItems[index] : null;
	}
	
	// Counting sort of the given items by their initial letter; everything outside A-Z goes last
	public void sortItems(Object[] items, int[] indices)
	{
		// Null input returns without sorting and leaves any earlier sorted result in place.
		if (items == null || indices == null) {
			return;
		}
		char[] ini = new char[items.length];
		for (int i = 0; i < ini.length; i++) {
			// indices[i] selects the entry of the initials array, filled by computeInitials, that
			// belongs to position i.
			ini[i] = initials[indices[i]];
		}
		final int nalpha = 26;

		// Buckets 0-25 hold A-Z and the last bucket collects '#' and any other character.
		int[] counts = new int[nalpha + 1];
		for (int i = 0; i < counts.length; i++) {
			counts[i] = 0;
		}
		for (int i = 0; i < ini.length; i++)
		{
			if (ini[i] < 'A' || ini[i] > 'Z') {
				counts[counts.length - 1]++;
			}
			else
			{
				counts[ini[i] - 'A']++;
			}
		}
		// Turns the counts into starting offsets: counts A=1, B=2, other=1 become starts A=0, B=1,
		// other=3.
		int total = counts[0];
		for (int i = 1; i < counts.length; i++) {
			int temp = counts[i];
			counts[i] = total;
			total += temp;
		}
		// The loop starts at bucket 1 and leaves bucket 0 holding its count, so A's start is reset
		// to 0 here.
		counts[0] = 0;

		// The array is created with the runtime element type of the constructor's array, so the
		// result can be cast to that array type.
		sortedItems = (Object[]) Array.newInstance(this.items.getClass().getComponentType(), ini.length);
		sortedLetters = new char[ini.length];
		// Items are placed in input order within each bucket, so the sort is stable: initials B,
		// A, #, B give A, B, B, #, with the two B items in their original order.
		for (int i = 0; i < ini.length; i++)
		{
			if (ini[i] < 'A' || ini[i] > 'Z') {
				sortedItems[counts[counts.length - 1]] = items[i];
				sortedLetters[counts[counts.length - 1]] = ini[i];
				counts[counts.length - 1]++;
			}
			else
			{
				sortedItems[counts[ini[i] - 'A']] = items[i];
				sortedLetters[counts[ini[i] - 'A']] = ini[i];
				counts[ini[i] - 'A']++;
			}
		}
	}

	public String getSortLetter(int index)
	{
		if (index < size()) {
			return index < size() ? String.valueOf(sortedLetters[index]) : null;
		}
		return null;
	}
	
	public void computeInitials()
	{
		// The previous sort and sections are dropped because the initials they were built from are
		// about to change.
		clearSorted();

		if (items == null) {
			return;
		}

		initials = new char[items.length];
		keys = new String[items.length];
		for (int i = 0; i < initials.length; i++)
		{
			String key = keyExtractor.extractText(items[i]);
			String initial = PinyinUtil.getInitial(MessageBus.getCurrentActivity(), key);
			// An empty initial falls back to '#'.
			char first = initial.length() > 0 ? initial.charAt(0) : '#';
			// Lowercase a-z is shifted to uppercase, and anything outside both ranges, such as
			// digits or symbols, becomes '#', so sortItems only ever sees A-Z or '#'.
			if (first < 'A' || first > 'Z')
			{
				if (first >= 'a' && first <= 'z') {
					first = (char) (first - 'a' + 'A');
				}
				else {
					first = '#';
				}
			}
			// keys holds the full pinyin of each item's text at the same index as items, exposed
			// through getKeys.
			keys[i] = PinyinUtil.toPinyin(MessageBus.getCurrentActivity(), key);
			initials[i] = first;
		}
	}

	public Object[] getItems()
	{
		return items;
	}

	public String[] getKeys()
	{
		return keys;
	}

	public int size()
	{
		return sortedItems == null ? 0 : sortedItems.length;
	}

	// Groups consecutive equal letters of the sorted list into sections
	public Section[] getSections()
	{
		// Sections are built once and reused until clearSorted; with no sorted letters this
		// returns null rather than an empty array.
		if ((sectionCache == null) && (sortedLetters != null) && (sortedLetters.length > 0))
		{
			ArrayList<Section> sections = new ArrayList<Section>();
			char pref = sortedLetters[0];
			int start = 0;
			int cnt = 1;
			for (int i = 1; i < sortedLetters.length; i++)
			{
				// Sorting put equal letters next to each other, so each change of letter closes
				// one section: letters A, B, B, # give sections (A,0,1), (B,1,2), (#,3,1).
				if (pref != sortedLetters[i])
				{
					sections.add(newSection(pref, start, cnt));
					pref = sortedLetters[i];
					cnt = 1;
					start = i;
				}
				else
				{
					cnt++;
				}
			}
			// The run still open when the loop ends is added here.
			sections.add(newSection(pref, start, cnt));
			int cnt2 = sections.size();
			if (cnt2 > 0)
			{
				sectionCache = new Section[cnt2];
				sections.toArray(sectionCache);
			}
		}
		return sectionCache;
	}

	public void clearSorted()
	{
		sortedItems = null;
		sortedLetters = null;
		sectionCache = null;
	}

	public void sortAll()
	{
		int count = items != null ? items.length : 0;
		if (count > 0)
		{
			// Identity indices, so position i of items reads initials[i].
			int[] indices = new int[count];
			for (int i = 0; i < indices.length; i++) {
				indices[i] = i;
			}
			sortItems(items, indices);
		}
	}

	private static Section newSection(char index, int start, int count)
	{
		Section section = new Section();
		section.letter = index;
		section.start = start;
		section.count = count;
		return section;
	}

	static final class Section
	{
		/**
		 * start is the index of the section's first item in the sorted list, and count is the
		 * number of items in it.
		 */
		public char letter;
		public int start;
		public int count;
	}
	
	private Object[] items;
	private TextExtractor keyExtractor;
	private char[] initials;
	private String[] keys;
	private Object[] sortedItems;
	private char[] sortedLetters;
	private Section[] sectionCache;
}
