/*
 * Turns one function into the implementation of every method on a JDK dynamic proxy. getProxy
 * picks the interfaces to implement, builds the proxy with the thread's context class loader, and
 * routes each call to invoke. invoke answers some Object methods itself and wraps every other call
 * in an InterfaceProxyInvokeParam for the executor. It then checks the executor's result against
 * the called method's return type before handing it back to the caller.
 */
package shz;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Objects;
import java.util.function.Function;

import shz.msg.ServerFailure;

/**
 * {@link Proxy}的简单实现
 * @see Proxy
 *
 */
public final class InterfaceProxy implements InvocationHandler {
	/**
	 * Shared by every method of the proxy; it receives the proxy, the called Method and its
	 * arguments, and returns the call's result.
	 */
	private final Function<InterfaceProxyInvokeParam, ?> executor;

	public static final class InterfaceProxyInvokeParam {
		private final Object proxy;
		private final Method method;
		private final Object[] args;
		
		public Object getProxy() {
			return proxy;
		}
		
		public Method getMethod() {
			return method;
		}
		
		public Object[] getArgs() {
			return args;
		}

		InterfaceProxyInvokeParam(Object proxy, Method method, Object[] args) {
			this.proxy = proxy;
			this.method = method;
			this.args = args;
		}

	}

	private InterfaceProxy(Function<InterfaceProxyInvokeParam, ?> executor) {
		this.executor = executor;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		// Listed Object methods are answered here and never reach the executor: hashCode is 0,
		// toString is "", and equals is identity with the first argument.
		if (method.getDeclaringClass() == Object.class)
			switch (method.getName()) {
			case "hashCode":
				return 0;
			case "getClass":
			case "notify":
			case "notifyAll":
			case "wait":
			case "clone":
			case "finalize":
				return null;
			case "toString":
				return "";
			case "equals":
				return proxy == args[0];
			}
		Object result = executor.apply(new InterfaceProxyInvokeParam(proxy, method, args));
		// For void methods the executor runs only for its side effects; whatever it returns is
		// dropped.
		if (method.getReturnType() == void.class)
			return null;
		// A null result cannot be unboxed to a primitive return type such as int, so that case is
		// rejected.
		ServerFailure.NoSuchMethodException.requireNon(result == null && method.getReturnType().isPrimitive());
		if (result == null)
			return null;
		// A non-null result must be castable, per AccessibleHelp.canCast, from its runtime class
		// to the declared return type.
		ServerFailure.NoSuchMethodException.requireNon(!AccessibleHelp.canCast(result.getClass(), method.getReturnType()));
		return result;
	}

	/**
	 * 获取{@link Class}代理
	 * @param cls
	 * @param executor
	 * @param save
	 * @return
	 */
	public static <T> T getProxy(Class<T> cls, Function<InterfaceProxyInvokeParam, ?> executor, boolean save) {
		Objects.requireNonNull(cls);
		Objects.requireNonNull(executor);
		Class<?>[] interfaces;
		// getInterfaces returns only the directly declared interfaces, so a class that implements
		// none of its own and is not an interface is refused.
		if (Validator.isEmpty(interfaces = cls.getInterfaces()) && !cls.isInterface())
			throw new IllegalArgumentException();
		// Sets the system property the JDK proxy generator reads to write generated proxy classes
		// to disk; it stays set for the whole JVM.
		if (save)
			System.getProperties().setProperty("sun.misc.ProxyGenerator.saveGeneratedFiles", "true");
		return (T) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
				cls.isInterface() ? new Class[] { cls } : interfaces, new InterfaceProxy(executor));
	}

	/**
	 * 获取{@link Class}代理
	 * @param cls
	 * @param executor
	 * @return
	 */
	public static <T> T getProxy(Class<T> cls, Function<InterfaceProxyInvokeParam, ?> executor) {
		return getProxy(cls, executor, false);
	}
}
