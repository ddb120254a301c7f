/*
 * Wraps the EstimatedLocation JSON object, whose only mapped content is a CurrentStation block
 * read as RAppsEstdLocnCurrentStn; Gson skips any other keys in that object.
 */
package com.ralnodex.railapps.network.railappsapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * RailApps Live train location EstimatedLocation response model
 */

public class RAppsEstimatedLocation {

	@SerializedName("CurrentStation")
	public RAppsEstdLocnCurrentStn currentStation;

	public RAppsEstdLocnCurrentStn getCurrentStation(){
		return currentStation;
	}

    public void setCurrentStation(RAppsEstdLocnCurrentStn currentStation) {
        this.currentStation = currentStation;
    }
}
