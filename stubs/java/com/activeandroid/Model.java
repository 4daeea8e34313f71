/*
 * Small working replacement of ActiveAndroid over android.database.sqlite: a stored object.
 * save() inserts the row the first time and updates it afterwards; getId() is its row id (the
 * column "Id"), null until the first save.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.Date;

public abstract class Model {

	private Long id;

	public final Long getId() {
		return id;
	}

	public final Long save() {
		SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : ActiveAndroid.getColumns(getClass())) {
				String name = field.getAnnotation(Column.class).name();
				Object value = field.get(this);
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof Date) {
					values.put(name, ((Date) value).getTime());
				} else if (value instanceof Boolean) {
					values.put(name, (Boolean) value ? 1 : 0);
				} else if (value instanceof Integer) {
					values.put(name, (Integer) value);
				} else {
					values.put(name, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		String table = ActiveAndroid.getTableName(getClass());
		if (id == null) {
			id = db.insert(table, null, values);
		} else {
			db.update(table, values, "Id = ?", new String[] { id.toString() });
		}
		return id;
	}

	/**
	 * Fills this object from the cursor's current row (used by Select).
	 */
	public final void loadFromCursor(Cursor cursor) {
		id = cursor.getLong(cursor.getColumnIndex("Id"));
		try {
			for (Field field : ActiveAndroid.getColumns(getClass())) {
				int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
				Class<?> type = field.getType();
				if (type == int.class) {
					field.setInt(this, cursor.getInt(index));
				} else if (type == boolean.class) {
					field.setBoolean(this, cursor.getInt(index) != 0);
				} else if (type == Date.class) {
					field.set(this, cursor.isNull(index) ? null : new Date(cursor.getLong(index)));
				} else {
					field.set(this, cursor.getString(index));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
