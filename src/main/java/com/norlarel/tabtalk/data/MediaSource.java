/*
 * Base for media named by a content or file URI. The constructor rejects null arguments, then sets
 * mimeType and path by scheme: a subclass's loadContent handles content URIs and parseFileUri
 * handles file URIs. Any other scheme leaves both fields null.
 */
package com.norlarel.tabtalk.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public abstract class MediaSource {

	protected final Context context;
	protected final Uri uri;
	protected String mimeType;
	protected String path;

	public MediaSource(Context context, Uri uri) {
		if (context == null || uri == null) {
			throw new IllegalArgumentException();
		}
		// loadContent runs before context and uri are assigned, so overrides must read their
		// parameters, not the fields.
		if (uri.getScheme().equals("content")) {
			loadContent(context, uri);
		} else if ((uri.getScheme().equals("file"))) {
			parseFileUri(uri);
		}
		this.context = context;
		this.uri = uri;
	}

	protected abstract void loadContent(Context context, Uri uri);

	protected void parseFileUri(Uri uri) {
		path = uri.getPath();
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String extension = MimeTypeMap.getFileExtensionFromUrl(path);
		if (TextUtils.isEmpty(extension)) {
			// Fall back to the text after the last dot in the path.
			int sep = path.lastIndexOf('.');
			if (sep >= 0) {
				extension = path.substring(sep + 1);
			}
		}
		// An extension with no known MIME type, or none found at all, leaves mimeType null.
		mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
	}

	public final String getMimeType() {
		return mimeType;
	}

	public final Uri getUri() {
		return uri;
	}

}
