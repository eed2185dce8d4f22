package com.norlarel.tabtalk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Activity that shows the help file.
 */
public class Help extends FragmentActivity
{

    /**
     * Help$HelpFragment reads the file extra: "mms" and "new" preselect an entry, and any other
     * value selects the first.
     */
    public static Intent createIntent(Context context, String file)
    {
        final Intent intent = new Intent(context, Help.class);
        intent.putExtra("file", file);

        return (intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.help);

        // The action bar exists only from Honeycomb on, so older versions get no up affordance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu_help, menu);

        return (true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final boolean handled;
        final int itemId = item.getItemId();
        // Home closes this activity rather than starting a parent.
        if (itemId == android.R.id.home)
        {
            this.finish();
            handled = true;
        }
        else if (itemId == R.id.options_about)
        {
            final Spanned html = Html.fromHtml(this.getString(R.string.about));
            final Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(html)
                .setCancelable(false)
                .setIcon(R.drawable.icon)
                .setTitle("Tablet Talk")
                .setPositiveButton(R.string.okay, new HelpCancelClickListener(this))
                .create();

            dialog.show();
            // The message view exists only after show(), so it is set up here. LinkMovementMethod
            // makes links in the about HTML tappable.
            dialog.findViewById(android.R.id.message).setClickable(true);
            final TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            handled = true;
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }

        return (handled);

    }

}
