package com.dorbeza.specialsection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorbeza.R;

/**
 * A page that only shows the busy indicator while its content is not there yet.
 */
public class BusyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.busy, container, false);
    }
}
