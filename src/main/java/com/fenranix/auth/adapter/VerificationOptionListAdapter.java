package com.fenranix.auth.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * The option spinner of the member verification dialog: the placeholder, mobile and email.
 */
public class VerificationOptionListAdapter extends ArrayAdapter<String> {

    public VerificationOptionListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<String> list) {
        super(context, resource, list);
    }
}
