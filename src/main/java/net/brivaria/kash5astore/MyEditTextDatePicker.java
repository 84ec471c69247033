/*
 * Turns an EditText into a date field. The constructor registers this object as the field's click
 * listener. A click opens a DatePickerDialog, and the chosen date comes back through onDateSet,
 * which stores it and writes it into the field as year-month-day with zero padding. Until the user
 * picks a date the dialog opens on today; after that it reopens on the last picked date.
 */
package net.brivaria.kash5astore;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.TimeZone;

public class MyEditTextDatePicker implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * This flag stays 0 until the first onDateSet and is 1 after that. onClick reads it to choose
     * the dialog's starting date.
     */
    int is_date_set = 0;
    EditText _editText;
    private int _day;
    private int _month;
    private int _Year;
    private String _dayText;
    private String _monthText;
    private Context _context;

    public MyEditTextDatePicker(Context contx, EditText editText) {
        // contx must be an Activity, because any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) contx;
        this._editText = editText;
        _editText.setOnClickListener(this);
        this._context = contx;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        this._Year = year;
        // monthOfYear is zero-based (January is 0), as in Calendar. updateDisplay adds one for
        // display, and onClick passes it back unchanged.
        this._month = monthOfYear;
        this._day = dayOfMonth;
        updateDisplay();
        is_date_set = 1;
    }

    @Override
    public void onClick(View v) {
        // The calendar starts at the current date in the default time zone. Once a date has been
        // picked, it is overwritten with that date so the dialog reopens on it.
        final Calendar c = Calendar.getInstance(TimeZone.getDefault());
        if (is_date_set == 1) {
            c.set(Calendar.MONTH, _month);
            c.set(Calendar.DAY_OF_MONTH, _day);
            c.set(Calendar.YEAR, _Year);
        }
        new DatePickerDialog(_context, R.style.datepicker, this,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void updateDisplay() {
        // Month and day are padded to two digits. For example, _month 2 and _day 7 produce the
        // year followed by "-03-07".
        if ((_month + 1) < 10)
            _monthText = "0" + String.valueOf(_month + 1);
        else
            _monthText = String.valueOf(_month + 1);
        if (_day < 10)
            _dayText = "0" + String.valueOf(_day);
        else
            _dayText = String.valueOf(_day);

        _editText.setText(new StringBuilder().append(_Year).append("-")
                .append(_monthText).append("-").append(_dayText));
    }
}
