// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.SupportMapFragment): its view is a MapView
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private MapView view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = new MapView(getActivity(), null);
		return view;
	}

	public GoogleMap getMap() {
		return view == null ? null : view.map;
	}
}
