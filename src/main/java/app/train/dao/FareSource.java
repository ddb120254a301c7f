package app.train.dao;

/**
 * Interface with no members; FareChargeDao is the implementation shown here.
 */
public interface FareSource {

}
