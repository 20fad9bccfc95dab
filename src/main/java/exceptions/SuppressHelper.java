package exceptions;

import c8.h_2;
import collections.ArrayUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SuppressHelper
{
	/**
	 * Does nothing when no addSuppressed(Throwable) was found. Reflection errors pass to the
	 * caller.
	 */
	public void addSuppressed(Throwable t, Throwable exception)
		throws IllegalAccessException, InvocationTargetException
	{
		h_2.d(t, "cause");
		h_2.d(exception, "exception");
		Method method = AddSuppressedMethod.addSuppressedMethod;

		if (method != null)
		{
			method.invoke(t, exception);
		}
	}

	private static final class AddSuppressedMethod
	{
		public static final Method addSuppressedMethod;

		/**
		 * The lookup runs once, when this holder class first loads.
		 */
		static
		{
			new AddSuppressedMethod();

			Method[] methods = Throwable.class.getMethods();
			h_2.c(methods, "throwableMethods");
			int length = methods.length;
			int i = 0;
			Method method;

			while (true)
			{
				if (i >= length)
				{
					// Null when no method matched, which makes addSuppressed a no-op.
					method = null;
					break;
				}

				method = methods[i];
				h_2.c(method, "it");
				boolean flag;

				if (h_2.a(method.getName(), "addSuppressed"))
				{
					Class<?>[] parameterTypes = method.getParameterTypes();
					h_2.c(parameterTypes, "it.parameterTypes");
					// Matches on the name plus a first parameter of type Throwable.
					flag = h_2.a(ArrayUtils.first(parameterTypes), Throwable.class);
				}
				else
				{
					flag = false;
				}

				if (flag)
				{
					break;
				}

				++i;
			}

			addSuppressedMethod = method;

			for (Method method3: methods)
			{
				h_2.c(method3, "it");

				if (h_2.a(method3.getName(), "getSuppressed"))
				{
					break;
				}
			}
		}

		private AddSuppressedMethod()
		{
		}
	}
}
