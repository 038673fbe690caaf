package com.dravizo.utils.tuple;

import android.support.annotation.NonNull;

/**
 * An immutable quadruplet of values, none of which is null.
 *
 * @param <A> the type of the first value
 * @param <B> the type of the second value
 * @param <C> the type of the third value
 * @param <D> the type of the fourth value
 */
public class Tuple4NN<A, B, C, D> extends Tuple4<A, B, C, D> {

	/**
	 * @param _value1 the first value
	 * @param _value2 the second value
	 * @param _value3 the third value
	 * @param _value4 the fourth value
	 */
	public Tuple4NN(@NonNull A _value1, @NonNull B _value2, @NonNull C _value3, @NonNull D _value4){
		super(_value1, _value2, _value3, _value4);
	}
}
