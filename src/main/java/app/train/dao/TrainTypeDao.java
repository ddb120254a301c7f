/*
 * Empty interface with no methods, implemented by TrainTypeDaoImpl.
 */
package app.train.dao;

public interface TrainTypeDao {
}
