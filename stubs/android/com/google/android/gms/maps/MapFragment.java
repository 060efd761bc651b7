// Stand-in for Google Play services' MapFragment (a renderer, not available here): a Fragment showing a MapView.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mapView = new MapView(getActivity());
        return mapView;
    }

    /** Null until the fragment's view exists, as with the real map. */
    public GoogleMap getMap() {
        return mapView == null ? null : mapView.getMap();
    }
}
