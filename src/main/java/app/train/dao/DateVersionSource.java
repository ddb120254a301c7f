/*
 * Empty interface implemented by DateVersionDao; it declares no methods.
 */
package app.train.dao;

public interface DateVersionSource {

}
