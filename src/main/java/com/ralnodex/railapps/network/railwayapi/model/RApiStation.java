package com.ralnodex.railapps.network.railwayapi.model;

/**
 * The station of an RApiRoute entry. None of its fields is read.
 */
public class RApiStation {
}
