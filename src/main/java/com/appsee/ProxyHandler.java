/*
 * Invocation handler for a dynamic proxy. Each call first hands a ReflectiveCallTask with the
 * method and arguments to AppseeDispatcher.runSafely, then forwards the same call by name and
 * parameter types to target. A reflection failure is logged and replaced by a default value of the
 * method's return type.
 */
package com.appsee;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ProxyHandler
  implements InvocationHandler
{
  final KeyboardMonitor callbacks;
  final Object target;
  
  ProxyHandler(KeyboardMonitor callbacks, Object target)
  {
    this.callbacks = callbacks;
    this.target = target;
  }
  
  @Override
  public Object invoke(Object proxy, Method method, Object[] args)
    throws Throwable
  {
    AppseeDispatcher.runSafely(new ReflectiveCallTask(this, method, args));
    try
    {
      return ReflectionUtils.invokeMethod(this.target, method.getName(), method.getParameterTypes(), args);
    }
    catch (InvocationTargetException ex)
    {
      // Outside anonymous mode the target's own exception reaches the proxy's caller; otherwise
      // the InvocationTargetException wrapper is thrown.
      if (!ConfigManager.getInstance().isAnonymous()) {
        throw ex.getCause();
      }
      throw ex;
    }
    catch (IllegalAccessException e)
    {
      ErrorLogger.logException(e, ScreenReporter.xorDecode(""));
    }
    catch (IllegalArgumentException e)
    {
      ErrorLogger.logException(e, NamedStringList.decodeString(""));
    }
    catch (NoSuchMethodException e)
    {
      ErrorLogger.logException(e, ScreenReporter.xorDecode(""));
    }
    Class<?> returnType = method.getReturnType();
    if (returnType.isPrimitive()) {
      // The single element of a new primitive array holds that type's zero value, such as 0 for
      // int or false for boolean; void gives null.
      return returnType != Void.TYPE ? Array.get(Array.newInstance(returnType, 1), 0) : null;
    }
    // Interfaces give null; any other class is created through newInstance, which needs an
    // accessible no-argument constructor.
    return returnType.isInterface() ? null : returnType.newInstance();
  }
}
