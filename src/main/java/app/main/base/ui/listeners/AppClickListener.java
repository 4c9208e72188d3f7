/*
 * Row handler for the app list. It turns the row's link into a VIEW intent, which the system hands
 * to a browser or store.
 */
package app.main.base.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import tr.brirovex.huqqamanagement.activity.leftMenu.OurMyApplication;

/**
 * Opens the tapped app's link (its store or web page), the field whose emptiness hides the row.
 */
public class AppClickListener implements View.OnClickListener {
    public final OurMyApplication.AppsAdapter adapter;
    public final int position;

    public AppClickListener(OurMyApplication.AppsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The link is read at tap time. If no installed app can handle the URI, startActivity
        // throws ActivityNotFoundException.
        adapter.outer.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.outer.apps.get(position).third)));
    }
}
