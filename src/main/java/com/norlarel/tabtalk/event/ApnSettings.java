package com.norlarel.tabtalk.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.data.CarriersTable;
import com.norlarel.tabtalk.util.MmsSettings;
import com.norlarel.tabtalk.util.UrlUtils;
import com.norlarel.tabtalk.util.Preferences;
import com.norlarel.tabtalk.util.SafeContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * Resolves the MMSC, MMS proxy and MMS port for an APN. The values come from the user's manual
 * settings, the system carriers table, values saved per APN, a small built-in fallback table or,
 * as a last resort, the system APN config file.
 * </p>
 */
public final class ApnSettings {

	/**
	 * K = String represents APN name
	 * V = String in the format "MMSC" or "MMSC,MMSProxy,MMSPort"
	 */
	private static final Map KNOWN_MMSC_HOSTS;

	// The APN table have fields that define the MMSC and proxy servers
    private static final String[] PROJECTION = {
        "type", // 0
        "mmsc", // 1
        "mmsproxy", // 2
        "mmsport" // 3
    };

	/**
	 * Stays -1 unless a proxy is set and its port parses as an integer.
	 */
	private String mmsc;
	private String mmsProxy;
	private int port = -1;
	/**
	 * Set to true only when the values came from the apns-conf.xml file.
	 */
	private boolean fromSystemConfig = false;

	/**
	 * Fallback MMSC values for APNs that are used when nothing is saved for them.
	 */
	static {

		// Values use the same "mmsc" or "mmsc,proxy,port" format as the saved APN data; a single
		// field leaves proxy null and port -1.
		Map<String, String> hosts = new HashMap<String, String>();

		hosts.put("fast.t-mobile.com", "http://mms.msg.eng.t-mobile.com/mms/wapenc");
		hosts.put("epc.tmobile.com", "http://mms.msg.eng.t-mobile.com/mms/wapenc");
		KNOWN_MMSC_HOSTS = Collections.unmodifiableMap(hosts);

	}

	/**
	 * Constructor used to specify MMSC settings directly.
	 *
	 * @param mmsgSC String representing the MMSC URL, all leading and lagging
	 *               spaces are removed.
	 * @param proxyUrl String representing the proxy URL associated with the MMSC
	 * @param port the port the MMS message should transmit over.
	 */
	public ApnSettings(final String mmsgSC, final String proxyUrl, final int port) {
		// Only the MMSC is trimmed; the proxy is kept exactly as passed.
		this.mmsc = mmsgSC != null ? mmsgSC.trim() : null;
		this.mmsProxy = proxyUrl;
		this.port = port;

	}

	/**
	 * Constructor used to determine the MMSC settings via the APN name.
	 *
	 * @param context the usual context
	 * @param mmsApn  String representing the APN to find.
	 * @throws ApnNotFoundException if no MMSC settings could be found for the APN
	 */
	public ApnSettings(final Context context, final String mmsApn) throws ApnNotFoundException {

		/*
		 * Manual settings in the user's preferences take precedence. Otherwise the system carriers
		 * table is queried; if that is not allowed, values saved for the APN, the built-in
		 * fallbacks and finally the system APN config file are used.
		 */
		Preferences.getInstance(context);
		// In manual mode the APN name is ignored and no ApnNotFoundException is thrown, even when
		// no MMSC is saved.
		if (Preferences.isMmsManual()) {

			final SharedPreferences sharedPrefs = Preferences.getPreferences(context);
			mmsc = sharedPrefs.getString(context.getString(R.string.PREFS_MMSC), null);
			mmsProxy = sharedPrefs.getString(context.getString(R.string.PREFS_MMS_PROXY), null);

			if (hasMmsProxy()) {

				// only read the MMS port if we have a MMS proxy defined otherwise it is not important
				final String mmsPort = sharedPrefs.getString(context.getString(R.string.PREFS_MMS_PORT), null);

				try {
					// parseInt throws NumberFormatException for null or empty text, so a missing
					// port leaves the port at -1.
					this.port = Integer.parseInt(mmsPort);
				} catch (NumberFormatException e) {
					if (!TextUtils.isEmpty(mmsPort)) {
						// malformed port, the default is kept
					}
				}
			}

		} else {
			// Tells a refused query apart from one that returned no rows; only a refused query
			// uses the fallback sources.
			boolean lookupFailed = false;
			Cursor cursor = null;

			try {
				// With no APN name the selection is null, so every current carrier row is scanned.
				// sqlEscapeString quotes the name, e.g. o'k becomes 'o''k'.
				final String selection = TextUtils.isEmpty(mmsApn) ? null
						: "apn=" + DatabaseUtils.sqlEscapeString(mmsApn.trim());

				cursor = SafeContentResolver.query(context.getContentResolver(), Uri.withAppendedPath(
						CarriersTable.carriersUri, "current"), PROJECTION, selection);
			} catch (SecurityException e) {
				lookupFailed = true;
			}

			// the carriers table can't be read, fall back to other sources for the named APN
			if (lookupFailed && !TextUtils.isEmpty(mmsApn)) {

				// values saved for this APN take precedence
				final SharedPreferences sharedPrefs = context.getSharedPreferences("saved_apn", Context.MODE_PRIVATE);
				// Saved values are looked up by the untrimmed APN name, while the carriers query
				// trims it.
				final String data = sharedPrefs.getString(mmsApn, null);

				if (data != null) {

					// saved values are "mmsc" or "mmsc,proxy,port"
					final String[] mmsData = data.split(",");
					// Saved values are used as stored, without the trimming and normalizing
					// applied to carrier and XML values.
					this.mmsc = mmsData[0];

					if (mmsData.length > 1) {
						this.mmsProxy = mmsData[1];
						this.port = Integer.parseInt(mmsData[2]);
					}

				} else {

					// nothing saved, try the built-in fallback values
					boolean knownHost = false;

					// Exact, case-sensitive match on the APN name.
					final String fallback = (String) KNOWN_MMSC_HOSTS.get(mmsApn);

					if (!TextUtils.isEmpty(fallback)) {
						final String mmsData[] = fallback.split(",");
						this.mmsc = mmsData[0];

						if (mmsData.length > 1) {
							this.mmsProxy = mmsData[1];
							this.port = Integer.parseInt(mmsData[2]);
						}

						// no need to proceed to the XML file we already found it here
						knownHost = true;
					}

					if (!knownHost) {

						// last resort: read the system APN config file
						FileReader reader = null;
						XmlPullParser parser;

						// getRootDirectory() is the system partition, so this reads
						// etc/apns-conf.xml under it.
						final File mmsConfigFile = new File(Environment.getRootDirectory(),
								"etc/apns-conf.xml");

						try {
							reader = new FileReader(mmsConfigFile);

							parser = Xml.newPullParser();
							parser.setInput(reader);

							// Parse and I/O errors are swallowed; they leave mmsc null, which
							// raises ApnNotFoundException below.
							MmsSettings.enterTag(parser, "apns");
							readApn(parser, mmsApn);

						} catch (FileNotFoundException e) {
						} catch (Exception e) {
						} finally {
							if (reader != null) {
								try {
									reader.close();
								} catch (IOException e) {
								}
							}
						}

						// the APN could not be resolved from any source
						if (mmsc == null) {
							throw new ApnNotFoundException();
						}

						this.fromSystemConfig = true;

					}
				}

			} else {
				// The carriers table was refused and there is no APN name to fall back on.
				if (lookupFailed) {
					throw new ApnNotFoundException();
				}

				boolean mmsProfileFound = false;

				// When no row has an MMS type, no exception is thrown and mmsc stays null.
				if (cursor != null) {
					try {
						// Rows are read until one gives a non-empty MMSC; an MMS row with an empty
						// MMSC lets a later row replace the proxy and port.
						while (cursor.moveToNext() && TextUtils.isEmpty(mmsc)) {
							if (matchesType(cursor.getString(0), "mms")) {
								mmsc = UrlUtils.normalize(cursor.getString(1));
								mmsProxy = UrlUtils.normalize(cursor.getString(2));

								if (hasMmsProxy()) {
									final String mmsPort = cursor.getString(3);

									try {
										this.port = Integer.parseInt(mmsPort);
									} catch (NumberFormatException e) {
										if (!TextUtils.isEmpty(mmsPort)) {
											// malformed port, the default is kept
										}
									}
								}

								mmsProfileFound = true;
							}
						}
					} finally {
						cursor.close();
					}

					if (mmsProfileFound && TextUtils.isEmpty(mmsc)) {
						// an MMS profile was found but it has no MMSC
					}
				}
			}
		}
	}

	/**
	 * Scans the apn elements for the given APN with an MMS type and reads its MMSC, proxy and port.
	 *
	 * @param parser XML pull parser
	 * @param apn    APN to read
	 */
	private void readApn(final XmlPullParser parser, final String apn) {
		if (parser != null) {
			try {

				// Scanning stops at the first tag that is not "apn", such as the end of the apns
				// element.
				while (true) {
					MmsSettings.nextTag(parser);
					if (!"apn".equals(parser.getName())) {
						return;
					}

					// The APN name must match exactly; it is not trimmed here.
					if (apn.equals(parser.getAttributeValue(null, "apn"))
							&& matchesType(parser.getAttributeValue(null, "type"), "mms")) {
						mmsc = parser.getAttributeValue(null, "mmsc");
						if (mmsc != null) {
							mmsc = UrlUtils.normalize(mmsc.trim());
						}

						// A matching entry with an empty MMSC is skipped and the scan goes on, so
						// a later entry with the same name can still supply it.
						if (!TextUtils.isEmpty(mmsc)) {
							mmsProxy = UrlUtils.normalize(parser.getAttributeValue(null, "mmsproxy"));
							if (hasMmsProxy()) {
								final String mmsPort = parser.getAttributeValue(null, "mmsport");

								try {
									this.port = Integer.parseInt(mmsPort);
								} catch (NumberFormatException e) {
									if (!TextUtils.isEmpty(mmsPort)) {
										// malformed port, the default is kept
									}
								}
							}
							return;
						}
					}
				}

			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			}
		}

	}

	/**
	 * See if there match between two types of the same category.
	 *
	 * @param rowType    type to compare against, which may be comma separated
	 * @param targetType target type to compare
	 * @return true if rowType is empty or contains targetType or "*"
	 */
	private static boolean matchesType(final String rowType, final String targetType) {
		// A null or empty row type matches any target.
		boolean matches = true;

		if (!TextUtils.isEmpty(rowType)) {
			matches = false;

			// Types are not trimmed: "default,mms" matches "mms", but "default, mms" does not.
			for (final String type : rowType.split(",")) {
				if (type.equals(targetType) || type.equals("*")) {
					matches = true;
					break;
				}
			}
		}

		return matches;
	}

	// getter methods
	public final String getMmsc() {
		return this.mmsc;
	}

	public final String getMmsProxy() {
		return this.mmsProxy;
	}

	public final int getMmsPort() {
		return this.port;
	}

	public final boolean hasMmsProxy() {
		// A proxy made only of whitespace counts as none.
		return this.mmsProxy != null && this.mmsProxy.trim().length() != 0;
	}

}
