/*
 * Controls a sticky-notes drawer inside a host layout: one static instance wires the drawer, a
 * multi-choice note list and its buttons, and every button and outside caller ends up in
 * performAction. performAction turns an action into a case number through getActionOrdinals, logs
 * it, then opens or closes the drawer, or inserts, deletes, inlines or shares notes through
 * StickyNotesContentProvider, restarting loader 0 to refresh the list. RESET must run before ADD,
 * because it installs the counting adapter and stores the bundle that supplies the thread id for
 * new notes. DESTROY drops the view references, so later view-based actions need a fresh panel
 * from getInstance.
 */
package com.norlarel.tabtalk.stickynotes;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.StoreType;
import com.norlarel.tabtalk.data.stickynotes.StickyNotesContentProvider;
import com.norlarel.tabtalk.data.stickynotes.StickyNotesCursorAdapter;
import com.norlarel.tabtalk.ui.AlertMessage;
import com.norlarel.tabtalk.ui.StickyNotesBuyDialogFragment;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.tribalwire.utils.ActivityCallbacks;
import com.tribalwire.utils.BuildFlags;

/**
 * Extends BuildFlags, whose stickyNotesEnabled and unlimitedNotes flags gate panel creation and
 * note limits.
 */
public class StickyNotesPanel
        extends BuildFlags {

    /* package */ View rootView;
    /* package */ Activity activity;
    /* package */ DrawerLayout drawerLayout;
    /**
     * Multi-choice list; row position i is taken to match cursor position i when checked rows are
     * turned into records.
     */
    private ListView notesList;
    /* package */ int drawerGravity = Gravity.LEFT;
    /* package */ EasyTracker tracker;
    /* package */ Bundle pendingArgs;
    /**
     * Taken from rootView and used for adapters, toasts and strings; cleared by DESTROY.
     */
    private Context context;

    /**
     * Checked by ADD only when notes are limited: an add is refused once this many distinct thread
     * ids are stored.
     */
    public static int maxThreads = 5;
    /**
     * An add is also refused once the target thread already holds this many notes.
     */
    public static int maxNotesPerThread = 10;
    /**
     * Replaced on every enabled getInstance call and read by the static helpers.
     */
    private static StickyNotesPanel instance = null;
    /**
     * Filled lazily by getActionOrdinals; the index is an enum ordinal and the value is the case
     * number performAction switches on.
     */
    private static int[] actionOrdinals;

    /* package */ final void performAction(final Activity activity, final StickyNotesAction action, final Bundle args) {
        // Every action is logged by its enum name before dispatch, including ones that no case
        // handles.
        tracker.send(MapBuilder.createEvent("StickyNotes", "Click", action.name(), null).build());
        // Case numbers come from the table, not from the ordinals: RESET has ordinal 6 and maps to
        // case 7, while INIT maps to 6, which has no case, so INIT only logs.
        switch (getActionOrdinals()[action.ordinal()]) {
            case 1:
                // OPEN and CLOSE check for null, so they do nothing after DESTROY has cleared the
                // drawer.
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(drawerGravity);
                }
                break;
            case 2:
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(drawerGravity);
                }
                break;
            case 3:
                // Bundle.getLong returns 0 when the key is absent; args here is normally
                // pendingArgs from RESET, filled in by AddNoteCallback.
                final long threadId = args.getLong("threadId");
                // The thread and per-thread note limits only apply when notes are not unlimited.
                boolean myLimiter = unlimitedNotes || StoreType.isAmazonBased();
                boolean success = false;
                // Counts are read only when the limits apply; otherwise the add goes straight
                // through.
                if (!myLimiter) {
                    // Uses the field this.activity, while the insert and dialog below use the
                    // activity parameter; the count query returns one row, so moveToFirst and
                    // column 0 give the number of distinct non-null thread ids.
                    Cursor myCursor = this.activity.getContentResolver().query(StickyNotesContentProvider.CONTENT_URI, new String[]{"count( DISTINCT threadId)"},
                            "(threadId IS NOT NULL)", null, null);
                    assert myCursor != null;
                    myCursor.moveToFirst();
                    int countUsers = myCursor.getInt(0);
                    myCursor.close();
                    // With the defaults, 4 stored threads and 9 notes in this thread pass both
                    // checks; 5 stored threads refuse the add whichever thread the note belongs
                    // to.
                    if (countUsers < maxThreads) {
                        // Counts the notes whose threadId equals this thread's id, passed as a
                        // selection argument.
                        Cursor myCursor1 = this.activity.getContentResolver().query(StickyNotesContentProvider.CONTENT_URI, new String[]{"count(*)"},
                                "threadId=?", new String[]{String.valueOf(threadId)}, null);
                        assert myCursor1 != null;
                        myCursor1.moveToFirst();
                        int countNotes = myCursor1.getInt(0);
                        myCursor1.close();
                        if (countNotes < maxNotesPerThread) {
                            success = true;
                        }
                    }
                } else {
                    success = true;
                }
                // A refused add shows the buy dialog only when the activity implements
                // ActivityCallbacks; otherwise it ends with just the tracking event.
                if (!success) {
                    if (activity instanceof ActivityCallbacks) {
                        tracker.send(MapBuilder.createEvent("StickyNotes", "StickyNotesBuy", "showRemoveLimitOption", null).build());
                        (new StickyNotesBuyDialogFragment((ActivityCallbacks) activity)).show(activity.getFragmentManager(), "StickyNotesBuy");
                    }
                } else {
                    ContentValues notes = new ContentValues();
                    notes.put("description", args.getString("description"));
                    // The thread id is stored as text, matching the string used by the per-thread
                    // count query.
                    notes.put("threadId", String.valueOf(args.getLong("threadId")));
                    notes.put("extra_notes", args.getString("extra_notes"));
                    Log.d("AddNewNotes:", "text1:" + args.getString("description") + " id:" + pendingArgs.getLong("threadId"));
                    activity.getContentResolver().insert(StickyNotesContentProvider.CONTENT_URI, notes);
                    // Restarting loader 0 with the list adapter as callbacks reloads the cursor,
                    // so the new note shows up.
                    activity.getLoaderManager().restartLoader(0, null, (StickyNotesCursorAdapter) notesList.getAdapter());
                }
                break;
            case 4:
                // REMOVE deletes every checked row in one provider call; it needs the adapter's
                // cursor to be loaded.
                final StickyNotesCursorAdapter adapterRemove = (StickyNotesCursorAdapter) notesList.getAdapter();
                // We need to translate selected item indices to db record ids,
                // so retrieve a handle to the db cursor that backs the list and
                // get the id corresponding to the selected item index.
                final Cursor cursor = adapterRemove.getCursor();
                assert cursor != null;
                final int colIdIndex = cursor.getColumnIndex("_id");
                final StringBuilder selItemsWhereClause = new StringBuilder();
                final StringBuilder selItemsselectionArgs = new StringBuilder();
                // Deletion is based on record id, and we need to concatenate
                // all the selected record ids into a comma-separated list to
                // perform in a single sqlite statement using multiple values
                // for the where clause.
                // Initialize as true to catch case where no sticky notes
                // is selected.
                boolean emptySelection = true;
                // Walks every row, and only checked rows add a placeholder and an id, with
                // separators before all but the first.
                for (int i = 0; i < notesList.getCount(); i++) {
                    if (notesList.isItemChecked(i)) {
                        cursor.moveToPosition(i);
                        // Output separators before every entry except the
                        // first one.
                        if (!emptySelection) {
                            // Not the first entry, emit the separators.
                            selItemsWhereClause.append(" OR ");
                            selItemsselectionArgs.append(" , ");
                        }
                        selItemsselectionArgs.append(cursor.getInt(colIdIndex));
                        selItemsWhereClause.append(" _id= ? ");
                        emptySelection = false;
                    }
                }
                if (emptySelection) {
                    Toast.makeText(context,
                            context.getString(R.string.sticky_notes_warning_label), Toast.LENGTH_LONG).show();
                } else {
                    // Example: checked rows holding ids 3 and 5 give the clause ' _id= ?  OR  _id=
                    // ? ' and the text '3 , 5', which split on ',' yields '3 ' and ' 5', one
                    // argument per placeholder.
                    activity.getContentResolver().delete(StickyNotesContentProvider.CONTENT_URI,
                            selItemsWhereClause.toString(), selItemsselectionArgs.toString().split(","));
                    // Reloads loader 0 so the deleted notes leave the list.
                    activity.getLoaderManager().restartLoader(0, null, (StickyNotesCursorAdapter) notesList.getAdapter());
                }
                break;
            case 5:
                // Empty when no row is checked, or when the only checked note has an empty
                // description.
                final String whatStickyNotes = buildSelectedText("", ",");
                if (whatStickyNotes.isEmpty()) {
                    Toast.makeText(context,
                            context.getString(R.string.sticky_notes_warning_label), Toast.LENGTH_LONG).show();
                } else {
                    // Replaces the editor's current text rather than appending to it.
                    EditText textField = (EditText) rootView.findViewById(R.id.text_editor);
                    textField.setText(whatStickyNotes);
                    if (drawerLayout != null) {
                        drawerLayout.closeDrawer(drawerGravity);
                    }
                }
                break;
            case 7:
                final String[] from1 = new String[]{
                        "description"
                };
                final int[] to1 = new int[]{
                        android.R.id.text1
                };
                // RESET opens the drawer without a null check, so it needs a drawer set by the
                // constructor and not yet cleared by DESTROY.
                drawerLayout.openDrawer(drawerGravity);
                // initLoader keeps an existing loader 0, so this only creates one when none
                // exists; the restart below then points loader 0 at the new adapter and args.
                startLoader(activity);
                // A fresh adapter on each RESET, given a CountBadgeListener so the badge follows
                // the count it reports.
                final StickyNotesCursorAdapter adapterReset = new StickyNotesCursorAdapter(
                        context, from1, to1);
                adapterReset.setCountListener(new CountBadgeListener(this));
                notesList.setAdapter(adapterReset);
                // Kept so that a later ADD, started from the add dialog, reads threadId from this
                // same bundle.
                pendingArgs = args;
                activity.getLoaderManager().restartLoader(0, args, adapterReset);
                break;
            case 8:
                // The shared text is the title string, a newline, then the checked descriptions
                // joined by ' , '.
                final StringBuilder shareText = new StringBuilder(context.getString(R.string.sticky_notes_share_body_title_text)).append("\n");
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.sticky_notes_share_subject_text));
                String customText = buildSelectedText("", ",");
                // With nothing to share, only a warning toast is shown and the drawer stays open.
                if (customText.isEmpty()) {
                    Toast.makeText(context,
                            context.getString(R.string.sticky_notes_warning_label), Toast.LENGTH_LONG).show();
                } else {
                    shareText.append(customText);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
                    // A chooser lets the user pick the app that receives the plain-text intent.
                    activity.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.sticky_notes_share_selector_header_text)));
                    if (drawerLayout != null) {
                        drawerLayout.closeDrawer(drawerGravity);
                    }
                }
                break;
            case 9:
                // Stops loader 0 and closes the drawers before dropping references; INLINE,
                // REMOVE, RESET, SHARE and DESTROY itself rely on the fields cleared here, so they
                // need a new panel from getInstance.
                activity.getLoaderManager().destroyLoader(0);
                drawerLayout.closeDrawers();
                drawerLayout.destroyDrawingCache();
                drawerLayout = null;
                notesList = null;
                rootView = null;
                context = null;
                break;
            case 10:
                // Shows the help title and message with an okay button, using the fragment tag
                // thank_you.
                AlertMessage.newInstance(R.string.sticky_notes_help_title, R.string.sticky_notes_help_message, R.string.okay).show(activity.getFragmentManager(), "thank_you");
                break;
        }
    }

    private StickyNotesPanel(View rootView, Activity hostActivity) {
        this.rootView = rootView;
        context = rootView.getContext();
        activity = hostActivity;
        drawerLayout = (DrawerLayout) this.rootView.findViewById(R.id.drawer_layout);
        notesList = (ListView) this.rootView.findViewById(R.id.todo_right_drawer);
        // Multiple choice lets INLINE, REMOVE and SHARE act on several checked rows at once.
        notesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Starts closed; the listener set below hides the layout every time the drawer closes.
        drawerLayout.closeDrawers();
        String[] mFrom = new String[]{
                "description"
        };
        int[] mTo = new int[]{
                android.R.id.text1
        };
        StickyNotesCursorAdapter cursorAdapter = new StickyNotesCursorAdapter(
                context, mFrom, mTo);
        // This first adapter has no count listener; RESET replaces it with one that updates the
        // badge.
        notesList.setAdapter(cursorAdapter);
        final DrawerLayout.SimpleDrawerListener mDrawerListener = new DrawerClosedListener(this);
        drawerLayout.setDrawerListener(mDrawerListener);
        // Shows the container that holds the open button.
        this.rootView.findViewById(R.id.btn_list_ly).setVisibility(View.VISIBLE);
        View openIcon = this.rootView.findViewById(R.id.btn_list);
        openIcon.setOnClickListener(new OpenDrawerListener(this));
        ((ImageButton) this.rootView.findViewById(R.id.sticky_note_inline)).setOnClickListener(new InlineClickListener(this));
        ((ImageButton) this.rootView.findViewById(R.id.sticky_note_remove)).setOnClickListener(new RemoveClickListener(this));
        ((ImageButton) this.rootView.findViewById(R.id.sticky_note_share)).setOnClickListener(new ShareClickListener(this));
        ((ImageButton) this.rootView.findViewById(R.id.sticky_note_add)).setOnClickListener(new AddClickListener(this));
        ((ImageButton) this.rootView.findViewById(R.id.sticky_note_help)).setOnClickListener(new HelpClickListener(this));
        // Set last; the listeners above use it only once they are clicked.
        tracker = EasyTracker.getInstance((Context) activity);
    }

    /**
     * Each enabled call closes the previous panel's drawer, drops its tracker and builds a new
     * panel for the given view, so the instance always matches the latest layout; returns null
     * when stickyNotesEnabled is off.
     */
    public static StickyNotesPanel getInstance(View view, Activity activity) {
        if (stickyNotesEnabled) {
            if (instance != null) {
                if (instance.drawerLayout != null) {
                    instance.drawerLayout.closeDrawer(instance.drawerGravity);
                }
                instance.tracker = null;
                instance = null;
            }
            if (instance == null) {
                instance = new StickyNotesPanel(view, activity);
            }
            return instance;
        } else {
            return null;
        }
    }

    /**
     * Registers NotesLoaderCallbacks for loader 0 on the given activity, reusing the loader if it
     * already exists.
     */
    private static void startLoader(final Activity mainActivity) {
        NotesLoaderCallbacks mCallbacks = new NotesLoaderCallbacks(mainActivity);
        mainActivity.getLoaderManager().initLoader(0, null, mCallbacks);
    }

    /**
     * Joins the descriptions of checked rows after prefix, with ' delimiter ' between entries; for
     * example, checked 'milk' and 'eggs' with delimiter ',' give 'milk , eggs'.
     */
    private String buildSelectedText(final String prefix, final String delimiter) {
        final StickyNotesCursorAdapter adapter = (StickyNotesCursorAdapter) notesList.getAdapter();
        // We need to translate selected item indices to note descriptions,
        // so retrieve a handle to the db cursor that backs the list and
        // get the description corresponding to the selected item index.
        final Cursor cursor = adapter.getCursor();
        assert cursor != null;
        final int colDescIndex = cursor.getColumnIndex("description");
        final StringBuilder selItemsForSharing = new StringBuilder(prefix);

        // separatorCount is incremented after the test, so only the first checked row skips the
        // delimiter.
        for (int i = 0, separatorCount = 0; i < notesList.getCount(); i++) {
            if (notesList.isItemChecked(i)) {
                cursor.moveToPosition(i);
                // Output a delimiter before every entry except the
                // first one.
                if (separatorCount++ != 0) {
                    // Not the first entry, emit a delimiter.
                    selItemsForSharing.append(" ").append(delimiter).append(" ");
                }
                selItemsForSharing.append(cursor.getString(colDescIndex));
            }
        }

        return selItemsForSharing.toString();
    }

    /**
     * Does nothing until getInstance has built a panel; otherwise makes sure loader 0 exists for
     * the given activity.
     */
    public static void reloadNotes(final Activity mainActivity) {
        if (instance != null) {
            startLoader(mainActivity);
        }
    }

    /**
     * Entry point for outside callers; the call is silently dropped when no panel exists.
     */
    public static void handleAction(final Activity a, final StickyNotesAction action, final Bundle args) {
        if (instance != null) {
            instance.performAction(a, action, args);
        }
    }

    /**
     * Builds the ordinal-to-case table once; each assignment sits in its own try, so a constant
     * missing at run time only leaves its slot at 0, which matches no case.
     */
    private static int[] getActionOrdinals() {
        if (actionOrdinals == null) {
            int[] arrayOfInt = new int[StickyNotesAction.values().length];
            try {
                arrayOfInt[StickyNotesAction.ADD
                        .ordinal()] = 3;
            } catch (NoSuchFieldError localNoSuchFieldError1) {
            }
            try {
                arrayOfInt[StickyNotesAction.CLOSE
                        .ordinal()] = 2;
            } catch (NoSuchFieldError localNoSuchFieldError2) {
            }
            try {
                arrayOfInt[StickyNotesAction.DESTROY
                        .ordinal()] = 9;
            } catch (NoSuchFieldError localNoSuchFieldError3) {
            }
            try {
                arrayOfInt[StickyNotesAction.HELP
                        .ordinal()] = 10;
            } catch (NoSuchFieldError localNoSuchFieldError4) {
            }
            try {
                arrayOfInt[StickyNotesAction.INIT
                        .ordinal()] = 6;
            } catch (NoSuchFieldError localNoSuchFieldError5) {
            }
            try {
                arrayOfInt[StickyNotesAction.INLINE
                        .ordinal()] = 5;
            } catch (NoSuchFieldError localNoSuchFieldError6) {
            }
            try {
                arrayOfInt[StickyNotesAction.OPEN
                        .ordinal()] = 1;
            } catch (NoSuchFieldError localNoSuchFieldError7) {
            }
            try {
                arrayOfInt[StickyNotesAction.REMOVE
                        .ordinal()] = 4;
            } catch (NoSuchFieldError localNoSuchFieldError8) {
            }
            try {
                arrayOfInt[StickyNotesAction.RESET
                        .ordinal()] = 7;
            } catch (NoSuchFieldError localNoSuchFieldError9) {
            }
            try {
                arrayOfInt[StickyNotesAction.SHARE
                        .ordinal()] = 8;
            } catch (NoSuchFieldError localNoSuchFieldError10) {
            }
            // Stored only after every slot has been filled.
            actionOrdinals = arrayOfInt;
        }
        return actionOrdinals;
    }
}
