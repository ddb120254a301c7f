package app.train.dao;

/**
 * Interface with no members; RangeDao is the implementation shown here.
 */
public interface RangeSource {

}
