/*
 * Functional interfaces for lambdas and method references: Proc types return nothing and Func
 * types return their first type parameter R. The digit is the number of arguments, and an x or xx
 * suffix adds one or two checked exception type parameters that apply may throw.
 */
package com.evtavan.xtrip.common.util;

public class FuncUtil {

	/**
	 * Its only constructor is private and throws, so no instance can be created through it. It
	 * still satisfies any X extends Exception bound.
	 */
	public static class FakeException extends Exception{

		private FakeException(){
			throw new UnsupportedOperationException();
		}
	}

	public interface Proc0{

		public void apply();
	}

	public interface Proc0x<X extends Exception>{

		public void apply() throws X;
	}

	public interface Proc0xx<X1 extends Exception,X2 extends Exception>{

		public void apply() throws X1, X2;
	}

	public interface Proc1<P>{

		public void apply(P val);
	}

	public interface Proc1x<P, X extends Exception>{

		public void apply(P val) throws X;
	}

	public interface Proc1xx<P, X1 extends Exception,X2 extends Exception>{

		public void apply(P val) throws X1, X2;
	}

	public interface Proc2x<P1, P2, X extends Exception>{

		public void apply(P1 val1, P2 val2) throws X;
	}

	public interface Proc3x<P1, P2, P3, X extends Exception>{

		public void apply(P1 val1, P2 val2, P3 val3) throws X;
	}

	public interface Func1<R, P>{

		public R apply(P val);
	}

	public interface Func2<R, P1, P2>{

		public R apply(P1 val1, P2 val2);
	}

	public interface Func0<R>{

		public R apply();
	}

	public interface Func0x<R, X extends Exception>{

		public R apply() throws X;
	}

	public interface Func0xx<R, X1 extends Exception, X2 extends Exception>{

		public R apply() throws X1, X2;
	}

	public interface Func1x<R, P, X extends Exception>{

		public R apply(P val) throws X;
	}

	public interface Func2x<R, P1, P2, X extends Exception>{

		public R apply(P1 val1, P2 val2) throws X;
	}

	public interface Func2xx<R, P1, P2, X1 extends Exception, X2 extends Exception>{

		public R apply(P1 val1, P2 val2) throws X1, X2;
	}

	public interface Func1xx<R, P, X1 extends Exception, X2 extends Exception>{

		public R apply(P val) throws X1, X2;
	}
}
