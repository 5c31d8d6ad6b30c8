package com.fenranix.auth.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * The country spinner of the member verification dialog: one "<country name> <country number>" label per row.
 */
public class CountryOptionListAdapter extends ArrayAdapter<String> {

    /**
     * Each row shows one string of the list as given. The resource is the row layout handed to
     * ArrayAdapter.
     */
    public CountryOptionListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<String> list) {
        super(context, resource, list);
    }
}
