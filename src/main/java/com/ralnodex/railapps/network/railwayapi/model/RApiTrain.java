package com.ralnodex.railapps.network.railwayapi.model;

/**
 * The train of an RApiMelbeTor answer. None of its fields is read.
 */
public class RApiTrain {
}
