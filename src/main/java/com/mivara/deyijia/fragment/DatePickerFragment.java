/*
 * Shows a date picker dialog that starts at today's date and reports the chosen date to a listener
 * given to newInstance. The dialog's own confirm and cancel buttons both call onClick. Cancel
 * calls the listener's onDismiss, while confirm reads the picker and passes the date with the
 * month counted from 1. onDateSet is empty, so dates reach the listener only through onClick, and
 * a title from setCustomTitle is used only if set before the dialog is created.
 */
package com.mivara.deyijia.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mivara.deyijia.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener, DialogInterface.OnClickListener {

    /**
     * Kept in a field, not in the arguments bundle; may be null, which onClick checks before each
     * call.
     */
    private DatePickerListener listener;

    private View customTitleView;

    private DatePickerDialog datePickerDialog;

    public static DatePickerFragment newInstance(DatePickerListener listener) {
        Bundle bundle = new Bundle();

        DatePickerFragment fragment = new DatePickerFragment();
        fragment.listener = listener;
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // 使用当前的时间作为初始值
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar months count from 0, the form DatePickerDialog expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // 创建dialog
        datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        if (customTitleView != null) {
            datePickerDialog.setCustomTitle(customTitleView);
        }
        // Blocks focus for the picker's child views, so its fields cannot take focus for typing.
        datePickerDialog.getDatePicker().setDescendantFocusability(
                DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // Both buttons report to onClick, with this fragment as their listener.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "确定",
                this);
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消",
                this);

        return datePickerDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
    }

    /**
     * @param customTitleView the customTitleView to set
     */
    public void setCustomTitle(View customTitleView) {
        this.customTitleView = customTitleView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which == DatePickerDialog.BUTTON_NEGATIVE) {
            if (listener != null) {
                listener.onDismiss();
            }
        } else if (which == DatePickerDialog.BUTTON_POSITIVE) {
            // The picker's month counts from 0, so picking March reads 2 and is reported as 3.
            DatePicker datePicker = ((DatePickerDialog) dialog)
                    .getDatePicker();
            int year = datePicker.getYear();
            int month = datePicker.getMonth();
            int day = datePicker.getDayOfMonth();
            if (listener != null) {
                listener.onDateSelected(year, month + 1, day);
            }
        }

        // Runs after any button press that reaches onClick.
        getActivity().setTheme(R.style.AppBaseTheme);
    }

    public interface DatePickerListener {

        void onDateSelected(int year, int month, int day);

        void onDismiss();
    }
}
