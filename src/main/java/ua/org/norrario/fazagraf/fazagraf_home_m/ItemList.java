/*
 * Keeps items in insertion order and hands each one to a consumer; forEach walks a copy, so items
 * added by a consumer during the walk are not visited then.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ItemList {
	private final List items = new ArrayList();
	
	public void add(Object item) {
		items.add(item);
	}
	
	public void forEach(ItemConsumer consumer) {
		for(Iterator i = new ArrayList(this.items).iterator(); i.hasNext(); ) {
			Object item = i.next();
			consumer.accept(item);
		}
	}
}
