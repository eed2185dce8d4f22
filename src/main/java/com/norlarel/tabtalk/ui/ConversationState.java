/*
 * Process-wide holder for one conversation's thread id, draft text and dual-pane flag, kept in a
 * static field. update creates the holder on first use and overwrites it in place afterwards, so
 * callers holding the instance see later values. getInstance returns null before any update, after
 * clear, and after update(-1, null, ...).
 */
package com.norlarel.tabtalk.ui;

public final class ConversationState {

	private long threadId;
	private String text;
	private boolean dualPane;
	private static ConversationState instance;
	

	private ConversationState(final long threadId, final String text,
			final boolean dualPane) {
		this.threadId = threadId;
		this.text = text;
		this.dualPane = dualPane;
	}
	
	public static void  clear()
	{
		instance=null;
	}

	public static void update( final long threadId,
			final String text, final boolean dualPane) {

		if (threadId==-1 && text == null) {
			instance=null;
		}
		else {
			if(instance==null){
				instance=new ConversationState(threadId,text,dualPane);
			}
			else
			{
				instance.threadId=threadId;
				instance.text=text;
				instance.dualPane=dualPane;
			}
		}
	}

	public static ConversationState getInstance() {
		return instance;
	}

	public final long getThreadId() {
		return threadId;
	}

	public final String getText() {
		return text;
	}

	public final boolean isDualPane() {
		return dualPane;
	}

	public final String toString() {
		return "threadId=" + threadId + ", text=" + text + ", dualPane=" + dualPane;
	}
}
