/*
 * loadThemeOptions builds parallel label and value rows, markCurrentTheme tags the one in use, and
 * applyThemeChoice writes a chosen value into "theme" and "themePkg". createThemeDialog ties them
 * together: it checks the stored choice, and for a valid pick it commits the editor, resets and
 * reinitialises ThemeManager, and recreates the activity.
 */
package com.norlarel.tabtalk.ui.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.norlarel.tabtalk.util.Preferences;

import java.util.ArrayList;

/**
 * The looks to choose from: the three built-in ones (the "theme" preference 0 default, 1 dark,
 * 2 light) and the theme packs installed from the store (packages named com.tabtalk.theme...),
 * which "theme" -1 and "themePkg" select.
 */
public final class ThemePicker
{
	static final String PACK_PREFIX = "com.tabtalk.theme";
	/**
	 * A label's index is its stored number, so order matters: position 0 is stored as "0".
	 */
	private static final String[] BUILT_IN = { "Default", "Dark", "Light" };

	private final Activity activity;

	public ThemePicker(Activity activity)
	{
		this.activity = activity;
	}

	/** Row 0 the labels, row 1 the values: "0", "1", "2", then the packs' package names. */
	public static CharSequence[][] loadThemeOptions(Context context)
	{
		ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
		ArrayList<CharSequence> values = new ArrayList<CharSequence>();
		for (int i = 0; i < BUILT_IN.length; i++) {
			labels.add(BUILT_IN[i]);
			values.add(Integer.toString(i));
		}
		PackageManager pm = context.getPackageManager();
		// Packs are added after the built-in entries in both rows, so index i names the same
		// choice in labels and values.
		for (ApplicationInfo app : pm.getInstalledApplications(0)) {
			if (app.packageName.startsWith(PACK_PREFIX)) {
				labels.add(pm.getApplicationLabel(app));
				values.add(app.packageName);
			}
		}
		return new CharSequence[][] { labels.toArray(new CharSequence[labels.size()]),
				values.toArray(new CharSequence[values.size()]) };
	}

	/** Marks the label of the choice in use, and gives its index (-1 when it is not there). */
	public static int markCurrentTheme(CharSequence[][] themes, String current)
	{
		for (int i = 0; i < themes[1].length; i++) {
			if (themes[1][i].toString().equals(current)) {
				// Changes the caller's label row in place; only the first match is tagged.
				themes[0][i] = themes[0][i] + " (current)";
				return i;
			}
		}
		return -1;
	}

	/**
	 * Puts the choice into the editor: a built-in look by its number, a pack by its package, which
	 * must be installed. False when the pack is not there.
	 */
	public static boolean applyThemeChoice(Context context, String value, SharedPreferences.Editor editor)
	{
		// Any single digit takes this path, e.g. "7" as well as "0" to "2", and "themePkg" gets
		// the same digit.
		if (value.length() == 1 && Character.isDigit(value.charAt(0))) {
			editor.putString("theme", value).putString("themePkg", value);
			return true;
		}
		try {
			// Checks only that the package is installed; a removed pack gives false, and nothing
			// is written to the editor.
			context.getPackageManager().getApplicationInfo(value, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		editor.putString("theme", "-1").putString("themePkg", value);
		return true;
	}

	/** The list of looks; a choice is stored, and the theme reloaded at once. */
	public Dialog createThemeDialog()
	{
		final CharSequence[][] themes = loadThemeOptions(activity);
		final SharedPreferences prefs = Preferences.getPreferences(activity);
		int current = markCurrentTheme(themes,
				ThemeLookup.find(Preferences.getInstance(activity).getTheme(), prefs.getString("themePkg", "0")));
		return new AlertDialog.Builder(activity).setSingleChoiceItems(themes[0], current,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = prefs.edit();
						// The editor is committed only on success; a failed pick just closes the
						// dialog.
						if (applyThemeChoice(activity, themes[1][which].toString(), editor)) {
							editor.commit();
							// ThemeManager is reset, then initialised, then the activity is
							// recreated, so the rebuild happens after the manager is set up again.
							ThemeManager.reset();
							ThemeManager.init(activity.getApplicationContext());
							activity.recreate();
						}
						dialog.dismiss();
					}
				}).create();
	}
}
