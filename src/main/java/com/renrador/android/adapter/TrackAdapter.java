/*
 * Adapts a list of TrackItem entries for a list view, drawing each entry either as a driving track
 * row or as a parking row. getItemViewType and getViewTypeCount tell the list which of the two
 * layouts a position uses, so a recycled row handed back to getView always matches the item's
 * kind. getView then reuses the ViewHolder kept in the row's tag and fills in the fields for that
 * kind.
 */
package com.renrador.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrador.android.R;
import com.renrador.android.utils.TimeUtils;

import java.util.List;

public class TrackAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<TrackItem> trackList;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show once
     * the adapter is told its data changed.
     */
    public TrackAdapter(Context context,  List<TrackItem> trackList){
        this.context = context;
        this.trackList = trackList;
        inflater=  LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1); otherwise a
        // recycled row of the wrong layout could reach getView.
        return 2;
    }
    @Override
    public int getCount() {
        return trackList.size();
    }

    @Override
    public Object getItem(int position) {
        return trackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TrackItem track = trackList.get(position);
        View vi = view;
        ViewHolder viewHolder;

        // A null view means there is nothing to recycle: inflate the layout for this item's kind
        // and cache its text views in a new holder on the tag.
        if(vi==null){
            viewHolder = new ViewHolder();
            if (track.isTrack) {
                vi = inflater.inflate(R.layout.item_track, null);
                viewHolder.tvMinAddress = vi.findViewById(R.id.tvMinAddress);
                viewHolder.tvMaxAddress = vi.findViewById(R.id.tvMaxAddress);
                viewHolder.tvMinTime = vi.findViewById(R.id.tvMinTime);
                viewHolder.tvMaxTime = vi.findViewById(R.id.tvMaxTime);
                viewHolder.tvMidDistance = vi.findViewById(R.id.tvMidDistance);
                viewHolder.tvMidTime = vi.findViewById(R.id.tvMidDeltaTime);
            } else {
                vi = inflater.inflate(R.layout.item_parking, null);
                viewHolder.trParkingRow = vi.findViewById(R.id.trParking);
                viewHolder.tvParkingTime = vi.findViewById(R.id.tvParkingTime);
            }
            vi.setTag(viewHolder);
        } else {
            // Because the view type matches, the holder on the recycled row already has the fields
            // this kind of item needs.
            viewHolder = (ViewHolder)vi.getTag();
        }

        if (track.isTrack) {
            viewHolder.tvMinAddress.setText(track.track.getMinAddress());
            viewHolder.tvMaxAddress.setText(track.track.getMaxAddress());

            viewHolder.tvMinTime.setText(TimeUtils.toHoursFromNM(track.track.getMinTime()));
            viewHolder.tvMaxTime.setText(TimeUtils.toHoursFromNM(track.track.getMaxTime()));
            viewHolder.tvMidDistance.setText(String.valueOf(track.track.getDistance()));
            viewHolder.tvMidTime.setText(TimeUtils.timeBetweenNMHoursNoLetters(track.track.getMinTime(), track.track.getMaxTime()));
        } else {
            viewHolder.tvParkingTime.setText(TimeUtils.timeBetweenNMHours(track.parking.minTime, track.parking.maxTime));
        }

        return vi;
    }

    @Override
    public int getItemViewType(int position) {
        return trackList.get(position).isTrack ? 0 : 1;
    }
}
