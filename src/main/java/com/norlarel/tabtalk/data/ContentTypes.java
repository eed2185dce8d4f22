/*
 * Wraps the MMS library's ContentType checks, so the app asks about MIME types through one class;
 * only isSmil is a plain comparison here.
 */
package com.norlarel.tabtalk.data;

import com.google.android.mms.ContentType;

/**
 * Kinds of MIME type that messages and attachments carry.
 */
public final class ContentTypes
{
	public static boolean isTextType(String type)
	{
		return ContentType.isTextType(type);
	}

	public static boolean isImageType(String type)
	{
		return ContentType.isImageType(type);
	}

	public static boolean isVideo(String type)
	{
		return ContentType.isVideoType(type);
	}

	public static boolean isAudio(String type)
	{
		return ContentType.isAudioType(type);
	}

	public static boolean isSmil(String type)
	{
		// equals is called on the constant, so a null type gives false rather than throwing.
		return ContentType.APP_SMIL.equals(type);
	}

	/** A picture, a video or a sound. */
	public static boolean isMediaType(String type)
	{
		return isImageType(type) || isVideo(type) || isAudio(type);
	}
}
