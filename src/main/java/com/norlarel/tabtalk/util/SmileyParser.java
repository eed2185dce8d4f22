/*
 * Replaces smiley text in a message with inline images. init reads the smiley strings from a
 * resource array and pairs each one by index with a drawable ID. It then builds one regex that
 * alternates all the quoted strings. addSmileys scans text with that regex and puts an ImageSpan
 * over each match. getInstance returns null before init and after release, and the smileyEnabled
 * preference is checked on every call.
 */
package com.norlarel.tabtalk.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.norlarel.tabtalk.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmileyParser
{
	/**
	 * Order must match R.array.default_smiley_texts entry for entry, since buildResIdMap pairs
	 * them by index and throws if the lengths differ.
	 */
	public static final int[] smileyResIds = new int[] {
			R.drawable.emo_im_happy,
			R.drawable.emo_im_sad,
			R.drawable.emo_im_winking,
			R.drawable.emo_im_tongue_sticking_out,
			R.drawable.emo_im_surprised,
			R.drawable.emo_im_kissing,
			R.drawable.emo_im_yelling,
			R.drawable.emo_im_cool,
			R.drawable.emo_im_money_mouth,
			R.drawable.emo_im_foot_in_mouth,
			R.drawable.emo_im_embarrassed,
			R.drawable.emo_im_angel,
			R.drawable.emo_im_undecided,
			R.drawable.emo_im_crying,
			R.drawable.emo_im_lips_are_sealed,
			R.drawable.emo_im_laughing,
			R.drawable.emo_im_wtf,
			R.drawable.emo_im_heart,
			R.drawable.emo_im_mad,
			R.drawable.emo_im_smirk,
			R.drawable.emo_im_pokerface
	};
	
	private static SmileyParser instance;
	
	private final Context context;
	private final String[] smileyTexts;
	private final Pattern smileyPattern;
	private final HashMap textToResId;

	private SmileyParser(Context context)
	{
		this.context = context;
		this.smileyTexts = this.context.getResources().getStringArray(
				R.array.default_smiley_texts);
		this.textToResId = buildResIdMap();
		this.smileyPattern = buildPattern();
	}
	
	public static SmileyParser getInstance()
	{
		return instance;
	}
	
	public static void init(Context context)
	{
		instance = new SmileyParser(context);
	}
	
	public static void release()
	{
		if (instance != null)
			instance = null;
	}
	
	public final SpannableStringBuilder addSmileys(CharSequence text)
	{
		final SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		
		// When smileys are off, the text is still returned as a builder with no spans added.
		if (!Preferences.smileyEnabled)
			return ssb;
			
		final Matcher matcher = smileyPattern.matcher(text);
		
		while (matcher.find()) {
			// Every match is a key in the map because the pattern and the map come from the same
			// smileyTexts.
			final int resId = (Integer)textToResId.get(matcher.group());
			
			ssb.setSpan(
					new ImageSpan(context, resId),
					matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return ssb;
	}
	
	private HashMap buildResIdMap()
	{
		if (smileyResIds.length != smileyTexts.length)
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		
		final HashMap map = new HashMap(smileyTexts.length);
		
		for (int i = 0; i < smileyTexts.length; i++)
			map.put(smileyTexts[i], smileyResIds[i]);
		
		return map;
	}
	
	private Pattern buildPattern()
	{
		// The capacity is only an estimate; the builder grows as needed.
		final StringBuilder patternString = new StringBuilder(smileyTexts.length * 3);

		patternString.append('(');
		
		// Alternatives are tried in array order at each position, so if "a" is listed before "ab",
		// only "a" is matched there.
		for (String s : smileyTexts) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		
		// Swaps the trailing '|' for ')', so the texts ":)" and ":(" give "(\Q:)\E|\Q:(\E)".
		patternString.replace(patternString.length() - 1, 
				patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}
	
	public static int counter = 0;
}
