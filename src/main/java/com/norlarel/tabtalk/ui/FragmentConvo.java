/*
 * Shows one message thread as a list with a compose box underneath, and sends new messages,
 * attachments and resends to ServiceTab as SMS or MMS. onCreateView builds the editor, send button
 * and MessageInputWatcher, and onActivityCreated then binds a MessageCursorAdapter and opens a
 * thread from the arguments. loadThread, refreshThread and closeConvo share the thread, threadId,
 * notifyPending and inboxMode fields: a thread is loaded first, refreshThread binds its cursor and
 * title, and closeConvo saves a draft before it resets everything. onStop releases the cursor and
 * onStart binds a new one. Menu handlers, the attach flow and the context-menu actions all act on
 * the current thread or on the tapped message id.
 */
package com.norlarel.tabtalk.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.telephony.PhoneNumberUtils;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norlarel.tabtalk.ComposeActivity;
import com.norlarel.tabtalk.DialActivity;
import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.data.ContentTypes;
import com.norlarel.tabtalk.stickynotes.StickyNotesAction;
import com.norlarel.tabtalk.stickynotes.StickyNotesPanel;
import com.norlarel.tabtalk.ui.theme.ThemeManager;
import com.norlarel.tabtalk.util.AttachmentUtil;
import com.norlarel.tabtalk.util.IntentFactory;
import com.norlarel.tabtalk.util.Preferences;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentConvo extends ListFragment implements TextWatcher, View.OnClickListener, InputCallback 
{
    /**
     * Compose text box. Its contents are read by sendMessage, saveDraft and stashCompose, and are
     * replaced by a draft, a signature or stashed text when a thread opens.
     */
    EditText messageEditor;
    
    private LinearLayout convoLayout;
    private View sendButton;
    
    AttachmentEditor attachmentEditor;    
    private AlertDialog smileyDialog;
    private com.norlarel.tabtalk.stickynotes.StickyNotesPanel convoEvents;
    
    private MessageCursorAdapter messageAdapter;
    
    com.norlarel.tabtalk.util.Conversation thread;
    /**
     * Id of the thread whose cursor is bound to the adapter, or -1 when none is. refreshThread
     * compares it with thread's id to decide whether the title, details mode and highlight must be
     * set up again, so closeConvo resets it to -1.
     */
    private long threadId = -1;

    MessageInputWatcher inputHelper;
    ProgressDialog progressDialog;  
    
    /**
     * Set in onStart and refreshConvo and cleared by dismissNotification, so each setting lets
     * exactly one dismissal run.
     */
    boolean 	notifyPending;
	/**
	 * True when the host activity has a visible R.id.inbox view. In that case opening and closing
	 * a thread also update the inbox selection and refresh the options menu.
	 */
	boolean 	inboxMode;
	
	/**
	 * Passed to attachmentEditor and to AttachmentUtil.loadAttachment, and has scrollRunnable
	 * removed from it in onStop.
	 */
	final Handler uiHandler = new ConvoHandler(this);
	
    /**
     * Only threadId goes into the arguments, so "loadState" reads as false in onActivityCreated
     * and the fragment loads this thread rather than restoring stashed compose state.
     */
    public static FragmentConvo newInstance(long threadId) {
    	FragmentConvo newFragment = new FragmentConvo();
	    Bundle args = new Bundle();
	    args.putLong("threadId", threadId);
	    newFragment.setArguments(args);
	    return newFragment;
    }
    
	/**
	 * MMS is chosen when an attachment is present, or when the thread has more than one recipient
	 * and the group-MMS preference is on. A single-recipient text-only message is always SMS.
	 */
	@Override
	public boolean isMms() {		
		if (attachmentEditor.hasAttachment() 
				|| ((thread != null) && (thread.getRecipients().size() > 1) && Preferences.isMmsGroupEnabled(getActivity()))) {
			return true;
		}
		return false;	
	}		
	
	/**
	 * Registered with the message adapter in onActivityCreated so that adapter data changes come
	 * back to this fragment through ConvoUpdateCallback.
	 */
	protected final DataChangeListener listener = new ConvoUpdateCallback(this);
	
	/**
	 * Typing counts as user interaction for the host activity.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		getActivity().onUserInteraction();		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}	
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_send) {
			sendMessage();
		}
	}
	
	/**
	 * onCreateView runs first, so inputHelper already exists by the time applyPrefs uses it here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);			
			
		if (getView() != null) {
			// The adapter is created only once per fragment instance, even if this method runs
			// again, so the change listener and click listeners are attached once.
			if (messageAdapter == null) {
				final ListView view = getListView();
				messageAdapter = new MessageCursorAdapter(getActivity(), view);
				messageAdapter.setChangeListener(listener);
				
				setListAdapter(messageAdapter);
				applyPrefs(getActivity());
				
				view.setItemsCanFocus(false);
	    		view.setVisibility(View.VISIBLE);
				view.setOnItemClickListener(new ConvoItemClickListener(this));
				view.setOnCreateContextMenuListener(this);
			}	    	
	    		    			    
			// inboxMode is recomputed on every call because it depends on the current activity
			// layout.
			View inbox = getActivity().findViewById(R.id.inbox);
			inboxMode = inbox != null && inbox.getVisibility() == View.VISIBLE;
			
	    	// A thread is loaded from the arguments only on a fresh start. After recreation with
	    	// saved state, nothing is loaded here.
	    	if (savedInstanceState == null) {
		        final Bundle args = getArguments();
		        if (args != null)
		        	{
		        	// "loadState" restores stashed compose state through restoreCompose. Otherwise
		        	// the thread id argument is opened, and -1 when it is missing, in which case
		        	// Conversation.load decides the outcome.
		        	if (args.getBoolean("loadState"))
		        		{
		            	// Load conversation from state
		            	restoreCompose();
		            	}        		
		        	else
		        		{
		        		// Load thread ID
			            long threadId = args.getLong("threadId", -1);
			            loadThread(threadId);
			            }
		            }	            
	        }
		}
	}
	
	public boolean isNoThread()
		{
		return (thread == null);		
		}
	
	/**
	 * Reports the host activity start to Google Analytics EasyTracker. onPause reports the
	 * matching stop.
	 */
	public void onResume() {	
		super.onResume();
		
		com.google.analytics.tracking.android.EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}
	
	public void onPause() {
		super.onPause();		

		com.google.analytics.tracking.android.EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
				
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		   // PREFS_REVERSE selects between the two conversation layouts. refreshThread separately
		   // reads Preferences.reverseOrder for the query order.
		   boolean reverse = Preferences.getPreferences(getActivity()).getBoolean(getString(R.string.PREFS_REVERSE), false);		        
		   int layout = (reverse) ? R.layout.convo_fragment_reverse : R.layout.convo_fragment;		
		
		final View view = inflater.inflate(layout, container, false);				
		final ListView list = (ListView) view.findViewById(android.R.id.list);
		// Rows can draw into the list padding while scrolling instead of being clipped at it.
		list.setClipToPadding(false);
		
		// The theme decides whether the send button stub inflates the text variant or the image
		// variant, and this must happen before btn_send is looked up below.
		int layoutId = ThemeManager.isTextSendButton(getActivity()) ? R.layout.send_btn_text : R.layout.send_btn_image;
		ViewStub stub = (ViewStub) view.findViewById(R.id.send_btn_stub);
		stub.setLayoutResource(layoutId);
		stub.inflate();				

		convoLayout = (LinearLayout) view.findViewById(R.id.smsview_ll_convo);
		attachmentEditor = (AttachmentEditor) view.findViewById(R.id.attachment_editor);
		attachmentEditor.setHandler(uiHandler);
		
		messageEditor = (android.widget.EditText) view.findViewById(R.id.text_editor);		
		messageEditor.setHint(R.string.compose_text_hint);
		messageEditor.addTextChangedListener(this);
		
		sendButton = view.findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		// Send stays disabled until refreshThread binds a thread and is disabled again by
		// closeConvo.
		sendButton.setEnabled(false);
		
		TextView charCounter = (TextView) view.findViewById(R.id.text_counter);
		
        // The ENTERSEND preference is passed to the watcher as its multi-line flag. applyPrefs
        // re-reads the same preference later.
        boolean multi = Preferences.getPreferences(getActivity()).getBoolean(getString(R.string.PREFS_ENTERSEND),
        		false);        
		inputHelper = new MessageInputWatcher(this, multi, messageEditor, charCounter, sendButton);
		
		View smileyButton = view.findViewById(R.id.btn_smiley);
		smileyButton.setOnClickListener(new ConvoAnchorClickListener(this, smileyButton));
		    
		// The sticky-notes panel is created once per fragment and kept when the view is rebuilt.
		if (convoEvents == null) {
			convoEvents = com.norlarel.tabtalk.stickynotes.StickyNotesPanel.getInstance(view, getActivity());
		}

		if (ThemeManager.active) {
			TypedArray ta = ThemeManager.instance.getConvoAttributes(); 
										
			final View activeView = view.findViewById(R.id.smsview_ll_convo);			
			IntentFactory.setBackgroundDrawable(view, ta.getDrawable(0));
						
			// Index 0 of the theme attributes is the background and index 2 the editor text
			// colour. A -1 default means the theme sets no colour, so the editor keeps its own.
			final int msgColor = ta.getColor(2, -1);
			if (msgColor != -1) {
				messageEditor.setTextColor(msgColor);
			}
			// The TypedArray must be recycled once its values have been read.
			ta.recycle();
		}
		
		return view;
	}	
	
	/**
	 * Binds a fresh message cursor for the current thread, and sets the title and highlight only
	 * when the thread differs from the one already bound. If thread has become null while a thread
	 * is still bound, for example after onThreadDeleted, the view is closed instead.
	 */
	private void refreshThread() {	
		if (thread != null) {			
			if (messageAdapter != null) {		
				com.norlarel.tabtalk.util.MessageDatabase db = com.norlarel.tabtalk.util.MessageDatabase.getInstance();
				final long id = thread.getThreadId();
				Preferences.init(getActivity());
			    // Preferences.init runs first so that the static reverseOrder flag is current when
			    // it is passed to the query.
			    Cursor msgCursor = db.getThreadMessages(id, Preferences.reverseOrder);
			    
				// closeConvo sets threadId to -1, so a newly loaded thread always takes this
				// branch. The rebind in onStart for the same thread skips it.
				if (threadId != id) {					
					com.norlarel.tabtalk.util.RecipientList recipts = thread.getRecipients();						
					// With more than one recipient, the adapter is told to show per-message
					// details.
					messageAdapter.setShowDetails((recipts.size() > 1));
										
					if (!inboxMode) {					
						String label = "";
						String subtitle = null;
					
						int count = recipts.size();
						// Exactly one recipient shows the name, plus the formatted number as
						// subtitle when the name is not just the number. Any other count,
						// including zero, goes to the default branch, so 3 recipients give their
						// joined display names and the subtitle "3 people".
						switch (count) {
							case 1: {								
								final String number = recipts.get(0).getNumber();
								label = recipts.get(0).getName();
					
							    if (!label.equals(number)){
							        subtitle = PhoneNumberUtils.formatNumber(number);
							    }
					
								break;
							}
							default: {
								label = recipts.getDisplayNames();
								subtitle = count + " people";
								break;
							}
						}
			    		
				    	// The ActionBar with title and subtitle exists from API 11. Older versions
				    	// only get the activity title, so the subtitle is dropped there.
				    	if (android.os.Build.VERSION.SDK_INT >= 11) {
							ActionBar bar = getActivity().getActionBar();
					    	bar.setTitle(label);
					    	bar.setSubtitle(subtitle);		    		
				    	} 
				    	else {
				    		getActivity().setTitle(label);
				    	}
					}
					
					// Highlights the last row. A thread with 5 messages highlights position 4, and
					// an empty cursor gives -1.
					messageAdapter.highlightedPosition = msgCursor.getCount() - 1;
				}
							
				// changeCursor swaps in the new cursor, and the id is recorded afterwards so the
				// next call sees this thread as bound.
				messageAdapter.changeCursor(msgCursor);								
				threadId = id;
					    		    	
		    	sendButton.setEnabled(true);
		    	
			    // Resets the sticky-notes panel to the bound thread's id.
			    if (thread != null) {
					Bundle bundle = new Bundle();
					bundle.putLong("threadId", thread.getThreadId());
					com.norlarel.tabtalk.stickynotes.StickyNotesPanel.handleAction(getActivity(), StickyNotesAction.RESET, bundle);				
				}				    	  
			}
		} else {
			// A thread that was bound and has since become null is closed with animation. If
			// nothing was bound, there is nothing to close.
			if (threadId != -1) {
				closeConvo(true);				
			}
		}		
	}
	
	/**
	 * Results are handled only for RESULT_OK. Request 100 comes from the photo picker, and request
	 * 101 comes from the camera launched in onAttachOptionSelected.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100: {
                	if (data != null) {                		
                		importPhoto(data.getData());                	
                	} else {
                		Toast.makeText(getActivity(), "Error: invalid photo selected", Toast.LENGTH_SHORT).show();
                	}

                	break;
                }

                // The camera wrote to <external cache>/.capture.jpg, the same path built in
                // onAttachOptionSelected, and that file is moved into the public Pictures folder
                // before it is imported.
                case 101: {
                	final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                	pictures.mkdirs();
                	
                	// Builds a time-stamped base name, for example IMG_20240101_120000_tablettalk,
                	// which AttachmentUtil.uniqueFile turns into the destination file with the jpg
                	// extension.
                	final String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_tablettalk";                	
                	File dest = AttachmentUtil.uniqueFile(pictures + "/" + name, "jpg");
                                    	
                	dest.getParentFile().mkdirs();                	
                	
                	final File source = new File(getActivity().getExternalCacheDir().getAbsolutePath() + "/.capture.jpg");
                	
                	// Only a successful rename goes on to the media scan and import. On failure a
                	// toast is shown and the capture stays in the cache.
                	if (source.renameTo(dest)) {                		
                		Uri imgUri = Uri.fromFile(dest);
                		
                        // The scan broadcast asks the media scanner to index the moved photo so it
                        // appears in the device's media store.
                        Intent mediascan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);                         
                        mediascan.setData(imgUri);
 
                        getActivity().sendBroadcast(mediascan);
                        
                		importPhoto(imgUri);
                	} else {
                		Toast.makeText(getActivity(), "Could not copy captured photo", Toast.LENGTH_SHORT).show();
                	}                	

                    
                }
            }
        }
    }	
	
	/**
	 * The URI is wrapped in a ConvoUriRunnable and handed to a LoadAttachmentTask, which loads it
	 * off the calling thread.
	 */
	private void importPhoto(Uri imageUri) {
		ConvoUriRunnable attach = new ConvoUriRunnable(this, imageUri);
		
		LoadAttachmentTask task = new LoadAttachmentTask(this);
		task.execute(attach);
	}
	
	// Handles the choice made in the attach dialog
	void onAttachOptionSelected(int which) {
		// 100 opens the photo picker, 101 the camera, and 102 the picker for other attachment
		// types. Any other value does nothing.
		switch (which) {
			case 100:
				AttachmentUtil.pickPhoto(this);
				break;
			// Before the camera starts, any previous capture file is replaced by a new empty one
			// at the fixed cache path that onActivityResult later moves. The "output" extra tells
			// the camera where to write the image.
			case 101: {
				Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File captureFile = new File(getActivity().getExternalCacheDir().getAbsolutePath() + "/.capture.jpg");
				File parent = captureFile.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				if (captureFile.exists()) {
					captureFile.delete();
				}
				try {
					captureFile.createNewFile();
				} catch (IOException e) {
					// ignored
				}
				capture.putExtra("output", Uri.fromFile(captureFile));
				startActivityForResult(capture, 101);
				break;
			}
			case 102:
				AttachmentUtil.pickOtherAttachment(this);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Loads an arbitrary URI into attachmentEditor, with uiHandler receiving the results.
	 */
	void loadAttachment(Uri uri) {
		AttachmentUtil.loadAttachment(getActivity(), uri, uiHandler, attachmentEditor);
	}
	
	/**
	 * Each choice in the attach dialog is passed through ConvoDialogClickListener to
	 * onAttachOptionSelected.
	 */
	final void showAttachDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());		
		dialog.setIcon(R.drawable.ic_menu_msg_compose_holo_light);
		dialog.setTitle("Attach");
        
		ArrayAdapter<?> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.attach_dialog_list, android.R.layout.simple_list_item_1);									
		dialog.setAdapter(adapter, new ConvoDialogClickListener(this));		
		
		dialog.show();		
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
		// When the inbox is showing and no thread is open, the actions that need a thread are
		// hidden.
		boolean isInbox = (thread == null) && inboxMode;

		menu.findItem(R.id.options_attach).setVisible(!isInbox);
		menu.findItem(R.id.options_delete_thread).setVisible(!isInbox);		

		if (isInbox) {			
			menu.findItem(R.id.options_view_group).setVisible(false);
		} else {
			// The group view item is visible only for an open thread with more than one recipient.
			// This is what lets the view_group handler read thread without a null check.
			boolean isGroup = (thread != null) && thread.getRecipients().size() > 1;			
			menu.findItem(R.id.options_view_group).setVisible(isGroup);
		}
		
		super.onPrepareOptionsMenu(menu);
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.menu_options_convo, menu);
    	
    	// Theme icons replace the call and attach icons only when a theme is active.
    	if (ThemeManager.active) {
    		ThemeManager.instance.setMenuIcon(menu.findItem(R.id.options_phone), "menuBtnCall");
    		ThemeManager.instance.setMenuIcon(menu.findItem(R.id.options_attach), "menuBtnAttach");
    	}    	
    	
    	super.onCreateOptionsMenu(menu, inflater);    	
    }
    
    /**
     * Each branch that handles the item returns true. Unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
    	if (id == R.id.options_phone) {
    		Intent intent = new Intent(getActivity(), DialActivity.class); 

			// Add number if single-recipient thread
			if (thread != null) {
				com.norlarel.tabtalk.util.RecipientList recipts = thread.getRecipients();					
				// A single recipient turns the intent into ACTION_DIAL with a tel: URI. Otherwise
				// DialActivity opens with no number.
				if (recipts.size() == 1) { 
					final String number = recipts.get(0).getNumber();
					intent.setAction(android.content.Intent.ACTION_DIAL);
					intent.setData(Uri.fromParts("tel", number, null));
				}
			}	

    		startActivity(intent);						
    	} else if (id == R.id.options_attach) {
    		showAttachDialog();
    	} else if (id == R.id.options_smiley) {
    		showSmileyMenu();
    	} else if (id == R.id.options_delete_thread) {
			if (thread != null) {
				final long threadId = thread.getThreadId();
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setMessage("This conversation will be deleted");
				dialog.setCancelable(true);
				dialog.setTitle("Delete");
				// Deleting happens only after confirmation, through DeleteAndFinishListener, with
				// the thread id captured when the menu item was chosen.
				dialog.setPositiveButton("Delete", new DeleteAndFinishListener(this, threadId));
				dialog.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
				dialog.show();		
			}
    	} else if (id == R.id.options_view_group) {
	    	Intent intent = new Intent(getActivity(), RecipientListActivity.class);
			intent.putExtra("com.tabtalk.intent.extra.THREAD", thread.getThreadId());			
			
			startActivity(intent);
		} else {
			return super.onOptionsItemSelected(item);
		}
    	
    	return true;
    }	
	    
	/**
	 * The order of steps matters. saveDraft runs while thread and the editor text are still set,
	 * and the editor is cleared only after thread has been reset. animate=false is used when
	 * another thread is about to be opened.
	 */
	private void closeConvo(boolean animate) {
		com.norlarel.tabtalk.stickynotes.StickyNotesPanel.handleAction(getActivity(), com.norlarel.tabtalk.stickynotes.StickyNotesAction.CLOSE, null);

		// Save incomplete draft on exit
		saveDraft();
		
		// The layout is hidden and the keyboard dismissed before the data is reset.
		setConvoVisible(false, animate);		
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(messageEditor.getWindowToken(), 0);
	    
	    // Reset convo
	    threadId = -1;
	    thread = null;
	    // Releasing the cursor empties the list until the next thread is bound.
	    if (messageAdapter != null) {
	    	messageAdapter.changeCursor((android.database.Cursor) null);
	    }
				
		sendButton.setEnabled(false);
				
	    // Remove inbox selection
		selectInboxThread(-1);		    
	    	    
	    // Clear message
	    messageEditor.setText("");
	    
    	// In inbox mode the menu is rebuilt so that onPrepareOptionsMenu hides the thread-only
    	// items.
    	if (inboxMode) {	   
    		android.support.v4.app.ActivityCompat.invalidateOptionsMenu(getActivity());    	
    	}
	}
	
	/** The thread is gone, so closing leaves no draft for it. */
	void onThreadDeleted() {
		thread = null;
	}

	/** The bound cursor has already requeried; the thread's notification is handled at the next focus. */
	void refreshConvo() {
		// Only marks a notification dismissal as pending. No cursor or thread state changes here.
		notifyPending = true;
	}

	/**
	 * Public entry point that closes the conversation with a fade.
	 */
	public void closeAnimated() {
		closeConvo(true);
	}
	
	/**
	 * Saves a draft only when there is text and an open thread. Text equal to a blank line pair
	 * followed by the stored signature is skipped, because that is exactly what resetComposeText
	 * pre-fills. With the signature "Regards", a box holding only "\n\nRegards" is not saved.
	 */
	public void saveDraft() {			
		if (messageEditor != null && !TextUtils.isEmpty(messageEditor.getText()) && thread != null) {
			final String text = messageEditor.getText().toString();
			
			final String sigDefault = ""; 
			final String sig = "\n\n" + Preferences.getPreferences(getActivity()).getString(getString(R.string.PREFS_SIG), sigDefault);
			
			if (!text.equals(sig)) {
				Toast.makeText(getActivity(), "Message saved as draft", Toast.LENGTH_SHORT).show();
				thread.saveDraft(text, System.currentTimeMillis());
			}
		}
	}
	
	/**
	 * Runs once per pending flag. For an unread single-recipient thread with a number, it starts
	 * ServiceTab with command 17 and the XML that SyncXmlCodec returns for that number. The
	 * thread's notification is then cleared whether or not the thread was unread.
	 */
	public void dismissNotification()
		{
		if (notifyPending)
			{		
			if (thread != null) {
				if (thread.isUnread()) {
					com.norlarel.tabtalk.util.RecipientList recpt = thread.getRecipients();
					
					if (recpt.size() == 1) {
						String number = recpt.getNumbers()[0];
						
						if (number != null) {
							Context context = getActivity();
							
							Intent acceptIntent = new Intent(context, com.norlarel.tabtalk.ServiceTab.class);
							acceptIntent.putExtra("onStartCmd", 17);
							
							String xml = com.norlarel.tabtalk.util.SyncXmlCodec.readXml(number);
							acceptIntent.putExtra("message", xml);
							
							context.startService(acceptIntent);
						}
					}
							
				}
				
				com.norlarel.tabtalk.util.NotifHelper.clearThreadNotification(getActivity(), thread.getThreadId());
				}
	
			// The flag is cleared even when no thread is open, so the next dismissal waits for
			// onStart or refreshConvo to set it again.
			notifyPending = false;
			}
		}
	
	/**
	 * Records the open thread id (-1 when none), the compose text (null when empty) and inboxMode
	 * in ConversationState, so that restoreCompose can rebuild the screen later.
	 */
	public void stashCompose()
		{
		long stashId = -1;
		if (thread != null) {
			stashId = thread.getThreadId();
			}
		String text = messageEditor.getText().toString();
			
		if (!TextUtils.isEmpty(text)) {			
			ConversationState.update(stashId, text, inboxMode);
			} 
		else {
			ConversationState.update(stashId, null, inboxMode);
			}	
		}
	
	/**
	 * Loads the stashed thread first and only then sets the stashed text, because loadThread
	 * overwrites the editor with the draft or signature. The stash is then cleared so it is
	 * applied only once.
	 */
	public void restoreCompose()
		{
		ConversationState state = ConversationState.getInstance();
		if (state != null)
			{			
			final long threadId = state.getThreadId();
			
			if (threadId != -1) {
				loadThread(threadId);
				}
			
			String composeText = state.getText();
			if (composeText != null) {
				messageEditor.setText(composeText);
				}
			
	    	ConversationState.clear();
			}
		}	
	
	/**
	 * Opens a thread. Any open thread is first closed without animation, which saves its draft,
	 * and the new one is then loaded, bound, scrolled to the end and shown.
	 */
	public void loadThread(long threadId)
		{
		if (thread != null) {
			closeConvo(false);	
			}
		
		thread = com.norlarel.tabtalk.util.Conversation.load(threadId);		
		
		// An unknown id leaves thread null. closeConvo then has no draft to save, and it resets
		// the view and shows an error toast.
		if (thread == null){
			closeConvo(true);
			Toast.makeText(getActivity(), "Error: invalid converation ID", Toast.LENGTH_SHORT).show();
		} else {
			// A non-empty draft fills the editor. A thread without a draft gets the signature or
			// an empty box. A thread whose draft exists but is empty keeps whatever text the
			// editor held.
			if (thread.hasDraft()) {
				String draftText = thread.getDraft();
				if (!TextUtils.isEmpty(draftText)) {
					messageEditor.setText(draftText);								
				}	
			} else {
				resetComposeText();			    
			}
			
		    selectInboxThread(thread.getThreadId());
		    
		    refreshThread();
		    // Scrolling is posted to the list so that it runs after the newly bound cursor has
		    // been laid out.
		    getListView().post(new ScrollToEndRunnable(this));					    
		    inputHelper.updateSendLabel();
		    	
		    setConvoVisible(true, true);
		    
	    	if (inboxMode) {	   
	    		android.support.v4.app.ActivityCompat.invalidateOptionsMenu(getActivity());	    	
	    	}
		}				
		}
	
	/**
	 * When the signature preference is on and the signature is non-empty, the editor gets a blank
	 * line pair plus the signature, with the cursor at 0 so typing goes above it. In every other
	 * case the editor is emptied.
	 */
	void resetComposeText()
		{
		// Pre-fill with signature if set
		if (Preferences.getPreferences(getActivity()).getBoolean(getString(R.string.PREFS_IF_SIG), false)) {
			
			final String sigDefault = "";
			final String sig = Preferences.getPreferences(getActivity()).getString(getString(R.string.PREFS_SIG), sigDefault);
			
			if (!TextUtils.isEmpty(sig)) {
				messageEditor.setText("\n\n" + sig);
				messageEditor.setSelection(0);	
			} else {
				messageEditor.setText("");
			}
		} else {
			messageEditor.setText("");
		}
		
	}
	
	private void showSmileyMenu()
		{
		// The dialog is built once and reused on later calls.
		if (smileyDialog == null) {
			int[] iconIds = com.norlarel.tabtalk.util.SmileyParser.smileyResIds;
				    	
	        final String[] names = getResources().getStringArray(R.array.default_smiley_names);
	        final String[] texts = getResources().getStringArray(R.array.default_smiley_texts);
	    	final int N = names.length;
	    	
	        // Remove duplicate icons
	        List<Map<String, ?>> entries = new ArrayList<Map<String,?>>();
	        // Keeps the first entry for each icon id and skips later ones. Icon ids a, b, a give
	        // entries 0 and 1. smileyResIds and the texts array must each have at least as many
	        // entries as names.
	        for (int i = 0; i < N; i++) {
	        	// Check for duplicate icon, note N^2	        	
	        	boolean dupeFound = false;
	        	for (int j = 0; j < i; j++) {
	        		if (iconIds[i] == iconIds[j]) {
	        			dupeFound = true;
	        			break;
	        		}
	        	}
	        	
	        	if (!dupeFound) {
		        	HashMap<String, Object> entry = new HashMap<String, Object>();
		        	
			        entry.put("icon", iconIds[i]);        
			        entry.put("name", names[i]);
			        entry.put("text", texts[i]);
			        
			        entries.add(entry);	        		
	        	}
	        }
	        
	        SimpleAdapter adapter = new SimpleAdapter(getActivity(),
	        										  entries,
	        										  R.layout.smiley_menu_item, 
	        										  new String[] {"icon", "name", "text"}, 
	        										  new int[] { R.id.smiley_icon, R.id.smiley_name, R.id.smiley_text });
	        // ConvoViewBinder binds the row views, and InsertTextClickListener receives the chosen
	        // entry from the same adapter.
	        adapter.setViewBinder(new ConvoViewBinder(this));
	        	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    	builder.setTitle(getString(R.string.menu_insert_smiley));
	    	builder.setCancelable(true);
	    	builder.setAdapter(adapter, new InsertTextClickListener(this, adapter));
	    	smileyDialog = builder.create();		
		}

	    smileyDialog.show();	    	
		}	
	
	/**
	 * Mirrors the open thread in the inbox list, and -1 clears the selection. It acts only in
	 * inbox mode and only when the inbox fragment is found.
	 */
	private void selectInboxThread(long threadId) {
		if (inboxMode) {	
	    	FragmentInbox inbox = (FragmentInbox) getFragmentManager().findFragmentById(R.id.inbox);
	    	if (inbox != null) {
	    		inbox.selectThread(threadId);
	    	}
		}
	}	
    
	// Shows or hides conversation, * without changing any data *
	private void setConvoVisible(boolean visible, boolean animate) {		
		// Nothing happens when the layout is already in the requested state, so no animation
		// replays.
		final boolean currentlyVisible = (convoLayout.getVisibility() == View.VISIBLE);		
	    if (visible != currentlyVisible) {
	        if (visible) {
	        	if (animate) {
					Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
					convoLayout.startAnimation(fadeAnimation);	        		
	        	}
	        	convoLayout.setVisibility(View.VISIBLE);
	        } else {  
	        	if (animate) {
					Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
					convoLayout.startAnimation(fadeAnimation);	        		
	        	}
	        	// INVISIBLE keeps the layout's space while hiding it.
	        	convoLayout.setVisibility(View.INVISIBLE);
	        }
	    }
	}	
	
	/**
	 * Does nothing without an open thread. Text or an attachment is needed to send, but the editor
	 * is reset to the signature and the keyboard optionally hidden even when nothing was sent.
	 */
	private void sendMessage() {		
		if (thread != null) {
			final String text = messageEditor.getText().toString();
			
			if (thread != null && (!TextUtils.isEmpty(text) || attachmentEditor.hasAttachment())) {    		
	
				com.norlarel.tabtalk.util.RecipientList recipients = thread.getRecipients();
				Context context = getActivity();
				Intent send = new Intent(context, com.norlarel.tabtalk.ServiceTab.class);
				
				if (isMms()) {
					final long currentTime = System.currentTimeMillis();		
					
					final com.norlarel.tabtalk.util.MessageDatabase db = com.norlarel.tabtalk.util.MessageDatabase.getInstance();					
					
					// Any attachment is stored with the type image/jpeg. Text-only group messages
					// use text/plain.
					final String contentType = (attachmentEditor.hasAttachment()) ? "image/jpeg" : "text/plain";
					// The outgoing MMS is first written to the message database with the
					// recipients' addresses joined by "; ". Only its row id goes to the service,
					// with command 21.
					final long messageId = db.insertMessage(thread.getThreadId(), null, TextUtils.join("; ", recipients.getAddresses(true)), text, currentTime, 0x06, 1, false, contentType);
					
					if (attachmentEditor.hasAttachment()) {				
						final String tempId = attachmentEditor.attachment.getFileName();
						db.updateImage(messageId, tempId, contentType);
					}
	
					send.putExtra("onStartCmd", 21);			
					send.putExtra("message", messageId);
				} else {
					// The SMS path passes the numbers, text and thread id directly to ServiceTab
					// with command 8. No database row is created here.
					send.putExtra("onStartCmd", 8);
					send.putExtra("number", recipients.getNumbers());
					send.putExtra("message", text);
					send.putExtra("threadId", thread.getThreadId());
				}
							
				context.startService(send);
				
				// The attachment is cleared after it has been handed off, so the next send is
				// text-only unless a new one is added.
				attachmentEditor.setAttachment(null, null);	
			}
			

			resetComposeText();
									
			// The keyboard is hidden after sending only when PREFS_HIDEKB is on.
			if (Preferences.getPreferences(getActivity()).getBoolean(getString(R.string.PREFS_HIDEKB), false)) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(messageEditor.getWindowToken(), 0);
			}
		}
	}

	/**
	 * info.id is the adapter row id of the long-pressed message and is used as the message id in
	 * the database lookups. The save action reads the row at info.position from the adapter
	 * instead.
	 */
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	final int id = item.getItemId();
    	
    	if (id == R.id.menu_sms_copy) {
    		final long messageId = info.id;
    		com.norlarel.tabtalk.util.MessageDatabase db = com.norlarel.tabtalk.util.MessageDatabase.getInstance();
    		    		
			String content = db.getText(messageId);
			if (content != null) {
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(content);  
			}
    	} else if (id == R.id.menu_sms_forward) {
        	final long messageId = info.id;
        	
        	// Forwarding always opens ComposeActivity with ACTION_SEND and the message text. Only
        	// image attachments are added as a stream from the app's private files. Other types
        	// show a toast but still open the composer with the text alone.
        	Intent composeIntent = new Intent(getActivity(), ComposeActivity.class).setAction(android.content.Intent.ACTION_SEND);
        	
			com.norlarel.tabtalk.util.MessageDatabase db = com.norlarel.tabtalk.util.MessageDatabase.getInstance();
			Cursor messageCursor = db.getMessage(messageId);
			
			composeIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageCursor.getString(messageCursor.getColumnIndex("text")));
			
			String contentType = messageCursor.getString(messageCursor.getColumnIndex("ct"));
			String image = messageCursor.getString(messageCursor.getColumnIndex("img"));					
				
			if (!TextUtils.isEmpty(image)) {
				if (ContentTypes.isImageType(contentType)) {
					Uri uri = Uri.fromFile(getActivity().getFileStreamPath(image));
					composeIntent.setType(contentType).putExtra(android.content.Intent.EXTRA_STREAM, uri);
				} else {
					Toast.makeText(getActivity(), "Unable to forward attachment file type", Toast.LENGTH_SHORT).show();
				}
			}
			
    		startActivity(composeIntent);
    		messageCursor.close();
    	} else if (id == R.id.menu_sms_resend) {
        	final long messageId = info.id;
        	
			com.norlarel.tabtalk.util.MessageDatabase db = com.norlarel.tabtalk.util.MessageDatabase.getInstance();
			Cursor messageCursor = db.getMessage(messageId);
			
			final long threadId = messageCursor.getLong(messageCursor.getColumnIndex("thread"));
    		final String text = messageCursor.getString(messageCursor.getColumnIndex("text"));
			final String contentType = messageCursor.getString(messageCursor.getColumnIndex("ct"));
			final boolean isMms = !TextUtils.isEmpty(contentType);    		
			
			if (isMms) {
			    String number = messageCursor.getString(messageCursor.getColumnIndex("number"));
			    String image = messageCursor.getString(messageCursor.getColumnIndex("img"));
			    
		    	// The copy is added to the open thread with the original number, text and content
		    	// type, and a new timestamp.
		    	long copyMessageId = db.insertMessage(thread.getThreadId(), null, number, text, System.currentTimeMillis(), 0x06, 1, false, contentType);

			    try {
			    	if (!TextUtils.isEmpty(image)) {
			    		// The copied attachment gets its own name from the new row id and the
			    		// current time. For row 42 this gives attachment_42_<millis>, so the
			    		// original file stays untouched.
			    		String tempId = "attachment_" + copyMessageId + "_" + System.currentTimeMillis();
			    		
			    		com.norlarel.tabtalk.util.MessageDatabase.copyFile(getActivity(), image, tempId);
			    		db.updateImage(copyMessageId, tempId, contentType);
			    	}
			    		    	
		    		Context context = getActivity();
					Intent send = new Intent(context, com.norlarel.tabtalk.ServiceTab.class)							 
								      .putExtra("onStartCmd", 21)
	                                  .putExtra("message", copyMessageId);
					getActivity().startService(send);
				} catch (IOException e) {
					Toast.makeText(getActivity(), "Error copying attachment to new message", Toast.LENGTH_SHORT).show();	    		
					db.markFailed(copyMessageId);
				}
			} else {
			    String[] to = new String[] {messageCursor.getString(messageCursor.getColumnIndex("number"))};

				Context context = getActivity();
				Intent send = new Intent(context, com.norlarel.tabtalk.ServiceTab.class)
								 .putExtra("onStartCmd", 8)
	                             .putExtra("number", to)
	                             .putExtra("message", text)
	                             .putExtra("threadId", threadId);
	    		getActivity().startService(send);
			}
			
			messageCursor.close();
		} else if (id == R.id.menu_sms_delete) {
			// Deletion happens only after confirmation, through DeleteConvoListener, with the
			// message id captured here.
			final long messageId = info.id;

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("Delete message? (it cannot be undone)");
			builder.setCancelable(true);					
			builder.setTitle("Confirm delete");
			builder.setPositiveButton("Confirm", new DeleteConvoListener(this, messageId));
			builder.setNegativeButton(R.string.cancel, new CancelDialogListener(this));
			builder.show();
		} else if (id == R.id.menu_sms_view) {
			final long messageId = info.id;
			com.norlarel.tabtalk.util.MessageDatabase db = com.norlarel.tabtalk.util.MessageDatabase.getInstance();
			Cursor messageCursor = db.getMessage(messageId);

			String message = AttachmentUtil.getMessageDetails(getActivity(), messageCursor);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Message details");	
			builder.setMessage(message);	
			
			builder.setCancelable(true);							
			builder.setPositiveButton("Ok", null);							
			builder.show();		
		} else if (id == R.id.menu_sticky_note) {
			// Builds a sticky note from the message text, tagged with the open thread id, or -1
			// when no thread is open.
			final long messageId = info.id;
			com.norlarel.tabtalk.util.MessageDatabase db = com.norlarel.tabtalk.util.MessageDatabase.getInstance();
			
			final String text = db.getText(messageId);			
			final long threadId = (thread != null) ? thread.getThreadId() : -1;
			
			Bundle bundle = new Bundle();
			bundle.putString("description", text);
			bundle.putLong("threadId", threadId);								
			bundle.putString("extra_notes", "note");
			
			StickyNotesPanel.handleAction(getActivity(), StickyNotesAction.ADD, bundle);				
		} else if (id == R.id.menu_sms_save) {
			// Copies the row's attachment file to the SD card using the row's content type, and
			// reports success or failure in a toast.
			Cursor itemCursor = (Cursor) getListAdapter().getItem(info.position);
			String contentType = itemCursor.getString(itemCursor.getColumnIndex("ct"));
			String image = itemCursor.getString(itemCursor.getColumnIndex("img"));
																		
			int stringId;			    					
						
			boolean result = AttachmentUtil.copyToSdCard(getActivity(), image, contentType);			
			if (result) {
				stringId = R.string.copy_to_sdcard_success;
			} else {
				stringId = R.string.copy_to_sdcard_fail;
			}
			
			Toast.makeText(getActivity(), stringId, Toast.LENGTH_SHORT).show();			
    	} else {
    		return super.onContextItemSelected(item);
    	}

    	return true;
    }
	
	/**
	 * Adjusts the standard message menu for the pressed row, based on its type and content-type
	 * columns.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.menu_sms, menu);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Cursor itemCursor = (Cursor) getListAdapter().getItem(info.position);
		
		// Resend is removed for rows of type 2 or 5.
		int type = itemCursor.getInt(itemCursor.getColumnIndex("type"));
		if (type == 2 || type == 5) {
			menu.removeItem(R.id.menu_sms_resend);
		}
		
		String contentType = itemCursor.getString(itemCursor.getColumnIndex("ct"));
		// Save is made visible and enabled only for type 5 rows whose content type is an image or
		// media type.
		if (type == 5 && (ContentTypes.isImageType(contentType) || ContentTypes.isMediaType(contentType))) {
			menu.findItem(R.id.menu_sms_save).setVisible(true).setEnabled(true);
		}
	}

	/**
	 * InputCallback entry from MessageInputWatcher. It sends the same way as tapping the send
	 * button.
	 */
	@Override
	public void onSend() {
		sendMessage();
	}

	/**
	 * Reloads sticky notes and then rebinds the thread's cursor, which onStop released.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		com.norlarel.tabtalk.stickynotes.StickyNotesPanel.reloadNotes(getActivity());
		
		// Lets the next dismissNotification act. The refresh rebinds the cursor released in
		// onStop.
		notifyPending = true;
		refreshThread();	
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// The cursor is released while stopped. The refreshThread call in onStart binds a new one.
		if (messageAdapter != null) {
			messageAdapter.changeCursor((Cursor) null);
		}
		// Stops any pending scrollRunnable from running while stopped and drops the progress
		// dialog reference.
		uiHandler.removeCallbacks(scrollRunnable);
		progressDialog = null;
	}
	
	@Override
	public void onDestroyView() 
		{
		super.onDestroyView();
		}
	
	/**
	 * Re-reads the conversation preferences. The highlight animation follows PREFS_ANIM_CONVO
	 * (default on), the avatar cache is reset, and the ENTERSEND multi-line mode is passed to
	 * inputHelper. inputHelper must already exist, so this must not run before onCreateView.
	 */
	public final void applyPrefs(Activity activity)
		{
		if (messageAdapter != null)
			{		
			boolean animate = Preferences.getPreferences(activity).getBoolean(getString(R.string.PREFS_ANIM_CONVO) 
					, true);
			messageAdapter.highlightEnabled = animate;
			}
		
		MessageListItem.resetAvatarCache();
		
		boolean multi = Preferences.getPreferences(getActivity()).getBoolean(getString(R.string.PREFS_ENTERSEND),
				false);        
		inputHelper.setMultiLine(multi);		
		}

	/**
	 * Runnable removed from uiHandler in onStop.
	 */
	Runnable scrollRunnable = new ShowDialogRunnable(this);
	}
