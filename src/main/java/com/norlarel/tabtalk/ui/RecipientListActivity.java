/*
 * Shows the recipients of one conversation as a dialog-styled list. onCreate takes the thread id
 * from saved state first and from the launching intent second. It finishes at once when the id is
 * 0 or no conversation loads. Otherwise it picks a light or dark dialog theme, resolves an avatar
 * drawable and fills the list with a RecipientAdapter. onSaveInstanceState writes the id back
 * under the same key, so a recreated activity reads it from the bundle.
 */
package com.norlarel.tabtalk.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.ui.theme.ThemeManager;
import com.norlarel.tabtalk.util.Conversation;
import com.norlarel.tabtalk.util.RecipientList;

public class RecipientListActivity extends ListActivity {
    
    private long threadId;
    
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        
        if (state != null) {
            threadId = state.getLong("com.tabtalk.intent.extra.THREAD");
        } else {
            Intent intent = getIntent();
            threadId = intent.getLongExtra("com.tabtalk.intent.extra.THREAD", 0);
        }
        
        // 0 is the intent default, so a missing extra ends the activity here.
        if (threadId == 0) {
            finish();
            return;
        }
        
        Conversation conversation = Conversation.load(threadId);
        if (conversation == null) {
            finish();
            return;
        }
        
        RecipientList recipients = conversation.getRecipients();
        
        final int variant = ThemeManager.getThemeId(this);
        // Theme id 2 selects the light styles and every other value falls back to dark. The three
        // style calls run before getListView, which builds the list content.
        setTheme(variant == 2 ? R.style.BaseDialogThemeLight : R.style.BaseDialogThemeDark);
        getTheme().applyStyle(variant == 2 ? R.style.Light_Ics : R.style.Dark_Ics, true);
        getTheme().applyStyle(R.style.closeOnTouchOutside, true);
        Drawable avatar = null;
        if (ThemeManager.active) {
            avatar = ThemeManager.instance.getDrawable("avatar");
        }
        // The theme manager's avatar wins. The theme attribute is the fallback when the manager is
        // inactive or has no "avatar" entry.
        if (avatar == null) {
            TypedArray a = getTheme().obtainStyledAttributes(new int[] {R.attr.avatar});
            avatar = a.getDrawable(0);
            a.recycle();
        }
        
        RecipientAdapter adapter = new RecipientAdapter(this, recipients, avatar);
        getListView().setAdapter(adapter);
        
        final int count = recipients.size();
        // count is both the plural selector and the format argument, e.g. 3 selects the matching
        // plural form and fills in 3.
        setTitle(getResources().getQuantityString(R.plurals.recipient_count, count, count));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added here.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem menuItem) {
        // Only the home item is handled, and it closes the activity; every selection is reported
        // as consumed.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        
        return true;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("com.tabtalk.intent.extra.THREAD", threadId);
        
        super.onSaveInstanceState(outState);
    }
    
}
