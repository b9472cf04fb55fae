/*
 * Unchecked exception for reflection errors; its four constructors pass a message, a cause or both
 * straight to RuntimeException.
 */
package com.telmetor.bnf.reflect;

/**
 * 反射异常
 */
public class ReflectException extends RuntimeException {

	public ReflectException(String s) {
		super(s);
	}

	public ReflectException(String s, Throwable throwable) {
		super(s, throwable);
	}

	public ReflectException() {
		super();
	}

	public ReflectException(Throwable throwable) {
		super(throwable);
	}
}
