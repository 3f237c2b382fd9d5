/*
 * Reflection helpers that fill a Java object graph from XML element names and text. set writes a
 * text value into a public String field with the given name or, failing that, into a
 * set<Name>(String) method. getObject finds the object that should receive a child element: the
 * parent itself for primitive or String fields, a new last element for array fields, or a new or
 * extended collection for other fields. When no public field exists, getObject falls back to
 * getter/setter pairs through getObjectbyMethod. Collection element classes come from a companion
 * public String field named after the base name plus "ClassName".
 */
package com.ibm.wsam.common.xml;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This is the utility class for manipulate Object/Class
 *
 */
public class XML2ObjectUtil {
	private static final String copyright = "(c) 2010 Example Corp.\nAll Rights Reserved\n";
	public static final String MAINT = "@(#)209695";
	
	/**
	 * These prefixes are joined with convertToJavaName(name) to build accessor names. They are
	 * public and mutable, so changing them affects every later call in the process.
	 */
	public static String setterPrefix = "set";
	public static String getterPrefix = "get";
    
	/**
	 * Returns true when the value was handled by a field, and false when the caller must try a
	 * setter. Reflection failures are wrapped in XML2ObjectException with the field name added.
	 */
	protected static boolean setString(Object o, String name, String value) 
		throws XML2ObjectException {
		boolean found = false;
		try {
			if (o.getClass().getName() == "java.util.ArrayList") {
				for (int i = 0; i < ((ArrayList) o).size(); i++) {
					Object o1 = ((ArrayList) o).get(i);
					if (o1 instanceof ArrayList) {
						((ArrayList) o).remove(o1);
						((ArrayList) o).add(value);
					}
				}
				return true;
			}
			if (o.getClass().getName() == "java.lang.String") {
				return true;
			}
			Class c = o.getClass();
			// getFields returns only public fields, including inherited ones, so private or
			// protected fields are never set here.
			Field[] fs = c.getFields();
			
			for (int i = 0; i < Array.getLength(fs); i++) {
				// The name must match exactly, including case. A public field with this name whose
				// type is not String is ignored, which leaves found false.
				if (fs[i].getName().equals(name)) {
					Class fc = fs[i].getType();
					if (fc.getName().equals("java.lang.String")) {
						fs[i].set(o, value);
						found = true;
					}
				}
			}
			return found;
		} catch (SecurityException se) {
			throw new XML2ObjectException(se.getMessage()
				+ "\nSetObject:setString - Cannot get field " + name + " in "
				+ o.getClass().getName());
		} catch (IllegalArgumentException iae) {
			throw new XML2ObjectException(iae.getMessage()
				+ "\nSetObject:setString - Illegal Argument in setting field " + name);
		} catch (IllegalAccessException iae) {
			throw new XML2ObjectException(iae.getMessage()
				+ "\nSetObject:setString - Illegal Access occurs when setting field " + name);
		}
	}
	/**
	 * Looks up a public set<Name>(String) method and invokes it with value; for example, "host"
	 * becomes setHost(String). Each lookup or invocation failure becomes an XML2ObjectException,
	 * and for InvocationTargetException the message of the wrapped target exception is used.
	 */
	protected static void setMethod(Object o, String name, String value)
		throws XML2ObjectException {
			try {
				Class c = o.getClass();
				Class[] pa = new Class[1];
				pa[0] = Class.forName("java.lang.String");
				Method m = c.getMethod(setterPrefix + convertToJavaName(name), pa);
				Object[] v = new Object[1];
				v[0] = value;
				m.invoke(o, v);
				return;
			} catch (ClassNotFoundException cnfe) {
				throw new XML2ObjectException(cnfe.getMessage()
					+ "\nSetObject:setMethod - Class java.lang.String not found");
			}catch (InvocationTargetException ite) {
				throw new XML2ObjectException(ite.getTargetException().getMessage()
					+ "\nSetObject:setMethod - Fail invocating method set"
					+ convertToJavaName(name) + "(String)");
			} catch (NoSuchMethodException ferr) {
				throw new XML2ObjectException(ferr.getMessage()
					+ "\nSetObject:setMethod - Cannot find Method set" 
					+ convertToJavaName(name)	+ " in "
					+ o.getClass().getName());
			} catch (SecurityException se) {
				throw new XML2ObjectException(se.getMessage()
					+ "\nSetObject:setMethod - Cannot get Method set" 
					+ convertToJavaName(name)	+ " in "
					+ o.getClass().getName());
			} catch (IllegalArgumentException iae) {
				throw new XML2ObjectException(iae.getMessage()
					+ "\nSetObject:setMethod - Illegal Argument in invocating method set"
					+ convertToJavaName(name) + "(String)");
			} catch (IllegalAccessException iae) {
				throw new XML2ObjectException(iae.getMessage()
					+ "\nIllegal Access occurs when invocating method set"
					+ convertToJavaName(name) + "(String)");
			}
		}
	
	protected static Object createObjectArrayElement(Object o, Field f, Class fc)
		throws XML2ObjectException {
			try {
				// Only one-dimensional arrays of reference types have a descriptor starting with
				// "[L"; the element class name is cut out of that descriptor.
				if (fc.getName().startsWith("[L")) {
					// For example, "[Lcom.x.Foo;" has its ';' replaced by a space and is trimmed
					// to "[Lcom.x.Foo", and substring(2) leaves "com.x.Foo".
					Class fc1 = Class.forName(fc.getName().replace(';',' ').trim().substring(2));
					Object oa = f.get(o);
					// The array grows by one slot, and a null field counts as empty. For example,
					// 2 existing elements give length 3, slots 0 and 1 are copied, and slot 2
					// receives the new element.
					int length = oa == null ? 1 : Array.getLength(oa) +1;
					Object a = Array.newInstance(fc1, length);

					for (int i = 0; i < length-1; i++)
						Array.set(a, i, Array.get(oa, i));
					f.set(o, a);
					// The element class needs a public no-argument constructor. The new element is
					// returned so the caller can fill it with the child's content.
					Object fo1 = fc1.newInstance();
					Array.set(a, length-1, fo1);
					return fo1;
				}
				else 
					throw new XML2ObjectException("\nMulti dimensional array or primitive array not supported"); 
			} catch (ClassNotFoundException cnfe) {
				throw new  XML2ObjectException(cnfe.getMessage());
			} catch (ArrayIndexOutOfBoundsException aioobe) {
				throw new  XML2ObjectException(aioobe.getMessage());				
			} catch (IllegalArgumentException iae) {
				throw new XML2ObjectException(iae.getMessage());
			} catch (IllegalAccessException iae) {
				throw new XML2ObjectException(iae.getMessage());
			} catch (InstantiationException ie) {
				throw new XML2ObjectException(ie.getMessage());
			} catch (ClassCastException cce) {
				throw new XML2ObjectException(cce.getMessage());
			}
	}

	/**
	 * Does what getObject does, but through get<Name>() and set<Name>(...) methods. Array results
	 * grow by one element exactly as the field case does, and the grown array is written back
	 * through a setter that takes the array type.
	 */
	protected static Object getObjectbyMethod(Object o, String name) throws XML2ObjectException {
		try {
			Class c = o.getClass();
			Method gm = c.getMethod(getterPrefix + convertToJavaName(name), null);
			Class rc = gm.getReturnType();
			
			if (rc.isArray()) { 
				Object ro = gm.invoke(o, null);
				if (rc.getName().startsWith("[L")) {
					Class rc1 = Class.forName(rc.getName().replace(';',' ').trim().substring(2));
					int length = ro == null ? 1 : Array.getLength(ro) +1;
					Object a = Array.newInstance(rc1, length);
					for (int i = 0; i < length-1; i++)
						Array.set(a, i, Array.get(ro, i));
					Object o1 = rc1.newInstance();
					Array.set(a, length-1, o1);
					Class[] pa = new Class[1];
					pa[0] = rc;
					Method sm = c.getMethod(setterPrefix + convertToJavaName(name), pa);
					Object[] po = new Object[1];
					po[0] = a;
					sm.invoke(o,po);
					return o1;
				}
				else
					throw new XML2ObjectException("\nMulti dimensional array or primitive array not supported"); 
			} else {
				//if rc is sub-class of ArrayList
				Class ssc = rc;
				// Walks up the superclass chain looking for ArrayList. If none is found, ssc ends
				// as null and the getter's type is treated as a plain value holder.
				while (ssc != null)	{
					if  (ssc.getName().equals("java.util.ArrayList"))
						break;
					ssc = ssc.getSuperclass();						
				}
				if (ssc == null) {
					return o;
				} else {
					// The element class name is read from a public field such as "serverClassName"
					// for name "serverList".
					String classname = (String) c.getField(applyName(name) + "ClassName").get(o);
					Object vro = gm.invoke(o, null);
					// A null list is replaced by a new one built with the no-argument constructor
					// and stored through the setter before anything is added.
					if (vro == null) {
						Class[] spa = new Class[1];
						vro = rc.newInstance();
						spa[0] = rc;
						Method svm = c.getMethod("set" + convertToJavaName(name), spa);
						Object[] spo = new Object[1];
						spo[0] = vro;
						svm.invoke(o, spo);
					}
					Class[] vpa = new Class[1];
					vpa[0] = Class.forName("java.lang.Object");
					Method vm = rc.getMethod("add", vpa);
					Object[] vpo = new Object[1];
					if (classname.equals("java.lang.String")) {
						vpo[0] = vro;
					} else
						vpo[0] = Class.forName(classname).newInstance();
					vm.invoke(vro, vpo);
					return vpo[0];
				}
			}
				
		} catch (ClassNotFoundException cnfe) {
			throw new  XML2ObjectException(cnfe.getMessage());
		} catch (IllegalArgumentException iae) {
			throw new XML2ObjectException(iae.getMessage());
		} catch (IllegalAccessException iae) {
			throw new XML2ObjectException(iae.getMessage());
		} catch (InstantiationException ie) {
			throw new XML2ObjectException(ie.getMessage());
		} catch (NoSuchMethodException e) {
			// Retries once with a "List" suffix, so "item" is tried as getItemList. A name that
			// already ends in "List" returns o, which stops the recursion after at most one retry.
			if (name.endsWith("List"))
				return o;
			// if can not find error at first time, try to add suffix List
			return getObjectbyMethod(o, name + "List");
		} catch (Exception e) {
			// Any other failure, including a missing ClassName field or an exception thrown by the
			// getter, yields o itself instead of an error.
			return o;
		}	
	}

	/**
	 * Handles a public field that is neither an array nor a primitive nor a String. A type outside
	 * the ArrayList hierarchy is created through its no-argument constructor if the field is null,
	 * and that instance is returned. For an ArrayList subtype, a new instance of the class named
	 * in the ClassName field is added to the list and returned.
	 */
	protected static Object createObjectArrayListElement(Object o, Field f, Class fc, String name)
		throws XML2ObjectException {
			try {
				Class c = o.getClass();
				Class ssc = fc;
				Object vr = null;
				Object fo = f.get(o);

				while (ssc != null)	{
					if  (ssc.getName().equals("java.util.ArrayList"))
						break;
					ssc = ssc.getSuperclass();						
				}
				if (ssc == null) {
					if (fo == null) {
						fo = fc.newInstance();
						f.set(o,fo);
					}
					vr = fo;
				} else {
					// The ClassName field is read before the list is created, so a missing field
					// throws before the object is changed.
					String classname = (String) c.getField(applyName(name) + "ClassName").get(o);
					if (fo == null) {
						fo = fc.newInstance();
						f.set(o,fo);
					}
					Class[] pa = new Class[1];
					pa[0] = Class.forName("java.lang.Object");
					Method m = fc.getMethod("add", pa);
					Object[] po = new Object[1];
					po[0] = Class.forName(classname).newInstance();
					m.invoke(fo,po);
					vr = po[0];
				}
				return vr;
			} catch (InvocationTargetException ite) {
				throw new XML2ObjectException(ite.getMessage()
					+ "\nSetObject:setMethod - Fail invocating method set" + name + "(String)");
			} catch (NoSuchFieldException ferr) {
				throw new XML2ObjectException(ferr.getMessage()
					+ "\nSetObject:setField - Cannot find Field "+ name + "ClassName in "
					+ o.getClass().getName());
			} catch (NoSuchMethodException ferr) {
				throw new XML2ObjectException(ferr.getMessage()
					+ "\nSetObject:setMethod - Cannot find Method set" + convertToJavaName(name) + " in "
					+ o.getClass().getName());
			} catch (SecurityException se) {
				throw new XML2ObjectException(se.getMessage()
					+ "\nSetObject:setMethod - Cannot get Method set" + convertToJavaName(name) + " in "
					+ o.getClass().getName());
			} catch (IllegalArgumentException iae) {
				throw new XML2ObjectException(iae.getMessage());
			} catch (IllegalAccessException iae) {
				throw new XML2ObjectException(iae.getMessage());
			} catch (ClassNotFoundException cnfe) {
				throw new XML2ObjectException(cnfe.getMessage());
			} catch (InstantiationException ie) {
				throw new XML2ObjectException(ie.getMessage() + "Error instantiating object");
			}
		}

		//Even though a node is one object in the hierarchy of XML schema
		//it may not be map to one object in object model. This method will
		// try to get the corresponding object in object model by given a object
		// representing a  node in XML schema hierachy
	public static Object getObject(Object o, String name) throws XML2ObjectException {
		// The field name is used exactly as given. A primitive or String field returns o, because
		// such a value is written later through set on the same object.
		try {
			Class c = o.getClass();
			Field f = c.getField(name);
			Class fc = f.getType();
			
			if (fc.isPrimitive()) return o;
			if (fc.getName().equals("java.lang.String")) return o;
			if (fc.isArray())
				return createObjectArrayElement(o, f, fc);
			else  {
				return createObjectArrayListElement(o, f, fc, name);
			}
		} catch (NoSuchFieldException ferr) {
			// Without a public field, resolution moves to accessor methods, which also try the
			// "List" suffix.
			return getObjectbyMethod(o, name);
		} catch ( Exception e) {
			throw new XML2ObjectException("Exception at getObject " + e.getMessage());
		}
	}

    public static void set(Object o, String name, String value ) throws XML2ObjectException {
		// The literal text "null" stands for a null value. value itself must not be null, or
		// equals throws a NullPointerException.
		if (value.equals("null")) value = null;
		// A public String field wins over a setter, and the setter is only tried when no matching
		// field was set.
		if (!setString(o, name, value)) {
			setMethod(o, name, value);
		}
		return;
	}
	/**
	 * Uppercases only the first character, with the US English locale, so the result does not
	 * depend on the default locale; for example, "host" becomes "Host". An empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String convertToJavaName(String str) {
	    return str.substring(0,1).toUpperCase(new Locale("en", "US"))
	            + str.substring(1);
	}
   /**
    * Strips one trailing "List", so "serverList" becomes "server" and "List" becomes "". Other
    * names are returned unchanged.
    */
   public static String applyName(String str) {
        if (str.endsWith("List")) {
            return str.substring(0, str.length()-4);
        } else
            return str;
    }
}
