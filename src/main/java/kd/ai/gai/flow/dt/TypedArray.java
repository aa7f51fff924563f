/*
 * A List that passes each value through its DataType's narrow on insert, replace and lookup, so
 * stored elements and search arguments are compared in the same normalised form. Elements live in
 * a private ArrayList. Iterators, list iterators and subList are read-only views, so changes go
 * only through the list's own methods. On top of the List contract it offers aggregates that skip
 * nulls, and equality based on type plus the elements in order.
 */
package kd.ai.gai.flow.dt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import kd.ai.gai.flow.script.feature.op.compare.StrictEquals;

public final class TypedArray implements List<Object>{
	
	public static final String SEPERATOR = ",";
	private DataType			type;
	private ArrayList<Object>	list;
	
	public TypedArray(DataType type) {
		this.type = type;
		this.list = new ArrayList<>();
	}
	
	public DataType getType() {
		return this.type;
	}
	
	/**
	 * The class of the first non-null element picks the arithmetic: Integer sums as int, Long as
	 * long, BigDecimal exactly, and anything else falls back to comma-joined text. Every other
	 * non-null element is cast to that same class. An empty or all-null array gives null.
	 */
	public Object sum() {
		if( this.size() == 0 ) return null;
		Object o = findOne();
		if( o == null ) {
			return null;											//array with all null
		} else if( o instanceof Integer ) {
			// int addition wraps on overflow, so two Integer.MAX_VALUE elements sum to -2.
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
	 * A null keeps its place as empty text between separators, so [1, null, 3] gives "1,,3".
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
		Comparable c = null;
		int i = 0;
		while( i < this.size() ) {
			c = (Comparable)this.get(i++);
			if( c != null ) break;
		}
		while( i < this.size() ) {
			Comparable o = (Comparable)this.get(i++);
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
		Comparable c = null;
		int i = 0;
		while( i < this.size() ) {
			c = (Comparable)this.get(i++);
			if( c != null ) break;
		}
		while( i < this.size() ) {
			Comparable o = (Comparable)this.get(i++);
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
	 * The argument is narrowed so it matches the stored form. Null elements are never counted.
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
	
	/**
	 * A null or empty collection counts as included.
	 */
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
		this.list.add(o);
		return true;
	}

	@Override
	public void add(int index, Object element) {
		element = this.type.narrow(element);
		this.list.add(index, element);
	}

	@Override
	public boolean addAll(Collection<? extends Object> c) {
		for(Object o : c ) {
			this.add(o);
		}
		return true;
	}

	@Override
	public boolean addAll(int index, Collection<? extends Object> c) {
		for(Object o : c ) {
			this.add(index++, o);
		}
		return true;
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
	public Object get(int index) {
		return this.list.get(index);
	}

	@Override
	public int indexOf(Object o) {
		o = this.type.narrow(o);
		return this.list.indexOf(o);
	}

	@Override
	public boolean isEmpty() {
		return this.list.isEmpty();
	}

	@Override
	public Iterator<Object> iterator() {
		return Collections.unmodifiableList(this.list).iterator();
	}

	@Override
	public int lastIndexOf(Object o) {
		o = this.type.narrow(o);
		return this.list.lastIndexOf(o);
	}

	@Override
	public ListIterator<Object> listIterator() {
		return Collections.unmodifiableList(this.list).listIterator();
	}

	@Override
	public ListIterator<Object> listIterator(int index) {
		return Collections.unmodifiableList(this.list).listIterator(index);
	}

	@Override
	public boolean remove(Object o) {
		o = this.type.narrow(o);
		return this.list.remove(o);
	}

	@Override
	public Object remove(int index) {
		return this.list.remove(index);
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
	public Object set(int index, Object o) {
		o = this.type.narrow(o);
		return this.list.set(index, o);
	}

	@Override
	public int size() {
		return this.list.size();
	}

	@Override
	public List<Object> subList(int fromIndex, int toIndex) {
		return Collections.unmodifiableList(this.list).subList(fromIndex, toIndex);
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
		// Consistent with equals: StrictEquals compares elements with Objects.deepEquals.
		return Arrays.deepHashCode(this.list.toArray());
	}

	@Override
	public boolean equals(Object obj) {
		if( obj == null ) return false;
		if( obj.getClass() != TypedArray.class ) return false;
		
		TypedArray o = (TypedArray)obj;
		if( !this.type.equals(o.type)) return false;
		
		ArrayList<Object> lb = o.list;
		ArrayList<Object> la = this.list;
		
		if( la.size() != lb.size() ) return false;
		
		for(int i=0; i<lb.size(); i++) {
			if( !StrictEquals.equals(la.get(i),lb.get(i)) ) {
				return false;
			}
		}
		return true;
	}
}
