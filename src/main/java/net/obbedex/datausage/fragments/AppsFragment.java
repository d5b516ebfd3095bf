/*
 * Shows per-app traffic for a chosen date range in a list, and switches to a no-data message when
 * the range holds nothing. Creating the view binds the views, builds a DateRangePicker with the
 * hosting MainActivity as both its activity and its range listener, registers with the default
 * EventBus, and fills the adapter from the picker's current range. After that, the list changes
 * only through bus events: a range change or a data change reloads from the activity's repository,
 * while a clear only refreshes the adapter. Registration lasts from view creation until view
 * destruction.
 */
package net.obbedex.datausage.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

import net.obbedex.datausage.MainActivity;
import net.obbedex.datausage.R;
import net.obbedex.datausage.adapters.TrafficAdapter;
import net.obbedex.datausage.model.AppTraffic;
import net.obbedex.datausage.model.TrafficRepository;
import net.obbedex.datausage.period.DateRangePicker;
import net.obbedex.datausage.view.Events;
import net.obbedex.datausage.view.ListDividerDecoration;

public class AppsFragment extends Fragment {

    @Bind(R.id.rec_view) RecyclerView mRecView;
    @Bind(R.id.list_no_data_text) TextView mTxNoData;

    private TrafficAdapter adapter;
    private DateRangePicker rangePicker;
    private EventBus bus;

    public static AppsFragment newInstance(){
        return new AppsFragment();
    }

    /**
     * The range getters delegate to the picker, which exists only once onCreateView has run;
     * calling them earlier throws NullPointerException.
     */
    public Calendar getStartDate(){
        return rangePicker.getStartDate();
    }

    public Calendar getEndDate(){
        return rangePicker.getEndDate();
    }

    public int getPeriod(){
        return rangePicker.getPeriod();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_apps, parent, false);
        ButterKnife.bind(this, v);

        // The cast requires the host to be MainActivity, and the cast fails for any other
        // activity.
        MainActivity act = (MainActivity) getActivity();
        rangePicker = new DateRangePicker(act,
                (Spinner) v.findViewById(R.id.spinner_periods),
                (Button) v.findViewById(R.id.btn_date_from),
                (Button) v.findViewById(R.id.btn_date_to),
                TrafficRepository.getFirstDate(), act);

        bus = EventBus.getDefault();
        bus.register(this);

        // loadTraffic also sets the visibility of the list and the no-data text, so it has to run
        // after ButterKnife.bind has filled mRecView and mTxNoData.
        adapter = new TrafficAdapter(this, loadTraffic(rangePicker.getStartDate(), rangePicker.getEndDate()));
        mRecView.setHasFixedSize(true);
        mRecView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecView.addItemDecoration(new ListDividerDecoration(getContext(), null));
        mRecView.setAdapter(adapter);

        return v;
    }

    /**
     * Moves this fragment's picker to the event's range through setRange, which does not notify
     * the listener, then reloads using the event's own dates.
     */
    public void onEvent(Events.DateRangeChanged evt){
        rangePicker.setRange(evt.period, evt.start, evt.end);
        adapter.setTraffics(loadTraffic(evt.start, evt.end));
    }

    /**
     * Reloads using the picker's current dates, which the getters recompute first if a preset
     * range's end day is no longer today.
     */
    public void onEvent(Events.DataChanged evt){
        adapter.setTraffics(loadTraffic(rangePicker.getStartDate(), rangePicker.getEndDate()));
    }

    /**
     * Only refreshes the adapter's existing items; the list and no-data visibility are left as
     * they were.
     */
    public void onEvent(Events.DataCleared evt){
        adapter.refresh();
    }

    /**
     * Queries the activity's repository for the range and sets visibility from the result. An
     * empty list hides the list and shows the no-data text, and any other result does the reverse.
     * Both use INVISIBLE rather than GONE, so the hidden view keeps its layout space.
     */
    private List<AppTraffic> loadTraffic(Calendar start, Calendar end) {
        List<AppTraffic> traffics = ((MainActivity)getActivity()).getAppsRepository().getTrafficBetween(start, end);

        boolean empty = (traffics.size() == 0);
        setVisibilityIfChanged(mRecView, empty ? View.INVISIBLE : View.VISIBLE);
        setVisibilityIfChanged(mTxNoData, empty ? View.VISIBLE : View.INVISIBLE);

        return traffics;
    }

    /**
     * Skips the setVisibility call when the view already has the requested state.
     */
    private void setVisibilityIfChanged(View v, int visibility){
        if(v.getVisibility() != visibility) v.setVisibility(visibility);
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView; without it the bus would keep calling the
        // handlers after the bound views are gone.
        bus.unregister(this);
        super.onDestroyView();
    }
}
