package com.dravizo.utils.tuple;

/**
 * An immutable pair of values, either of which may be null.
 *
 * @param <A> the type of the first value
 * @param <B> the type of the second value
 */
public class Tuple2<A, B> {

	private final A value1;
	private final B value2;

	/**
	 * @param _value1 the first value
	 * @param _value2 the second value
	 */
	public Tuple2(A _value1, B _value2){
		this.value1 = _value1;
		this.value2 = _value2;
	}

	/**
	 * @return the first value
	 */
	public A get1(){
		return this.value1;
	}

	/**
	 * @return the second value
	 */
	public B get2(){
		return this.value2;
	}
}
