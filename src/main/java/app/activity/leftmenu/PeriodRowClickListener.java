/*
 * Click handler bound to one row of the history period list. On a tap it looks up that row's
 * period through the adapter's outer screen and passes the period's detail text to the shared
 * message dialog helper.
 */
package app.activity.leftmenu;

import android.view.View;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.activity.leftMenu.HistoryPeriodActivity;

/**
 * Shows the tapped period's detail in full in the app's message dialog.
 */
public class PeriodRowClickListener implements View.OnClickListener {
    public final HistoryPeriodActivity.HistoryAdapter adapter;
    public final int position;

    public PeriodRowClickListener(HistoryPeriodActivity.HistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The list is read on each tap rather than when the listener is made, so position must
        // still be a valid index into periods at that moment.
        APP.showMessageDialog(adapter.outer.activity, 0, adapter.outer.periods.get(position).detail);
    }
}
