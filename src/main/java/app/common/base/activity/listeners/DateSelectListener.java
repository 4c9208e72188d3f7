/*
 * Receives the date chosen in the date-and-time picker dialog and fills the account screen's
 * birthday field with it.
 */
package app.common.base.activity.listeners;

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import tr.brirovex.huqqamanagement.activity.leftMenu.MyAccountInfo;

/**
 * Writes the picked date into the birthday field in the given format; save sends that text as is.
 */
public class DateSelectListener implements SingleDateAndTimePickerDialog.Listener {
    public final MyAccountInfo activity;
    /**
     * The pattern fixes the exact text that appears in the field; any time part of the picked Date
     * is dropped unless the pattern includes it.
     */
    public final SimpleDateFormat dateFormat;

    public DateSelectListener(MyAccountInfo activity, SimpleDateFormat dateFormat) {
        this.activity = activity;
        this.dateFormat = dateFormat;
    }

    @Override
    public void onDateSelected(Date date) {
        // Only the formatted text is kept. The Date object itself is not stored anywhere.
        activity.birthdayView.setText(dateFormat.format(date));
    }
}
