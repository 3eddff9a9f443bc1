/*
 * Project runtime exception carrying a FailureMessage whose text becomes its message. All of the
 * overloads route through of(msg, cause), which returns a new instance, an existing PRException or
 * a shared singleton, and requireNon throws one when its condition is true.
 */
package shz;

import java.util.function.Supplier;

import shz.msg.FailureMessage;
import shz.msg.ServerFailure;

/**
 * 项目使用的业务运行时异常
 *
 *
 */
public final class PRException extends RuntimeException {
	private static final long serialVersionUID = -5471383639912386544L;
	private final FailureMessage msg;

	private PRException(FailureMessage msg, Throwable cause) {
		super(msg.msg(), cause);
		this.msg = msg;
	}

	/**
	 * Reused for plain internal errors, so its stack trace is the one recorded when this class was
	 * initialised, not where it is thrown.
	 */
	private static final PRException SERVER_ERROR = new PRException(ServerFailure.INTERNAL_ERROR, null);

	/**
	 * 构建一个业务运行时异常
	 * 
	 * @param msg
	 * @param cause
	 * @return
	 */
	public static PRException of(FailureMessage msg, Throwable cause) {
		if (msg != null)
			return new PRException(msg, cause);
		// With no message, a PRException cause is returned as is instead of being wrapped again.
		if (cause instanceof PRException)
			return (PRException) cause;
		msg = ServerFailure.INTERNAL_ERROR.fail(cause);
		// When fail(cause) returns the INTERNAL_ERROR constant itself, the shared SERVER_ERROR is
		// returned and cause is not attached.
		return msg == ServerFailure.INTERNAL_ERROR ? SERVER_ERROR : new PRException(msg, cause);
	}

	/**
	 * 构建一个业务运行时异常
	 * 
	 * @param msg
	 * @return
	 */
	public static PRException of(FailureMessage msg) {
		return of(msg, null);
	}

	/**
	 * 构建一个业务运行时异常
	 * 
	 * @param cause
	 * @return
	 */
	public static PRException of(Throwable cause) {
		return of(null, cause);
	}

	/**
	 * 构建一个业务运行时异常
	 * 
	 * @return
	 */
	public static PRException of() {
		return of(null, null);
	}

	public FailureMessage msg() {
		return msg;
	}

	/**
	 * Also a single shared instance, with a stack trace fixed at class initialisation.
	 */
	private static final PRException IMPOSSIBLE = new PRException(ServerFailure.INTERNAL_ERROR, new Error("impossible!"));

	/**
	 * 不可能发生的错误
	 * 
	 * @return
	 */
	public static PRException impossible() {
		return IMPOSSIBLE;
	}

	/**
	 * 如果条件为真，则抛出指定异常
	 * 
	 * @param cond
	 * @param msg
	 */
	public static void requireNon(boolean cond, FailureMessage msg) {
		if (cond)
			throw of(msg);
	}

	/**
	 * 如果条件为真，则抛出指定异常
	 * 
	 * @param cond
	 * @param msg
	 */
	public static void requireNon(boolean cond, Supplier<FailureMessage> msg) {
		if (cond)
			throw of(msg == null ? null : msg.get());
	}
}
