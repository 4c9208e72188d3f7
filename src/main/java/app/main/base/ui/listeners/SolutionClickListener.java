/*
 * Row handler for the practical solutions list. On a tap it reads the tapped entry's first and
 * second values and starts the detail screen with them.
 */
package app.main.base.ui.listeners;

import android.content.Intent;
import android.view.View;

import tr.brirovex.huqqamanagement.activity.leftMenu.PracticalDetail;
import tr.brirovex.huqqamanagement.activity.leftMenu.PracticalSolution;

/**
 * Opens PracticalDetail with the tapped solution's title and HTML detail.
 */
public class SolutionClickListener implements View.OnClickListener {
    public final PracticalSolution.SolutionsAdapter adapter;
    public final int position;

    public SolutionClickListener(PracticalSolution.SolutionsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The extras are keyed "title" and "detail", so PracticalDetail must read these same keys.
        // The values are read at tap time, so the solutions list must still hold position.
        adapter.outer.startActivity(
                new Intent(adapter.outer.activity, PracticalDetail.class)
                        .putExtra("title", adapter.outer.solutions.get(position).first)
                        .putExtra("detail", adapter.outer.solutions.get(position).second)
        );
    }
}
