package com.dravizo.utils.tuple;

/**
 * An immutable quadruplet of values, any of which may be null.
 *
 * @param <A> the type of the first value
 * @param <B> the type of the second value
 * @param <C> the type of the third value
 * @param <D> the type of the fourth value
 */
public class Tuple4<A, B, C, D> {

	private final A value1;
	private final B value2;
	private final C value3;
	private final D value4;

	/**
	 * @param _value1 the first value
	 * @param _value2 the second value
	 * @param _value3 the third value
	 * @param _value4 the fourth value
	 */
	public Tuple4(A _value1, B _value2, C _value3, D _value4){
		this.value1 = _value1;
		this.value2 = _value2;
		this.value3 = _value3;
		this.value4 = _value4;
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

	/**
	 * @return the third value
	 */
	public C get3(){
		return this.value3;
	}

	/**
	 * @return the fourth value
	 */
	public D get4(){
		return this.value4;
	}
}
