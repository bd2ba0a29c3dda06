/*
 * Reflection helpers that read and write fields by name or by type and invoke methods by name.
 * They search declared members up the superclass chain, so private members of ancestors are found
 * too. A second group walks the current thread's stack to find frames by class and method name;
 * getCallerFrame, getActivityCallerFrame and isRunningInApplication build on findCallerFrame.
 */
package com.appsee;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ReflectionUtils
{
  /**
   * Either returns a field or throws the NoSuchFieldException raised by the topmost class in the
   * chain, the one whose superclass is null.
   */
  private static Field findDeclaredField(Class<?> clazz, String name)
    throws NoSuchFieldException
  {
    try
    {
      return clazz.getDeclaredField(name);
    }
    catch (NoSuchFieldException e)
    {
      Class superClass = clazz.getSuperclass();
      if (superClass == null)
      {
        throw e;
      }
      return findDeclaredField(superClass, name);
    }
  }
  
  

  /**
   * Scans frames from the innermost outward and takes the first one whose class is className or a
   * subclass and whose method name matches ignoring case. It returns the frame offsetFrames
   * further toward the callers: a match at index 4 with offset 3 returns stack[7]. It returns null
   * when nothing matches or the offset runs past the end.
   */
  private static StackTraceElement findCallerFrame(Class<?> className, String methodName, int offsetFrames)
  {
    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
    if (stack != null)
    {
      int i = 0;
      while (i < stack.length)
      {
        StackTraceElement stackElement = stack[i];
        
        Class<?> classObject = null;
        try
        {
          classObject = Class.forName(stackElement.getClassName());
        }
        catch (ClassNotFoundException cnfe)
        {
          // Frames whose class cannot be loaded are logged at info level and skipped.
          Logger.logFormatted(Logger.LEVEL_INFO, FramePool.decodeString(""), new Object[] { stackElement.getClassName() });
        }
        if ((classObject != null) && (className.isAssignableFrom(classObject)) && (stackElement.getMethodName().equalsIgnoreCase(methodName)) && (i + offsetFrames < stack.length)) {
          return stack[(i + offsetFrames)];
        }
        i++;
      }
    }
    return null;
  }
  
 
  
  /**
   * Parameter types are inferred from the values, so the target must be declared with exactly
   * those types: (5, "a") looks up (int, String), and a null value looks up Object. paramCount
   * must not exceed the number of values.
   */
  static Object invokeWithArgs(Object caller, String methodName, int paramCount, Object... paramValues)
    throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException
  {
    Class<?>[] paramTypesClasses = new Class[paramCount];
    

    int i = 0;
    while (i < paramCount)
    {
      paramTypesClasses[i] = (paramValues[i] == null ? Object.class : unboxedType(paramValues[i].getClass()));
      i++;
    }
    return invokeDeclaredMethod(caller.getClass(), caller, methodName, paramTypesClasses, paramValues);
  }
  
  /**
   * The first class in the chain that declares a matching method wins, so a subclass's private
   * method takes precedence over a superclass's method with the same signature.
   */
  private static Object invokeDeclaredMethod(Class<?> clazz, Object object, String methodName, Class<?>[] paramClasses, Object... paramsOfAnyType)
    throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException
  {
    Method method;
    try
    {
      method = clazz.getDeclaredMethod(methodName, paramClasses);
    }
    catch (NoSuchMethodException e)
    {
      Class superClass = clazz.getSuperclass();
      if (superClass == null)
      {
        throw e;
      }
      return invokeDeclaredMethod(superClass, object, methodName, paramClasses, paramsOfAnyType);
    }
    method.setAccessible(true);
    return method.invoke(object, paramsOfAnyType);
  }
  
  static void setField(Object object, String fieldName, Object newValue)
    throws Exception
  {
    // The search starts at the runtime class and walks upward, so a private field declared in an
    // ancestor can also be set.
    Class<?> clazz = object.getClass();
    
    Field field = findDeclaredField(clazz, fieldName);
    if (field != null)
    {
      field.setAccessible(true);
      field.set(object, newValue);
    }
  }
  
  static StackTraceElement getCallerFrame()
  {
    // Returns the frame three levels further out than the first Thread frame whose method name
    // matches the decoded name, or null if there is none.
    return findCallerFrame(Thread.class, FileUploader.xorDecode(""), 3);
  }
  
  // Lists every public method of the class with its return type and parameter types
  static String describeMethods(Class<?> clazz)
  {
    // getMethods includes inherited public methods. Each parameter is written as its type name
    // followed by its index.
    Method[] methods = clazz.getMethods();
    StringBuilder result = new StringBuilder();
    for (Method method : methods)
    {
      Class<?>[] paramTypes = method.getParameterTypes();
      StringBuilder params = new StringBuilder();
      for (int i = 0; i < paramTypes.length; i++)
      {
        if (i > 0) {
          params.append(FramePool.decodeString(""));
        }
        params.append(paramTypes[i].getName()).append(FileUploader.xorDecode("")).append(i);
      }
      result.append(method.getReturnType().getName()).append(FramePool.decodeString(""))
        .append(method.getName()).append(FileUploader.xorDecode("")).append(params.toString())
        .append(FramePool.decodeString(""));
    }
    return result.toString();
  }
  
  static boolean isMethodOnStack(String methodName)
  {
    boolean isFound = false;
    // A name that Hex.isNullOrEmpty rejects returns false without reading the stack. Otherwise a
    // frame of any class matches, ignoring case.
    if (!Hex.isNullOrEmpty(methodName))
    {
      StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

      int j = stackTraceElements.length;
      for (int i = 0; i < j; i++)
      {
        StackTraceElement stackEl = stackTraceElements[i];
        if (stackEl.getMethodName().equalsIgnoreCase(methodName))
        {
          isFound = true;
          break;
        }
      }
    }
    return isFound;
  }
  
  static Object invokeMethod(Object caller, String methodName, Class<?>[] paramTypes, Object... paramsOfAnyType)
    throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException
  {
    // Unlike invokeWithArgs, this uses the parameter types exactly as given; ProxyHandler passes
    // the interface method's own types.
    return invokeDeclaredMethod(caller.getClass(), caller, methodName, paramTypes, paramsOfAnyType);
  }
  
  static <T> T readFieldFrom(Object object, Class<?> clazz, String fieldName)
    throws NoSuchFieldException, IllegalAccessException
  {
    // The search starts at clazz rather than the object's runtime class, which lets a caller reach
    // a field that a same-named subclass field would hide.
    Field field = findDeclaredField(clazz, fieldName);
    T val = null;
    if (field != null)
    {
      field.setAccessible(true);
      // The cast is unchecked, so a wrong T only fails with ClassCastException where the caller
      // assigns the result.
      val = (T) field.get(object);
    }
    return (T) val;
  }
    
  private static Class<?> unboxedType(Class<?> inputClass)
  {
    Class<?> result = inputClass;
    // value.getClass() is always a concrete class, so only Integer, Float, Double and Boolean map
    // to primitives; Long, Short, Byte and Character keep their wrapper class.
    if (inputClass.isAssignableFrom(Integer.class)) {
      result = Integer.TYPE;
    } else if (inputClass.isAssignableFrom(Float.class)) {
      result = Float.TYPE;
    } else if (inputClass.isAssignableFrom(Double.class)) {
      result = Double.TYPE;
    } else if (inputClass.isAssignableFrom(Boolean.class)) {
      result = Boolean.TYPE;
    }
    return result;
  }
  
  static <T> T readField(Object object, String fieldName)
    throws NoSuchFieldException, IllegalAccessException
  {
    Class<?> clazz = object.getClass();
    return (T) readFieldFrom(object, clazz, fieldName);
  }
 
 
  static StackTraceElement getActivityCallerFrame()
  {
    // Offset 0 returns the matching Activity frame itself. A second method name is tried when the
    // first is not found.
    StackTraceElement caller = findCallerFrame(Activity.class, FileUploader.xorDecode(""), 0);
    if (caller == null) {
      caller = findCallerFrame(Activity.class, FramePool.decodeString(""), 0);
    }
    return caller;
  }
  
  private static StackTraceElement getAppseeCallerFrame()
  {
    // Offset 1 gives the frame that called the matched Appsee method.
    return findCallerFrame(Appsee.class, FileUploader.xorDecode(""), 1);
  }
  
  public static <T> T readFieldOfType(Object object, Class<?> type)
    throws IllegalAccessException, IllegalArgumentException
  {
    Object result = null;
    if (object != null)
    {
      Class<?> clazz = object.getClass();
      
      // Picks the first declared field whose type is type or a subtype, checking subclass fields
      // before superclass fields. A null object returns null.
      Field field = findFieldByType(clazz, type);
      if (field != null)
      {
        field.setAccessible(true);
        result = field.get(object);
      }
    }
    return (T) result;
  }
  
 
  private static Field findFieldByType(Class<?> clazz, Class<?> type)
  {
    while (clazz != null)
    {
      Field[] fields = clazz.getDeclaredFields();

      int j = fields.length;
      for (int i = 0; i < j; i++)
      {
        Field field = fields[i];
        if (type.isAssignableFrom(field.getType())) {
          return field;
        }
      }
      clazz = clazz.getSuperclass();
    }
    return null;
  }
 
 
  static boolean isRunningInApplication()
  {
    boolean result = false;
    try
    {
      StackTraceElement stackTraceElement = getAppseeCallerFrame();
      Class<?> classObject = Class.forName(stackTraceElement.getClassName());
      // True when that calling frame belongs to an Application subclass. Any failure, including a
      // null frame, leaves the result false.
      result = Application.class.isAssignableFrom(classObject);
    }
    catch (Exception id) {}
    return result;
  }
}
