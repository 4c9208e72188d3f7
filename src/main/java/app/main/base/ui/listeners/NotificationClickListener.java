/*
 * Toggle handler for one notification setting row. It writes the option's key and its flipped
 * value into the settings screen's settingKey and settingValue, shows that screen's loading
 * dialog, and then starts a new SaveOptionTask.
 */
package app.main.base.ui.listeners;

import android.view.View;

import app.main.base.model.NotificationOption;

import tr.brirovex.huqqamanagement.activity.leftMenu.NotificationSetting;

/**
 * Sends the tapped option with its other value ("0" <-> "1"); SaveOptionTask reloads the list.
 */
public class NotificationClickListener implements View.OnClickListener {
    public final NotificationSetting.NotificationAdapter adapter;
    public final int position;

    public NotificationClickListener(NotificationSetting.NotificationAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        NotificationOption option = adapter.outer.items.get(position);
        adapter.outer.settingKey = option.key;
        // Any status other than "1", including an unexpected value, becomes "1".
        adapter.outer.settingValue = option.status.equals("1") ? "0" : "1";
        adapter.outer.loadingDialog.show();
        adapter.outer.new SaveOptionTask().execute();
    }
}
