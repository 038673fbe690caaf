package com.dravizo.utils.tuple;

import android.support.annotation.NonNull;

/**
 * An immutable pair of values, neither of which is null.
 *
 * @param <A> the type of the first value
 * @param <B> the type of the second value
 */
public class Tuple2NN<A, B> extends Tuple2<A, B> {

	/**
	 * @param _value1 the first value
	 * @param _value2 the second value
	 */
	public Tuple2NN(@NonNull A _value1, @NonNull B _value2){
		super(_value1, _value2);
	}
}
