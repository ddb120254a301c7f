/*
 * Empty interface with no methods, implemented by TrainInfoDaoImpl.
 */
package app.train.dao;

public interface TrainInfoDao {
}
