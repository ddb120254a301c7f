/*
 * Marker interface that StationDao implements; it declares no members.
 */
package app.train.dao;

public interface StationSource {
}
