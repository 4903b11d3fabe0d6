/*
 * Callback that receives one item at a time from ItemList.forEach.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

public interface ItemConsumer {
	void accept(Object o);
}
