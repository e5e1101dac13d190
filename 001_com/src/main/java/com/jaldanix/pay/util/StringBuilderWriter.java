/*
 * Adapts a StringBuilder to the Writer API, so text written through any Writer ends up in memory,
 * readable through toString or the live builder from getBuffer; close and flush do nothing, so
 * writing may go on after close.
 */
package com.jaldanix.pay.util;

import java.io.Serializable;
import java.io.Writer;

public class StringBuilderWriter extends Writer implements Serializable
{
	private final StringBuilder buffer;

	public StringBuilderWriter()
	{
		buffer = new StringBuilder();
	}

	public StringBuilderWriter(int capacity)
	{
		buffer = new StringBuilder(capacity);
	}

	public StringBuilderWriter(StringBuilder builder)
	{
		// A passed builder is shared, so its later contents include everything written here.
		buffer = builder != null ? builder : new StringBuilder();
	}

	public Writer append(char value)
	{
		buffer.append(value);
		return this;
	}

	public Writer append(CharSequence value)
	{
		buffer.append(value);
		return this;
	}

	public Writer append(CharSequence value, int start, int end)
	{
		buffer.append(value, start, end);
		return this;
	}

	public void close()
	{
	}

	public void flush()
	{
	}

	public StringBuilder getBuffer()
	{
		return buffer;
	}

	public String toString()
	{
		return buffer.toString();
	}

	public void write(String str)
	{
		// Null strings are ignored here, unlike append(CharSequence), which hands null to
		// StringBuilder and so adds the text "null".
		if(str != null)
		{
			buffer.append(str);
		}
	}

	public void write(char[] cbuf, int off, int len)
	{
		if(cbuf != null)
		{
			buffer.append(cbuf, off, len);
		}
	}
}
