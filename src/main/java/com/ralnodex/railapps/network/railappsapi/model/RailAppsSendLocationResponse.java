package com.ralnodex.railapps.network.railappsapi.model;

/**
 * Answer to a posted user location. Nothing in it is read.
 */
public class RailAppsSendLocationResponse {
}
