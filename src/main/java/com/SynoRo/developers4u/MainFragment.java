/*
 * Fragment whose only work is to inflate the main fragment layout as its view and keep a reference
 * to it.
 */
package com.SynoRo.developers4u;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MainFragment extends Fragment {

    private View rootView;

    public MainFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the container only supplies layout parameters.
        rootView = inflater.inflate(R.layout.main_fragment, container, false);
        return rootView;
    }
}
