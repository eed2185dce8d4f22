/*
 * Holds an attachment's bytes, MIME type and private file name unchanged; the array is stored as
 * given, not copied.
 */
package com.norlarel.tabtalk.data.model;

/**
 * A file the user attached to a message: its bytes, content type and name.
 */
public final class Attachment
{
	private final byte[] data;
	private final String type;
	private final String fileName;

	public Attachment(byte[] data, String type, String fileName)
	{
		this.data = data;
		this.type = type;
		this.fileName = fileName;
	}

	public byte[] getData()
	{
		return data;
	}

	public String getType()
	{
		return type;
	}

	/**
	 * Derived from the array's length, so a null data array throws here.
	 */
	public int getSize()
	{
		return data.length;
	}

	public String getFileName()
	{
		return fileName;
	}
}
