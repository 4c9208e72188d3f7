/*
 * Row handler for the member list that keeps a single selection on the screen.
 */
package app.main.core.ui.listeners;

import android.view.View;

import tr.brirovex.huqqamanagement.activity.leftMenu.MemberActivity;

/**
 * Selects the tapped row, so that its detail line shows and every other row's hides.
 */
public class ItemClickListener implements View.OnClickListener {
    public final MemberActivity.MemberAdapter adapter;
    public final int position;

    public ItemClickListener(MemberActivity.MemberAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Only one index is stored, so selecting a row clears the previous selection.
        adapter.outer.selectedPosition = position;
        // Rebinds every visible row, which is what hides the previously selected row's detail.
        adapter.notifyDataSetChanged();
    }
}
