package com.valrorio.meridian.internal.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds styled text; spans are pushed and popped like a stack and cover the text appended
 * between the push and the matching pop.
 */
public class SpannableUtils
{

	private final SpannableStringBuilder textBuilder = new SpannableStringBuilder();
	private final Deque<PendingSpan> spanStack = new ArrayDeque<>();

	private static final class PendingSpan
	{
		final int start;
		final Object span;

		public PendingSpan(int start, Object span)
		{
			this.start = start;
			this.span = span;
		}
	}

	public SpannableUtils pushSpan(Object span)
	{
		// Start is the current length, so the span covers only text appended after this push.
		spanStack.addLast(new PendingSpan(textBuilder.length(), span));
		return this;
	}

	public SpannableUtils popSpan()
	{
		// LIFO: closes the most recent push. Popping with nothing pushed throws
		// NoSuchElementException.
		PendingSpan pendingSpan = spanStack.removeLast();
		int end = textBuilder.length();
		// INCLUSIVE_EXCLUSIVE: text later inserted at start grows the span, text at end does not.
		// Push at 3, append "abc", pop gives [3,6).
		textBuilder.setSpan(pendingSpan.span, pendingSpan.start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return this;
	}

	public SpannableUtils append(int c)
	{
		// Appends decimal digits, not a character: append(65) adds "65".
		textBuilder.append(String.valueOf(c));
		return this;
	}

	public SpannableUtils append(char c)
	{
		textBuilder.append(c);
		return this;
	}

	public SpannableUtils append(CharSequence text)
	{
		textBuilder.append(text);
		return this;
	}

	public SpannableUtils append(String text)
	{
		textBuilder.append(text);
		return this;
	}

	public CharSequence build()
	{
		// Close any spans still open so they run to the end of the text
		while (!spanStack.isEmpty())
		{
			popSpan();
		}
		// Returns the live builder, not a copy.
		return textBuilder;
	}
}
