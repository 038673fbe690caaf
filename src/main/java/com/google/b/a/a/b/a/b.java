package com.google.b.a.a.b.a;

public final class b extends com.google.b.a.a.b.a_2<a_2> {
	
    public b() {
        // c is the fallback implementation handed to the superclass.
        super(a_2.class, new c());

        // implementation class registered by name for API level 11
        a(11, "com.google.zxing.client.android.common.executor.HoneycombAsyncTaskExecInterface");
    }
}
