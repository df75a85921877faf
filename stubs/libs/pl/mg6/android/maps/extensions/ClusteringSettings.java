// Stand-in for Android Maps Extensions (pl.mg6.android.maps.extensions.ClusteringSettings)
package pl.mg6.android.maps.extensions;

public class ClusteringSettings {
	boolean enabled = true;
	double clusterSize = 180;
	IconDataProvider iconDataProvider;

	/**
	 * The flag is ignored here; in Android Maps Extensions, true makes the map add only the
	 * markers inside the visible region.
	 */
	public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
		return this;
	}

	public ClusteringSettings clusterSize(double clusterSize) {
		this.clusterSize = clusterSize;
		return this;
	}

	public ClusteringSettings enabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public ClusteringSettings iconDataProvider(IconDataProvider iconDataProvider) {
		this.iconDataProvider = iconDataProvider;
		return this;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
