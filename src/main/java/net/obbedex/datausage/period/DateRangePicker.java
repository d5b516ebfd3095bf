/*
 * Keeps a period choice and a start and end Calendar in step with a spinner and two date buttons.
 * When the user picks a preset in the spinner, the range is computed from today and the
 * RangeListener is told. Position 6 is custom: it shows the buttons, and each date picked in a
 * dialog changes one end and notifies the listener with period 6. setRange applies a range from
 * outside without notifying, using updatingSpinner to mark the spinner selection it causes. For
 * preset periods, the getters rebuild the range once its end day is no longer today.
 */
package net.obbedex.datausage.period;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import net.obbedex.datausage.R;
import net.obbedex.datausage.view.DateUtils;

public class DateRangePicker implements View.OnClickListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {

    /**
     * Lower limit for the start-date dialog.
     */
    private final Calendar earliestDate;
    private final Button fromButton, toButton;
    private final Spinner periodSpinner;
    private final RangeListener listener;
    private final Activity activity;

    private int period;
    private Calendar startDate, endDate;
    /**
     * Set when setRange moves the spinner, so that the onItemSelected call that follows applies
     * the period without notifying; onItemSelected clears it.
     */
    private boolean updatingSpinner;

    public DateRangePicker(Activity a, Spinner spinner, Button btnFrom, Button btnTo, Calendar earliestDate, RangeListener listener){
        this.periodSpinner = spinner;
        this.fromButton = btnFrom;
        this.toButton = btnTo;
        this.activity = a;
        this.earliestDate = earliestDate;
        this.listener = listener;
        setupViews();
        // Last 7 days by default
        setRange(2, null, null);
        // Fills both dates right away. When the spinner sits at another position, setRange only
        // changes the selection and leaves the dates null until onItemSelected runs.
        computeRange(2, false);
    }

    /**
     * Restores a period and range. With period 6 the passed dates are kept and must be non-null,
     * because the button text is built from them. With a preset, computeRange replaces them once
     * the period is applied.
     */
    public DateRangePicker(Activity a, Spinner spinner, Button btnFrom, Button btnTo, Calendar earliestDate, RangeListener listener, int period, Calendar start, Calendar end){
        this.periodSpinner = spinner;
        this.fromButton = btnFrom;
        this.toButton = btnTo;
        this.activity = a;
        this.earliestDate = earliestDate;
        this.listener = listener;
        setupViews();
        setRange(period, start, end);
    }

    /**
     * The custom period is never rebuilt. For a preset, if getDayIndex of the stored end differs
     * from today's, computeRange rebuilds the range without notifying. For example, period 2
     * becomes today and six days before.
     */
    public Calendar getStartDate() {
        // A preset range is recomputed once the current day has changed
        if (period == 6 || DateUtils.getDayIndex(endDate) == DateUtils.getDayIndex(Calendar.getInstance()))
            return startDate;
        computeRange(period, false);
        return startDate;
    }

    public Calendar getEndDate() {
        if (period == 6 || DateUtils.getDayIndex(endDate) == DateUtils.getDayIndex(Calendar.getInstance()))
            return endDate;
        computeRange(period, false);
        return endDate;
    }

    public int getPeriod() {
        return period;
    }

    /**
     * The buttons start hidden, and only period 6 shows them. The spinner items come from a
     * resource array, so the period numbers used in this class are positions in that array.
     */
    private void setupViews(){
        setButtonsVisible(false);

        fromButton.setOnClickListener(this);
        toButton.setOnClickListener(this);

        ArrayAdapter<CharSequence> spAdapter = ArrayAdapter.createFromResource(activity, R.array.time_periods_array, android.R.layout.simple_spinner_item);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(spAdapter);
        periodSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Stores the dates first, then either applies the period at once when the spinner already
     * shows it, or changes the selection and leaves onItemSelected to apply it without notifying.
     * For a preset, the stored dates are replaced when the period is applied.
     */
    public void setRange(int period, Calendar start, Calendar end){
        this.startDate = start;
        this.endDate = end;

        int curPos = periodSpinner.getSelectedItemPosition();
        if(curPos == period) {
            applyPeriod(period, false);
        } else {
            updatingSpinner = true;
            periodSpinner.setSelection(period);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // Selections made from setRange don't notify the listener
        applyPeriod(position, !updatingSpinner);
        // Cleared after one callback, so later selections made by the user notify the listener
        // again.
        if(updatingSpinner) updatingSpinner = false;
    }

    /**
     * For a preset, computeRange has to run before the button texts are set, since they are read
     * from startDate and endDate. The texts are refreshed even while the buttons are hidden.
     */
    private void applyPeriod(int period, boolean notifyListener){
        this.period = period;

        boolean customPeriod = (period == 6);
        setButtonsVisible(customPeriod);

        if (customPeriod) {
            updateButtonText(true);
            updateButtonText(false);
        } else {
            computeRange(period, notifyListener);
            updateButtonText(true);
            updateButtonText(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        showDatePicker(v == fromButton);
    }

    @Override
    public void onDateSet(DatePickerDialog dp, int year, int monthOfYear, int dayOfMonth) {
        // The tag set in showDatePicker tells which end was picked. The chosen Calendar is changed
        // in place, so anything holding the same object sees the new date; the listener is always
        // told period 6.
        boolean isFrom = dp.getTag().equals("date_from");
        Calendar date = isFrom ? startDate : endDate;
        date.set(year, monthOfYear, dayOfMonth);
        updateButtonText(isFrom);
        notifyListener(6);
    }

    /**
     * The dialog limits keep the range ordered: the start lies between earliestDate and the
     * current end, and the end lies between the current start and now.
     */
    private void showDatePicker(boolean isFrom) {
        Calendar c = isFrom ? startDate : endDate;
        DatePickerDialog dp = DatePickerDialog.newInstance(this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (isFrom) {
            dp.setMinDate(earliestDate);
            dp.setMaxDate(endDate);
        }
        else {
            dp.setMinDate(startDate);
            dp.setMaxDate(Calendar.getInstance());
        }
        dp.vibrate(false);
        dp.show(activity.getFragmentManager(), isFrom ? "date_from" : "date_to");
    }

    /**
     * Both ends start as the current moment, so they keep the current time of day, and periods
     * missing from the switch leave them there. For example, period 4 on the 31st moves the start
     * back 29 days to the 2nd, which gives 30 days including both ends.
     */
    private void computeRange(int period, boolean notifyListener) {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        switch (period) {
            case 1: // yesterday
                end.add(Calendar.DAY_OF_MONTH, -1);
                start.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case 2: // last 7 days
                start.add(Calendar.DAY_OF_MONTH, -6);
                break;
            case 3: // this week
                // Moves the start to the locale's first weekday within the same week.
                start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
                break;
            case 4: // last 30 days
                start.add(Calendar.DAY_OF_MONTH, -29);
                break;
            case 5: // this month
                start.set(Calendar.DAY_OF_MONTH, 1);
                break;
        }

        startDate = start;
        endDate = end;

        if (notifyListener) {
            notifyListener(period);
        }
    }

    private void setButtonsVisible(boolean visible) {
        // Both buttons always change together, so checking one of them is enough.
        int target = visible ? View.VISIBLE : View.INVISIBLE;
        if (fromButton.getVisibility() != target) {
            fromButton.setVisibility(target);
            toButton.setVisibility(target);
        }
    }

    private void updateButtonText(boolean isFrom) {
        Calendar c = isFrom ? startDate : endDate;
        Date d = c.getTime();
        Button btn = isFrom ? fromButton : toButton;
        // The label is the prefix string, a newline, and then the date in the default locale's
        // date format.
        btn.setText(String.format("%s\n%s", activity.getString(isFrom ? R.string.date_from_prefix : R.string.date_to_prefix), DateFormat.getDateInstance().format(d)));
    }

    private void notifyListener(int period){
        // With a null listener, a range change is only shown in the views.
        if(listener != null) listener.onRangeSet(period, startDate, endDate);
    }

    public interface RangeListener {
        void onRangeSet(int period, Calendar start, Calendar end);
    }
}
