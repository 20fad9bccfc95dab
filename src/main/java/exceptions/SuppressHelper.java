/*
 * Calls Throwable.addSuppressed through reflection, looking the method up once when the nested
 * holder class is first loaded. addSuppressed checks both arguments for null, then invokes the
 * cached method if one was found and otherwise does nothing.
 */
package exceptions;


import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

public class SuppressHelper
{
	public void addSuppressed(Throwable t, Throwable exception)
		throws IllegalAccessException, InvocationTargetException
	{
		Objects.requireNonNull(t, "cause");
		Objects.requireNonNull(exception, "exception");
		Method method = AddSuppressedMethod.addSuppressedMethod;

		if (method != null)
		{
			// Reflection wraps any exception thrown by the target call in
			// InvocationTargetException.
			method.invoke(t, exception);
		}
	}

	private static final class AddSuppressedMethod
	{
		public static final Method addSuppressedMethod;

		static
		{
			new AddSuppressedMethod();

			// Takes the first public Throwable method named addSuppressed whose first parameter is
			// Throwable; if there is none, method ends up null.
			Method[] methods = Throwable.class.getMethods();
			Objects.requireNonNull(methods, "throwableMethods");
			int length = methods.length;
			int i = 0;
			Method method;

			while (true)
			{
				if (i >= length)
				{
					method = null;
					break;
				}

				method = methods[i];
				Objects.requireNonNull(method, "it");
				boolean flag;

				if (Objects.equals(method.getName(), "addSuppressed"))
				{
					Class<?>[] parameterTypes = method.getParameterTypes();
					Objects.requireNonNull(parameterTypes, "it.parameterTypes");
					flag = Objects.equals(parameterTypes[0], Throwable.class);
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
				Objects.requireNonNull(method3, "it");

				if (Objects.equals(method3.getName(), "getSuppressed"))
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
