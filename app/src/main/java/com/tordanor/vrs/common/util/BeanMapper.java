/*
 * Copies field values by name from one object into another using reflection. It covers fields
 * declared in each class and in all of its superclasses. A field with no match, or one that cannot
 * be set, is skipped silently, so the target keeps its own value for it.
 */
package com.tordanor.vrs.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public abstract class BeanMapper
{
	/**
	 * Walks up getSuperclass until null, appending each class's fields after its subclass's
	 * fields. A subclass field is therefore found before a shadowed parent field of the same name.
	 */
	private static List<Field> getAllFieldsRecursive(Class<?> clazz,
			List<Field> fields)
	{
		if (clazz == null)
		{
			return fields;
		}

		for (Field field : clazz.getDeclaredFields())
		{
			fields.add(field);
		}

		return getAllFieldsRecursive(clazz.getSuperclass(), fields);
	}

	private static List<Field> getAllFields(Class<?> clazz)
	{
		return getAllFieldsRecursive(clazz, new ArrayList<Field>());
	}

	private static Field getFieldByName(List<Field> fields, String fieldName)
	{
		for (Field field : fields)
		{
			if (fieldName.equals(field.getName()))
			{
				return field;
			}
		}

		return null;
	}

	public static Object map(Object from, Object to)
	{
		// Matching is by name only, and static fields of the target are never set. A name that exists in the
		// source but not in the target yields a null toField, whose NullPointerException the catch
		// swallows.
		List<Field> toFields = getAllFields(to.getClass());
		for (Field fromField : getAllFields(from.getClass()))
		{
			try
			{
				fromField.setAccessible(true);
				Field toField = getFieldByName(toFields, fromField.getName());
				if (Modifier.isStatic(toField.getModifiers()))
				{
					continue;
				}
				toField.setAccessible(true);
				// A type mismatch or a final field makes set throw, which is also swallowed, so a
				// copy can be partial.
				toField.set(to, fromField.get(from));
			}
			catch (Exception e)
			{
				// skip any fields that dont exist
			}
		}

		return to;
	}

	public static Object map(Object from, Class<?> toClass)
	{
		try
		{
			// Needs an accessible no-argument constructor. If that fails, or from is null, this
			// returns null rather than throwing.
			return map(from, toClass.newInstance());
		}
		catch (Exception e)
		{
			// will return NULL
		}

		return null;
	}
}
