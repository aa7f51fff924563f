/*
 * A Set that stores insertion-ordered values in a LinkedHashSet, passing each value through its
 * DataType's narrow before storing or looking it up. Duplicates are therefore detected on the
 * narrowed value. Iteration is a read-only view. The aggregates sum, max, min, count and concat
 * skip nulls. equals compares type and membership and ignores order.
 */
package kd.ai.gai.flow.dt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TypedSet implements Set<Object>{
	
	public static final String SEPERATOR = ",";
	private DataType				type;
	private LinkedHashSet<Object>	list;
	
	public TypedSet(DataType type) {
		this.type = type;
		this.list = new LinkedHashSet<>();
	}
	
	public DataType getType() {
		return this.type;
	}
	
	/**
	 * Only distinct values are summed, so adding 2, 2 and 3 gives 5. The arithmetic is chosen from
	 * the first non-null element in insertion order, and the other non-null elements are cast to
	 * its class.
	 */
	public Object sum() {
		if( this.size() == 0 ) return null;
		Object o = findOne();
		if( o == null ) {
			return null;											//set with all null
		} else if( o instanceof Integer ) {
			return sumi();
		} else if( o instanceof Long ) {
			return suml();
		} else if( o instanceof BigDecimal ) {
			return sumd();
		} else {
			return concat();										//fail-over
		}
	}

	private Object findOne() {
		for(Object o : this.list ) {
			if( o != null ) return o;
		}
		return null;
	}
	
	public String concat() {
		return concat(SEPERATOR);
	}
	
	/**
	 * Elements are joined in insertion order, and a null element appears as empty text.
	 */
	public String concat(String separator) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for(Object o : this ) {
			if( i++ > 0 ) sb.append(separator);
			if( o != null ) sb.append(o);
		}
		return sb.toString();
	}
	
	@SuppressWarnings("unchecked")
	public Object max() {
		if( this.size() == 0 ) return null;
		Iterator<?> it = this.list.iterator();
		Comparable c = null;
		while( it.hasNext() ) {
			c = (Comparable)it.next();
			if( c != null ) break;
		}
		while( it.hasNext() ) {
			Comparable o = (Comparable)it.next();
			if( o != null ) {
				if( o.compareTo(c) > 0 ) {
					c = o;
				}
			}
		}
		return c;
	}

	@SuppressWarnings("unchecked")
	public Object min() {
		if( this.size() == 0 ) return null;
		Iterator<?> it = this.list.iterator();
		Comparable c = null;
		while( it.hasNext() ) {
			c = (Comparable)it.next();
			if( c != null ) break;
		}
		while( it.hasNext() ) {
			Comparable o = (Comparable)it.next();
			if( o != null ) {
				if( o.compareTo(c) < 0 ) {
					c = o;
				}
			}
		}
		return c;
	}
	
	public int count() {
		if( this.size() == 0 ) return 0;
		int i = 0;									/* count of not null */ 
		for(Object o : this ) {
			if( o != null ) i++;
		}
		return i;
	}

	/**
	 * The result is only ever 0 or 1, because the set holds each narrowed value once and nulls are
	 * never counted.
	 */
	public int count(Object o) {
		if( this.size() == 0 ) return 0;
		o = this.type.narrow(o);
		
		int i = 0;
		for(Object k : this ) {
			if( k != null && k.equals(o)) i++;
		}
		return i;
	}
	
	public boolean includes(Collection<?> c) {
		if( c == null ) return true;
		for(Object o : c ) {
			if( !this.contains(o) ) {
				return false;
			}
		}
		return true;
	}

	public boolean includes(Object[] c) {
		if( c == null ) return true;
		for(Object o : c ) {
			if( !this.contains(o) ) {
				return false;
			}
		}
		return true;
	}

	public boolean exists(Object it) {
		return this.contains(it);
	}

	private BigDecimal sumd() {
		BigDecimal sum = new BigDecimal(0);
		for(Object k : this) {
			if( k != null ) {
				BigDecimal d = (BigDecimal)k;
				sum = sum.add(d);
			}
		}
		return sum;
	}

	private int sumi() {
		int sum = 0;
		for(Object k : this) {
			if( k != null ) {
				Integer d = (Integer)k;
				sum += d.intValue();
			}
		}
		return sum;
	}

	private long suml() {
		long sum = 0L;
		for(Object k : this) {
			if( k != null ) {
				Long d = (Long)k;
				sum += d.longValue();
			}
		}
		return sum;
	}
	
	@Override
	public boolean add(Object o) {
		o = this.type.narrow(o);
		return this.list.add(o);
	}

	@Override
	public boolean addAll(Collection<? extends Object> c) {
		boolean changed = false;
		for(Object o : c ) {
			changed |= this.add(o);
		}
		return changed;
	}

	@Override
	public void clear() {
		this.list.clear();
	}

	@Override
	public boolean contains(Object o) {
		o = this.type.narrow(o);
		return this.list.contains(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		for(Object o : c ) {
			if( !this.contains(o) ) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEmpty() {
		return this.list.isEmpty();
	}

	@Override
	public Iterator<Object> iterator() {
		return Collections.unmodifiableSet(this.list).iterator();
	}

	@Override
	public boolean remove(Object o) {
		o = this.type.narrow(o);
		return this.list.remove(o);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean changed = false;
		for(Object o : c ) {
			changed |= this.remove(o);
		}
		return changed;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		ArrayList<Object> list = new ArrayList<Object>(c.size());
		for(Object o : c ) {
			list.add(this.type.narrow(o));
		}
		return this.list.retainAll(list);
	}

	@Override
	public int size() {
		return this.list.size();
	}

	@Override
	public Object[] toArray() {
		return this.list.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return this.list.toArray(a);
	}
	
	@Override
	public String toString() {
		return this.list.toString();
	}

	@Override
	public int hashCode() {
		// Consistent with equals, which ignores order: the sum of the elements' hash codes.
		return this.list.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if( obj == null ) return false;
		if( obj.getClass() != TypedSet.class ) return false;
		
		TypedSet o = (TypedSet)obj;
		if( !this.type.equals(o.type)) return false;
		
		LinkedHashSet<Object> lb = o.list;
		LinkedHashSet<Object> la = this.list;
		
		if( la.size() != lb.size() ) return false;
		
		for(Object a : la) {
			if( !lb.contains(a)) {
				return false;
			}
		}
		return true;
	}
}
