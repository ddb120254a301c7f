/*
 * Empty interface that declares no methods.
 */
package app.train.dao;

public interface RouteSource {

}
